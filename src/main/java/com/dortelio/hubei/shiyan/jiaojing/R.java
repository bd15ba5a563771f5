package com.dortelio.hubei.shiyan.jiaojing;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
    }

    public static final class id {
        public static final int progress = 2131099648;
    }

    public static final class layout {
        public static final int progress = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int app_alert = 2131034113;
        public static final int app_warning = 2131034114;
        public static final int app_share_url = 2131034115;
        public static final int app_wxapi_id = 2131034116;
        public static final int app_wbapp_id = 2131034117;
        public static final int app_qqapp_id = 2131034118;
        public static final int app_path = 2131034119;
        public static final int app_record_path = 2131034120;
    }

    public static final class xml {
        public static final int config = 2130968576;
    }
}
