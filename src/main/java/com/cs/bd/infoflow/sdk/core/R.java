package com.cs.bd.infoflow.sdk.core;

public final class R {
	//IDs static id
	public static final class id {
		public static final int cl_infoflow_main_setting=0x7f090078;
		public static final int cl_infoflow_view_refreshing_stub=0x7f090084;
		public static final int cl_infoflow_view_retry_stub=0x7f090085;
		public static final int cl_iw_btn_instant_widget=0x7f090086;
		public static final int cl_infoflow_goto_ad_choice = 0x7f090071;
		public static final int cl_infoflow_goto_bar=0x7f090072;
		public static final int cl_infoflow_goto_contact=0x7f090073;
		public static final int cl_infoflow_btn_ad_action=0x7f090060;
		public static final int cl_infoflow_iv_ad_content=0x7f090075;
		public static final int cl_infoflow_iv_ad_icon=0x7f090076;
		public static final int cl_infoflow_seekbar_length=0x7f09007c;
		public static final int cl_infoflow_seekbar_transparency=0x7f09007d;
		public static final int cl_infoflow_txt_length=0x7f090080;
		public static final int cl_infoflow_txt_transparency=0x7f090081;
		public static final int cl_infoflow_nestedRecyclerLayout=0x7f090079;
		public static final int cl_infoflow_tabLayout=0x7f09007f;
		public static final int cl_infoflow_viewPager=0x7f090083;
		public static final int cl_infoflow_btn_left=0x7f090065;
		public static final int cl_infoflow_btn_right=0x7f090066;
		public static final int cl_infoflow_page_ad_bigImg=0x7f09007a;
		public static final int cl_infoflow_iv_ad_title=0x7f090077;
		public static final int cl_infoflow_tabContainer=0x7f09007e;
		public static final int cl_infoflow_dlg_btn_yes=0x7f09006b;
		public static final int cl_infoflow_btn_vibrate_switch=0x7f090068;
		public static final int cl_infoflow_btn_instant_switch=0x7f090064;
		public static final int cl_infoflow_updateTip=0x7f090082;
		public static final int cl_infoflow_btn_cancel=0x7f090063;
		public static final int condensed=0x7f090099;
		public static final int progress_bar=0x7f090169;
		public static final int llt_root=0x7f090122;
		public static final int regular=0x7f09016f;
		public static final int cl_infoflow_goto_declarate=0x7f090074;
		public static final int webview_bottom_bar=0x7f0901df;
		public static final int bottom_bar_refresh=0x7f090039;
		public static final int cl_infoflow_dlg_btn_leave=0x7f090069;
		public static final int cl_inflfow_exit_alert_title=0x7f09005d;
		public static final int cl_inflfow_exit_no_more_reminded_container=0x7f09005e;
		public static final int cl_inflflow_exit_no_more_reminded_check=0x7f09005a;
		public static final int cl_inflfow_close_switch_content=0x7f09005b;
		public static final int bottom_bar_forward=0x7f090037;
		public static final int cl_infoflow_err_retry_btn=0x7f09006c;
		public static final int cl_infoflow_dlg_btn_stay=0x7f09006a;
		public static final int cl_infoflow_btn_bar_left=0x7f090061;
		public static final int cl_infoflow_btn_bar_right=0x7f090062;
		public static final int cl_infoflow_btn_vibrate=0x7f090067;
		public static final int bottom_bar_back=0x7f090036;
		public static final int cl_infoflow_float_bar=0x7f09006d;
		public static final int cl_infoflow_float_bar_container=0x7f09006e;
		public static final int cl_infoflow_float_ring_container=0x7f090070;
		public static final int cl_infoflow_float_ring=0x7f09006f;
		public static final int bottom_bar_home=0x7f090038;
		public static final int cl_infoFlow_page=0x7f09005f;
		public static final int cl_infoflow_page_ad_smallImg=0x7f09007b;
		public static final int iv_info_item_img=0x7f090115;
		public static final int tv_info_item_title=0x7f0901d4;
		public static final int tv_info_item_source=0x7f0901d3;
		public static final int tv_info_item_like_count=0x7f0901d2;
		public static final int dragRefreshView_infoFlow=0x7f0900bf;
		public static final int imageView_infoFlow_drag_refresh=0x7f090106;
		public static final int textView_infoFlow_drag_refresh=0x7f0901bb;
		public static final int recyclerView_infoFlow=0x7f09016e;
		public static final int pullLoadView_infoFlow=0x7f09016c;
		public static final int imageView_infoFlow_pull_load=0x7f090107;
		public static final int textView_infoFlow_pull_load=0x7f0901bc;
		public static final int iv_infoflow_ad_choice=0x7f090116;
		public static final int iv_cl_infoflow_setting_btn_back=0x7f090114;
		public static final int iv_cl_infoflow_setting_bar_btn_back=0x7f090113;
		public static final int cl_inflfow_close_switch_title=0x7f09005c;
	}
	
	//layoutIds static id
	public static final class layout {
		public static final int cl_infoflow_main=0x7f0c0034;
		public static final int cl_infoflow_page_ad=0x7f0c0037;
		public static final int cl_infoflow_page=0x7f0c0036;
		public static final int cl_infoflow_close_switch_alert=0x7f0c002b;
		public static final int cl_infoflow_close_push_switch_alert=0x7f0c002a;
		public static final int cl_infoflow_close_iw_switch_alert=0x7f0c0029;
		public static final int cl_infoflow_layout_setting=0x7f0c0030;
		public static final int cl_infoflow_layout_setting_bar=0x7f0c0031;
		public static final int cl_infoflow_layout_info_normal_item=0x7f0c002f;
		public static final int cl_infoflow_layout_info_ad_item = 0x7f0c002e;
		public static final int cl_infoflow_layout_video_item=0x7f0c0033;
		public static final int cl_infoflow_page_pull=0x7f0c0039;
		public static final int cl_infoflow_page_drag=0x7f0c0038;
		public static final int cl_infoflow_page_updatetip=0x7f0c003a;
		public static final int cl_infoflow_refreshing=0x7f0c003b;
		public static final int cl_infoflow_view_module_title=0x7f0c003c;
		public static final int cl_infoflow_newspager_view=0x7f0c0035;
		public static final int cl_infoflow_exit_alert=0x7f0c002d;
		public static final int cl_infoflow_err_retry=0x7f0c002c;
		public static final int cl_infoflow_layout_setting_ring=0x7f0c0032;
		public static final int np_web_bottom_bar=0x7f0c0074;
		public static final int np_progressbar=0x7f0c0073;
	}
	
	//drawableIds static id
	public static final class drawable {
		public static final int cl_infoflow_refresh_anim=0x7f0800d3;
		public static final int cl_infoflow_refresh_frame_00=0x7f0800d4;
		public static final int cl_infoflow_refresh_frame_01=0x7f0800d5;
		public static final int cl_infoflow_refresh_frame_02=0x7f0800d6;
		public static final int cl_infoflow_refresh_frame_03=0x7f0800d7;
		public static final int cl_infoflow_refresh_frame_04=0x7f0800d8;
		public static final int cl_infoflow_refresh_frame_05=0x7f0800d9;
		public static final int cl_infoflow_refresh_frame_06=0x7f0800da;
		public static final int cl_infoflow_refresh_frame_07=0x7f0800db;
		public static final int cl_infoflow_refresh_frame_08=0x7f0800dc;
		public static final int cl_infoflow_refresh_frame_09=0x7f0800dd;
		public static final int cl_infoflow_refresh_frame_10=0x7f0800de;
		public static final int cl_infoflow_refresh_frame_11=0x7f0800df;
		public static final int cl_infoflow_refresh_frame_12=0x7f0800e0;
		public static final int cl_infoflow_refresh_frame_13=0x7f0800e1;
		public static final int cl_infoflow_refresh_frame_14=0x7f0800e2;
		public static final int cl_infoflow_refresh_frame_15=0x7f0800e3;
		public static final int cl_infoflow_refresh_frame_16=0x7f0800e4;
		public static final int cl_infoflow_refresh_frame_17=0x7f0800e5;
		public static final int cl_infoflow_refresh_frame_18=0x7f0800e6;
		public static final int cl_infoflow_refresh_frame_19=0x7f0800e7;
		public static final int cl_infoflow_refresh_frame_20=0x7f0800e8;
		public static final int cl_infoflow_refresh_frame_21=0x7f0800e9;
		public static final int cl_infoflow_refresh_frame_22=0x7f0800ea;
		public static final int cl_infoflow_refresh_frame_23=0x7f0800eb;
		public static final int cl_infoflow_refresh_frame_24=0x7f0800ec;
		public static final int cl_infoflow_refresh_frame_25=0x7f0800ed;
		public static final int cl_infoflow_refresh_frame_26=0x7f0800ee;
		public static final int cl_infoflow_refresh_frame_27=0x7f0800ef;
		public static final int cl_infoflow_refresh_frame_28=0x7f0800f0;
		public static final int cl_infoflow_refresh_frame_29=0x7f0800f1;
		public static final int cl_infoflow_refresh_frame_30=0x7f0800f2;
		public static final int cl_infoflow_refresh_frame_31=0x7f0800f3;
		public static final int cl_infoflow_refresh_frame_32=0x7f0800f4;
		public static final int cl_infoflow_refresh_frame_33=0x7f0800f5;
		public static final int cl_infoflow_refresh_frame_34=0x7f0800f6;
		public static final int cl_infoflow_refresh_frame_35=0x7f0800f7;
		public static final int cl_infoflow_refresh_frame_36=0x7f0800f8;
		public static final int cl_infoflow_refresh_frame_37=0x7f0800f9;
		public static final int cl_infoflow_refresh_frame_38=0x7f0800fa;
		public static final int cl_infoflow_refresh_frame_39=0x7f0800fb;
		public static final int cl_infoflow_refresh_frame_40=0x7f0800fc;
		public static final int cl_infoflow_refresh_frame_41=0x7f0800fd;
		public static final int cl_infoflow_refresh_frame_42=0x7f0800fe;
		public static final int cl_infoflow_refresh_frame_43=0x7f0800ff;
		public static final int cl_infoflow_refresh_frame_44=0x7f080100;
		public static final int cl_infoflow_refresh_frame_45=0x7f080101;
		public static final int cl_infoflow_refresh_frame_46=0x7f080102;
		public static final int cl_infoflow_refresh_frame_47=0x7f080103;
		public static final int cl_infoflow_refresh_frame_48=0x7f080104;
		public static final int cl_infoflow_refresh_frame_49=0x7f080105;
		public static final int cl_infoflow_refresh_frame_50=0x7f080106;
		public static final int cl_infoflow_refresh_frame_51=0x7f080107;
		public static final int cl_infoflow_refresh_frame_52=0x7f080108;
		public static final int cl_infoflow_refresh_frame_53=0x7f080109;
		public static final int cl_infoflow_refresh_frame_54=0x7f08010a;
		public static final int cl_infoflow_refresh_frame_55=0x7f08010b;
		public static final int cl_infoflow_refresh_frame_56=0x7f08010c;
		public static final int cl_infoflow_refresh_frame_57=0x7f08010d;
		public static final int cl_infoflow_refresh_frame_58=0x7f08010e;
		public static final int cl_infoflow_refresh_frame_59=0x7f08010f;
		public static final int cl_infoflow_selector_btn_splash_action=0x7f080114;
		public static final int cl_infoflow_selector_btn_ad_action=0x7f080112;
		public static final int cl_infoflow_btn_ad_action_pressed=0x7f0800ae;
		public static final int cl_infoflow_btn_ad_action_normal=0x7f0800ad;
		public static final int cl_infoflow_icon_ad_item=0x7f0800ba;
		public static final int cl_infoflow_icon_prd_setting=0x7f0800c0;
		public static final int cl_infoflow_icon_setting_contact=0x7f0800c7;
		public static final int cl_infoflow_icon_setting_choice_yep=0x7f0800c6;
		public static final int cl_infoflow_icon_setting_choice_nope=0x7f0800c5;
		public static final int cl_infoflow_icon_setting_declarate=0x7f0800c8;
		public static final int cl_infoflow_icon_setting=0x7f0800c1;
		public static final int cl_infoflow_icon_setting_ad_choice=0x7f0800c2;
		public static final int cl_infoflow_icon_setting_more=0x7f0800c9;
		public static final int cl_infoflow_icon_item_like=0x7f0800bf;
		public static final int cl_infoflow_icon_splash_bottom_line=0x7f0800cc;
		public static final int cl_infoflow_icon_splash_bottom_colour=0x7f0800cb;
		public static final int cl_infoflow_icon_splash_purple_ball=0x7f0800ce;
		public static final int cl_infoflow_icon_splash_blue_ball=0x7f0800ca;
		public static final int cl_infoflow_icon_splash_yellow_ball=0x7f0800d0;
		public static final int cl_infoflow_icon_splash_green_ball=0x7f0800cd;
		public static final int cl_infoflow_icon_splash_top_line=0x7f0800cf;
		public static final int cl_infoflow_setting_pressed=0x7f080119;
		public static final int cl_infoflow_setting_btn_effective=0x7f080117;
		public static final int cl_infoflow_setting_ic=0x7f080118;
		public static final int cl_infoflow_def_img=0x7f0800b2;
		public static final int cl_infoflow_err_img=0x7f0800b9;
		public static final int cl_infoflow_icon_setting_back=0x7f0800c3;
		public static final int cl_infoflow_load_img=0x7f0800d1;
		public static final int cl_infoflow_selector_btn_setting=0x7f080113;
		public static final int cl_infoflow_ad_failed=0x7f0800a9;
		public static final int cl_infoflow_ad_mark=0x7f0800aa;
		public static final int cl_infoflow_selector_setting_check=0x7f080115;
		public static final int cl_infoflow_page_adchoice=0x7f0800d2;
		public static final int cl_infoflow_dlg_bg=0x7f0800b3;
		public static final int cl_infoflow_shape_seekbar_thumb=0x7f08011a;
		public static final int cl_infoflow_dlg_choice_yep=0x7f0800b6;
		public static final int cl_infoflow_dlg_choice_nope=0x7f0800b5;
		public static final int cl_infoflow_icon_setting_bar=0x7f0800c4;
		public static final int cl_infoflow_seekbar_style=0x7f080111;
		public static final int cl_infoflow_seekbar=0x7f080110;
		public static final int cl_infoflow_setting=0x7f080116;
		public static final int cl_infoflow_btn_retry=0x7f0800af;
		public static final int cl_infoflow_banner_ring=0x7f0800ac;
		public static final int cl_infoflow_icon_bar_setting_left=0x7f0800bb;
		public static final int cl_infoflow_icon_bar_setting_right=0x7f0800bc;
		public static final int cl_infoflow_dlg_choice=0x7f0800b4;
		public static final int cl_infoflow_icon_bar_setting_switch_on=0x7f0800be;
		public static final int cl_infoflow_icon_bar_setting_switch_off=0x7f0800bd;
		public static final int cl_infoflow_switch=0x7f08011b;
		public static final int cl_infoflow_dummy_float_bar_left=0x7f0800b7;
		public static final int cl_infoflow_dummy_float_bar_right=0x7f0800b8;
		public static final int cl_infoflow_btn_splash_action_normal=0x7f0800b0;
		public static final int cl_infoflow_btn_splash_action_pressed=0x7f0800b1;
		public static final int cl_infoflow_banner_ad_btn=0x7f0800ab;
		public static final int cl_iw_setting_btn_effective=0x7f08011f;
		public static final int cl_infoflow_video_play=0x7f08011c;
		public static final int cl_screen_video_poster=0x7f080120;
		public static final int np_ic_history_message=0x7f080252;
		public static final int np_ic_history_phone=0x7f080253;
		public static final int np_list_item_click_bg=0x7f080254;
		public static final int np_loading=0x7f080255;
		public static final int np_rotate_anim=0x7f080256;
		public static final int np_screen_finger=0x7f080257;
		public static final int np_search_back=0x7f080258;
		public static final int np_search_btn=0x7f080259;
		public static final int np_search_edit_clear_d=0x7f08025a;
		public static final int np_search_edit_clear_l=0x7f08025b;
		public static final int np_search_edit_cursor=0x7f08025c;
		public static final int np_search_tab_title_bg_selector=0x7f08025e;
		public static final int np_search_tab_title_selector=0x7f08025f;
		public static final int np_trash_1=0x7f080260;
		public static final int np_trash_2=0x7f080261;
		public static final int np_trash_3=0x7f080262;
		public static final int np_trash_4=0x7f080263;
		public static final int np_trash_5=0x7f080264;
		public static final int np_trash_can=0x7f080265;
		public static final int np_webback=0x7f08026b;
		public static final int np_webforward_pressed=0x7f08026e;
		public static final int np_webforward=0x7f08026d;
		public static final int np_webhome_pressed=0x7f080270;
		public static final int np_webhome=0x7f08026f;
		public static final int np_web_refresh_selector=0x7f08026a;
		public static final int np_webview_progressbar=0x7f080273;
		public static final int np_search_result_item_selector=0x7f08025d;
		public static final int np_web_bottom_bg=0x7f080267;
		public static final int np_webrefresh_pressed=0x7f080272;
		public static final int np_webrefresh=0x7f080271;
		public static final int np_web_forward_selector=0x7f080268;
		public static final int np_web_home_selector=0x7f080269;
		public static final int np_webback_pressed=0x7f08026c;
		public static final int np_web_back_selector=0x7f080266;
	}
	
	//dimenIds static id
	public static final class dimen {
		public static final int cl_infoflow_module_title_h=0x7f070083;
		public static final int cl_infoflow_module_title_text_size=0x7f070084;
		public static final int cl_infoflow_item_ad_icon_iv_conner=0x7f070077;
		public static final int cl_infoflow_item_divider_h=0x7f070078;
		public static final int cl_infoflow_item_iv_conner=0x7f070079;
		public static final int cl_infoflow_item_iv_h=0x7f07007a;
		public static final int cl_infoflow_item_iv_mt=0x7f07007b;
		public static final int cl_infoflow_item_like_iv_wh=0x7f07007c;
		public static final int cl_infoflow_item_like_tv_ml=0x7f07007d;
		public static final int cl_infoflow_item_source_text_size=0x7f07007e;
		public static final int cl_infoflow_item_title_text_size=0x7f07007f;
		public static final int cl_infoflow_item_title_tv_mb=0x7f070080;
		public static final int cl_infoflow_item_title_tv_mt=0x7f070081;
		public static final int cl_infoflow_mlmr=0x7f070082;
		public static final int cl_infoflow_mtmb=0x7f070085;
		public static final int cl_infoflow_ring_edge_margin = 0x7f070087;
		public static final int cl_infoflow_ring_h = 0x7f070088;
		public static final int cl_infoflow_ring_w = 0x7f07008c;
		public static final int cl_infoflow_ring_tip_h = 0x7f07008a;
		public static final int cl_infoflow_ring_tip_w = 0x7f07008b;
		public static final int cl_infoflow_ring_tip_edge_margin = 0x7f070089;
		public static final int cl_infoflow_updated_news_count_tip_h = 0x7f07008f;
		public static final int cl_iw_bar_width = 0x7f070090;
		public static final int cl_infoflow_notify_container_h = 0x7f070086;
		public static final int cl_infoflow_splash_h = 0x7f07008e;
		public static final int cl_infoflow_banner_w = 0x7f070076;
		public static final int cl_infoflow_banner_h = 0x7f070075;
		public static final int cl_infoflow_banner_fake_ad_w = 0x7f070073;
		public static final int cl_infoflow_banner_fake_ad_w_300 = 0x7f070074;
		public static final int cl_infoflow_banner_fake_ad_h_250 = 0x7f070072;
		public static final int cl_infoflow_setting_wh = 0x7f07008d;
		public static final int cl_screen_setting_dialog_disable_height=0x7f070092;
		public static final int cl_screen_setting_dialog_disable_textsize=0x7f070093;
		public static final int cl_screen_setting_dialog_header_textsize=0x7f070094;
		public static final int cl_screen_setting_dialog_turnoff_textsize=0x7f070095;
		public static final int cl_iw_panel_widget_item_padding=0x7f070091;
		public static final int activity_horizontal_margin=0x7f07004a;
		public static final int iw_search_layout_icon_w = 0x7f0700fb;
		public static final int iw_search_layout_icon_w_pading = 0x7f0700fc;
		
		public static final int np_banner_height = 0x7f070112;
		public static final int np_banner_no_height = 0x7f070113;
		public static final int np_bg_corner = 0x7f070114;
		public static final int np_history_record_item_icon_size = 0x7f070115;
		public static final int np_history_record_item_text_margin_right = 0x7f070116;
		public static final int np_history_record_item_text_type_size = 0x7f070117;
		public static final int np_search_app_title_size = 0x7f070118;
		public static final int np_search_box_search_box_height = 0x7f070119;
		public static final int np_search_box_search_margin_min = 0x7f07011a;
		public static final int np_search_edit_text_size = 0x7f07011b;
		public static final int np_search_online_icon_size = 0x7f07011c;
		public static final int np_search_online_item_height = 0x7f07011d;
		public static final int np_search_online_text_size = 0x7f07011e;
		public static final int np_search_padding = 0x7f07011f;
		public static final int np_search_padding_top = 0x7f070120;
		public static final int np_search_result_icon = 0x7f070121;
		public static final int np_search_result_item = 0x7f070122;
		public static final int np_search_result_padding = 0x7f070123;
		public static final int np_search_tab_navigation_icon_w_h = 0x7f070124;
		public static final int np_search_tab_website_history_icon = 0x7f070125;
		public static final int np_search_title_bottom = 0x7f070126;
		public static final int np_search_title_size = 0x7f070127;
		public static final int np_search_website_icon_w_h = 0x7f070128;
		public static final int np_search_website_padding = 0x7f070129;
		public static final int np_web_bottom_height = 0x7f07012a;
		public static final int np_web_bottom_item_size = 0x7f07012b;
		public static final int np_web_bottom_margin = 0x7f07012c;
		public static final int pl_battery_card_view_button_h_half = 0x7f07012d;
		public static final int iw_search_bg_h_half = 0x7f0700fa;
	}
	
	//colorIds static id
	public static final class color {
		public static final int cl_infoflow_setting_title_color = 0x7f060046;
		public static final int cl_infoflow_bar_setting_item_title_color = 0x7f06003d;
		public static final int cl_infoflow_setting_item_title_color = 0x7f060045;
		public static final int cl_infoflow_setting_btn_effective=0x7f060044;
		public static final int cl_iw_setting_btn_effective=0x7f060048;
		public static final int cl_iw_transparent=0x7f060049;
		public static final int cl_infoflow_tab=0x7f060047;
		public static final int cl_infoflow_module_title_color = 0x7f060043;
		public static final int cl_infoflow_info_item_divider_color = 0x7f060040;
		public static final int cl_infoflow_info_source_color = 0x7f060041;
		public static final int cl_infoflow_info_title_color = 0x7f060042;
		public static final int cl_infoflow_dlg_positive_btn = 0x7f06003f;
		public static final int cl_infoflow_dlg_negative_btn = 0x7f06003e;
		public static final int cl_infoflow_ad_btn_normal = 0x7f06003b;
		public static final int cl_infoflow_ad_btn_pressed = 0x7f06003c;
		public static final int temp_color=0x7f0600c1;
		
		public static final int np_bg = 0x7f060092;
		public static final int np_click_cover = 0x7f060093;
		public static final int np_hotwords_item_new_flag_color = 0x7f060094;
		public static final int np_search_bg = 0x7f060095;
		public static final int np_search_box_bg_color_bule = 0x7f060096;
		public static final int np_search_box_bg_color_white = 0x7f060097;
		public static final int np_search_box_clear_bg_color1 = 0x7f060098;
		public static final int np_search_box_clear_bg_color2 = 0x7f060099;
		public static final int np_search_box_text_color1 = 0x7f06009a;
		public static final int np_search_box_text_color2 = 0x7f06009b;
		public static final int np_search_item_bg = 0x7f06009c;
		public static final int np_search_item_click = 0x7f06009d;
		public static final int np_search_item_text = 0x7f06009e;
		public static final int np_search_item_title = 0x7f06009f;
		public static final int np_search_page_bg = 0x7f0600a0;
		public static final int np_search_symbol = 0x7f0600a1;
		public static final int np_search_tab_backcolor = 0x7f0600a2;
		public static final int np_search_tab_strip_text_select_color = 0x7f0600a3;
		public static final int np_search_tab_strip_textcolor = 0x7f0600a4;
		public static final int np_search_website_entrance_text = 0x7f0600a5;
		public static final int np_search_website_history_text = 0x7f0600a6;
	}
	
	//stringIds static id
	public static final class string {
		public static final int cl_infoflow_ad_choice=0x7f0e005c;
		public static final int cl_infoflow_allow_notifications=0x7f0e005d;
		public static final int cl_infoflow_already_the_latest=0x7f0e005e;
		public static final int cl_infoflow_are_you_sure_to_close_infoflow=0x7f0e005f;
		public static final int cl_infoflow_bar=0x7f0e0060;
		public static final int cl_infoflow_click_twice_to_exit=0x7f0e0061;
		public static final int cl_infoflow_collection=0x7f0e0062;
		public static final int cl_infoflow_contact_information=0x7f0e0063;
		public static final int cl_infoflow_declaration_of_responsibility=0x7f0e0064;
		public static final int cl_infoflow_description_of_products=0x7f0e0065;
		public static final int cl_infoflow_download=0x7f0e0066;
		public static final int cl_infoflow_drag_bar=0x7f0e0067;
		public static final int cl_infoflow_entertainment=0x7f0e0068;
		public static final int cl_infoflow_for_you=0x7f0e0069;
		public static final int cl_infoflow_funny=0x7f0e006a;
		public static final int cl_infoflow_girls=0x7f0e006b;
		public static final int cl_infoflow_hot=0x7f0e006c;
		public static final int cl_infoflow_instant_widget=0x7f0e006d;
		public static final int cl_infoflow_leave=0x7f0e006e;
		public static final int cl_infoflow_left=0x7f0e006f;
		public static final int cl_infoflow_length=0x7f0e0070;
		public static final int cl_infoflow_lifestyle=0x7f0e0071;
		public static final int cl_infoflow_loadfailed_drag_to_refresh=0x7f0e0072;
		public static final int cl_infoflow_loading=0x7f0e0073;
		public static final int cl_infoflow_net_err=0x7f0e0074;
		public static final int cl_infoflow_news_updated_format=0x7f0e0075;
		public static final int cl_infoflow_no=0x7f0e0076;
		public static final int cl_infoflow_no_longer_reminded=0x7f0e0077;
		public static final int cl_infoflow_out_push_switch_title=0x7f0e0079;
		public static final int cl_infoflow_position=0x7f0e007a;
		public static final int cl_infoflow_refreshing=0x7f0e007b;
		public static final int cl_infoflow_release_to_load_more=0x7f0e007c;
		public static final int cl_infoflow_release_to_update=0x7f0e007d;
		public static final int cl_infoflow_retry=0x7f0e007e;
		public static final int cl_infoflow_right=0x7f0e007f;
		public static final int cl_infoflow_settings=0x7f0e0080;
		public static final int cl_infoflow_something_err=0x7f0e0081;
		public static final int cl_infoflow_stay=0x7f0e0082;
		public static final int cl_infoflow_tips=0x7f0e0083;
		public static final int cl_infoflow_transparency=0x7f0e0084;
		public static final int cl_infoflow_vibrate_on_tap=0x7f0e0085;
		public static final int cl_infoflow_want_to_leave=0x7f0e0086;
		public static final int cl_infoflow_widget_settings=0x7f0e0087;
		public static final int cl_infoflow_widget_sorting=0x7f0e0088;
		public static final int cl_infoflow_yes=0x7f0e0089;
		public static final int cl_infoflow_you_can_reopen_from_client=0x7f0e008a;
		public static final int cl_infoflow_out_push_contnet_switch_tip = 0x7f0e0078;
		public static final int webview_contect_time_out=0x7f0e0112;
		
		public static final int np_imageview_descr=0x7f0e00f4;
	}
	//attrIds static id
	public static final class attr {
		public static final int cl_fontStyle = 0x7f040088;
		public static final int layoutRatio = 0x7f040127;
		public static final int imgRatio = 0x7f040114;
	}
	//animIds static id
	public static final class animator {
		public static final int cl_infoflow_anim_splash_blue_set=0x7f020000;
		public static final int cl_infoflow_anim_splash_bottom_line_set=0x7f020001;
		public static final int cl_infoflow_anim_splash_purple_set=0x7f020002;
		public static final int cl_infoflow_anim_splash_set=0x7f020003;
		public static final int cl_infoflow_anim_splash_top_line_set=0x7f020004;
		public static final int cl_infoflow_anim_splash_yellow_set=0x7f020005;
	}
	//stylesIds static id
	public static final class style {
		public static final int cl_infoflow_setting_sty_item_container = 0x7f0f01c2;
		public static final int cl_infoflow_setting_sty_item_title = 0x7f0f01c3;
		public static final int cl_infoflow_setting_sty_title = 0x7f0f01c4;
		public static final int cl_infoflow_sty_back = 0x7f0f01c5;
		public static final int cl_infoflow_sty_bar_setting_item_title_text = 0x7f0f01c6;
		public static final int cl_infoflow_sty_bar_setting_item_value_text = 0x7f0f01c7;
		public static final int cl_infoflow_sty_bar_setting_seek = 0x7f0f01c8;
		public static final int cl_infoflow_sty_bar_setting_seek_container = 0x7f0f01c9;
		public static final int cl_infoflow_sty_bar_setting_seek_state_container = 0x7f0f01ca;
		public static final int cl_infoflow_sty_setting_module_title = 0x7f0f01cb;
		public static final int cl_infoflow_sty_setting_module_title_container = 0x7f0f01cc;
	}

	public static final class styleable {
		public static final int FontTextView_cl_fontStyle = 0;
		public static final int RatioFrameLayout_layoutRatio = 0;
		public static final int RatioImageView_imgRatio = 0;

		public static final int[] FontTextView = {
				R.attr.cl_fontStyle
		};
		public static final int[] RatioFrameLayout = {
				R.attr.layoutRatio,
		};
		public static final int[] RatioImageView = {
				R.attr.imgRatio,
		};
	}
}
