package com.draribex.monobluetooth;

public final class R {
    public static final class array {
        public static final int bt_mode_names=0x7f060004;
        public static final int bt_mode_values=0x7f060005;
        public static final int language_names=0x7f060000;
        public static final int language_values=0x7f060001;
        public static final int player_actions_names=0x7f060002;
        public static final int player_actions_values=0x7f060003;
    }
    public static final class attr {
        public static final int dimension=0x7f010002;
        public static final int maxValue=0x7f010001;
        public static final int minValue=0x7f010000;
        public static final int step=0x7f010003;
    }
    public static final class color {
        public static final int black=0x7f070001;
        public static final int darkgray=0x7f070004;
        public static final int gray=0x7f070003;
        public static final int green=0x7f070007;
        public static final int halftransparent=0x7f070009;
        public static final int red=0x7f070006;
        public static final int silver=0x7f070005;
        public static final int transparent=0x7f070008;
        public static final int white=0x7f070000;
        public static final int yellow=0x7f070002;
    }
    public static final class drawable {
        public static final int bluetooth24=0x7f020000;
        public static final int bluetooth_on=0x7f020001;
        public static final int bluetooth_phone=0x7f020002;
        public static final int bluetooth_timeout=0x7f020003;
        public static final int bluetooth_volume=0x7f020004;
        public static final int gconf_editor24=0x7f02001f;
        public static final int gconf_editor24_test=0x7f020020;
        public static final int ic_action_search=0x7f020021;
        public static final int ic_launcher=0x7f020022;
        public static final int ic_launcher_pro=0x7f020023;
        public static final int jabra=0x7f020028;
        public static final int jabra_on=0x7f020029;
        public static final int media_volume=0x7f02002a;
        public static final int preferences_desktop=0x7f02002d;
        public static final int system_shutdown=0x7f02002e;
    }
    public static final class id {
        public static final int ad_layout=0x7f0a0019;
        public static final int bluetooth_icon=0x7f0a0035;
        public static final int bluetooth_title=0x7f0a002c;
        public static final int button1=0x7f0a0015;
        public static final int button2=0x7f0a0027;
        public static final int button3=0x7f0a0029;
        public static final int button_off=0x7f0a0017;
        public static final int button_on=0x7f0a0018;
        public static final int cb_notification=0x7f0a0025;
        public static final int check_bt_status=0x7f0a002d;
        public static final int current_language2=0x7f0a002b;
        public static final int current_value=0x7f0a002e;
        public static final int editText1=0x7f0a001c;
        public static final int editText2=0x7f0a001f;
        public static final int editText3=0x7f0a0022;
        public static final int imageButton1=0x7f0a0016;
        public static final int imageMediaButton=0x7f0a001b;
        public static final int layout1=0x7f0a0014;
        public static final int max_value=0x7f0a0031;
        public static final int media_icon=0x7f0a0036;
        public static final int media_title=0x7f0a0033;
        public static final int menu_bluetooth=0x7f0a0038;
        public static final int menu_exit=0x7f0a0039;
        public static final int menu_settings=0x7f0a0037;
        public static final int min_value=0x7f0a0030;
        public static final int seek_bar=0x7f0a002f;
        public static final int seek_bar_bluetooth=0x7f0a0032;
        public static final int seek_bar_media=0x7f0a0034;
        public static final int sound_notification_hint=0x7f0a0028;
        public static final int textView1=0x7f0a001a;
        public static final int textView10=0x7f0a002a;
        public static final int textView5=0x7f0a0020;
        public static final int textView6=0x7f0a0021;
        public static final int textView7=0x7f0a0023;
        public static final int textView8=0x7f0a0024;
        public static final int textView9=0x7f0a0026;
        public static final int textview1=0x7f0a001d;
        public static final int textview2=0x7f0a001e;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_settings=0x7f030001;
        public static final int dialog_check_bt=0x7f030002;
        public static final int dialog_slider=0x7f030003;
        public static final int dialog_volume=0x7f030004;
    }
    public static final class menu {
        public static final int activity_main=0x7f0c0000;
        public static final int activity_settings=0x7f0c0001;
    }
    public static final class raw {
        public static final int login=0x7f050000;
        public static final int send=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int app_name_pro=0x7f080001;
        public static final int empty=0x7f08000a;
        public static final int media_connected=0x7f08000b;
        public static final int media_disonnected=0x7f08000c;
        public static final int off=0x7f080009;
        public static final int on=0x7f080008;
        public static final int title_activity_main=0x7f080006;
        public static final int menu_settings=0x7f080002;
        public static final int menu_exit=0x7f080003;
        public static final int menu_quit=0x7f080004;
        public static final int menu_bluetooth_settings=0x7f080005;
        public static final int title_activity_settings=0x7f080007;
        public static final int About_Software=0x7f080027;
        public static final int Change=0x7f080015;
        public static final int English=0x7f08001a;
        public static final int Russian=0x7f08001b;
        public static final int Language=0x7f080014;
        public static final int Choose_Language=0x7f080019;
        public static final int Click_to_change_language=0x7f080016;
        public static final int Wait_before_restore=0x7f080010;
        public static final int Count_tries=0x7f080012;
        public static final int d_attempt=0x7f08002b;
        public static final int d_attempts=0x7f08002c;
        public static final int ms=0x7f08002d;
        public static final int Time_between_tries=0x7f080017;
        public static final int Sound_notification=0x7f080021;
        public static final int Sound_notification_hint=0x7f080022;
        public static final int Mute_Microphone=0x7f08001e;
        public static final int Mute_Microphone_hint=0x7f08001f;
        public static final int Player_actions=0x7f08003c;
        public static final int Nothing=0x7f08003d;
        public static final int Stop_Player=0x7f08003e;
        public static final int Stop_and_Start=0x7f08003f;
        public static final int About=0x7f080024;
        public static final int Autoconnect=0x7f080038;
        public static final int connect_when_application_started=0x7f080037;
        public static final int About_dialog=0x7f08003a;
        public static final int Continue=0x7f080039;
        public static final int Version=0x7f080025;
        public static final int Auto=0x7f080040;
        public static final int Bluetooth_mode_title=0x7f080041;
        public static final int Bluetooth_mode_summary=0x7f080042;
        public static final int Turn_On_Bluetooth=0x7f080036;
        public static final int unable_connect=0x7f080033;
        public static final int Cancel=0x7f080034;
        public static final int Restart_Application=0x7f080035;
        public static final int Continuar=0x7f080043;
        public static final int Bluetooth_Volume=0x7f08002f;
        public static final int Bluetooth_is_off=0x7f08001d;
        public static final int Bluetooth_is_off_toast=0x7f08001c;
        public static final int Check_bt_adapter_status=0x7f080030;
        public static final int Check_bt_adapter_status_hint=0x7f080031;
        public static final int Connecting_Audio_=0x7f080020;
        public static final int Count_tries_to_restore=0x7f080013;
        public static final int Define_time_between_tries=0x7f080018;
        public static final int Interface=0x7f080028;
        public static final int Main_Preferences=0x7f080023;
        public static final int Media_Volume=0x7f08002e;
        public static final int Polish=0x7f080044;
        public static final int Time_before_restoring=0x7f080011;
        public static final int bluetooth_in_call=0x7f08000d;
        public static final int bt_off_check=0x7f080032;
        public static final int connection_is_active=0x7f08000e;
        public static final int d_millisecond=0x7f080029;
        public static final int d_milliseconds=0x7f08002a;
        public static final int player_actions_summary=0x7f08003b;
        public static final int shortly_about_application=0x7f080026;
        public static final int sorry_can_not_connect=0x7f08000f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int popup_theme=0x7f090002;
    }
    public static final class styleable {
        public static final int[] com_draribex_monobluetooth_SeekBarPreference={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int com_draribex_monobluetooth_SeekBarPreference_dimension = 2;
        public static final int com_draribex_monobluetooth_SeekBarPreference_maxValue = 1;
        public static final int com_draribex_monobluetooth_SeekBarPreference_minValue = 0;
        public static final int com_draribex_monobluetooth_SeekBarPreference_step = 3;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
