package de.briveno.tksuite;

public final class R {

    public static final class attr {
        public static final int font = 0x7f010000;
        public static final int fontProviderAuthority = 0x7f010001;
        public static final int fontProviderCerts = 0x7f010002;
        public static final int fontProviderFetchStrategy = 0x7f010003;
        public static final int fontProviderFetchTimeout = 0x7f010004;
        public static final int fontProviderPackage = 0x7f010005;
        public static final int fontProviderQuery = 0x7f010006;
        public static final int fontStyle = 0x7f010007;
        public static final int fontWeight = 0x7f010008;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f020000;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f030000;
        public static final int notification_icon_bg_color = 0x7f030001;
        public static final int pressed_obvivex = 0x7f030002;
        public static final int ripple_material_light = 0x7f030003;
        public static final int secondary_text_default_material_light = 0x7f030004;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f040000;
        public static final int compat_button_inset_vertical_material = 0x7f040001;
        public static final int compat_button_padding_horizontal_material = 0x7f040002;
        public static final int compat_button_padding_vertical_material = 0x7f040003;
        public static final int compat_control_corner_material = 0x7f040004;
        public static final int notification_action_icon_size = 0x7f040005;
        public static final int notification_action_text_size = 0x7f040006;
        public static final int notification_big_circle_margin = 0x7f040007;
        public static final int notification_content_margin_start = 0x7f040008;
        public static final int notification_large_icon_height = 0x7f040009;
        public static final int notification_large_icon_width = 0x7f04000a;
        public static final int notification_main_column_padding_top = 0x7f04000b;
        public static final int notification_media_narrow_margin = 0x7f04000c;
        public static final int notification_right_icon_size = 0x7f04000d;
        public static final int notification_right_side_padding_top = 0x7f04000e;
        public static final int notification_small_icon_background_padding = 0x7f04000f;
        public static final int notification_small_icon_size_as_large = 0x7f040010;
        public static final int notification_subtext_size = 0x7f040011;
        public static final int notification_top_pad = 0x7f040012;
        public static final int notification_top_pad_large_text = 0x7f040013;
    }

    public static final class drawable {
        public static final int ab_bottom_solid_obvivex = 0x7f050000;
        public static final int ab_solid_obvivex = 0x7f050001;
        public static final int ab_stacked_solid_obvivex = 0x7f050002;
        public static final int ab_transparent_obvivex = 0x7f050003;
        public static final int call_0_incoming = 0x7f050004;
        public static final int call_0_outgoing = 0x7f050005;
        public static final int call_1_incoming = 0x7f050006;
        public static final int call_1_outgoing = 0x7f050007;
        public static final int ic_launcher = 0x7f050008;
        public static final int list_focused_obvivex = 0x7f050009;
        public static final int menu_dropdown_panel_obvivex = 0x7f05000a;
        public static final int menu_hardkey_panel_obvivex = 0x7f05000b;
        public static final int notification_action_background = 0x7f05000c;
        public static final int notification_bg = 0x7f05000d;
        public static final int notification_bg_low = 0x7f05000e;
        public static final int notification_bg_low_normal = 0x7f05000f;
        public static final int notification_bg_low_pressed = 0x7f050010;
        public static final int notification_bg_normal = 0x7f050011;
        public static final int notification_bg_normal_pressed = 0x7f050012;
        public static final int notification_icon_background = 0x7f050013;
        public static final int notification_template_icon_bg = 0x7f050014;
        public static final int notification_template_icon_low_bg = 0x7f050015;
        public static final int notification_tile_bg = 0x7f050016;
        public static final int notify_panel_notification_icon_bg = 0x7f050017;
        public static final int pressed_background_obvivex = 0x7f050018;
        public static final int progress_bg_obvivex = 0x7f050019;
        public static final int progress_horizontal_obvivex = 0x7f05001a;
        public static final int progress_primary_obvivex = 0x7f05001b;
        public static final int progress_secondary_obvivex = 0x7f05001c;
        public static final int selectable_background_obvivex = 0x7f05001d;
        public static final int spinner_ab_default_obvivex = 0x7f05001e;
        public static final int spinner_ab_disabled_obvivex = 0x7f05001f;
        public static final int spinner_ab_focused_obvivex = 0x7f050020;
        public static final int spinner_ab_pressed_obvivex = 0x7f050021;
        public static final int spinner_background_ab_obvivex = 0x7f050022;
        public static final int tab_indicator_ab_obvivex = 0x7f050023;
        public static final int tab_selected_obvivex = 0x7f050024;
        public static final int tab_selected_focused_obvivex = 0x7f050025;
        public static final int tab_selected_pressed_obvivex = 0x7f050026;
        public static final int tab_unselected_focused_obvivex = 0x7f050027;
        public static final int tab_unselected_pressed_obvivex = 0x7f050028;
    }

    public static final class id {
        public static final int about_copyright = 0x7f060000;
        public static final int about_image = 0x7f060001;
        public static final int about_imprint = 0x7f060002;
        public static final int about_item = 0x7f060003;
        public static final int about_version = 0x7f060004;
        public static final int accounts_item = 0x7f060005;
        public static final int accounts_spinner = 0x7f060006;
        public static final int action_container = 0x7f060007;
        public static final int action_divider = 0x7f060008;
        public static final int action_image = 0x7f060009;
        public static final int action_text = 0x7f06000a;
        public static final int actions = 0x7f06000b;
        public static final int async = 0x7f06000c;
        public static final int blocking = 0x7f06000d;
        public static final int caller = 0x7f06000e;
        public static final int caller_company = 0x7f06000f;
        public static final int chronometer = 0x7f060010;
        public static final int connection_state = 0x7f060011;
        public static final int date = 0x7f060012;
        public static final int duration = 0x7f060013;
        public static final int extension = 0x7f060014;
        public static final int extension_enabled = 0x7f060015;
        public static final int extension_name = 0x7f060016;
        public static final int extensions_item = 0x7f060017;
        public static final int forever = 0x7f060018;
        public static final int host_edit = 0x7f060019;
        public static final int icon = 0x7f06001a;
        public static final int icon_group = 0x7f06001b;
        public static final int imgIcon = 0x7f06001c;
        public static final int info = 0x7f06001d;
        public static final int italic = 0x7f06001e;
        public static final int line1 = 0x7f06001f;
        public static final int line3 = 0x7f060020;
        public static final int message = 0x7f060021;
        public static final int new_account_item = 0x7f060022;
        public static final int normal = 0x7f060023;
        public static final int notification_background = 0x7f060024;
        public static final int notification_main_column = 0x7f060025;
        public static final int notification_main_column_container = 0x7f060026;
        public static final int number = 0x7f060027;
        public static final int ok_button = 0x7f060028;
        public static final int password_edit = 0x7f060029;
        public static final int port_edit = 0x7f06002a;
        public static final int privacy_item = 0x7f06002b;
        public static final int privacy_text = 0x7f06002c;
        public static final int right_icon = 0x7f06002d;
        public static final int right_side = 0x7f06002e;
        public static final int text = 0x7f06002f;
        public static final int text2 = 0x7f060030;
        public static final int time = 0x7f060031;
        public static final int title = 0x7f060032;
        public static final int username_edit = 0x7f060033;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f070000;
    }

    public static final class layout {
        public static final int about_dialog = 0x7f080000;
        public static final int authenticator_activity = 0x7f080001;
        public static final int calllistview_item_row = 0x7f080002;
        public static final int extension_item_row = 0x7f080003;
        public static final int main = 0x7f080004;
        public static final int notification_action = 0x7f080005;
        public static final int notification_action_tombstone = 0x7f080006;
        public static final int notification_template_custom_big = 0x7f080007;
        public static final int notification_template_icon_group = 0x7f080008;
        public static final int notification_template_part_chronometer = 0x7f080009;
        public static final int notification_template_part_time = 0x7f08000a;
        public static final int privacy_dialog = 0x7f08000b;
    }

    public static final class menu {
        public static final int options = 0x7f090000;
    }

    public static final class string {
        public static final int about_copyright = 0x7f0a0000;
        public static final int about_version = 0x7f0a0001;
        public static final int app_name = 0x7f0a0002;
        public static final int authentication_enter_all_data = 0x7f0a0003;
        public static final int authentication_login_failed = 0x7f0a0004;
        public static final int authentication_password_wrong = 0x7f0a0005;
        public static final int authentication_progress = 0x7f0a0006;
        public static final int authenticator_activity_host_label = 0x7f0a0007;
        public static final int authenticator_activity_login_button = 0x7f0a0008;
        public static final int authenticator_activity_message = 0x7f0a0009;
        public static final int authenticator_activity_password_label = 0x7f0a000a;
        public static final int authenticator_activity_port_label = 0x7f0a000b;
        public static final int authenticator_activity_title = 0x7f0a000c;
        public static final int authenticator_activity_username_label = 0x7f0a000d;
        public static final int call_dialog_call = 0x7f0a000e;
        public static final int call_dialog_cancel = 0x7f0a000f;
        public static final int call_dialog_title = 0x7f0a0010;
        public static final int channel_description = 0x7f0a0011;
        public static final int channel_name = 0x7f0a0012;
        public static final int dialog_ok = 0x7f0a0013;
        public static final int extensions_activity_title = 0x7f0a0014;
        public static final int folder_everybody = 0x7f0a0015;
        public static final int folder_private = 0x7f0a0016;
        public static final int folder_reminder = 0x7f0a0017;
        public static final int hello = 0x7f0a0018;
        public static final int options_about = 0x7f0a0019;
        public static final int options_accounts = 0x7f0a001a;
        public static final int options_extensions = 0x7f0a001b;
        public static final int options_newaccount = 0x7f0a001c;
        public static final int options_privacy = 0x7f0a001d;
        public static final int permission_call_phone_denied = 0x7f0a001e;
        public static final int privacy_title = 0x7f0a001f;
        public static final int rationale_permission = 0x7f0a0020;
        public static final int rationale_permission_call_phone = 0x7f0a0021;
        public static final int rationale_permission_read_calendar = 0x7f0a0022;
        public static final int rationale_permission_read_contacts = 0x7f0a0023;
        public static final int rationale_permission_write_calendar = 0x7f0a0024;
        public static final int rationale_permission_write_contacts = 0x7f0a0025;
        public static final int status_bar_notification_info_overflow = 0x7f0a0026;
        public static final int sync = 0x7f0a0027;
        public static final int sync_oc_alarms = 0x7f0a0028;
        public static final int sync_oc_contacts = 0x7f0a0029;
        public static final int sync_oc_events = 0x7f0a002a;
        public static final int sync_oc_folders = 0x7f0a002b;
        public static final int sync_op_add = 0x7f0a002c;
        public static final int sync_op_delete = 0x7f0a002d;
        public static final int sync_op_update = 0x7f0a002e;
        public static final int sync_phase_fetch_android_changes = 0x7f0a002f;
        public static final int sync_phase_finished = 0x7f0a0030;
        public static final int sync_phase_push_android_changes = 0x7f0a0031;
        public static final int sync_phase_tk_suite_server = 0x7f0a0032;
        public static final int tabtitle_actors = 0x7f0a0033;
        public static final int tabtitle_calllist = 0x7f0a0034;
        public static final int tabtitle_diversions = 0x7f0a0035;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0b0000;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0b0001;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b0002;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0b0003;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0b0004;
        public static final int Theme_obvivex = 0x7f0b0005;
        public static final int Theme_obvivex_widget = 0x7f0b0006;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0b0007;
        public static final int Widget_Compat_NotificationActionText = 0x7f0b0008;
        public static final int obvivex_ActionBarTabStyle = 0x7f0b0009;
        public static final int obvivex_DropDownListView = 0x7f0b000a;
        public static final int obvivex_DropDownNav = 0x7f0b000b;
        public static final int obvivex_PopupMenu = 0x7f0b000c;
        public static final int obvivex_ProgressBar = 0x7f0b000d;
        public static final int obvivex_solid_ActionBar = 0x7f0b000e;
        public static final int obvivex_transparent_ActionBar = 0x7f0b000f;
    }

    public static final class styleable {
        public static final int[] FontFamily = {0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {0x7f010000, 0x7f010007, 0x7f010008};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }

    public static final class xml {
        public static final int authenticator = 0x7f0d0000;
        public static final int contacts = 0x7f0d0001;
        public static final int syncadapter_calendar = 0x7f0d0002;
        public static final int syncadapter_contacts = 0x7f0d0003;
    }
}
