package com.zenrovel.pointhome;

public final class R {

    public static final class color {
        public static int avtcb_clr_fill_error = 2131099709;
        public static int avtcb_clr_off = 2131099710;
        public static int avtcb_clr_pale_blue = 2131099711;
        public static int avtcb_clr_white = 2131099712;
        public static int black = 2131099717;
        public static int white = 2131100469;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 2131165378;
        public static int webview_rounded_corner = 2131166020;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ph_br_rounded_top = 2131231191;
        public static int ph_bt_circle_black_close = 2131231192;
        public static int ph_bt_circle_white_close = 2131231193;
        public static int ph_bt_layout_negative = 2131231194;
        public static int ph_bt_layout_positive = 2131231195;
        public static int ph_di_close_black = 2131231196;
        public static int ph_di_round_background = 2131231197;
        public static int ph_fb_close_white = 2131231198;
        public static int ph_fb_coin_stroke_unit = 2131231199;
        public static int ph_fb_frame_unit = 2131231200;
        public static int ph_fb_hole = 2131231201;
        public static int ph_fb_ic_coin_fill_unit = 2131231202;
        public static int ph_fb_ic_coin_fly = 2131231203;
        public static int ph_fb_ic_coin_mark_c_unit = 2131231204;
        public static int ph_fb_ic_coin_off = 2131231205;
        public static int ph_fb_ic_coin_on = 2131231206;
        public static int ph_fb_ic_service_error = 2131231207;
        public static int ph_fb_ic_service_inspection = 2131231208;
        public static int ph_fb_ic_service_no_connect = 2131231209;
        public static int ph_fb_ic_service_not_allow = 2131231210;
        public static int ph_fb_ic_service_progress = 2131231211;
        public static int ph_fb_shp_ol_oval_ff0000 = 2131231212;
        public static int ph_fb_shp_ol_oval_ffffff = 2131231213;
        public static int ph_ic_circle_placeholder = 2131231214;
        public static int ph_ic_service_not_connect = 2131231215;

        private drawable() {
        }
    }

    public static final class id {
        public static int avt_cp_base_drop_zone_view = 2131361986;
        public static int avt_cp_base_overlay_cashButtonView = 2131361987;
        public static int avt_cp_base_wrap_drag_zone = 2131361988;
        public static int avt_cp_cbsp_ly_attendance_contents = 2131361989;
        public static int avt_cp_iv_drop_zone_delete = 2131361990;
        public static int avt_cp_tv_drop_zone_info = 2131361991;
        public static int avt_cp_tv_drop_zone_info_description = 2131361992;
        public static int banner_ad_layout = 2131361993;
        public static int banner_content = 2131361995;
        public static int banner_frame = 2131361998;
        public static int container = 2131362064;
        public static int interstitial_content = 2131362243;
        public static int interstitial_frame = 2131362247;
        public static int net_error_close = 2131362361;
        public static int ph_background_layer = 2131362396;
        public static int ph_content_container = 2131362397;
        public static int ph_error_title = 2131362398;
        public static int ph_error_title_description = 2131362399;
        public static int ph_fb_bg_cover_frame = 2131362400;
        public static int ph_fb_bg_cover_hole = 2131362401;
        public static int ph_fb_iv_center_icon = 2131362402;
        public static int ph_fb_iv_frame = 2131362403;
        public static int ph_fb_iv_stateholder = 2131362404;
        public static int ph_fb_tv_coin = 2131362405;
        public static int ph_popup_banner_close = 2131362406;
        public static int ph_sdk_container = 2131362407;
        public static int ph_sdk_dummy_container = 2131362408;
        public static int point_home_main_view_container = 2131362410;
        public static int popup_ad_layout = 2131362413;
        public static int popup_banner_close_position = 2131362414;
        public static int popup_banner_container = 2131362415;
        public static int popup_banner_content = 2131362416;
        public static int progressBar = 2131362425;
        public static int state_container = 2131362553;

        private id() {
        }
    }

    public static final class layout {
        public static int avtcb_ly_cashbutton_widget = 2131558467;
        public static int avtcb_ly_component_floating_button = 2131558468;
        public static int ph_banner_ad_view = 2131558593;
        public static int ph_bottom_sheet_network_error_popup = 2131558594;
        public static int ph_dashboard_content_view = 2131558595;
        public static int ph_interstitial_ad_view = 2131558596;
        public static int ph_main_presenter = 2131558597;
        public static int ph_popup_ad_view = 2131558598;
        public static int ph_state_view = 2131558599;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131951708;
        public static int first_fragment_label = 2131951824;
        public static int next = 2131951952;
        public static int point_home_string_dialog_message_request_adid = 2131951990;
        public static int point_home_string_dialog_message_session_expiration = 2131951991;
        public static int point_home_string_dialog_message_session_init_delay = 2131951992;
        public static int point_home_string_dialog_message_session_init_fail = 2131951993;
        public static int point_home_string_dialog_negative = 2131951994;
        public static int point_home_string_dialog_positive = 2131951995;
        public static int point_home_string_dialog_request_adid_positive = 2131951996;
        public static int point_home_string_dialog_title_request_adid = 2131951997;
        public static int point_home_string_dialog_title_session_expiration = 2131951998;
        public static int point_home_string_dialog_title_session_init_delay = 2131951999;
        public static int point_home_string_dialog_title_session_init_fail = 2131952000;
        public static int point_home_string_server_connection_error = 2131952001;
        public static int point_home_string_server_network_error = 2131952002;
        public static int point_home_string_server_unknown_errorr = 2131952003;
        public static int point_home_string_state_messeage_network_error = 2131952004;
        public static int point_home_string_state_title_loading = 2131952005;
        public static int point_home_string_state_title_network_error = 2131952006;
        public static int point_home_string_unable_out_browser = 2131952007;
        public static int previous = 2131952008;
        public static int second_fragment_label = 2131952022;
        public static int title_activity_main = 2131952029;

        private string() {
        }
    }

    public static final class style {
        public static int BottomSheet = 2132017470;
        public static int BottomSheetDialog = 2132017471;
        public static int MyDialogTheme = 2132017501;
        public static int NegativeButtonStyle = 2132017503;
        public static int PositiveButtonStyle = 2132017518;

        private style() {
        }
    }

    private R() {
    }
}
