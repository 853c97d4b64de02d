package com.android.cardock;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int background_land=0x7f020001;
        public static final int background_port=0x7f020002;
        public static final int bubble_down=0x7f020003;
        public static final int bubble_left=0x7f020004;
        public static final int ic_btn_contacts=0x7f020005;
        public static final int ic_btn_contacts_normal=0x7f020006;
        public static final int ic_btn_contacts_pressed=0x7f020007;
        public static final int ic_btn_directions=0x7f020008;
        public static final int ic_btn_directions_normal=0x7f020009;
        public static final int ic_btn_directions_pressed=0x7f02000a;
        public static final int ic_btn_home=0x7f02000b;
        public static final int ic_btn_home_normal=0x7f02000c;
        public static final int ic_btn_home_pressed=0x7f02000d;
        public static final int ic_btn_maps=0x7f02000e;
        public static final int ic_btn_maps_normal=0x7f02000f;
        public static final int ic_btn_maps_pressed=0x7f020010;
        public static final int ic_btn_navigation=0x7f020011;
        public static final int ic_btn_navigation_normal=0x7f020012;
        public static final int ic_btn_navigation_pressed=0x7f020013;
        public static final int ic_btn_search=0x7f020014;
        public static final int ic_btn_search_normal=0x7f020015;
        public static final int ic_btn_search_pressed=0x7f020016;
        public static final int ic_btn_voice=0x7f020017;
        public static final int ic_btn_voice_normal=0x7f020018;
        public static final int ic_btn_voice_pressed=0x7f020019;
        public static final int notification=0x7f02001a;
    }
    public static final class id {
        public static final int big_buttons_layout=0x7f060004;
        public static final int contacts_button=0x7f060008;
        public static final int home_button=0x7f06000b;
        public static final int maps_button=0x7f060005;
        public static final int menu_item_dock_settings=0x7f06000c;
        public static final int navigation_button=0x7f060006;
        public static final int search_button=0x7f060009;
        public static final int small_buttons_layout=0x7f06000a;
        public static final int voice_bubble=0x7f060001;
        public static final int voice_bubble_layout=0x7f060000;
        public static final int voice_bubble_text1=0x7f060002;
        public static final int voice_bubble_text2=0x7f060003;
        public static final int voice_button=0x7f060007;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int cardock=0x7f050000;
    }
    public static final class string {
        public static final int application_name=0x7f040000;
        public static final int contacts=0x7f040005;
        public static final int directions=0x7f040003;
        public static final int home=0x7f040007;
        public static final int maps=0x7f040001;
        public static final int menu_item_dock_settings=0x7f04000f;
        public static final int navigation=0x7f040002;
        public static final int notification_text=0x7f04000e;
        public static final int notification_title=0x7f04000d;
        public static final int search=0x7f040006;
        public static final int try_saying=0x7f040008;
        public static final int voice=0x7f040004;
        public static final int voice_hint_call=0x7f04000c;
        public static final int voice_hint_directions=0x7f04000b;
        public static final int voice_hint_map=0x7f04000a;
        public static final int voice_hint_navigate=0x7f040009;
    }
}
