package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        public static int alpha = 0x7f03002c;
        public static int font = 0x7f030091;
        public static int fontProviderAuthority = 0x7f030093;
        public static int fontProviderCerts = 0x7f030094;
        public static int fontProviderFetchStrategy = 0x7f030096;
        public static int fontProviderFetchTimeout = 0x7f030097;
        public static int fontProviderPackage = 0x7f030098;
        public static int fontProviderQuery = 0x7f030099;
        public static int fontStyle = 0x7f03009b;
        public static int fontVariationSettings = 0x7f03009c;
        public static int fontWeight = 0x7f03009d;
        public static int ttcIndex = 0x7f030140;
        private attr() {}
    }

    public static final class color {
        public static int notification_action_color_filter = 0x7f05004d;
        public static int notification_icon_bg_color = 0x7f05004e;
        public static int ripple_material_light = 0x7f05005b;
        public static int secondary_text_default_material_light = 0x7f05005d;
        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 0x7f060051;
        public static int compat_button_inset_vertical_material = 0x7f060052;
        public static int compat_button_padding_horizontal_material = 0x7f060053;
        public static int compat_button_padding_vertical_material = 0x7f060054;
        public static int compat_control_corner_material = 0x7f060055;
        public static int compat_notification_large_icon_max_height = 0x7f060056;
        public static int compat_notification_large_icon_max_width = 0x7f060057;
        public static int notification_action_icon_size = 0x7f060061;
        public static int notification_action_text_size = 0x7f060062;
        public static int notification_big_circle_margin = 0x7f060063;
        public static int notification_content_margin_start = 0x7f060064;
        public static int notification_large_icon_height = 0x7f060065;
        public static int notification_large_icon_width = 0x7f060066;
        public static int notification_main_column_padding_top = 0x7f060067;
        public static int notification_media_narrow_margin = 0x7f060068;
        public static int notification_right_icon_size = 0x7f060069;
        public static int notification_right_side_padding_top = 0x7f06006a;
        public static int notification_small_icon_background_padding = 0x7f06006b;
        public static int notification_small_icon_size_as_large = 0x7f06006c;
        public static int notification_subtext_size = 0x7f06006d;
        public static int notification_top_pad = 0x7f06006e;
        public static int notification_top_pad_large_text = 0x7f06006f;
        private dimen() {}
    }

    public static final class drawable {
        public static int notification_action_background = 0x7f070080;
        public static int notification_bg = 0x7f070081;
        public static int notification_bg_low = 0x7f070082;
        public static int notification_bg_low_normal = 0x7f070083;
        public static int notification_bg_low_pressed = 0x7f070084;
        public static int notification_bg_normal = 0x7f070085;
        public static int notification_bg_normal_pressed = 0x7f070086;
        public static int notification_icon_background = 0x7f070087;
        public static int notification_template_icon_bg = 0x7f070089;
        public static int notification_template_icon_low_bg = 0x7f07008a;
        public static int notification_tile_bg = 0x7f07008b;
        public static int notify_panel_notification_icon_bg = 0x7f07008c;
        private drawable() {}
    }

    public static final class id {
        public static int action_container = 0x7f08002e;
        public static int action_divider = 0x7f080030;
        public static int action_image = 0x7f080031;
        public static int action_text = 0x7f080037;
        public static int actions = 0x7f080038;
        public static int async = 0x7f080041;
        public static int blocking = 0x7f080044;
        public static int chronometer = 0x7f08004a;
        public static int forever = 0x7f08005d;
        public static int icon = 0x7f080065;
        public static int icon_group = 0x7f080066;
        public static int info = 0x7f08006a;
        public static int italic = 0x7f08006d;
        public static int line1 = 0x7f08006f;
        public static int line3 = 0x7f080070;
        public static int normal = 0x7f08007b;
        public static int notification_background = 0x7f08007c;
        public static int notification_main_column = 0x7f08007d;
        public static int notification_main_column_container = 0x7f08007e;
        public static int right_icon = 0x7f080087;
        public static int right_side = 0x7f080088;
        public static int tag_transition_group = 0x7f0800b3;
        public static int tag_unhandled_key_event_manager = 0x7f0800b4;
        public static int tag_unhandled_key_listeners = 0x7f0800b5;
        public static int text = 0x7f0800b7;
        public static int text2 = 0x7f0800b8;
        public static int time = 0x7f0800bb;
        public static int title = 0x7f0800bc;
        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 0x7f090007;
        private integer() {}
    }

    public static final class layout {
        public static int notification_action = 0x7f0b001f;
        public static int notification_action_tombstone = 0x7f0b0020;
        public static int notification_template_custom_big = 0x7f0b0021;
        public static int notification_template_icon_group = 0x7f0b0022;
        public static int notification_template_part_chronometer = 0x7f0b0023;
        public static int notification_template_part_time = 0x7f0b0024;
        private layout() {}
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 0x7f0e008d;
        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 0x7f0f00f8;
        public static int TextAppearance_Compat_Notification_Info = 0x7f0f00f9;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f0f00fa;
        public static int TextAppearance_Compat_Notification_Time = 0x7f0f00fb;
        public static int TextAppearance_Compat_Notification_Title = 0x7f0f00fc;
        public static int Widget_Compat_NotificationActionContainer = 0x7f0f016c;
        public static int Widget_Compat_NotificationActionText = 0x7f0f016d;
        private style() {}
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 0x00000003;
        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_android_color = 0x00000000;
        public static int ColorStateListItem_android_lStar = 0x00000002;
        public static int ColorStateListItem_lStar = 0x00000004;
        public static int FontFamilyFont_android_font = 0x00000000;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamily_fontProviderAuthority = 0x00000000;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFallbackQuery = 0x00000002;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000003;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000004;
        public static int FontFamily_fontProviderPackage = 0x00000005;
        public static int FontFamily_fontProviderQuery = 0x00000006;
        public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;
        public static int GradientColorItem_android_color = 0x00000000;
        public static int GradientColorItem_android_offset = 0x00000001;
        public static int GradientColor_android_centerColor = 0x00000007;
        public static int GradientColor_android_centerX = 0x00000003;
        public static int GradientColor_android_centerY = 0x00000004;
        public static int GradientColor_android_endColor = 0x00000001;
        public static int GradientColor_android_endX = 0x0000000a;
        public static int GradientColor_android_endY = 0x0000000b;
        public static int GradientColor_android_gradientRadius = 0x00000005;
        public static int GradientColor_android_startColor = 0x00000000;
        public static int GradientColor_android_startX = 0x00000008;
        public static int GradientColor_android_startY = 0x00000009;
        public static int GradientColor_android_tileMode = 0x00000006;
        public static int GradientColor_android_type = 0x00000002;
        public static int[] ColorStateListItem = {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.alpha, 0x7f0300b0};
        public static int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, 0x7f030095, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery, 0x7f03009a};
        public static int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static int[] GradientColor = {android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX, android.R.attr.endY};
        public static int[] GradientColorItem = {android.R.attr.color, android.R.attr.offset};
        private styleable() {}
    }
}
