/*
 * Plain data holder that mirrors the theme's JSON as nested objects of strings, with no logic of
 * its own. The root keeps the values shared by the whole app: fonts, the background, the
 * notification colour, the gradient and the header image. It also holds one object per screen, and
 * each screen splits into its parts, such as a title bar, a list item or a send box. Because it is
 * a Gson model, each field name is the JSON key it is read from. Renaming a field, odd spellings
 * included, stops it from picking up its key. Every field has no initial value, so it is null
 * until the parser sets it.
 */
package com.selvevik.ott.theme.json;

/**
 * Gson model of a theme's json_style_imesseger.txt. Colours are "#RRGGBB" (or "#AARRGGBB") text
 * for Color.parseColor; images and fonts are file names inside the theme's folder. An optional
 * image left empty makes the screen use the matching colour instead.
 */
public class ThemeMessage {
    /**
     * Font file names. Like every img_ field, they are joined to ThemeController.PATH, which ends
     * with a separator, to reach the file.
     */
    public String font_normal;
    public String font_bold;
    public String bg_all;
    public String color_noti;
    // Background gradient, used when there is neither a wallpaper nor bg_all. color_center may be
    // empty; rote_gradien is "tlbr", "trbl" or "tbbt".
    public String color_start;
    public String color_center;
    public String color_end;
    public String rote_gradien;
    /**
     * Optional image: when empty, the screen falls back to the matching colour.
     */
    public String img_bg_header;
    /**
     * Any screen object left out of the JSON stays null, so code reading its members must check
     * the screen object first.
     */
    public HomeScreen homeScreen;
    public DetailScreen detailScreen;
    public UserScreen userScreen;
    public NewMessageScreen newMessageScreen;
    public SettingScreen settingScreen;

    /**
     * The home screen has four parts: the title bar, the bottom bar, each conversation row of the
     * list and the search area.
     */
    public static class HomeScreen {
        public TitleHome titleHome;
        public BottomBar bottomBar;
        public ItemThreadMessage itemThreadMessage;
        public SearchHome searchHome;
    }

    public static class TitleHome {
        public String color_bg_header;
        public String color_tv_title;
        public String color_tv_edit_cancel;
        public String color_line;
        public String img_new_messger;
        public String img_setting;
    }

    public static class BottomBar {
        public String img_bg_bottom_bar;
        public String color_bottom_bar;
        public String color_text;
    }

    /**
     * Style of one conversation row in the home list. color_bg_del and color_text_del are a
     * background colour and its text colour, like the other color_bg_ and color_text_ pairs.
     */
    public static class ItemThreadMessage {
        public String img_bg_message;
        public String color_bg_message;
        public String color_new_messeger;
        public String color_name_user;
        public String color_text_content;
        public String color_text_date;
        public String color_divider;
        public String color_bg_del;
        public String color_text_del;
        public String img_no_contact;
        public String img_ticked;
        public String img_not_tick;
        public String img_icon_attach;
        public String img_next;
    }

    public static class SearchHome {
        public String img_bg_search;
        public String color_bg_search;
        // img_bg_search_box is a raw .9.png; color_bg_search_box_stroke may be empty (no border).
        public String img_bg_search_box;
        public String color_bg_search_box;
        public String color_bg_search_box_stroke;
        public String color_text_hint;
        public String color_text_input;
    }

    /**
     * The conversation screen has three parts: its title bar, the message bubbles and the box used
     * to write and send.
     */
    public static class DetailScreen {
        public TitleDetailScreen titleDetailScreen;
        public ContentMesseer contentMesseer;
        public BoxSend boxSend;
    }

    public static class TitleDetailScreen {
        public String color_bg_header;
        public String color_line;
        public String color_tv_back;
        public String color_tv_name_user;
        public String img_back;
        public String img_info;
        public String img_no_contact;
    }

    public static class ContentMesseer {
        // The bubbles are raw .9.png files; when empty the built-in bubble is tinted instead.
        public String img_bubble_inbox;
        public String img_bubble_sent;
        public String color_buble_inbox;
        public String color_buble_send;
        public String color_tv_inbox;
        public String color_tv_send;
        public String color_tv_sending;
        public String color_date;
        public String color_text_box;
        public String color_box_copy_del;
        public String color_line_center;
        public String img_error;
        public String img_sound;
    }

    public static class BoxSend {
        public String color_line;
        public String color_box_editext;
        public String color_stroke;
        public String color_bg_wrap_box_small;
        public String color_text_hint;
        public String color_text_input;
        public String color_text_count;
        public String color_icon_choose;
        // img_bg_tab and img_bg_tab_text are raw .9.png files.
        public String img_bg_tab;
        public String img_bg_tab_text;
        public String img_add;
        public String img_take_photo;
        public String img_paint;
        public String img_emoji;
        public String img_sent;
        public String img_sent_void;
    }

    /**
     * Style of the contact's details screen. Its img_no_contact is separate from the home and
     * conversation ones, so each screen can show its own placeholder.
     */
    public static class UserScreen {
        public String color_bg_header;
        public String color_bg_detail;
        public String color_tv_back;
        public String color_tv_title;
        public String color_tv_name;
        public String color_tv_number;
        public String color_silent;
        public String img_call;
        public String img_infor;
        public String img_no_contact;
    }

    /**
     * Style of the screen that starts a new message. It holds only colours plus one image, so it
     * has no optional images to fall back from.
     */
    public static class NewMessageScreen {
        public String color_tv_title;
        public String color_tv_cancel;
        public String color_line;
        public String color_tv_to;
        public String color_text_input;
        public String color_text_name;
        public String color_text_number;
        public String img_add_contact;
    }

    /**
     * The settings screen takes only two text colours from the theme.
     */
    public static class SettingScreen {
        public String color_tv_face;
        public String color_tv_item;
    }
}
