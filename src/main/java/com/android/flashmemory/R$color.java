package com.android.flashmemory;

/**
 * Each field is a resource ID, not an ARGB color. Resolve it through the resources before drawing,
 * or 0x7f0a0000 would be taken as a color itself.
 */
public final class R$color
{

	/**
	 * IDs here run from 0x7f0a0000, white, up to 0x7f0a0037, title_btn_textview, all with type
	 * byte 0x0a.
	 */
	public static final int about_tv = 0x7f0a0014;
	public static final int alpha_00 = 0x7f0a002a;
	public static final int base_end_color_default = 0x7f0a001a;

	public static final int base_end_color_pressed = 0x7f0a001c;
	public static final int base_start_color_default = 0x7f0a0019;
	public static final int base_start_color_pressed = 0x7f0a001b;
	public static final int black = 0x7f0a0009;
	public static final int blue = 0x7f0a0001;
	public static final int dark_grey = 0x7f0a0006;
	public static final int drawer_tv_nor = 0x7f0a0024;
	public static final int drawer_tv_pre = 0x7f0a0025;
	public static final int grey = 0x7f0a0002;
	public static final int greyblue = 0x7f0a0003;
	public static final int grid_selector = 0x7f0a0013;
	public static final int guide_bg = 0x7f0a0012;
	public static final int guide_view_background = 0x7f0a002d;
	public static final int half_black = 0x7f0a0031;
	public static final int half_trans = 0x7f0a002c;
	public static final int home_light_green = 0x7f0a002f;
	public static final int invite_color_selector = 0x7f0a0032;
	public static final int light_gray_opaque = 0x7f0a0029;
	public static final int light_green = 0x7f0a000a;
	public static final int light_grey = 0x7f0a000b;
	public static final int light_red = 0x7f0a0005;
	public static final int list_textcolor_one = 0x7f0a0033;
	public static final int list_textcolor_two = 0x7f0a0034;
	public static final int main_bg = 0x7f0a0011;
	public static final int min_light_gray = 0x7f0a002b;
	public static final int min_light_gray_opaque = 0x7f0a0028;
	public static final int pop_dialog_btntext = 0x7f0a0035;
	public static final int red = 0x7f0a0004;
	public static final int rounded_container_border = 0x7f0a0018;
	public static final int selector_list_item = 0x7f0a0036;
	public static final int sns_pressed = 0x7f0a0023;
	public static final int tab_bg = 0x7f0a0022;
	public static final int tab_gray = 0x7f0a0020;
	public static final int tab_green = 0x7f0a0021;
	public static final int tab_view_text_normal = 0x7f0a000c;
	public static final int tab_view_text_selected = 0x7f0a000d;
	public static final int text_color_default = 0x7f0a001d;
	public static final int text_color_pressed = 0x7f0a001f;
	public static final int text_summary_color_default = 0x7f0a001e;
	public static final int textview_enable = 0x7f0a0008;
	public static final int textview_unable = 0x7f0a0007;
	public static final int title_btn_textview = 0x7f0a0037;
	public static final int title_btn_textview_unable = 0x7f0a000e;
	public static final int traffic_tv = 0x7f0a0015;
	public static final int translucent_background = 0x7f0a0017;
	public static final int transparent = 0x7f0a0016;
	public static final int type_green = 0x7f0a002e;
	/**
	 * Despite the umeng_socialize prefix, these carry the same 0x7f package byte and 0x0a type as
	 * the rest, so they resolve like any other color here.
	 */
	public static final int umeng_socialize_color_group = 0x7f0a0027;
	public static final int umeng_socialize_comments_bg = 0x7f0a0026;
	public static final int very_light_grey = 0x7f0a0030;
	public static final int white = 0x7f0a0000;
	public static final int wifi_tv_normal = 0x7f0a000f;
	public static final int wifi_tv_selected = 0x7f0a0010;

	public R$color()
	{
	}
}
