/*
 * Gives view and item ids from the generated R.id class a second home, so code can write ViewIds.x
 * instead of R.id.x. Each field copies one int at class initialization, or is inlined by the
 * compiler when the R field is a compile-time constant. The fields carry no behavior. Callers use
 * them with findViewById, View.setId, MenuItem.getItemId comparisons or View.setTag(int, Object)
 * keys. An id present in R.id does not mean a view with that id exists in any given hierarchy, and
 * removing the XML declaration of an id breaks compilation here.
 */
package ee.syrenor.resources2;

import ee.syrenor.R;

/**
 * Holds only int constants. Ids are assigned by the resource build and may change between builds,
 * so never persist them; compare them only within the same running build.
 */
public final class ViewIds {

  /**
   * The same id may be declared in several layouts. findViewById searches only the subtree it is
   * called on and returns the first match, so pick the root carefully when a screen contains more
   * than one such layout.
   */
  public static final int add = R.id.add;
  public static final int button_voucher_open = R.id.button_voucher_open;
  public static final int card_voucher_details = R.id.card_voucher_details;
  /**
   * The plain and _2 variants are separate ids. Looking up one never finds a view declared with
   * the other, so code that fills both must look up each one.
   */
  public static final int image_voucher_detail_price = R.id.image_voucher_detail_price;
  public static final int image_voucher_detail_price_2 = R.id.image_voucher_detail_price_2;
  public static final int image_voucher_qr = R.id.image_voucher_qr;
  public static final int image_voucher_qr_2 = R.id.image_voucher_qr_2;
  public static final int image_voucher_type = R.id.image_voucher_type;
  /**
   * Names are used as they stand. Renaming a field here changes nothing in the layouts; renaming
   * the XML id removes the R field and stops compilation.
   */
  public static final int imagePocoPayLogo = R.id.imagePocoPayLogo;
  public static final int imageViewPattern = R.id.imageViewPattern;
  /**
   * Not every R.id entry names a view in a layout, because ids can also be declared in values
   * resources. findViewById for such an id returns null unless some view was given that id.
   */
  public static final int indeterminate = R.id.indeterminate;
  public static final int layout_all_products_texts = R.id.layout_all_products_texts;
  public static final int layout_all_purchases_texts = R.id.layout_all_purchases_texts;
  public static final int layout_all_tickets_texts = R.id.layout_all_tickets_texts;
  public static final int layout_generic_root = R.id.layout_generic_root;
  public static final int layout_header_background = R.id.layout_header_background;
  /**
   * An id only identifies a view. Anything added to a container found by it is owned by that
   * container, and the lookup itself creates nothing.
   */
  public static final int layout_payment_browser_container = R.id.layout_payment_browser_container;
  public static final int layout_voucher_container = R.id.layout_voucher_container;
  public static final int layout_voucher_detail_body = R.id.layout_voucher_detail_body;
  public static final int layout_voucher_detail_body_container = R.id.layout_voucher_detail_body_container;
  public static final int layout_voucher_detail_ribbon_container = R.id.layout_voucher_detail_ribbon_container;
  public static final int layout_voucher_details_blender = R.id.layout_voucher_details_blender;
  public static final int layout_voucher_details_cinema = R.id.layout_voucher_details_cinema;
  public static final int layout_voucher_details_icecafe = R.id.layout_voucher_details_icecafe;
  public static final int layout_voucher_details_olearys = R.id.layout_voucher_details_olearys;
  public static final int layout_voucher_details_store = R.id.layout_voucher_details_store;
  public static final int line_voucher_holes_left = R.id.line_voucher_holes_left;
  public static final int line_voucher_holes_right = R.id.line_voucher_holes_right;
  public static final int line_voucherbits = R.id.line_voucherbits;
  /**
   * An id compared against MenuItem.getItemId must be the one declared on the item in the menu
   * XML. An id from a layout never matches a menu item, even when the names look alike.
   */
  public static final int menu_club_share = R.id.menu_club_share;
  /**
   * Progress ids are separate from one another, so showing or hiding each indicator means looking
   * up each one by its own id.
   */
  public static final int progress = R.id.progress;
  public static final int progress_products = R.id.progress_products;
  public static final int progress_purchase = R.id.progress_purchase;
  public static final int relative_header_background = R.id.relative_header_background;
  /**
   * Ids from this point are mixed in with the ones above with no rule of order. Order has no
   * effect, since every value comes from R by name.
   */
  public static final int rtl = R.id.rtl;
  public static final int search_go_btn = R.id.search_go_btn;
  public static final int spacer = R.id.spacer;
  /**
   * findViewById returns null when the current hierarchy lacks this id, for example when a
   * different layout variant was inflated. Callers must handle null before using the view.
   */
  public static final int text_loyalty_next_goal = R.id.text_loyalty_next_goal;
  public static final int text_voucher_detail_expiration = R.id.text_voucher_detail_expiration;
  public static final int text_voucher_details_code = R.id.text_voucher_details_code;
  public static final int text_voucher_details_item_blender = R.id.text_voucher_details_item_blender;
  public static final int text_voucher_details_item_cinema = R.id.text_voucher_details_item_cinema;
  public static final int text_voucher_details_item_icecafe = R.id.text_voucher_details_item_icecafe;
  public static final int text_voucher_details_item_olearys = R.id.text_voucher_details_item_olearys;
  public static final int text_voucher_details_item_store = R.id.text_voucher_details_item_store;
  public static final int text_voucher_details_label = R.id.text_voucher_details_label;
  public static final int text_voucher_expires = R.id.text_voucher_expires;
  public static final int text_voucher_type_and_code = R.id.text_voucher_type_and_code;
  public static final int uniform = R.id.uniform;
  /**
   * vire_separator_3 is used as it stands. Its R field has exactly this name, so any rename must
   * happen in the XML and here together.
   */
  public static final int vire_separator_3 = R.id.vire_separator_3;
  /**
   * If a library merged into R supplies an id below, removing that library removes the R field and
   * breaks this file at compile time.
   */
  public static final int action0 = R.id.action0;
  public static final int action_bar = R.id.action_bar;
  public static final int action_bar_activity_content = R.id.action_bar_activity_content;
  public static final int action_bar_container = R.id.action_bar_container;
  public static final int action_bar_root = R.id.action_bar_root;
  public static final int action_bar_spinner = R.id.action_bar_spinner;
  public static final int action_bar_subtitle = R.id.action_bar_subtitle;
  public static final int action_bar_title = R.id.action_bar_title;
  public static final int action_container = R.id.action_container;
  public static final int action_context_bar = R.id.action_context_bar;
  public static final int action_divider = R.id.action_divider;
  public static final int action_image = R.id.action_image;
  public static final int action_menu_divider = R.id.action_menu_divider;
  public static final int action_menu_presenter = R.id.action_menu_presenter;
  public static final int action_mode_bar = R.id.action_mode_bar;
  public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
  public static final int action_mode_close_button = R.id.action_mode_close_button;
  public static final int action_text = R.id.action_text;
  public static final int actions = R.id.actions;
  public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
  public static final int adjust_height = R.id.adjust_height;
  public static final int adjust_width = R.id.adjust_width;
  public static final int afterRelease = R.id.afterRelease;
  public static final int alertTitle = R.id.alertTitle;
  public static final int async = R.id.async;
  public static final int auto = R.id.auto;
  public static final int bevel = R.id.bevel;
  public static final int blocking = R.id.blocking;
  public static final int bold = R.id.bold;
  public static final int bold_italic = R.id.bold_italic;
  public static final int bottom = R.id.bottom;
  public static final int btn_done = R.id.btn_done;
  public static final int buffer = R.id.buffer;
  public static final int butt = R.id.butt;
  public static final int buttonPanel = R.id.buttonPanel;
  public static final int cancel_action = R.id.cancel_action;
  /**
   * Any view or fragment container found by this id belongs to whatever layout was inflated.
   * Attaching a fragment to it fails unless that layout actually contains a view with this id.
   */
  public static final int cardform_fragment_container = R.id.cardform_fragment_container;
  public static final int cc_cvc = R.id.cc_cvc;
  public static final int cc_holder_name = R.id.cc_holder_name;
  public static final int cc_month = R.id.cc_month;
  public static final int cc_number = R.id.cc_number;
  public static final int cc_type_icon = R.id.cc_type_icon;
  public static final int cc_year = R.id.cc_year;
  public static final int center = R.id.center;
  public static final int charCounter = R.id.charCounter;
  public static final int checkbox = R.id.checkbox;
  public static final int chronometer = R.id.chronometer;
  public static final int content = R.id.content;
  public static final int contentPanel = R.id.contentPanel;
  public static final int custom = R.id.custom;
  public static final int customPanel = R.id.customPanel;
  public static final int dark = R.id.dark;
  public static final int decor_content_parent = R.id.decor_content_parent;
  public static final int default_activity_button = R.id.default_activity_button;
  public static final int determinate = R.id.determinate;
  public static final int edit_query = R.id.edit_query;
  public static final int end = R.id.end;
  public static final int end_padder = R.id.end_padder;
  public static final int expand_activities_button = R.id.expand_activities_button;
  public static final int expanded_menu = R.id.expanded_menu;
  public static final int fixed = R.id.fixed;
  public static final int forever = R.id.forever;
  public static final int group_divider = R.id.group_divider;
  public static final int helper = R.id.helper;
  public static final int helperWithError = R.id.helperWithError;
  public static final int home = R.id.home;
  public static final int hour = R.id.hour;
  public static final int icon = R.id.icon;
  public static final int icon_group = R.id.icon_group;
  public static final int icon_only = R.id.icon_only;
  public static final int image = R.id.image;
  public static final int imageView = R.id.imageView;
  public static final int imageViewTitlehead = R.id.imageViewTitlehead;
  public static final int info = R.id.info;
  public static final int italic = R.id.italic;
  /**
   * An id can serve as a key for View.setTag(int, Object), which requires an id generated by the
   * resource build. An arbitrary int is rejected with an exception, so new tag keys must be
   * declared as resources and not picked by hand.
   */
  public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
  public static final int left = R.id.left;
  public static final int light = R.id.light;
  public static final int line1 = R.id.line1;
  public static final int line3 = R.id.line3;
  public static final int listMode = R.id.listMode;
  public static final int list_item = R.id.list_item;
  public static final int locale = R.id.locale;
  public static final int ltr = R.id.ltr;
  public static final int marquee = R.id.marquee;
  public static final int match_parent = R.id.match_parent;
  public static final int match_view = R.id.match_view;
  public static final int media_actions = R.id.media_actions;
  /**
   * Menu item ids and view ids share the R.id namespace. A single name is therefore one int
   * wherever it is used, in menus or in layouts.
   */
  public static final int menu_share_url = R.id.menu_share_url;
  public static final int message = R.id.message;
  public static final int middle = R.id.middle;
  public static final int minute = R.id.minute;
  public static final int miter = R.id.miter;
  public static final int multi = R.id.multi;
  public static final int multiply = R.id.multiply;
  public static final int none = R.id.none;
  public static final int normal = R.id.normal;
  public static final int notification_background = R.id.notification_background;
  public static final int notification_main_column = R.id.notification_main_column;
  public static final int notification_main_column_container = R.id.notification_main_column_container;
  public static final int oval = R.id.oval;
  public static final int parentPanel = R.id.parentPanel;
  public static final int progress_circular = R.id.progress_circular;
  public static final int progress_horizontal = R.id.progress_horizontal;
  public static final int query = R.id.query;
  public static final int radio = R.id.radio;
  public static final int rectangle = R.id.rectangle;
  public static final int right = R.id.right;
  public static final int right_icon = R.id.right_icon;
  public static final int right_side = R.id.right_side;
  public static final int round = R.id.round;
  public static final int screen = R.id.screen;
  public static final int scroll = R.id.scroll;
  public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
  public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
  public static final int scrollView = R.id.scrollView;
  public static final int search_badge = R.id.search_badge;
  public static final int search_bar = R.id.search_bar;
  public static final int search_button = R.id.search_button;
  public static final int search_close_btn = R.id.search_close_btn;
  public static final int search_edit_frame = R.id.search_edit_frame;
  public static final int search_mag_icon = R.id.search_mag_icon;
  public static final int search_plate = R.id.search_plate;
  public static final int search_src_text = R.id.search_src_text;
  public static final int search_voice_btn = R.id.search_voice_btn;
  /**
   * Where two hierarchies use the same id, as in dialogs and screens, a lookup from the wrong root
   * can return a view from the other hierarchy or null.
   */
  public static final int select_dialog_listview = R.id.select_dialog_listview;
  public static final int shortcut = R.id.shortcut;
  public static final int single = R.id.single;
  public static final int split_action_bar = R.id.split_action_bar;
  public static final int square = R.id.square;
  public static final int src_atop = R.id.src_atop;
  public static final int src_in = R.id.src_in;
  public static final int src_over = R.id.src_over;
  public static final int standard = R.id.standard;
  public static final int start = R.id.start;
  public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
  public static final int submenuarrow = R.id.submenuarrow;
  public static final int submit_area = R.id.submit_area;
  public static final int tabMode = R.id.tabMode;
  /**
   * When one of these is used as a setTag key, the tag is stored per view and keyed by this int.
   * Using the same key from two places on one view makes the later value overwrite the earlier
   * one.
   */
  public static final int tag_transition_group = R.id.tag_transition_group;
  public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
  public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
  public static final int text = R.id.text;
  public static final int text2 = R.id.text2;
  public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
  public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
  public static final int time = R.id.time;
  public static final int title = R.id.title;
  public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
  public static final int title_template = R.id.title_template;
  public static final int top = R.id.top;
  public static final int topPanel = R.id.topPanel;
  public static final int touch = R.id.touch;
  public static final int untilRelease = R.id.untilRelease;
  public static final int up = R.id.up;
  public static final int wave = R.id.wave;
  public static final int wide = R.id.wide;
  /**
   * The final field is like the rest: it must still exist in R.id at build time, or this class
   * fails to compile.
   */
  public static final int wrap_content = R.id.wrap_content;
}
