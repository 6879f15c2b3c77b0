package com.solvitia;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int butBg=0x7f040003;
        public static final int butdown=0x7f040004;
        public static final int butfocuse=0x7f040005;
        public static final int defaultList=0x7f040000;
        public static final int green=0x7f040002;
    }
    public static final class drawable {
        public static final int amp1=0x7f020000;
        public static final int amp2=0x7f020001;
        public static final int amp3=0x7f020002;
        public static final int amp4=0x7f020003;
        public static final int amp5=0x7f020004;
        public static final int amp6=0x7f020005;
        public static final int amp7=0x7f020006;
        public static final int border=0x7f020007;
        public static final int buton_style=0x7f020008;
        public static final int chat_footer_bg=0x7f020009;
        public static final int chat_send_btn=0x7f02000a;
        public static final int chatting_setmode_msg_btn=0x7f02000b;
        public static final int chatting_setmode_voice_btn_focused=0x7f02000c;
        public static final int chatting_setmode_voice_btn_normal=0x7f02000d;
        public static final int chatting_setmode_voice_btn_pressed=0x7f02000e;
        public static final int copy=0x7f02000f;
        public static final int head=0x7f020010;
        public static final int icon=0x7f020011;
        public static final int list_item_color_bg=0x7f020012;
        public static final int login_edit_normal=0x7f020013;
        public static final int loginbg=0x7f020014;
        public static final int mainbg2=0x7f020015;
        public static final int mainhead=0x7f020016;
        public static final int plus1=0x7f020017;
        public static final int rcd_cancel_icon=0x7f020018;
        public static final int tilebg=0x7f020019;
        public static final int tongzhi=0x7f02001a;
        public static final int voice_rcd_btn_disable=0x7f02001b;
        public static final int voice_rcd_btn_nor=0x7f02001c;
        public static final int voice_rcd_btn_pressed=0x7f02001d;
        public static final int voice_rcd_cancel_bg=0x7f02001e;
        public static final int voice_rcd_cancel_bg_focused=0x7f02001f;
        public static final int voice_rcd_hint=0x7f020020;
        public static final int voice_rcd_hint_bg=0x7f020021;
        public static final int voice_to_short=0x7f020022;
        public static final int xiaolian=0x7f020023;
    }
    public static final class id {
        public static final int aboutLayout=0x7f080000;
        public static final int activity_name=0x7f080028;
        public static final int boda=0x7f08003f;
        public static final int btn_bottom=0x7f080014;
        public static final int btn_rcd=0x7f080017;
        public static final int btn_send=0x7f080015;
        public static final int checkAll=0x7f08000d;
        public static final int checkboxLayout=0x7f080010;
        public static final int contentText=0x7f080001;
        public static final int copy=0x7f080041;
        public static final int copyBut=0x7f080005;
        public static final int del_re=0x7f08003a;
        public static final int disText=0x7f080004;
        public static final int duanxin=0x7f080040;
        public static final int et_sendmessage=0x7f080016;
        public static final int fangwen=0x7f080042;
        public static final int hairnewsLayout=0x7f080009;
        public static final int imageView1=0x7f080037;
        public static final int img1=0x7f080039;
        public static final int isring=0x7f080035;
        public static final int isvibration=0x7f080034;
        public static final int itemLayout=0x7f080003;
        public static final int ivPopUp=0x7f080013;
        public static final int listItemlayout=0x7f080019;
        public static final int mainLayout=0x7f080024;
        public static final int messageCheck=0x7f08001a;
        public static final int messageContent=0x7f08001c;
        public static final int messageDate=0x7f08001d;
        public static final int messageId=0x7f08001b;
        public static final int msgText=0x7f080026;
        public static final int my_grid=0x7f080027;
        public static final int mylinear_way1=0x7f080006;
        public static final int numberText=0x7f08002a;
        public static final int outboxitemLayout=0x7f08002b;
        public static final int progressBar1=0x7f08003d;
        public static final int radioGroupType=0x7f08000a;
        public static final int radioStudent=0x7f08000b;
        public static final int radioTech=0x7f08000c;
        public static final int rcChat_popup=0x7f080018;
        public static final int receiptButton=0x7f08000e;
        public static final int resListView=0x7f080025;
        public static final int rl_bottom=0x7f080012;
        public static final int sc_img1=0x7f08003b;
        public static final int sendAccount=0x7f08002f;
        public static final int sendBut=0x7f080008;
        public static final int sendButton=0x7f080022;
        public static final int sendDisplayLayout=0x7f08000f;
        public static final int sendListItemlayout=0x7f08002d;
        public static final int sendName=0x7f080011;
        public static final int sendPassword=0x7f080031;
        public static final int sendSpinner=0x7f080030;
        public static final int sendText=0x7f080007;
        public static final int sendloginLayout=0x7f08002e;
        public static final int setxxtlyout=0x7f080032;
        public static final int studentname1=0x7f080020;
        public static final int sub=0x7f080021;
        public static final int telPhone=0x7f08001f;
        public static final int textView1=0x7f080023;
        public static final int timingdate=0x7f080033;
        public static final int titleText=0x7f080029;
        public static final int userAuthtyName=0x7f08002c;
        public static final int voice_rcd_hint_loading=0x7f08003c;
        public static final int voice_rcd_hint_rcding=0x7f080036;
        public static final int voice_rcd_hint_tooshort=0x7f08003e;
        public static final int volume=0x7f080038;
        public static final int webText=0x7f080002;
        public static final int xxtTable=0x7f08001e;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int content=0x7f030001;
        public static final int hairnews=0x7f030002;
        public static final int item=0x7f030003;
        public static final int login=0x7f030004;
        public static final int main=0x7f030005;
        public static final int maintype=0x7f030006;
        public static final int maintypegrid=0x7f030007;
        public static final int maintypeitem=0x7f030008;
        public static final int outbox=0x7f030009;
        public static final int outboxitem=0x7f03000a;
        public static final int senditem=0x7f03000b;
        public static final int sendlogin=0x7f03000c;
        public static final int shezhi=0x7f03000d;
        public static final int voice_rcd_hint_window=0x7f03000e;
    }
    public static final class menu {
        public static final int info_num_menu=0x7f070000;
        public static final int info_www_menu=0x7f070001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int index_imagelist_str1=0x7f060001;
        public static final int index_imagelist_str2=0x7f060002;
        public static final int index_imagelist_str3=0x7f060003;
        public static final int index_imagelist_str4=0x7f060004;
        public static final int index_imagelist_str5=0x7f060005;
        public static final int info_num_menu_boda=0x7f060006;
        public static final int info_num_menu_copy=0x7f060008;
        public static final int info_num_menu_duanxin=0x7f060007;
        public static final int info_www_menu_copy=0x7f06000a;
        public static final int info_www_menu_fangwen=0x7f060009;
    }
    public static final class style {
        public static final int AlertDialogCustom=0x7f050000;
    }
}
