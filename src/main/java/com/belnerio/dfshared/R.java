package com.belnerio.dfshared;

public final class R {
    public static final class layout {
        public static int airpush_notify=0x7f030001;
        public static int checkbox=0x7f030002;
        public static int contact=0x7f030003;
        public static int contact_recent=0x7f030004;
        public static int firstrun=0x7f030005;
        public static int funny=0x7f030006;
        public static int getfunny=0x7f030007;
        public static int history=0x7f030008;
        public static int history_item=0x7f030009;
        public static int image_browser=0x7f03000a;
        public static int matomy_interstital=0x7f03000b;
        public static int notification=0x7f03000c;
        public static int share=0x7f03000d;
        public static int share_nosms=0x7f03000e;
        public static int share_sms=0x7f03000f;
        public static int splash=0x7f030010;
        public static int upgrade=0x7f030011;
        public static int wall=0x7f030012;
        public static int wall_post=0x7f030013;
    }
    public static final class id {
        public static int adHolderBottom=0x7f0b0030;
        public static int adHolderTop=0x7f0b0026;
        public static int adView=0x7f0b001b;
        public static int back=0x7f0b0033;
        public static int buttons=0x7f0b003c;
        public static int checkbox=0x7f0b001f;
        public static int contactButton=0x7f0b003d;
        public static int date=0x7f0b0035;
        public static int description=0x7f0b0023;
        public static int done=0x7f0b0039;
        public static int emailShare=0x7f0b003a;
        public static int facebook=0x7f0b002d;
        public static int facebookShare=0x7f0b003b;
        public static int funnyView=0x7f0b0027;
        public static int grid=0x7f0b0036;
        public static int hah=0x7f0b0029;
        public static int holder=0x7f0b0025;
        public static int icon=0x7f0b0038;
        public static int image=0x7f0b0021;
        public static int imageView=0x7f0b001d;
        public static int layout=0x7f0b0020;
        public static int list=0x7f0b0034;
        public static int more=0x7f0b002c;
        public static int nah=0x7f0b002a;
        public static int notification=0x7f0b0037;
        public static int save=0x7f0b002f;
        public static int sent=0x7f0b0024;
        public static int share=0x7f0b002b;
        public static int skip=0x7f0b002e;
        public static int spinner=0x7f0b0032;
        public static int textView=0x7f0b001e;
        public static int title=0x7f0b0022;
        public static int top=0x7f0b0031;
        public static int video=0x7f0b0028;
    }
    public static final class drawable {
        public static int back_btn=0x7f020000;
        public static int checkmark=0x7f020001;
        public static int close_btn=0x7f020002;
        public static int contacts_btn=0x7f02001e;
        public static int df_contact=0x7f02001f;
        public static int facebook_icon=0x7f020020;
        public static int facebook_icon_disabled=0x7f020021;
        public static int generic_contact=0x7f020022;
        public static int hah=0x7f020023;
        public static int icon=0x7f020028;
        public static int icon_pro=0x7f020029;
        public static int more=0x7f02002a;
        public static int nah=0x7f02002b;
        public static int notification=0x7f02002c;
        public static int push_icon=0x7f02002f;
        public static int save=0x7f020030;
        public static int share=0x7f020031;
        public static int share_banner=0x7f020032;
        public static int share_btn=0x7f020033;
        public static int skip=0x7f020034;
        public static int splash=0x7f020035;
        public static int terms_title=0x7f020036;
    }
    public static final class xml {
        public static int preferences=0x7f040000;
    }
}
