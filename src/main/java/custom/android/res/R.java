package custom.android.res;

public final class R {

    private R() {}

    public static final class color {
        private color(){}

        public static final int colorAccent = 0x7f040026;
        public static final int colorPrimary = 0x7f040027;
        public static final int colorPrimaryDark = 0x7f040028;
    }

    public static final class drawable {
        private drawable(){}

        public static final int ic_launcher_background = 0x7f060063;
        public static final int ic_launcher_foreground = 0x7f060064;

    }

    public static final class id {
        private id(){}

        public static final int btn_auth = 0x7f070030;
        public static final int btn_change_account = 0x7f070032;
        public static final int btn_data_report = 0x7f070034;
        public static final int btn_finish = 0x7f070037;
        public static final int btn_hide_float_menu = 0x7f070038;
        public static final int btn_init_server = 0x7f07003a;
        public static final int btn_into_user = 0x7f07003c;
        public static final int btn_login = 0x7f070040;
        public static final int btn_logout = 0x7f070042;
        public static final int btn_pay_fixed = 0x7f070045;
        public static final int btn_product_info = 0x7f070047;
        public static final int btn_role_new = 0x7f070048;
        public static final int btn_role_upgrade = 0x7f070049;
        public static final int btn_share = 0x7f07004a;
        public static final int btn_show_float_menu = 0x7f07004b;
        public static final int btn_yaoqing = 0x7f070050;
        public static final int viewObj = 0x7f070534;

    }

    public static final class layout {
        private layout(){}

        public static final int activity_main = 0x7f09001c;

    }

    public static final class mipmap {
        private mipmap(){}

        public static final int ic_launcher = 0x7f0a0002;
        public static final int ic_launcher_round = 0x7f0a0005;

    }

    public static final class string {
        private string(){}

        public static final int app_name = 0x7f0c002c;

    }

    public static final class xml {
        private xml(){}

        public static final int network_security_config = 0x7f0f0008;

    }
}
