/*
 * Gives string resource ids from the generated R class a second home, so callers can write
 * GeneralStrings.x instead of R.string.x. Each field copies one int from R.string. If the R field
 * is itself a compile-time constant, the compiler inlines the value into callers; otherwise it is
 * read once when this class is initialized. There is no behavior and no mutable state: callers
 * pass these ids to Android calls such as Context.getString or Resources.getText to get the
 * localized text. Removing or renaming a string resource breaks compilation here, so the XML
 * resources and these fields must change together.
 */
package ee.syrenor.resources2;

import ee.syrenor.R;

/**
 * Holds only constants. Resource ids are numbers assigned by the resource build and can differ
 * between builds, so keep the text or the resource name, not these ints, in preferences, databases
 * or saved state that outlives an install.
 */
public final class GeneralStrings {

  /**
   * btn_cancel and cancel, and btn_retry and retry, are separate resources with separate ids even
   * if their texts match. Editing one text does not change the other.
   */
  public static final int btn_ok = R.string.btn_ok;
  public static final int btn_cancel = R.string.btn_cancel;
  public static final int btn_retry = R.string.btn_retry;
  public static final int cancel = R.string.cancel;
  /**
   * Whether a string expects format arguments is set in its XML definition, not here. A call such
   * as getString(id, args) must supply every placeholder the format uses, or formatting fails at
   * run time.
   */
  public static final int confirm_post_log = R.string.confirm_post_log;
  public static final int delete_all_except_current = R.string.delete_all_except_current;
  public static final int delete_this_log = R.string.delete_this_log;
  /**
   * Where this ep_ group sits in the file has no effect on the values. Each value comes only from
   * the R field of the same name, so reordering or regrouping fields is harmless.
   */
  public static final int ep_btn_ok = R.string.ep_btn_ok;
  public static final int ep_card_form_title = R.string.ep_card_form_title;
  public static final int ep_cc_cvc = R.string.ep_cc_cvc;
  /**
   * Every distinct resource name yields its own id, so callers pick among these error ids case by
   * case. Supporting a new case means adding both a string resource and a field here.
   */
  public static final int ep_cc_error_cvc_invalid = R.string.ep_cc_error_cvc_invalid;
  public static final int ep_cc_error_cvc_invalid_american_express = R.string.ep_cc_error_cvc_invalid_american_express;
  public static final int ep_cc_error_cvc_missing = R.string.ep_cc_error_cvc_missing;
  public static final int ep_cc_error_expired = R.string.ep_cc_error_expired;
  public static final int ep_cc_error_month_invalid = R.string.ep_cc_error_month_invalid;
  public static final int ep_cc_error_month_missing = R.string.ep_cc_error_month_missing;
  public static final int ep_cc_error_name_missing = R.string.ep_cc_error_name_missing;
  public static final int ep_cc_error_number_invalid = R.string.ep_cc_error_number_invalid;
  public static final int ep_cc_error_number_long = R.string.ep_cc_error_number_long;
  public static final int ep_cc_error_number_missing = R.string.ep_cc_error_number_missing;
  public static final int ep_cc_error_number_short = R.string.ep_cc_error_number_short;
  public static final int ep_cc_error_year_invalid = R.string.ep_cc_error_year_invalid;
  public static final int ep_cc_error_year_missing = R.string.ep_cc_error_year_missing;
  public static final int ep_cc_error_year_short = R.string.ep_cc_error_year_short;
  public static final int ep_cc_holder_name = R.string.ep_cc_holder_name;
  public static final int ep_cc_month = R.string.ep_cc_month;
  public static final int ep_cc_number = R.string.ep_cc_number;
  public static final int ep_cc_year = R.string.ep_cc_year;
  /**
   * These fields only identify text. Deciding which id to show for a given exception or result is
   * left to the callers.
   */
  public static final int ep_err_network_failure = R.string.ep_err_network_failure;
  public static final int ep_err_ssl_exception = R.string.ep_err_ssl_exception;
  public static final int ep_err_unknown = R.string.ep_err_unknown;
  public static final int ep_err_unknown_account_id_or_payment_state = R.string.ep_err_unknown_account_id_or_payment_state;
  public static final int ep_err_web_auth = R.string.ep_err_web_auth;
  public static final int ep_err_web_auth_canceled = R.string.ep_err_web_auth_canceled;
  public static final int ep_field_cvc = R.string.ep_field_cvc;
  public static final int ep_field_exp_month = R.string.ep_field_exp_month;
  public static final int ep_field_exp_year = R.string.ep_field_exp_year;
  public static final int ep_field_name = R.string.ep_field_name;
  public static final int ep_field_number = R.string.ep_field_number;
  /**
   * Like every other entry, this is just an id. Reading it through getString in a locale that
   * lacks a translation falls back to the default resource, which must exist or the build rejects
   * the reference.
   */
  public static final int err_loyalty_status_update_failed = R.string.err_loyalty_status_update_failed;
  public static final int failed_to_delete_the_file = R.string.failed_to_delete_the_file;
  public static final int failed_to_delete_the_files = R.string.failed_to_delete_the_files;
  /**
   * Separate ids exist for the singular and plural wordings (file_deleted and files_deleted,
   * failed_to_delete_the_file and failed_to_delete_the_files). Choosing between them is up to the
   * caller, because these are R.string entries, not plurals.
   */
  public static final int failed_to_load_log_generic = R.string.failed_to_load_log_generic;
  public static final int failed_to_post_empty = R.string.failed_to_post_empty;
  public static final int failed_to_post_generic = R.string.failed_to_post_generic;
  public static final int failed_to_post_no_prj_name = R.string.failed_to_post_no_prj_name;
  public static final int file_deleted = R.string.file_deleted;
  public static final int files_deleted = R.string.files_deleted;
  public static final int hint_tags_input = R.string.hint_tags_input;
  public static final int loading_the_log = R.string.loading_the_log;
  public static final int log_post_success = R.string.log_post_success;
  public static final int looking_for_logs = R.string.looking_for_logs;
  public static final int mark_error_logs = R.string.mark_error_logs;
  public static final int menu_item_share = R.string.menu_item_share;
  /**
   * yes and no are plain string ids. A dialog using them must attach its own listeners; nothing
   * here ties a label to an action.
   */
  public static final int no = R.string.no;
  public static final int no_logs_found = R.string.no_logs_found;
  public static final int post_this_log = R.string.post_this_log;
  public static final int posting_log = R.string.posting_log;
  public static final int reload_this_log = R.string.reload_this_log;
  public static final int retry = R.string.retry;
  public static final int search_menu_title = R.string.search_menu_title;
  public static final int share = R.string.share;
  /**
   * Any amount or number shown to the user comes from the resource text or its format arguments,
   * never from this field. Changing the displayed amount therefore needs no change here.
   */
  public static final int text_5_eur = R.string.text_5_eur;
  public static final int text_all_purchases = R.string.text_all_purchases;
  public static final int text_cinema_visits = R.string.text_cinema_visits;
  public static final int text_copied_to_clipboard = R.string.text_copied_to_clipboard;
  /**
   * Names containing x or y are used as they stand. The count and type of any placeholders are
   * fixed by the string resource, so check it before changing the arguments passed to getString.
   */
  public static final int text_currency_x_y_1 = R.string.text_currency_x_y_1;
  public static final int text_drinks_by_blender = R.string.text_drinks_by_blender;
  public static final int text_ice_cafe_ice_creams = R.string.text_ice_cafe_ice_creams;
  public static final int text_icecafe_icecream = R.string.text_icecafe_icecream;
  public static final int text_olearys_chicken_wings = R.string.text_olearys_chicken_wings;
  public static final int text_open_voucher = R.string.text_open_voucher;
  public static final int text_x_y = R.string.text_x_y;
  public static final int title_dialog_retry = R.string.title_dialog_retry;
  public static final int title_email_chooser = R.string.title_email_chooser;
  public static final int yes = R.string.yes;
  /**
   * If a resource below is provided by a library merged into the app's R, removing that library
   * removes the R field and makes this line fail to compile.
   */
  public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
  public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
  public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
  public static final int abc_action_mode_done = R.string.abc_action_mode_done;
  public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
  public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
  public static final int abc_capital_off = R.string.abc_capital_off;
  public static final int abc_capital_on = R.string.abc_capital_on;
  /**
   * These are still string ids read with getString; their values are whatever the resources
   * define, and nothing here interprets them.
   */
  public static final int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;
  public static final int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
  public static final int abc_font_family_button_material = R.string.abc_font_family_button_material;
  public static final int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
  public static final int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
  public static final int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
  public static final int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;
  public static final int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
  public static final int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
  public static final int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
  public static final int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;
  public static final int abc_font_family_title_material = R.string.abc_font_family_title_material;
  public static final int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;
  public static final int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;
  public static final int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;
  public static final int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;
  public static final int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;
  public static final int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;
  public static final int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;
  public static final int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;
  public static final int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;
  public static final int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;
  public static final int abc_search_hint = R.string.abc_search_hint;
  public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
  public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
  public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
  public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
  public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
  public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
  public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
  public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
  /**
   * app_name appears among the other entries. Field order carries no meaning, because every value
   * is looked up from R by name.
   */
  public static final int app_name = R.string.app_name;
  /**
   * This run of ids follows the same rule as the rest: each must exist in the merged R.string at
   * build time, or compilation stops here.
   */
  public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
  public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
  public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
  public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
  public static final int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
  public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
  public static final int common_google_play_services_notification_channel_name = R.string.common_google_play_services_notification_channel_name;
  public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
  public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
  public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
  public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
  public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
  public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
  public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
  public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
  public static final int common_open_on_phone = R.string.common_open_on_phone;
  public static final int common_signin_button_text = R.string.common_signin_button_text;
  public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
  /**
   * Failure titles and failure messages are distinct resources with distinct ids, so each can be
   * localized and changed on its own.
   */
  public static final int err_failed_to_share = R.string.err_failed_to_share;
  public static final int gcm_fallback_notification_channel_label = R.string.gcm_fallback_notification_channel_label;
  public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
  public static final int text_apollo_cinema = R.string.text_apollo_cinema;
  public static final int text_apollo_shop = R.string.text_apollo_shop;
  public static final int text_club_gift_card = R.string.text_club_gift_card;
  public static final int text_currency_euro_1 = R.string.text_currency_euro_1;
  /**
   * Whether these take a value to insert into the text is decided by the resource, as for every
   * other entry. The field is only the id.
   */
  public static final int text_expires_at_x = R.string.text_expires_at_x;
  public static final int text_for_free = R.string.text_for_free;
  public static final int text_icecafe = R.string.text_icecafe;
  public static final int text_juicebar_blender = R.string.text_juicebar_blender;
  public static final int text_nr_x = R.string.text_nr_x;
  public static final int text_olearys = R.string.text_olearys;
  public static final int text_share_image = R.string.text_share_image;
  public static final int text_valid_with_x_eur_purchase = R.string.text_valid_with_x_eur_purchase;
  public static final int text_x_until_next_voucher = R.string.text_x_until_next_voucher;
  /**
   * Title resources like this one are separate from their matching message ids (for example
   * err_loyalty_status_update_failed), so showing a full message needs both ids.
   */
  public static final int title_loyalty_update_failed = R.string.title_loyalty_update_failed;
  public static final int title_share_failed = R.string.title_share_failed;
}
