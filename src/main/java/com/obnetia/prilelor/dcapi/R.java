package com.obnetia.prilelor.dcapi;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131296256;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int monindicator_circleRadius = 0;
        public static final int monindicator_circleSpacing = 1;
        public static final int monindicator_cycle = 2;
        public static final int[] monindicator = {2130771968, 2130771969, 2130771970};

        private styleable() {
        }
    }

    public static final class style {
        public static final int FullScreenDialogStyle = 2131165184;
        public static final int prilelor_ActDialog = 2131165185;
        public static final int prilelor_Animation = 2131165186;
        public static final int myCorDialog = 2131165187;
        public static final int sdkAppTheme = 2131165188;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131099648;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131034112;
        public static final int prilelor_agreement_dialog_v2 = 2131034114;
        public static final int prilelor_agreement_dialog_v3 = 2131034115;
        public static final int prilelor_tips_confim_button_layout_v2 = 2131034116;
        public static final int prilelor_tips_dialog_v2 = 2131034117;
        public static final int prilelor_tips_title_v2 = 2131034118;

        private layout() {
        }
    }

    public static final class id {
        public static final int ShowLogo = 2130968576;
        public static final int cancel = 2130968577;
        public static final int cancels = 2130968578;
        public static final int createRole = 2130968579;
        public static final int prilelor_mywebview = 2130968580;
        public static final int dialog_message = 2130968581;
        public static final int dialog_message_v2s = 2130968582;
        public static final int dialog_message_v3s = 2130968583;
        public static final int dialog_messages = 2130968584;
        public static final int enterGame = 2130968585;
        public static final int gameInfo = 2130968587;
        public static final int game_dialog_layouts = 2130968588;
        public static final int init = 2130968589;
        public static final int iv_logo = 2130968591;
        public static final int levelUpdate = 2130968592;
        public static final int login = 2130968596;
        public static final int logout = 2130968597;
        public static final int pay = 2130968599;
        public static final int sures = 2130968600;
        public static final int tips_cancel = 2130968601;
        public static final int tips_dialog_layout = 2130968602;
        public static final int tips_sure = 2130968603;
        public static final int tv_logo = 2130968604;
        public static final int tv_logos = 2130968605;

        private id() {
        }
    }

    public static final class drawable {
        public static final int prilelor_btn_selector_red = 2130903040;
        public static final int prilelor_btn_selector_white = 2130903041;
        public static final int prilelor_corners_bg_v2 = 2130903042;
        public static final int dkm_wifi = 2130903044;
        public static final int ssd = 2130903046;

        private drawable() {
        }
    }

    public static final class color {
        public static final int prilelor_btn_selector_text_red = 2130837504;
        public static final int prilelor_gray_text_333333 = 2130837505;
        public static final int prilelor_gray_text_999999 = 2130837506;
        public static final int prilelor_gray_text_ABFE545F = 2130837507;
        public static final int prilelor_gray_text_BBBBBB = 2130837508;
        public static final int prilelor_gray_text_FE545F = 2130837509;
        public static final int prilelor_gray_text_f3f3f3 = 2130837510;
        public static final int prilelor_white = 2130837511;

        private color() {
        }
    }

    public static final class attr {
        public static final int circleRadius = 2130771968;
        public static final int circleSpacing = 2130771969;
        public static final int cycle = 2130771970;

        private attr() {
        }
    }
}
