/*
 * Declares named int constants, one per field, with no methods. Most fields take their value in
 * the declaration. Twenty-eight are declared blank and filled in the static block at the end,
 * which changes how other classes see them. In declaration order the names run alphabetically and
 * each value is larger than the one before it, so no two fields share a value. The sequence still
 * skips many numbers.
 */
package ee.syrenor.resources2;

/**
 * Fields with a literal initializer are constant variables, so the compiler copies their values
 * into any class that uses them, and reading one does not initialize this class. A changed value
 * therefore reaches those classes only when they are recompiled.
 */
public final class ResourceIds {
    /**
     * From here through abc_vector_test the values run without a gap: 84 fields, and 2131230726 +
     * 83 = 2131230809. A field added inside this run needs a value no other field uses, so the
     * rising order and uniqueness hold.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    public static final int abc_list_divider_material = 2131230766;
    public static final int abc_list_divider_mtrl_alpha = 2131230767;
    public static final int abc_list_focused_holo = 2131230768;
    public static final int abc_list_longpressed_holo = 2131230769;
    public static final int abc_list_pressed_holo_dark = 2131230770;
    public static final int abc_list_pressed_holo_light = 2131230771;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
    public static final int abc_list_selector_background_transition_holo_light = 2131230773;
    public static final int abc_list_selector_disabled_holo_dark = 2131230774;
    public static final int abc_list_selector_disabled_holo_light = 2131230775;
    public static final int abc_list_selector_holo_dark = 2131230776;
    public static final int abc_list_selector_holo_light = 2131230777;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
    public static final int abc_popup_background_mtrl_mult = 2131230779;
    public static final int abc_ratingbar_indicator_material = 2131230780;
    public static final int abc_ratingbar_material = 2131230781;
    public static final int abc_ratingbar_small_material = 2131230782;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
    public static final int abc_seekbar_thumb_material = 2131230788;
    public static final int abc_seekbar_tick_mark_material = 2131230789;
    public static final int abc_seekbar_track_material = 2131230790;
    public static final int abc_spinner_mtrl_am_alpha = 2131230791;
    public static final int abc_spinner_textfield_background_material = 2131230792;
    public static final int abc_switch_thumb_material = 2131230793;
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    public static final int abc_tab_indicator_material = 2131230795;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    public static final int abc_text_cursor_material = 2131230797;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_material = 2131230808;
    public static final int abc_vector_test = 2131230809;
    /**
     * The run continues to 2131230810, then jumps to 2131230813 on the next line. This leaves
     * 2131230811 and 2131230812 unused by any field here, so neighbours by name need not be
     * neighbours by number.
     */
    public static final int apollo_voucher_border_holeless = 2131230810;
    public static final int background_voucher_holes = 2131230813;
    public static final int background_voucher_holes_land = 2131230814;
    /**
     * After a jump from 2131230814, the eighteen fields starting here run consecutively from
     * 2131230820 to 2131230838.
     */
    public static final int common_full_open_on_phone = 2131230820;
    public static final int common_google_signin_btn_icon_dark = 2131230821;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230822;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230823;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230824;
    public static final int common_google_signin_btn_icon_disabled = 2131230825;
    public static final int common_google_signin_btn_icon_light = 2131230826;
    public static final int common_google_signin_btn_icon_light_focused = 2131230827;
    public static final int common_google_signin_btn_icon_light_normal = 2131230828;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230829;
    public static final int common_google_signin_btn_text_dark = 2131230830;
    public static final int common_google_signin_btn_text_dark_focused = 2131230831;
    public static final int common_google_signin_btn_text_dark_normal = 2131230832;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230833;
    public static final int common_google_signin_btn_text_disabled = 2131230834;
    public static final int common_google_signin_btn_text_light = 2131230835;
    public static final int common_google_signin_btn_text_light_focused = 2131230836;
    public static final int common_google_signin_btn_text_light_normal = 2131230837;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230838;
    /**
     * After a gap of eight unused numbers (2131230839 to 2131230846), the nine fields from here to
     * googleg_standard_color_18 run from 2131230847 to 2131230855.
     */
    public static final int ep_bt_amex = 2131230847;
    public static final int ep_bt_diners = 2131230848;
    public static final int ep_bt_discover = 2131230849;
    public static final int ep_bt_jcb = 2131230850;
    public static final int ep_bt_maestro = 2131230851;
    public static final int ep_bt_mastercard = 2131230852;
    public static final int ep_bt_visa = 2131230853;
    public static final int googleg_disabled_color_18 = 2131230854;
    public static final int googleg_standard_color_18 = 2131230855;
    /**
     * This is the first blank final. Each blank final must be assigned exactly once in the static
     * block or compilation fails. Because they are not constant variables, other classes read them
     * at run time, a read loads and initializes this class, and none of them can serve as a switch
     * case label.
     */
    public static final int ic_apollo_full;
    public static final int ic_apollo_giftcard_item;
    public static final int ic_blender_active;
    public static final int ic_blender_detail;
    public static final int ic_blender_full;
    public static final int ic_blender_giftcard_item;
    public static final int ic_blender_inactive;
    public static final int ic_cinema_active;
    public static final int ic_cinema_detail_lowered;
    public static final int ic_cinema_full;
    public static final int ic_cinema_giftcard_item;
    public static final int ic_cinema_inactive;
    public static final int ic_five_eur;
    public static final int ic_five_eur_1;
    public static final int ic_icecafe_active;
    public static final int ic_icecafe_inactive;
    public static final int ic_icecream_full;
    public static final int ic_icecream_giftcard_item;
    public static final int ic_logo_blender_small = 2131230920;
    public static final int ic_logo_cinema_small = 2131230921;
    /**
     * This blank sits between two initialized neighbours. The one above is 2131230921, this one
     * gets 2131230922 in the static block, and the one below is 2131230923, so the rising order
     * holds across both kinds of field.
     */
    public static final int ic_logo_icecafe_large;
    public static final int ic_logo_icecafe_small = 2131230923;
    public static final int ic_logo_store_small = 2131230924;
    public static final int ic_olearys_active;
    public static final int ic_olearys_full;
    public static final int ic_olearys_giftcard_item;
    public static final int ic_olearys_inactive;
    public static final int ic_olearys_logo_large;
    public static final int ic_olearys_logo_small = 2131230935;
    /**
     * This value is 2131230941, six above the previous line's 2131230935. ic_share follows at
     * 2131230945, and logo_1_1 jumps to 2131230959.
     */
    public static final int ic_ribbon_portrait = 2131230941;
    public static final int ic_share = 2131230945;
    public static final int logo_1_1 = 2131230959;
    public static final int logo_apollo_club_1 = 2131230960;
    public static final int logo_poco = 2131230961;
    /**
     * The twelve fields from here run consecutively from 2131230981 to 2131230992.
     */
    public static final int notification_action_background = 2131230981;
    public static final int notification_bg = 2131230982;
    public static final int notification_bg_low = 2131230983;
    public static final int notification_bg_low_normal = 2131230984;
    public static final int notification_bg_low_pressed = 2131230985;
    public static final int notification_bg_normal = 2131230986;
    public static final int notification_bg_normal_pressed = 2131230987;
    public static final int notification_icon_background = 2131230988;
    public static final int notification_template_icon_bg = 2131230989;
    public static final int notification_template_icon_low_bg = 2131230990;
    public static final int notification_tile_bg = 2131230991;
    public static final int notify_panel_notification_icon_bg = 2131230992;
    /**
     * pattern_02 starts at 2131230994. The eight pattern fields run consecutively to 2131231001,
     * with the last four taking their values in the static block.
     */
    public static final int pattern_02 = 2131230994;
    public static final int pattern_03 = 2131230995;
    public static final int pattern_apollo_klubi_landscape = 2131230996;
    public static final int pattern_apollo_klubi_portrait = 2131230997;
    public static final int pattern_apollo_landscape;
    public static final int pattern_apollo_portrait;
    public static final int pattern_pocopay_landscape;
    public static final int pattern_pocopay_portrait;
    /**
     * This value is 2131231007, and pressed_background_club is 2131231014; each stands apart from
     * its neighbours by a gap.
     */
    public static final int placeholder_qrcode_2 = 2131231007;
    public static final int pressed_background_club = 2131231014;
    /**
     * The eight fields from here to the end run consecutively from 2131231022 to 2131231029.
     */
    public static final int tooltip_frame_dark = 2131231022;
    public static final int tooltip_frame_light = 2131231023;
    public static final int voucher_bits = 2131231024;
    public static final int voucher_bits_ee = 2131231025;
    public static final int voucher_bits_ee_landscape = 2131231026;
    public static final int voucher_bits_land = 2131231027;
    public static final int voucher_border_hole = 2131231028;
    /**
     * This is the last field and the largest value, 2131231029. A field sorted after it by name
     * needs a larger value to keep the rising order.
     */
    public static final int voucher_border_hole_land = 2131231029;

    static {
        // The assignments follow the blank fields in declaration order, 28 for 28. Leaving one out
        // or assigning one twice fails to compile.
        ic_apollo_full = 2131230869;
        ic_apollo_giftcard_item = 2131230870;
        // After 2131230870 the values jump to 2131230875. The five assignments here run to
        // 2131230879, matching five consecutive declarations.
        ic_blender_active = 2131230875;
        ic_blender_detail = 2131230876;
        ic_blender_full = 2131230877;
        ic_blender_giftcard_item = 2131230878;
        ic_blender_inactive = 2131230879;
        ic_cinema_active = 2131230887;
        ic_cinema_detail_lowered = 2131230888;
        ic_cinema_full = 2131230889;
        ic_cinema_giftcard_item = 2131230890;
        ic_cinema_inactive = 2131230891;
        // ic_five_eur and ic_five_eur_1 take 2131230909 and 2131230910, after a jump from
        // 2131230891 on the previous line.
        ic_five_eur = 2131230909;
        ic_five_eur_1 = 2131230910;
        ic_icecafe_active = 2131230912;
        ic_icecafe_inactive = 2131230913;
        ic_icecream_full = 2131230914;
        ic_icecream_giftcard_item = 2131230915;
        // This value of 2131230922 breaks the run of this block (2131230915 before, 2131230930
        // after). Its declaration sits among initialized fields numbered 2131230920 to 2131230924.
        ic_logo_icecafe_large = 2131230922;
        ic_olearys_active = 2131230930;
        ic_olearys_full = 2131230931;
        ic_olearys_giftcard_item = 2131230932;
        ic_olearys_inactive = 2131230933;
        ic_olearys_logo_large = 2131230934;
        // The last four values, 2131230998 to 2131231001, carry on the consecutive run begun by
        // pattern_02 at 2131230994.
        pattern_apollo_landscape = 2131230998;
        pattern_apollo_portrait = 2131230999;
        pattern_pocopay_landscape = 2131231000;
        pattern_pocopay_portrait = 2131231001;
    }
}
