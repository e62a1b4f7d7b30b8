/*
 * Holds int constants naming view resources, in the same form as the string id class: a final
 * class of public static final ints with unused warnings suppressed. Each value is a compile-time
 * constant copied into callers when they compile, so a change here reaches other code only after
 * it is recompiled.
 */
package ee.syrenor.resources;

/**
 * <p>
 * Java class with views' IDs.
 * </p>
 */
@SuppressWarnings("unused")
public final class ViewIds {
	/**
	 * The first 21 fields, action0 through add, hold consecutive values from 2131296263 to
	 * 2131296283. The blank lines split that run into small blocks without breaking it.
	 */
	public static final int action0 = 2131296263;
	public static final int action_bar = 2131296264;
	public static final int action_bar_activity_content = 2131296265;
	public static final int action_bar_container = 2131296266;

	public static final int action_bar_root = 2131296267;
	public static final int action_bar_spinner = 2131296268;
	public static final int action_bar_subtitle = 2131296269;
	public static final int action_bar_title = 2131296270;
	public static final int action_container = 2131296271;

	public static final int action_context_bar = 2131296272;
	public static final int action_divider = 2131296273;
	public static final int action_image = 2131296274;
	public static final int action_menu_divider = 2131296275;
	public static final int action_menu_presenter = 2131296276;

	public static final int action_mode_bar = 2131296277;
	public static final int action_mode_bar_stub = 2131296278;
	public static final int action_mode_close_button = 2131296279;
	public static final int action_text = 2131296280;
	public static final int actions = 2131296281;

	public static final int activity_chooser_view_content = 2131296282;
	public static final int add = 2131296283;
	/**
	 * After add the numbers start to skip: alertTitle is 2131296287, four above add's 2131296283,
	 * so a field's position in the file does not give its exact value.
	 */
	public static final int alertTitle = 2131296287;
	public static final int async = 2131296290;
	public static final int blocking = 2131296294;
	public static final int bottom = 2131296297;
	public static final int buttonPanel = 2131296305;
	public static final int cancel_action = 2131296326;
	/**
	 * Field names mix camelCase, as in alertTitle and buttonPanel, with snake_case, and each must
	 * be referenced exactly as spelled.
	 */
	public static final int checkbox = 2131296343;
	public static final int chronometer = 2131296344;
	public static final int content = 2131296353;
	public static final int contentPanel = 2131296354;
	public static final int custom = 2131296357;
	public static final int customPanel = 2131296358;
	public static final int decor_content_parent = 2131296360;
	public static final int default_activity_button = 2131296361;
	public static final int edit_query = 2131296375;
	public static final int end = 2131296376;
	public static final int end_padder = 2131296377;
	public static final int expand_activities_button = 2131296381;
	public static final int expanded_menu = 2131296382;
	/**
	 * Because the values are distinct constant expressions, any set of these fields can serve as
	 * case labels in a single switch without a duplicate-label error.
	 */
	public static final int forever = 2131296390;
	public static final int group_divider = 2131296396;
	public static final int home = 2131296399;
	public static final int icon = 2131296405;
	public static final int icon_group = 2131296406;
	public static final int image = 2131296409;
	public static final int info = 2131296442;
	public static final int italic = 2131296470;
	public static final int item_touch_helper_previous_elevation = 2131296471;
	/**
	 * left jumps to 2131296573 from 2131296471 on the line before, a gap of 102, the second widest
	 * between neighbours here.
	 */
	public static final int left = 2131296573;
	/**
	 * line1 and line3 hold adjacent values, 2131296575 and 2131296576, so the digit in a name does
	 * not predict the number.
	 */
	public static final int line1 = 2131296575;
	public static final int line3 = 2131296576;
	public static final int listMode = 2131296580;
	public static final int list_item = 2131296581;
	public static final int media_actions = 2131296608;
	public static final int menu_share_url = 2131296613;
	public static final int message = 2131296615;
	public static final int multiply = 2131296624;
	public static final int none = 2131296628;
	public static final int normal = 2131296629;
	public static final int notification_background = 2131296630;
	public static final int notification_main_column = 2131296631;
	public static final int notification_main_column_container = 2131296632;
	public static final int parentPanel = 2131296639;
	public static final int progress_circular = 2131296645;
	public static final int progress_horizontal = 2131296646;
	public static final int radio = 2131296651;
	public static final int right = 2131296669;
	public static final int right_icon = 2131296670;
	public static final int right_side = 2131296671;
	public static final int screen = 2131296678;
	public static final int scrollIndicatorDown = 2131296680;
	public static final int scrollIndicatorUp = 2131296681;
	public static final int scrollView = 2131296682;
	/**
	 * search_badge through select_dialog_listview form another unbroken run, 2131296686 to
	 * 2131296696.
	 */
	public static final int search_badge = 2131296686;
	public static final int search_bar = 2131296687;
	public static final int search_button = 2131296688;
	public static final int search_close_btn = 2131296689;
	public static final int search_edit_frame = 2131296690;
	public static final int search_go_btn = 2131296691;
	public static final int search_mag_icon = 2131296692;
	public static final int search_plate = 2131296693;
	public static final int search_src_text = 2131296694;
	public static final int search_voice_btn = 2131296695;
	public static final int select_dialog_listview = 2131296696;
	public static final int shortcut = 2131296705;
	public static final int spacer = 2131296715;
	public static final int split_action_bar = 2131296724;
	public static final int src_atop = 2131296726;
	public static final int src_in = 2131296727;
	public static final int src_over = 2131296728;
	public static final int start = 2131296730;
	public static final int status_bar_latest_event_content = 2131296731;
	public static final int submenuarrow = 2131296735;
	public static final int submit_area = 2131296736;
	public static final int tabMode = 2131296745;
	public static final int tag_transition_group = 2131296751;
	public static final int tag_unhandled_key_event_manager = 2131296752;
	public static final int tag_unhandled_key_listeners = 2131296753;
	public static final int text = 2131296755;
	public static final int text2 = 2131296757;
	public static final int textSpacerNoButtons = 2131296758;
	public static final int textSpacerNoTitle = 2131296759;
	/**
	 * time, at 2131296870, sits 111 above textSpacerNoTitle's 2131296759, the widest gap between
	 * neighbouring fields in this class.
	 */
	public static final int time = 2131296870;
	public static final int title = 2131296871;
	public static final int titleDividerNoCustom = 2131296872;
	public static final int title_template = 2131296873;
	public static final int top = 2131296875;
	public static final int topPanel = 2131296876;
	public static final int uniform = 2131296888;
	public static final int up = 2131296891;
	/**
	 * wrap_content, at 2131296918, is the largest value. Every earlier field is smaller, so the
	 * class is sorted ascending with no duplicates.
	 */
	public static final int wrap_content = 2131296918;
}
