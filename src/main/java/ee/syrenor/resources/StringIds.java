/*
 * Holds int constants naming string resources, one per field, grouped only by shared prefixes such
 * as abc_ or text_. Each is a compile-time constant, so callers copy its value when they are
 * compiled, and a changed number reaches other code only after that code is rebuilt.
 */
package ee.syrenor.resources;

/**
 * <p>
 * Java class with strings' IDs.
 * </p>
 */
@SuppressWarnings("unused")
public final class StringIds {
	/**
	 * From here to abc_toolbar_collapse_description the values run without a gap, each one above
	 * the last, e.g. 2131755008, 2131755009, 2131755010.
	 */
	public static final int abc_action_bar_home_description = 2131755008;
	public static final int abc_action_bar_up_description = 2131755009;
	public static final int abc_action_menu_overflow_description = 2131755010;
	public static final int abc_action_mode_done = 2131755011;
	public static final int abc_activity_chooser_view_see_all = 2131755012;
	public static final int abc_activitychooserview_choose_application = 2131755013;
	public static final int abc_capital_off = 2131755014;
	public static final int abc_capital_on = 2131755015;
	public static final int abc_font_family_body_1_material = 2131755016;
	public static final int abc_font_family_body_2_material = 2131755017;
	public static final int abc_font_family_button_material = 2131755018;
	public static final int abc_font_family_caption_material = 2131755019;
	public static final int abc_font_family_display_1_material = 2131755020;
	public static final int abc_font_family_display_2_material = 2131755021;
	public static final int abc_font_family_display_3_material = 2131755022;
	public static final int abc_font_family_display_4_material = 2131755023;
	public static final int abc_font_family_headline_material = 2131755024;
	public static final int abc_font_family_menu_material = 2131755025;
	public static final int abc_font_family_subhead_material = 2131755026;
	public static final int abc_font_family_title_material = 2131755027;
	public static final int abc_menu_alt_shortcut_label = 2131755028;
	public static final int abc_menu_ctrl_shortcut_label = 2131755029;
	public static final int abc_menu_delete_shortcut_label = 2131755030;
	public static final int abc_menu_enter_shortcut_label = 2131755031;
	public static final int abc_menu_function_shortcut_label = 2131755032;
	public static final int abc_menu_meta_shortcut_label = 2131755033;
	public static final int abc_menu_shift_shortcut_label = 2131755034;
	public static final int abc_menu_space_shortcut_label = 2131755035;
	public static final int abc_menu_sym_shortcut_label = 2131755036;
	public static final int abc_prepend_shortcut_label = 2131755037;
	public static final int abc_search_hint = 2131755038;
	public static final int abc_searchview_description_clear = 2131755039;
	public static final int abc_searchview_description_query = 2131755040;
	public static final int abc_searchview_description_search = 2131755041;
	public static final int abc_searchview_description_submit = 2131755042;
	public static final int abc_searchview_description_voice = 2131755043;
	public static final int abc_shareactionprovider_share_with = 2131755044;
	public static final int abc_shareactionprovider_share_with_application = 2131755045;
	public static final int abc_toolbar_collapse_description = 2131755046;
	/**
	 * The run breaks here: app_name is 2131755048 while the field before it is 2131755046, so no
	 * field holds the value in between. Later gaps are wider, e.g. btn_ok at 2131755070 after
	 * btn_cancel at 2131755055.
	 */
	public static final int app_name = 2131755048;
	public static final int btn_cancel = 2131755055;
	public static final int btn_ok = 2131755070;
	public static final int btn_retry = 2131755077;
	public static final int cancel = 2131755083;
	public static final int confirm_post_log = 2131755107;
	/**
	 * Values stay strictly increasing through the whole class, so no two fields share a number.
	 * Any of them can appear together as case labels in one switch.
	 */
	public static final int delete_all_except_current = 2131755115;
	public static final int delete_this_log = 2131755116;
	public static final int err_failed_to_share = 2131755193;
	public static final int failed_to_delete_the_file = 2131755220;
	public static final int failed_to_delete_the_files = 2131755221;
	public static final int failed_to_load_log_generic = 2131755222;
	public static final int failed_to_post_empty = 2131755223;
	public static final int failed_to_post_generic = 2131755224;
	public static final int failed_to_post_no_prj_name = 2131755225;
	public static final int file_deleted = 2131755226;
	public static final int files_deleted = 2131755227;
	public static final int hint_tags_input = 2131755257;
	public static final int loading_the_log = 2131755274;
	public static final int log_post_success = 2131755275;
	public static final int looking_for_logs = 2131755276;
	public static final int mark_error_logs = 2131755278;
	public static final int menu_item_share = 2131755279;
	/**
	 * no and yes are separate constants, 2131755283 and 2131755587, and nothing links them beyond
	 * their names.
	 */
	public static final int no = 2131755283;
	public static final int no_logs_found = 2131755284;
	public static final int post_this_log = 2131755290;
	public static final int posting_log = 2131755291;
	public static final int reload_this_log = 2131755293;
	public static final int retry = 2131755294;
	public static final int search_menu_title = 2131755296;
	public static final int share = 2131755298;
	public static final int status_bar_notification_info_overflow = 2131755301;
	public static final int text_5_eur = 2131755302;
	public static final int text_copied_to_clipboard = 2131755338;
	/**
	 * text_currency_euro_1 and text_currency_x_y_1 hold adjacent values, 2131755340 and
	 * 2131755341. Both are distinct from text_x_y at 2131755504 despite the similar names.
	 */
	public static final int text_currency_euro_1 = 2131755340;
	public static final int text_currency_x_y_1 = 2131755341;
	public static final int text_share_image = 2131755469;
	public static final int text_x_y = 2131755504;
	public static final int title_dialog_retry = 2131755523;
	public static final int title_email_chooser = 2131755529;
	public static final int title_share_failed = 2131755579;
	/**
	 * yes, at 2131755587, is the largest value. A field added after it that keeps the ascending
	 * order needs a larger number.
	 */
	public static final int yes = 2131755587;
}
