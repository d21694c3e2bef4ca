package com.nortatro.expensetracker;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f050057;
        public static int purple_500 = 0x7f050058;
        public static int purple_700 = 0x7f050059;
        public static int teal_200 = 0x7f050066;
        public static int teal_700 = 0x7f050067;
        public static int white = 0x7f05006c;
        private color() {}
    }

    public static final class drawable {
        public static int baseline_circle_24 = 0x7f070050;
        public static int baseline_note_add_24 = 0x7f070051;
        public static int ic_launcher = 0x7f070077;
        public static int ic_launcher_background = 0x7f070078;
        public static int ic_launcher_foreground = 0x7f070079;
        public static int ic_launcher_foreground_animated = 0x7f07007a;
        public static int ic_launcher_foreground_mono = 0x7f07007b;
        public static int img_onboarding_1 = 0x7f07007d;
        public static int img_onboarding_2 = 0x7f07007e;
        public static int img_onboarding_3 = 0x7f07007f;
        public static int outline_payments_24 = 0x7f07008d;
        public static int round_account_circle_24 = 0x7f07008e;
        public static int round_add_24 = 0x7f07008f;
        public static int round_add_circle_24 = 0x7f070090;
        public static int round_analytics_24 = 0x7f070091;
        public static int round_backup_table_24 = 0x7f070092;
        public static int round_bar_chart_24 = 0x7f070093;
        public static int round_business_center_24 = 0x7f070094;
        public static int round_calendar_today_24 = 0x7f070095;
        public static int round_camera_alt_24 = 0x7f070096;
        public static int round_category_24 = 0x7f070097;
        public static int round_child_care_24 = 0x7f070098;
        public static int round_child_friendly_24 = 0x7f070099;
        public static int round_close_24 = 0x7f07009a;
        public static int round_compare_arrows_24 = 0x7f07009b;
        public static int round_construction_24 = 0x7f07009c;
        public static int round_create_new_folder_24 = 0x7f07009d;
        public static int round_credit_card_24 = 0x7f07009e;
        public static int round_dashboard_24 = 0x7f07009f;
        public static int round_delete_24 = 0x7f0700a0;
        public static int round_delete_sweep_24 = 0x7f0700a1;
        public static int round_directions_bus_24 = 0x7f0700a2;
        public static int round_edit_24 = 0x7f0700a3;
        public static int round_feedback_24 = 0x7f0700a4;
        public static int round_filter_alt_24 = 0x7f0700a5;
        public static int round_flight_24 = 0x7f0700a6;
        public static int round_forest_24 = 0x7f0700a7;
        public static int round_home_work_24 = 0x7f0700a8;
        public static int round_insert_photo_24 = 0x7f0700a9;
        public static int round_install_mobile_24 = 0x7f0700aa;
        public static int round_landscape_24 = 0x7f0700ab;
        public static int round_language_24 = 0x7f0700ac;
        public static int round_link_off_24 = 0x7f0700ad;
        public static int round_list_alt_24 = 0x7f0700ae;
        public static int round_local_taxi_24 = 0x7f0700af;
        public static int round_lunch_dining_24 = 0x7f0700b0;
        public static int round_medication_24 = 0x7f0700b1;
        public static int round_more_vert_24 = 0x7f0700b2;
        public static int round_nature_24 = 0x7f0700b3;
        public static int round_payments_24 = 0x7f0700b4;
        public static int round_people_24 = 0x7f0700b5;
        public static int round_person_24 = 0x7f0700b6;
        public static int round_plumbing_24 = 0x7f0700b7;
        public static int round_policy_24 = 0x7f0700b8;
        public static int round_request_quote_24 = 0x7f0700b9;
        public static int round_restart_alt_24 = 0x7f0700ba;
        public static int round_sailing_24 = 0x7f0700bb;
        public static int round_savings_24 = 0x7f0700bc;
        public static int round_search_24 = 0x7f0700bd;
        public static int round_sell_24 = 0x7f0700be;
        public static int round_send_to_mobile_24 = 0x7f0700bf;
        public static int round_settings_24 = 0x7f0700c0;
        public static int round_settings_backup_restore_24 = 0x7f0700c1;
        public static int round_shopping_bag_24 = 0x7f0700c2;
        public static int round_shopping_cart_24 = 0x7f0700c3;
        public static int round_show_chart_24 = 0x7f0700c4;
        public static int round_sports_esports_24 = 0x7f0700c5;
        public static int round_sports_soccer_24 = 0x7f0700c6;
        public static int round_star_rate_24 = 0x7f0700c7;
        public static int round_storage_24 = 0x7f0700c8;
        public static int round_swap_horiz_24 = 0x7f0700c9;
        public static int round_switch_account_24 = 0x7f0700ca;
        public static int round_tune_24 = 0x7f0700cb;
        public static int round_tv_24 = 0x7f0700cc;
        public static int round_verified_24 = 0x7f0700cd;
        public static int round_view_kanban_24 = 0x7f0700ce;
        public static int round_visibility_24 = 0x7f0700cf;
        public static int round_visibility_off_24 = 0x7f0700d0;
        public static int round_wallet_24 = 0x7f0700d1;
        public static int round_warning_24 = 0x7f0700d2;
        public static int rounded_analytics_24 = 0x7f0700d3;
        public static int rounded_arrow_downward_alt_24 = 0x7f0700d4;
        public static int rounded_arrow_drop_down_24 = 0x7f0700d5;
        public static int rounded_arrow_drop_up_24 = 0x7f0700d6;
        public static int rounded_arrow_inward_24 = 0x7f0700d7;
        public static int rounded_arrow_outward_24 = 0x7f0700d8;
        public static int rounded_arrow_upward_alt_24 = 0x7f0700d9;
        public static int rounded_check_24 = 0x7f0700da;
        public static int rounded_chevron_forward_24 = 0x7f0700db;
        public static int rounded_chevron_left_24 = 0x7f0700dc;
        public static int rounded_dashboard_24 = 0x7f0700dd;
        public static int rounded_request_quote_24 = 0x7f0700de;
        public static int rounded_settings_24 = 0x7f0700df;
        private drawable() {}
    }

    public static final class mipmap {
        public static int avatar_1 = 0x7f0c0000;
        public static int avatar_10 = 0x7f0c0001;
        public static int avatar_11 = 0x7f0c0002;
        public static int avatar_12 = 0x7f0c0003;
        public static int avatar_2 = 0x7f0c0004;
        public static int avatar_3 = 0x7f0c0005;
        public static int avatar_4 = 0x7f0c0006;
        public static int avatar_5 = 0x7f0c0007;
        public static int avatar_6 = 0x7f0c0008;
        public static int avatar_7 = 0x7f0c0009;
        public static int avatar_8 = 0x7f0c000a;
        public static int avatar_9 = 0x7f0c000b;
        private mipmap() {}
    }

    public static final class string {
        public static int app_id = 0x7f0e001c;
        public static int app_name = 0x7f0e001d;
        public static int feedback_form_url = 0x7f0e003d;
        public static int file_provider = 0x7f0e003e;
        public static int gcm_defaultSenderId = 0x7f0e003f;
        public static int google_api_key = 0x7f0e0040;
        public static int google_app_id = 0x7f0e0041;
        public static int google_crash_reporting_api_key = 0x7f0e0042;
        public static int google_storage_bucket = 0x7f0e0043;
        public static int play_url = 0x7f0e0082;
        public static int privacy_policy_url = 0x7f0e0083;
        public static int project_id = 0x7f0e0084;
        public static int trello_url = 0x7f0e0093;
        public static int web_url = 0x7f0e0094;
        private string() {}
    }

    public static final class style {
        public static int Theme_ExpenseTracker = 0x7f0f0116;
        private style() {}
    }

    public static final class anim {
        public static int bounce_interpolator = 0x7f01000c;
        private anim() {}
    }

    public static final class animator {
        public static int bounce_in = 0x7f020000;
        private animator() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f110000;
        public static int data_extraction_rules = 0x7f110001;
        public static int file_paths = 0x7f110002;
        private xml() {}
    }
}
