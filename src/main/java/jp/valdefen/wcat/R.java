package jp.valdefen.wcat;

public final class R {
    public static final class anim {
        public static final int progress_dialog_anim=0x7f040000;
        public static final int purchaseactivity_close_enter=0x7f040001;
        public static final int purchaseactivity_close_exit=0x7f040002;
        public static final int purchaseactivity_open_enter=0x7f040003;
        public static final int purchaseactivity_open_exit=0x7f040004;
    }

    public static final class array {
        public static final int OptionsMenuLabels=0x7f080000;
        public static final int valdefen_domain=0x7f080001;
        public static final int photo_submit_setting=0x7f080002;
    }

    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }

    public static final class drawable {
        public static final int icon=0x7f020002;
    }

    public static final class id {
        public static final int BaseLayout=0x7f0a000d;

        public static final int UnityLayout=0x7f0a000e;
        public static final int img=0x7f0a0004;
        public static final int linearLayout1=0x7f0a0010;
        public static final int notification_row=0x7f0a0008;

        public static final int message=0x7f0a0006;
        public static final int progressBar1=0x7f0a0012;

        public static final int progressDialogAnimationImage=0x7f0a0002;
        public static final int progressDialogMessage=0x7f0a0001;
        public static final int purchased_state=0x7f0a000a;
        public static final int purchased_time=0x7f0a000b;
        public static final int root=0x7f0a0003;
        public static final int rootProgressDialog=0x7f0a0000;
        public static final int textView1=0x7f0a0011;

        public static final int time=0x7f0a0007;
        public static final int title=0x7f0a0005;

        public static final int purchased_item_name=0x7f0a000c;
        public static final int purchased_order_id=0x7f0a0009;
  public static final int text_purchase_status=0x7f0a000f;
    }

    public static final class integer {
        public static final int ga_dispatchPeriod=0x7f070000;
    }

    public static final class layout {
        public static final int custom_determinate_progress_dialog=0x7f030000;

    public static final int custom_progress_dialog=0x7f030001;
        public static final int notification_type1=0x7f030002;
        public static final int notification_type2=0x7f030003;
        public static final int notification_type3=0x7f030004;
        public static final int notification_type4=0x7f030005;
        public static final int notification_type5=0x7f030006;
        public static final int purchased_history_row=0x7f030007;
        public static final int wcat_main=0x7f030008;
    }

    public static final class string {
        public static final int acl=0x7f050058;
        public static final int app_id=0x7f050001;
        public static final int app_name=0x7f050002;
        public static final int area_name=0x7f050056;
        public static final int back=0x7f05004d;
        public static final int back_to_previous=0x7f0500ad;
        public static final int button_to_goback_to_main=0x7f0500ab;
        public static final int button_to_stay=0x7f0500ac;
        public static final int cancel=0x7f050052;
        public static final int cannot_access_location=0x7f0500b3;
        public static final int cannot_access_location2=0x7f0500b4;
        public static final int cannot_access_location3=0x7f0500b5;
        public static final int cannot_access_location4=0x7f0500b6;
        public static final int cannot_get_location=0x7f0500b0;
        public static final int cannot_get_location2=0x7f0500b1;
        public static final int cannot_get_location3=0x7f0500b2;
        public static final int check_in=0x7f050051;
        public static final int check_in_at_pin=0x7f0500ae;
        public static final int checkin_error_message=0x7f0500e3;
        public static final int checkin_error_title=0x7f0500e2;
        public static final int close=0x7f050050;
        public static final int confirm=0x7f0500a8;
        public static final int confirm_to_main=0x7f0500a9;
        public static final int confirm_to_main_for_upload=0x7f0500aa;
        public static final int copy_to_clipboard=0x7f050012;
        public static final int create=0x7f05005a;
        public static final int create_short_cut=0x7f0500cc;
        public static final int description=0x7f050055;
        public static final int dialog_button_cancel=0x7f05000c;
        public static final int dialog_button_close=0x7f05000d;
        public static final int dialog_button_copy=0x7f05000b;
        public static final int dialog_button_ok=0x7f05000a;
        public static final int dialog_button_quit=0x7f050018;
        public static final int dialog_button_terms_conditions_check_contract=0x7f050005;
        public static final int dialog_button_terms_conditions_continue=0x7f050006;
        public static final int dialog_button_terms_conditions_exec=0x7f050007;
        public static final int dialog_message_location_retry=0x7f0500a5;
        public static final int dialog_message_production_warning=0x7f0500cd;
        public static final int dialog_message_quit=0x7f050017;
        public static final int dialog_message_terms_conditions=0x7f050004;
        public static final int dialog_message_terms_recovery=0x7f050009;
        public static final int dialog_message_unsupport_billing=0x7f05000f;
        public static final int dialog_title_location_retry=0x7f0500a4;
        public static final int dialog_title_quit=0x7f050015;
        public static final int dialog_title_quit_fullname=0x7f050016;
        public static final int dialog_title_terms_conditions=0x7f050003;
        public static final int dialog_title_terms_recovery=0x7f050008;
        public static final int dialog_title_warning=0x7f05000e;
        public static final int docomo_apion_message=0x7f0500c4;
        public static final int docomo_apion_title=0x7f0500c3;
        public static final int done=0x7f050059;
        public static final int emulator_is_not_allowed=0x7f050070;
        public static final int error=0x7f05005c;
        public static final int error_asset_hinttext_3g=0x7f0500d0;
        public static final int error_asset_hinttext_wifi=0x7f0500d1;
        public static final int error_code=0x7f050074;
        public static final int facebook_app_id=0x7f0500eb;
        public static final int ga_trackingId=0x7f050000;
        public static final int get_user_message=0x7f0500f1;
        public static final int get_user_title=0x7f0500f0;
        public static final int goto_sp_mode_site=0x7f0500c5;
        public static final int goto_spmode_settings=0x7f0500c1;
        public static final int goto_spmode_settings2=0x7f0500c2;
        public static final int inform_change_message_64=0x7f0500f3;
        public static final int inform_change_title=0x7f0500f2;
        public static final int inquiry_body_template=0x7f0500a6;
        public static final int inquiry_mailto=0x7f0500a7;
        public static final int invite_complete=0x7f050048;
        public static final int invite_description=0x7f05003f;
        public static final int invite_input_description=0x7f050043;
        public static final int invite_input_error=0x7f050045;
        public static final int invite_input_error_already=0x7f050046;
        public static final int invite_input_submit=0x7f050044;
        public static final int invite_mail_body=0x7f050042;
        public static final int invite_mail_button=0x7f050040;
        public static final int invite_mail_title=0x7f050041;
        public static final int invite_owner_complete=0x7f050049;
        public static final int invite_progress_message=0x7f050047;
        public static final int invite_title=0x7f05003e;
        public static final int item_name_adsremover=0x7f05003d;
        public static final int item_name_cb1_crystal125=0x7f050028;
        public static final int item_name_cb1_crystal25=0x7f050026;
        public static final int item_name_cb1_crystal250=0x7f050029;
        public static final int item_name_cb1_crystal360=0x7f05002a;
        public static final int item_name_cb1_crystal5=0x7f050025;
        public static final int item_name_cb1_crystal50=0x7f050027;
        public static final int item_name_cb2_crystal125=0x7f05002e;
        public static final int item_name_cb2_crystal25=0x7f05002c;
        public static final int item_name_cb2_crystal250=0x7f05002f;
        public static final int item_name_cb2_crystal360=0x7f050030;
        public static final int item_name_cb2_crystal5=0x7f05002b;
        public static final int item_name_cb2_crystal50=0x7f05002d;
        public static final int item_name_crystal125=0x7f05001c;
        public static final int item_name_crystal25=0x7f05001a;
        public static final int item_name_crystal250=0x7f05001d;
        public static final int item_name_crystal360=0x7f05001e;
        public static final int item_name_crystal5=0x7f050019;
        public static final int item_name_crystal50=0x7f05001b;
        public static final int item_name_d_crystal125=0x7f050022;
        public static final int item_name_d_crystal25=0x7f050020;
        public static final int item_name_d_crystal250=0x7f050023;
        public static final int item_name_d_crystal360=0x7f050024;
        public static final int item_name_d_crystal5=0x7f05001f;
        public static final int item_name_d_crystal50=0x7f050021;
        public static final int item_name_db1_crystal125=0x7f050034;
        public static final int item_name_db1_crystal25=0x7f050032;
        public static final int item_name_db1_crystal250=0x7f050035;
        public static final int item_name_db1_crystal360=0x7f050036;
        public static final int item_name_db1_crystal5=0x7f050031;
        public static final int item_name_db1_crystal50=0x7f050033;
        public static final int item_name_db2_crystal125=0x7f05003a;
        public static final int item_name_db2_crystal25=0x7f050038;
        public static final int item_name_db2_crystal250=0x7f05003b;
        public static final int item_name_db2_crystal360=0x7f05003c;
        public static final int item_name_db2_crystal5=0x7f050037;
        public static final int item_name_db2_crystal50=0x7f050039;
        public static final int keep_on=0x7f05005f;
        public static final int loading=0x7f050076;
        public static final int loading_error=0x7f050077;
        public static final int location_confirm=0x7f05009d;
        public static final int location_continue=0x7f050061;
        public static final int location_error_more=0x7f05006a;
        public static final int location_error_title=0x7f050069;
        public static final int location_settings=0x7f050060;
        public static final int waiting_for_network=0x7f050062;
    public static final int loginCanceled=0x7f0500ee;
        public static final int loginFail=0x7f0500ec;
        public static final int loginSucess=0x7f0500ed;
        public static final int menu_gototop=0x7f05009b;
        public static final int menu_inquiry=0x7f050097;
    public static final int menu_map=0x7f050078;
    public static final int menu_purchased_history=0x7f050014;
        public static final int menu_quit_app=0x7f050013;
        public static final int menu_reload=0x7f05009a;
        public static final int menu_select_copy_text=0x7f050098;
        public static final int menu_show_html_source=0x7f050099;
        public static final int message_to_register_location=0x7f0500a1;
        public static final int message_to_set_on_wifi=0x7f0500a2;
        public static final int metapsLabelAppFree=0x7f0500e6;
        public static final int metapsLabelGoMarket=0x7f0500e4;
        public static final int metapsLabelInstalled=0x7f0500e5;
        public static final int metapsLabelOptionConfirm=0x7f0500e8;
        public static final int metapsLabelOptionFinish=0x7f0500e9;
        public static final int metapsLabelRealCurrency=0x7f0500e7;
        public static final int mock_location_not_allowed=0x7f050073;
        public static final int need_spmode_authorize_cancel=0x7f0500c0;
        public static final int need_spmode_authorize_message=0x7f0500be;
        public static final int need_spmode_authorize_ok=0x7f0500bf;
        public static final int need_spmode_authorize_title=0x7f0500bd;
        public static final int network_error=0x7f05005d;
        public static final int network_error_occurred=0x7f050063;
        public static final int network_purchase_delay=0x7f050064;
        public static final int network_purchase_error=0x7f050065;
        public static final int next=0x7f05004e;
        public static final int no=0x7f05004b;
        public static final int not_show_again_text=0x7f0500c6;
        public static final int notification_purchase_already_cancelled=0x7f0500cb;
        public static final int notification_purchase_arrival=0x7f0500c7;
        public static final int notification_purchase_item=0x7f0500c9;
        public static final int notification_purchase_item_default=0x7f0500ca;
        public static final int notification_purchase_title=0x7f0500c8;
        public static final int notification_title=0x7f0500ea;
        public static final int ok=0x7f05004c;
        public static final int payCanceled=0x7f0500ef;
        public static final int payment_cancel_message=0x7f0500d5;
        public static final int payment_cancel_title=0x7f0500d4;
        public static final int payment_check_inventory_error_message=0x7f0500dd;
        public static final int payment_check_inventory_error_title=0x7f0500dc;
        public static final int payment_checking_inventory=0x7f0500de;
        public static final int payment_failure_message=0x7f0500d3;
        public static final int payment_failure_title=0x7f0500d2;
        public static final int payment_mailto=0x7f0500df;
        public static final int payment_no_purchased_item_message=0x7f0500db;
        public static final int payment_no_purchased_item_title=0x7f0500da;
        public static final int payment_server_error_message=0x7f0500d9;
        public static final int payment_server_error_title=0x7f0500d8;
        public static final int payment_unsupport_billing_message=0x7f0500d7;
        public static final int payment_unsupport_billing_title=0x7f0500d6;
        public static final int payment_wallet=0x7f0500e0;
        public static final int payment_wallet_url=0x7f0500e1;
        public static final int please_gps_on=0x7f05006d;
        public static final int please_network_on=0x7f05006c;
        public static final int please_stand_under_the_sky=0x7f05006b;
        public static final int pref_auto_register=0x7f05007d;
        public static final int pref_auto_register_summary=0x7f05007e;
        public static final int pref_install_date=0x7f050100;
        public static final int pref_key_apppicker_sorting=0x7f0500fe;
        public static final int pref_key_autoregister=0x7f0500f5;
        public static final int pref_key_create_shortcut=0x7f0500ff;
        public static final int pref_key_docomochkonlaunch=0x7f0500fa;
        public static final int pref_key_docomospmode=0x7f0500fb;
        public static final int pref_key_docomospmode2=0x7f0500fc;
        public static final int pref_key_iconcache=0x7f0500f7;
        public static final int pref_key_location_service=0x7f0500f4;
        public static final int pref_key_notification=0x7f0500f6;
        public static final int pref_key_sortingapp=0x7f0500f8;
        public static final int pref_location_services=0x7f05007b;
        public static final int pref_location_services_summary=0x7f05007c;
        public static final int pref_notification=0x7f050080;
        public static final int pref_notification_category=0x7f05007f;
        public static final int pref_notification_summary=0x7f050081;
        public static final int pref_num_of_launches=0x7f0500fd;
        public static final int preferences=0x7f050079;
        public static final int prefs_cache=0x7f05008a;
        public static final int prefs_cache_delete=0x7f05008e;
        public static final int prefs_category_docomospmode_category=0x7f0500f9;
        public static final int prefs_create_shortcut_dialog_message=0x7f050096;
        public static final int prefs_create_shortcut_message=0x7f050095;
        public static final int prefs_create_shortcut_title=0x7f050094;
        public static final int prefs_docomochkonlaunch_message=0x7f050089;
        public static final int prefs_docomochkonlaunch_title=0x7f050088;
        public static final int prefs_docomospmode=0x7f050082;
        public static final int prefs_docomospmode_message=0x7f050084;
        public static final int prefs_docomospmode_message2=0x7f050086;
        public static final int prefs_docomospmode_title=0x7f050083;
        public static final int prefs_docomospmode_title2=0x7f050085;
        public static final int prefs_iconcache_delete_complete=0x7f050093;
        public static final int prefs_iconcache_deleting=0x7f050092;
        public static final int prefs_imagecache_dialog_message=0x7f050091;
        public static final int prefs_imagecache_message=0x7f050090;
        public static final int prefs_imagecache_title=0x7f05008f;
        public static final int prefs_location=0x7f05007a;
        public static final int prefs_misc=0x7f05008b;
        public static final int prefs_needed_mobile_connectivity=0x7f050087;
        public static final int prefs_sortingapp_message=0x7f05008d;
        public static final int prefs_sortingapp_title=0x7f05008c;
        public static final int quit_app=0x7f05009c;
        public static final int regsiter_location_as_guest_error_dialog_message=0x7f0500cf;
        public static final int regsiter_location_as_guest_error_dialog_title=0x7f0500ce;
        public static final int reload=0x7f050053;
        public static final int required_both_location_provider=0x7f0500b7;
        public static final int reset=0x7f05005b;
        public static final int retry=0x7f05005e;
        public static final int sending_loaction=0x7f05006e;
        public static final int sending_location_auto=0x7f05006f;
        public static final int settings_error=0x7f050067;
        public static final int settings_error_occurred=0x7f050068;
        public static final int show=0x7f050057;
        public static final int show_got_enough_accuracy=0x7f0500a0;
        public static final int show_left_time=0x7f05009e;
        public static final int show_location_timer_stop=0x7f05009f;
        public static final int submit_photo=0x7f05004f;
        public static final int system_error_occurred=0x7f050066;
        public static final int text_message_purchase_status=0x7f050011;
        public static final int title=0x7f050054;
        public static final int url_terms=0x7f050010;
        public static final int user_agent=0x7f050075;
        public static final int version_error=0x7f050071;
        public static final int version_error_occurred=0x7f050072;
        public static final int waiting_location_info=0x7f0500af;
        public static final int wifi_setting_regex_pattern=0x7f0500a3;
        public static final int word_setting_gps1=0x7f0500bb;
        public static final int word_setting_gps2=0x7f0500bc;
        public static final int word_setting_network1=0x7f0500b8;
        public static final int word_setting_network2=0x7f0500b9;
        public static final int word_setting_network3=0x7f0500ba;
        public static final int yes=0x7f05004a;
    }

    public static final class style {
        public static final int Animation_PurchaseActivity=0x7f090000;
        public static final int Dialog=0x7f090001;
        public static final int ThemeSlideIn=0x7f090003;
        public static final int progressMessage=0x7f090002;
    }
}
