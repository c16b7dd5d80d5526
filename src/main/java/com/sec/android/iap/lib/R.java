package com.sec.android.iap.lib;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 2131755013;
        public static final int AppTheme = 2131755014;
        public static final int IapProgressBar = 2131755174;
        public static final int Theme_Empty = 2131755347;
    }

    public static final class string {
        public static final int IDS_SAPPS_BODY_WAITING_ING = 2131689561;
        public static final int IDS_SAPPS_HEADER_ITEM_PURCHASED = 2131689562;
        public static final int IDS_SAPPS_POP_ALREADY_PURCHASED = 2131689563;
        public static final int IDS_SAPPS_POP_AN_ERROR_OCCURRED_WHILE_RESETTING_SAMSUNG_IN_APP_PURCHASE = 2131689564;
        public static final int IDS_SAPPS_POP_AN_INVALID_VALUE_HAS_BEEN_PROVIDED_FOR_SAMSUNG_IN_APP_PURCHASE = 2131689565;
        public static final int IDS_SAPPS_POP_AN_UNEXPECTED_ERROR_HAS_OCCURRED_SAMSUNG_ACCOUNT_AUTHENTICATION_HAS_BEEN_CANCELLED = 2131689566;
        public static final int IDS_SAPPS_POP_A_NEW_VERSION_OF_SAMSUNG_IN_APP_PURCHASE_IS_AVAILABLE_UPDATE_Q = 2131689567;
        public static final int IDS_SAPPS_POP_NETWORK_UNAVAILABLE = 2131689568;
        public static final int IDS_SAPPS_POP_PAYMENT_CANCELLED = 2131689569;
        public static final int IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE = 2131689570;
        public static final int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE = 2131689571;
        public static final int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE_NEEDS_TO_BE_UPDATED = 2131689572;
        public static final int IDS_SAPPS_POP_TO_PURCHASE_ITEMS_YOU_NEED_TO_INSTALL_SAMSUNG_IN_APP_PURCHASE_INSTALL_Q = 2131689573;
        public static final int IDS_SAPPS_POP_UNKNOWN_ERROR_OCCURRED = 2131689574;
        public static final int IDS_SAPPS_POP_YOUR_PURCHASE_VIA_SAMSUNG_IN_APP_PURCHASE_IS_INVALID_A_FAKE_APPLICATION_HAS_BEEN_DETECTED_CHECK_THE_APP_MSG = 2131689575;
        public static final int dlg_msg_payment_success = 2131691386;
    }

    public static final class layout {
        public static final int progress_dialog = 2131427639;
    }

    public static final class id {
        public static final int body = 2131296337;
        public static final int message = 2131296924;
    }

    public static final class drawable {
        public static final int dialog_full_holo_light = 2131230969;
        public static final int progressbar_middle = 2131231458;
        public static final int tw_widget_progressbar_effect_holo_light = 2131231553;
        public static final int tw_widget_progressbar_holo_light = 2131231554;
    }

    public static final class dimen {
        public static final int page_loading_textview_textsize = 2131165406;
    }
}
