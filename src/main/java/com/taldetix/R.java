package com.taldetix;

public final class R {
    public static final class array {
        public static final int ACompany=0x7f040001;
        public static final int ACompanyGet=0x7f040002;
        public static final int ACompanyImg=0x7f040004;
        public static final int ACompanyPost=0x7f040003;
        public static final int StrAll=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn1=0x7f020000;
        public static final int btn2=0x7f020001;
        public static final int btn3=0x7f020002;
        public static final int btn_loc=0x7f020003;
        public static final int btn_myaddq=0x7f020004;
        public static final int btn_myq=0x7f020005;
        public static final int btn_query=0x7f020006;
        public static final int btn_refresh=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int logo=0x7f020009;
        public static final int mainbg=0x7f02000a;
        public static final int menuback=0x7f02000b;
        public static final int menusetup=0x7f02000c;
        public static final int menustar=0x7f02000d;
        public static final int underwork=0x7f02000e;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f080000;
        public static final int btnAdd=0x7f080009;
        public static final int btnLoc=0x7f080003;
        public static final int btnMyQ=0x7f080004;
        public static final int btnQuery=0x7f080002;
        public static final int btnRefresh=0x7f08000a;
        public static final int btnStar=0x7f08000f;
        public static final int edtItem=0x7f080008;
        public static final int imageView1=0x7f08000d;
        public static final int imgLogo=0x7f080001;
        public static final int menu_settings=0x7f080010;
        public static final int ratingBar=0x7f08000e;
        public static final int spnCompany=0x7f080007;
        public static final int spnLocCompany=0x7f080005;
        public static final int spnQCompany=0x7f08000c;
        public static final int txtShow=0x7f08000b;
        public static final int webview=0x7f080006;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int loc=0x7f030001;
        public static final int myq=0x7f030002;
        public static final int query=0x7f030003;
        public static final int settings=0x7f030004;
        public static final int star=0x7f030005;
    }
    public static final class menu {
        public static final int activity_main=0x7f070000;
    }
    public static final class string {
        public static final int EmptyItem=0x7f050008;
        public static final int app_name=0x7f050001;
        public static final int btnLoc=0x7f050005;
        public static final int btnMyQ=0x7f050004;
        public static final int btnQuery=0x7f050003;
        public static final int btnStar=0x7f050006;
        public static final int en_app_name=0x7f050000;
        public static final int hintItem=0x7f050007;
        public static final int menuBack=0x7f05000f;
        public static final int menuExit=0x7f05000e;
        public static final int menuPoint=0x7f050011;
        public static final int menuSettings=0x7f050010;
        public static final int menu_settings=0x7f050002;
        public static final int sqlAddData=0x7f05000a;
        public static final int sqlEdtData=0x7f05000c;
        public static final int sqlFAddData=0x7f05000b;
        public static final int sqlFEdtData=0x7f05000d;
        public static final int sqlNoData=0x7f050009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
