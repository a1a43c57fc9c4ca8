package fr.zenletec.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        /** Custom font for typeface
         */
        public static final int font=0x7f010001;
        /** Text
         */
        public static final int text=0x7f010000;
    }
    public static final class array {
        public static final int connection_types=0x7f050000;
        public static final int connection_types_values=0x7f050001;
        public static final int dialog_context_default=0x7f050004;
        public static final int dialog_context_episodes=0x7f050002;
        public static final int dialog_context_reportages=0x7f050003;
    }
    public static final class color {
        public static final int background_for_episodes=0x7f070001;
        public static final int background_for_reportages=0x7f070002;
        public static final int background_for_saved_shows=0x7f070000;
        public static final int color_divider=0x7f07000e;
        public static final int details_long_description=0x7f07000a;
        public static final int details_recording_date=0x7f07000c;
        public static final int details_subtitle=0x7f07000b;
        public static final int details_title=0x7f070009;
        public static final int home_background=0x7f07000d;
        public static final int text_color_direct_show_description=0x7f070005;
        public static final int text_color_direct_show_time=0x7f070004;
        public static final int text_color_direct_show_title=0x7f070003;
        public static final int text_color_header_video_record_title=0x7f070008;
        public static final int text_color_saved_show_description=0x7f070007;
        public static final int text_color_saved_show_title=0x7f070006;
    }
    public static final class dimen {
        public static final int d10dip=0x7f090002;
        public static final int d15dip=0x7f090003;
        public static final int d20dip=0x7f090004;
        public static final int d25dip=0x7f090005;
        public static final int d30dip=0x7f090006;
        public static final int d35dip=0x7f090007;
        public static final int d40dip=0x7f090008;
        public static final int d5dip=0x7f090000;
        public static final int d7dip=0x7f090001;
    }
    public static final class drawable {
        public static final int bar=0x7f020000;
        public static final int episode_cell_background=0x7f020001;
        public static final int episode_cell_background_selected=0x7f020002;
        public static final int episode_cell_background_selector=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int live_cell_background=0x7f020005;
        public static final int live_cell_background_selected=0x7f020006;
        public static final int live_cell_background_selector=0x7f020007;
        public static final int menu_direct=0x7f020008;
        public static final int menu_programmes=0x7f020009;
        public static final int menu_reportages=0x7f02000a;
        public static final int menu_videos=0x7f02000b;
        public static final int navbar=0x7f02000c;
        public static final int navbar_back=0x7f02000d;
        public static final int navbar_logo=0x7f02000e;
        public static final int progress_bar=0x7f02000f;
        public static final int progressbar_full=0x7f020010;
        public static final int separator=0x7f020011;
        public static final int settings=0x7f020012;
        public static final int settings_background=0x7f020013;
        public static final int settings_empty_background=0x7f020014;
        public static final int show_cell_background=0x7f020015;
        public static final int show_cell_background_selected=0x7f020016;
        public static final int show_cell_background_selector=0x7f020017;
        public static final int show_details_background=0x7f020018;
        public static final int showdesc_cell_background=0x7f020019;
        public static final int showdesc_cell_background_selected=0x7f02001a;
        public static final int showdesc_cell_background_selector=0x7f02001b;
        public static final int splash=0x7f02001c;
        public static final int static_picture=0x7f02001d;
    }
    public static final class id {
        public static final int bar=0x7f060019;
        public static final int body=0x7f060004;
        public static final int bold=0x7f060002;
        public static final int details_button_watch=0x7f060007;
        public static final int details_date_and_time=0x7f060009;
        public static final int details_image=0x7f060005;
        public static final int details_long_description=0x7f06000b;
        public static final int details_subtitle=0x7f06000a;
        public static final int details_title=0x7f060008;
        public static final int episode_background=0x7f06000e;
        public static final int header=0x7f060003;
        public static final int header_background=0x7f060012;
        public static final int info_button=0x7f060016;
        public static final int live_background=0x7f060017;
        public static final int logo=0x7f060015;
        public static final int medium=0x7f060000;
        public static final int menu_item_direct=0x7f060021;
        public static final int menu_item_programmes=0x7f060022;
        public static final int menu_item_reportages=0x7f060023;
        public static final int menu_item_video=0x7f060020;
        public static final int navbar_video_record_title=0x7f060014;
        public static final int no_network_message=0x7f06000d;
        public static final int progress_bar=0x7f060018;
        public static final int progress_bar_icon=0x7f060013;
        public static final int semibold=0x7f060001;
        public static final int showdesc_background=0x7f06001d;
        public static final int static_picture=0x7f06001f;
        public static final int surface_view=0x7f06001e;
        public static final int video_background=0x7f06001c;
        public static final int video_record_description=0x7f060011;
        public static final int video_record_image=0x7f06000f;
        public static final int video_record_list=0x7f06000c;
        public static final int video_record_progress_bar=0x7f060006;
        public static final int video_record_time=0x7f06001a;
        public static final int video_record_title=0x7f060010;
        public static final int view=0x7f06001b;
    }
    public static final class layout {
        public static final int base=0x7f030000;
        public static final int body_details=0x7f030001;
        public static final int body_home=0x7f030002;
        public static final int dialog_loading=0x7f030003;
        public static final int dialog_no_network=0x7f030004;
        public static final int episode_record=0x7f030005;
        public static final int header=0x7f030006;
        public static final int live_record=0x7f030007;
        public static final int loading_layout=0x7f030008;
        public static final int program_record=0x7f030009;
        public static final int reportage_record=0x7f03000a;
        public static final int settings_copyright_info=0x7f03000b;
        public static final int show_record=0x7f03000c;
        public static final int showdesc_record=0x7f03000d;
        public static final int splash=0x7f03000e;
        public static final int video_view=0x7f03000f;
    }
    public static final class menu {
        public static final int menu=0x7f0b0000;
    }
    public static final class string {
        public static final int app_name=0x7f080001;
        public static final int backend_url=0x7f080000;
        public static final int connection_3g=0x7f080009;
        public static final int connection_auto=0x7f080008;
        public static final int connection_title=0x7f080017;
        public static final int connection_wifi=0x7f08000a;
        public static final int details_watch_button_title=0x7f080002;
        public static final int dialog_cancel=0x7f080020;
        public static final int error_text_invalid_progressive_playback=0x7f08001d;
        public static final int error_text_positive_button=0x7f08001f;
        public static final int error_text_title=0x7f08001e;
        public static final int first_launch_dialog_button_dismiss=0x7f080023;
        public static final int first_launch_dialog_message=0x7f080022;
        public static final int settings_connection_negative_button_text=0x7f08001a;
        public static final int settings_copyright_info_text=0x7f08001c;
        public static final int settings_copyright_info_title=0x7f080019;
        public static final int settings_positive_button_text=0x7f08001b;
        public static final int settings_title=0x7f080018;
        public static final int summary_antenne=0x7f080014;
        public static final int summary_editor=0x7f08000c;
        public static final int summary_production=0x7f080016;
        public static final int summary_publication=0x7f080012;
        public static final int summary_rcs=0x7f080010;
        public static final int summary_social=0x7f08000e;
        public static final int text_loading=0x7f080021;
        public static final int title_antenne=0x7f080013;
        public static final int title_cannot_play_video=0x7f080003;
        public static final int title_dialog_button_ok=0x7f080007;
        public static final int title_editor=0x7f08000b;
        public static final int title_error=0x7f080004;
        public static final int title_no_network=0x7f080005;
        public static final int title_no_video_record_available=0x7f080006;
        public static final int title_production=0x7f080015;
        public static final int title_publication=0x7f080011;
        public static final int title_rcs=0x7f08000f;
        public static final int title_social=0x7f08000d;
    }
    public static final class style {
        public static final int LCPLightTheme=0x7f0a0001;
        public static final int LCPTheme=0x7f0a0000;
    }
    public static final class styleable {
        /** Attributes that can be used with a DialogWithHtmlPreference.
           @see #DialogWithHtmlPreference_text
         */
        public static final int[] DialogWithHtmlPreference={
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link fr.zenletec.android.R.attr#text}
          attribute's value can be found in the {@link #DialogWithHtmlPreference} array.
        */
        public static final int DialogWithHtmlPreference_text=0;
        /** Attributes that can be used with a TextView.
           @see #TextView_font
         */
        public static final int[] TextView={
            0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link fr.zenletec.android.R.attr#font}
          attribute's value can be found in the {@link #TextView} array.
        */
        public static final int TextView_font=0;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
