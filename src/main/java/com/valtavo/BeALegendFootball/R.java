package com.valtavo.BeALegendFootball;

public final class R {

    public static final class attr {
        public static int adSize = 2130771968;
        public static int adUnitId = 2130771969;
        public static int cameraBearing = 2130771971;
        public static int cameraTargetLat = 2130771972;
        public static int cameraTargetLng = 2130771973;
        public static int cameraTilt = 2130771974;
        public static int cameraZoom = 2130771975;
        public static int mapType = 2130771970;
        public static int uiCompass = 2130771976;
        public static int uiRotateGestures = 2130771977;
        public static int uiScrollGestures = 2130771978;
        public static int uiTiltGestures = 2130771979;
        public static int uiZoomControls = 2130771980;
        public static int uiZoomGestures = 2130771981;
        public static int useViewLifecycle = 2130771982;
        public static int zOrderOnTop = 2130771983;
    }

    public static final class color {
        public static int common_action_bar_splitter = 2130903049;
        public static int common_signin_btn_dark_text_default = 2130903040;
        public static int common_signin_btn_dark_text_disabled = 2130903042;
        public static int common_signin_btn_dark_text_focused = 2130903043;
        public static int common_signin_btn_dark_text_pressed = 2130903041;
        public static int common_signin_btn_default_background = 2130903048;
        public static int common_signin_btn_light_text_default = 2130903044;
        public static int common_signin_btn_light_text_disabled = 2130903046;
        public static int common_signin_btn_light_text_focused = 2130903047;
        public static int common_signin_btn_light_text_pressed = 2130903045;
        public static int common_signin_btn_text_dark = 2130903050;
        public static int common_signin_btn_text_light = 2130903051;
    }

    public static final class drawable {
        public static int app_icon = 2130837504;
        public static int common_signin_btn_icon_dark = 2130837505;
        public static int common_signin_btn_icon_disabled_dark = 2130837506;
        public static int common_signin_btn_icon_disabled_focus_dark = 2130837507;
        public static int common_signin_btn_icon_disabled_focus_light = 2130837508;
        public static int common_signin_btn_icon_disabled_light = 2130837509;
        public static int common_signin_btn_icon_focus_dark = 2130837510;
        public static int common_signin_btn_icon_focus_light = 2130837511;
        public static int common_signin_btn_icon_light = 2130837512;
        public static int common_signin_btn_icon_normal_dark = 2130837513;
        public static int common_signin_btn_icon_normal_light = 2130837514;
        public static int common_signin_btn_icon_pressed_dark = 2130837515;
        public static int common_signin_btn_icon_pressed_light = 2130837516;
        public static int common_signin_btn_text_dark = 2130837517;
        public static int common_signin_btn_text_disabled_dark = 2130837518;
        public static int common_signin_btn_text_disabled_focus_dark = 2130837519;
        public static int common_signin_btn_text_disabled_focus_light = 2130837520;
        public static int common_signin_btn_text_disabled_light = 2130837521;
        public static int common_signin_btn_text_focus_dark = 2130837522;
        public static int common_signin_btn_text_focus_light = 2130837523;
        public static int common_signin_btn_text_light = 2130837524;
        public static int common_signin_btn_text_normal_dark = 2130837525;
        public static int common_signin_btn_text_normal_light = 2130837526;
        public static int common_signin_btn_text_pressed_dark = 2130837527;
        public static int common_signin_btn_text_pressed_light = 2130837528;
        public static int ic_plusone_medium_off_client = 2130837529;
        public static int ic_plusone_small_off_client = 2130837530;
        public static int ic_plusone_standard_off_client = 2130837531;
        public static int ic_plusone_tall_off_client = 2130837532;
    }

    public static final class id {
        public static int hybrid = 2131034116;
        public static int none = 2131034112;
        public static int normal = 2131034113;
        public static int satellite = 2131034114;
        public static int terrain = 2131034115;
    }

    public static final class integer {
        public static int google_play_services_version = 2131099648;
    }

    public static final class string {
        public static int app_name = 2130968631;
        public static int auth_client_needs_enabling_title = 2130968601;
        public static int auth_client_needs_installation_title = 2130968602;
        public static int auth_client_needs_update_title = 2130968603;
        public static int auth_client_play_services_err_notification_msg = 2130968604;
        public static int auth_client_requested_by_msg = 2130968605;
        public static int auth_client_using_bad_version_title = 2130968600;
        public static int com_facebook_choose_friends = 2130968621;
        public static int com_facebook_dialogloginactivity_ok_button = 2130968606;
        public static int com_facebook_internet_permission_error_message = 2130968625;
        public static int com_facebook_internet_permission_error_title = 2130968624;
        public static int com_facebook_loading = 2130968623;
        public static int com_facebook_loginview_cancel_action = 2130968612;
        public static int com_facebook_loginview_log_in_button = 2130968608;
        public static int com_facebook_loginview_log_out_action = 2130968611;
        public static int com_facebook_loginview_log_out_button = 2130968607;
        public static int com_facebook_loginview_logged_in_as = 2130968609;
        public static int com_facebook_loginview_logged_in_using_facebook = 2130968610;
        public static int com_facebook_logo_content_description = 2130968613;
        public static int com_facebook_nearby = 2130968622;
        public static int com_facebook_picker_done_button_text = 2130968620;
        public static int com_facebook_placepicker_subtitle_catetory_only_format = 2130968618;
        public static int com_facebook_placepicker_subtitle_format = 2130968617;
        public static int com_facebook_placepicker_subtitle_were_here_only_format = 2130968619;
        public static int com_facebook_requesterror_password_changed = 2130968628;
        public static int com_facebook_requesterror_permissions = 2130968630;
        public static int com_facebook_requesterror_reconnect = 2130968629;
        public static int com_facebook_requesterror_relogin = 2130968627;
        public static int com_facebook_requesterror_web_login = 2130968626;
        public static int com_facebook_usersettingsfragment_log_in_button = 2130968614;
        public static int com_facebook_usersettingsfragment_logged_in = 2130968615;
        public static int com_facebook_usersettingsfragment_not_logged_in = 2130968616;
        public static int common_google_play_services_enable_button = 2130968586;
        public static int common_google_play_services_enable_text = 2130968585;
        public static int common_google_play_services_enable_title = 2130968584;
        public static int common_google_play_services_install_button = 2130968583;
        public static int common_google_play_services_install_text_phone = 2130968581;
        public static int common_google_play_services_install_text_tablet = 2130968582;
        public static int common_google_play_services_install_title = 2130968580;
        public static int common_google_play_services_invalid_account_text = 2130968592;
        public static int common_google_play_services_invalid_account_title = 2130968591;
        public static int common_google_play_services_network_error_text = 2130968590;
        public static int common_google_play_services_network_error_title = 2130968589;
        public static int common_google_play_services_unknown_issue = 2130968593;
        public static int common_google_play_services_unsupported_date_text = 2130968596;
        public static int common_google_play_services_unsupported_text = 2130968595;
        public static int common_google_play_services_unsupported_title = 2130968594;
        public static int common_google_play_services_update_button = 2130968597;
        public static int common_google_play_services_update_text = 2130968588;
        public static int common_google_play_services_update_title = 2130968587;
        public static int common_signin_button_text = 2130968598;
        public static int common_signin_button_text_long = 2130968599;
        public static int gamehelper_app_misconfigured = 2130968577;
        public static int gamehelper_license_failed = 2130968578;
        public static int gamehelper_sign_in_failed = 2130968576;
        public static int gamehelper_unknown_error = 2130968579;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adUnitId = 1;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] AdsAttrs = {2130771968, 2130771969};
        public static final int[] MapAttrs = {2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983};
    }
}
