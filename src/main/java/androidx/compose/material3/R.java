package androidx.compose.material3;

public final class R {
    private R() {
    }

    public static final class integer {
        public static int m3c_window_layout_in_display_cutout_mode = 2131165184;

        private integer() {
        }
    }

    public static final class string {
        public static int m3c_bottom_sheet_collapse_description = 2131427357;
        public static int m3c_bottom_sheet_dismiss_description = 2131427358;
        public static int m3c_bottom_sheet_drag_handle_description = 2131427359;
        public static int m3c_bottom_sheet_expand_description = 2131427360;
        public static int m3c_bottom_sheet_pane_title = 2131427361;
        public static int m3c_date_input_headline = 2131427362;
        public static int m3c_date_input_headline_description = 2131427363;
        public static int m3c_date_input_invalid_for_pattern = 2131427364;
        public static int m3c_date_input_invalid_not_allowed = 2131427365;
        public static int m3c_date_input_invalid_year_range = 2131427366;
        public static int m3c_date_input_label = 2131427367;
        public static int m3c_date_input_no_input_description = 2131427368;
        public static int m3c_date_input_title = 2131427369;
        public static int m3c_date_picker_headline = 2131427370;
        public static int m3c_date_picker_headline_description = 2131427371;
        public static int m3c_date_picker_navigate_to_year_description = 2131427372;
        public static int m3c_date_picker_no_selection_description = 2131427373;
        public static int m3c_date_picker_scroll_to_earlier_years = 2131427374;
        public static int m3c_date_picker_scroll_to_later_years = 2131427375;
        public static int m3c_date_picker_switch_to_calendar_mode = 2131427376;
        public static int m3c_date_picker_switch_to_day_selection = 2131427377;
        public static int m3c_date_picker_switch_to_input_mode = 2131427378;
        public static int m3c_date_picker_switch_to_next_month = 2131427379;
        public static int m3c_date_picker_switch_to_previous_month = 2131427380;
        public static int m3c_date_picker_switch_to_year_selection = 2131427381;
        public static int m3c_date_picker_title = 2131427382;
        public static int m3c_date_picker_today_description = 2131427383;
        public static int m3c_date_picker_year_picker_pane_title = 2131427384;
        public static int m3c_date_range_input_invalid_range_input = 2131427385;
        public static int m3c_date_range_input_title = 2131427386;
        public static int m3c_date_range_picker_day_in_range = 2131427387;
        public static int m3c_date_range_picker_end_headline = 2131427388;
        public static int m3c_date_range_picker_scroll_to_next_month = 2131427389;
        public static int m3c_date_range_picker_scroll_to_previous_month = 2131427390;
        public static int m3c_date_range_picker_start_headline = 2131427391;
        public static int m3c_date_range_picker_title = 2131427392;
        public static int m3c_dialog = 2131427393;
        public static int m3c_dropdown_menu_collapsed = 2131427394;
        public static int m3c_dropdown_menu_expanded = 2131427395;
        public static int m3c_dropdown_menu_toggle = 2131427396;
        public static int m3c_search_bar_search = 2131427397;
        public static int m3c_snackbar_dismiss = 2131427398;
        public static int m3c_suggestions_available = 2131427399;
        public static int m3c_time_picker_am = 2131427400;
        public static int m3c_time_picker_hour = 2131427401;
        public static int m3c_time_picker_hour_24h_suffix = 2131427402;
        public static int m3c_time_picker_hour_selection = 2131427403;
        public static int m3c_time_picker_hour_suffix = 2131427404;
        public static int m3c_time_picker_hour_text_field = 2131427405;
        public static int m3c_time_picker_minute = 2131427406;
        public static int m3c_time_picker_minute_selection = 2131427407;
        public static int m3c_time_picker_minute_suffix = 2131427408;
        public static int m3c_time_picker_minute_text_field = 2131427409;
        public static int m3c_time_picker_period_toggle_description = 2131427410;
        public static int m3c_time_picker_pm = 2131427411;
        public static int m3c_tooltip_long_press_label = 2131427412;
        public static int m3c_tooltip_pane_description = 2131427413;

        private string() {
        }
    }

    public static final class style {
        public static int EdgeToEdgeFloatingDialogTheme = 2131492865;
        public static int EdgeToEdgeFloatingDialogWindowTheme = 2131492866;

        private style() {
        }
    }
}
