package cn.ixnoro.job;

public final class R {

	public static final class id {
		public static final int page_applicant_main = 0x7f0601db;
		public static final int page_applicant_setting = 0x7f0601da;
		public static final int page_applicant_titlebar = 0x7f0601d8;
		public static final int page_applicant_base_detail_small_save = 0x7f0601dd;
		public static final int page_applicant_base_detail_name_view = 0x7f0601e0;
		public static final int page_applicant_base_detail_name = 0x7f0601e1;
		public static final int page_applicant_base_detail_name_arrow = 0x7f0601e2;
		public static final int page_applicant_base_detail_gender_txt = 0x7f0601e4;
		public static final int page_applicant_base_detail_gender_arrow = 0x7f0601e5;
		public static final int page_applicant_base_detail_workyear_view = 0x7f0601e9;
		public static final int page_applicant_base_detail_workyear_txt = 0x7f0601ea;
		public static final int page_applicant_base_detail_workyear_arrow = 0x7f0601eb;
		public static final int page_applicant_base_detail_skype_view = 0x7f0601ec;
		public static final int page_applicant_base_detail_skype = 0x7f0601ed;
		public static final int page_applicant_base_detail_save = 0x7f0601ee;
		
		public static final int page_applicant_career_small_save = 0x7f0601f0;
		public static final int page_applicant_career_back = 0x7f0601ef;
		public static final int page_applicant_career_company_view = 0x7f0601f1;
		public static final int page_applicant_career_company = 0x7f0601f2;
		public static final int page_applicant_career_company_arrow = 0x7f0601f3;
		public static final int page_applicant_career_job_view = 0x7f0601f4;
		public static final int page_applicant_career_job = 0x7f0601f5;
		public static final int page_applicant_career_job_arrow = 0x7f0601f6;
		public static final int page_applicant_career_year = 0x7f0601f7;
		public static final int page_applicant_career_year_txt = 0x7f0601f8;
		public static final int page_applicant_career_year_arrow = 0x7f0601f9;
		public static final int page_applicant_career_intro = 0x7f0601fa;
		public static final int page_applicant_career_save = 0x7f0601fb;
		public static final int page_applicant_career_remove = 0x7f0601fc;

		public static final int page_applicant_self_intro_back = 0x7f06028c;
		public static final int page_applicant_self_intro_small_save = 0x7f06028d;
		public static final int page_applicant_self_intro_title_view = 0x7f06028e;
		public static final int page_applicant_self_intro_title = 0x7f06028f;
		public static final int page_applicant_self_intro_desc = 0x7f060290;
		public static final int page_applicant_self_intro_video = 0x7f060291;
		public static final int page_applicant_self_intro_video_icon = 0x7f060292;
		public static final int page_applicant_self_intro_save = 0x7f060293;

		public static final int page_applicant_work_small_save = 0x7f0602b4;
		public static final int page_applicant_work_back = 0x7f0602b3;
		public static final int page_applicant_work_expect_job = 0x7f0602b5;
		public static final int page_applicant_work_expect_job_txt = 0x7f0602b6;
		public static final int page_applicant_work_expect_job_arrow = 0x7f0602b7;
		public static final int page_applicant_work_expect_salary = 0x7f0602b8;
		public static final int page_applicant_work_expect_salary_txt = 0x7f0602b9;
		public static final int page_applicant_work_expect_salary_arrow = 0x7f0602ba;
		public static final int page_applicant_work_expect_city = 0x7f0602bb;
		public static final int page_applicant_work_expect_city_txt = 0x7f0602bc;
		public static final int page_applicant_work_expect_city_arrow = 0x7f0602bd;
		public static final int page_applicant_work_save = 0x7f0602be;
		
		public static final int page_applicant_edit_titlebar = 0x7f0601fd;
		public static final int page_applicant_edit_back = 0x7f0601fe;
		public static final int page_applicant_edit_title = 0x7f0601ff;
		public static final int page_applicant_edit_save = 0x7f060200;
		public static final int page_applicant_edit_icon = 0x7f060201;
		public static final int page_applicant_edit_name = 0x7f060202;
		public static final int page_applicant_edit_gender = 0x7f060204; 
		public static final int page_applicant_edit_gender_view = 0x7f060203;
		public static final int page_applicant_edit_age = 0x7f060205;
		public static final int page_applicant_edit_skype_account = 0x7f060206;
		public static final int page_applicant_edit_apply_job_view = 0x7f060207;
		public static final int page_applicant_edit_apply_job = 0x7f060208;
		public static final int page_applicant_edit_job_view = 0x7f060209;
		public static final int page_applicant_edit_job = 0x7f06020a;
		public static final int page_applicant_edit_workyear_view = 0x7f06020b;
		public static final int page_applicant_edit_workyear = 0x7f06020c;
		public static final int page_applicant_edit_city_view = 0x7f06020d;
		public static final int page_applicant_edit_city = 0x7f06020e;
		public static final int page_applicant_edit_school_view = 0x7f06020f;
		public static final int page_applicant_edit_school = 0x7f060210;
		public static final int page_applicant_edit_major_view = 0x7f060211;
		public static final int page_applicant_edit_major = 0x7f060212;
		public static final int page_applicant_edit_education_view = 0x7f060213;
		public static final int page_applicant_edit_education = 0x7f060214;
		public static final int page_applicant_edit_school_year_view = 0x7f060215;
		public static final int page_applicant_edit_school_year = 0x7f060216;
		public static final int page_applicant_edit_exclude_name = 0x7f060217;
		
		public static final int page_applicant_education_back = 0x7f060218;
		public static final int page_applicant_education_small_save = 0x7f060219;
		public static final int page_applicant_education_school_view = 0x7f06021a;
		public static final int page_applicant_education_school = 0x7f06021b;
		public static final int page_applicant_education_school_arrow = 0x7f06021c;
		public static final int page_applicant_education_major_view = 0x7f06021d;
		public static final int page_applicant_education_major = 0x7f06021e;
		public static final int page_applicant_education_major_arrow = 0x7f06021f;
		public static final int page_applicant_education_level = 0x7f060220;
		public static final int page_applicant_education_level_txt = 0x7f060221;
		public static final int page_applicant_education_level_arrow = 0x7f060222;
		public static final int page_applicant_education_year = 0x7f060223;
		public static final int page_applicant_education_year_txt = 0x7f060224;
		public static final int page_applicant_education_year_arrow = 0x7f060225;
		public static final int page_applicant_education_save = 0x7f060226;
		public static final int page_applicant_education_remove = 0x7f060227;

		public static final int page_applicant_fill_skype_titlebar = 0x7f06023c;
		public static final int page_applicant_fill_skype_back = 0x7f06023d;
		public static final int page_applicant_fill_skype_title = 0x7f06023e;
		public static final int page_applicant_fill_skype_logo = 0x7f06023f;
		public static final int page_applicant_fill_skype_tip = 0x7f060240;
		public static final int page_applicant_fill_skype_main = 0x7f060241;
		public static final int page_applicant_fill_skype_input = 0x7f060242;
		public static final int page_applicant_fill_skype_skype = 0x7f060243;
		public static final int page_applicant_fill_skype_account_view = 0x7f060244;
		public static final int page_applicant_fill_skype_skype_tip = 0x7f060246;
		public static final int page_applicant_fill_skype_download_skype = 0x7f060247;
		public static final int page_applicant_fill_skype_submit_btn = 0x7f060248;
		public static final int page_applicant_fill_skype_guide_entry = 0x7f060249;

		public static final int page_applicant_info_new_titlebar = 0x7f06024a;
		public static final int page_applicant_info_new_back = 0x7f06024b;
		public static final int page_applicant_info_new_more = 0x7f06024c;
		public static final int page_applicant_info_new_msg = 0x7f06024d;
		public static final int page_applicant_info_new_header = 0x7f06024e;
		public static final int page_applicant_info_new_header_bg = 0x7f06024f;
		public static final int page_applicant_info_new_avatar = 0x7f060251;
		public static final int page_applicant_info_new_avatar_view = 0x7f060250;
		public static final int page_applicant_info_new_name = 0x7f060252;
		public static final int page_applicant_info_new_intro_title = 0x7f060253;

		public static final int page_applicant_info_new_tab = 0x7f060254;
		public static final int page_applicant_info_new_viewpage = 0x7f060255;
		public static final int page_applicant_info_new_btn = 0x7f060256;
		public static final int page_applicant_info_new_left_btn = 0x7f060257;
		public static final int page_applicant_info_new_right_btn = 0x7f060258;

		public static final int page_applicant_interview_feedback_titlebar = 0x7f060259;
		public static final int page_applicant_interview_feedback_back = 0x7f06025a;
		public static final int page_applicant_interview_feedback_title = 0x7f06025b;
		public static final int page_applicant_interview_feedback_tip = 0x7f06025c;
		public static final int page_applicant_interview_feedback_switch = 0x7f06025d;
		public static final int page_applicant_interview_feedback_bad = 0x7f06025e;
		public static final int page_applicant_interview_feedback_normal = 0x7f06025f;
		public static final int page_applicant_interview_feedback_good = 0x7f060260;
		public static final int page_applicant_interview_feedback_input = 0x7f060261;
		public static final int page_applicant_interview_feedback_submit = 0x7f060262;

		public static final int page_applicant_extinfo_back = 0x7f060228;
		public static final int page_applicant_extinfo_save = 0x7f060229;
		public static final int page_applicant_extinfo_add_app = 0x7f06022a;
		public static final int page_applicant_extinfo_app1 = 0x7f06022b;
		public static final int page_applicant_extinfo_app_icon1 = 0x7f06022c;
		public static final int page_applicant_extinfo_app_name1 = 0x7f06022d;
		public static final int page_applicant_extinfo_app2 = 0x7f06022e;
		public static final int page_applicant_extinfo_app_icon2 = 0x7f06022f;
		public static final int page_applicant_extinfo_app_name2 = 0x7f060230;
		public static final int page_applicant_extinfo_app3 = 0x7f060231;
		public static final int page_applicant_extinfo_app_icon3 = 0x7f060232;
		public static final int page_applicant_extinfo_app_name3 = 0x7f060233;
		public static final int page_applicant_extinfo_app4 = 0x7f060234;
		public static final int page_applicant_extinfo_app_icon4 = 0x7f060235;
		public static final int page_applicant_extinfo_app_name4 = 0x7f060236;
		public static final int page_applicant_extinfo_app5 = 0x7f060237;
		public static final int page_applicant_extinfo_app_icon5 = 0x7f060238;
		public static final int page_applicant_extinfo_app_name5 = 0x7f060239;
		public static final int page_applicant_extinfo_tag_label = 0x7f06023a;
		public static final int page_applicant_extinfo_other_tag_label = 0x7f06023b;

		public static final int page_applicant_interview_record_listview = 0x7f060263;
		public static final int page_applicant_interview_record_fill_dialog = 0x7f060264;
		public static final int page_applicant_interview_record_fill_dialog_tip = 0x7f060265;
		public static final int page_applicant_interview_record_fill_dialog_close = 0x7f060266;
		public static final int page_applicant_interview_record_fill_dialog_btn = 0x7f060267;
		public static final int page_applicant_interview_record_fill = 0x7f060268;
		public static final int page_applicant_interview_record_fill_btn = 0x7f060269;
		public static final int page_applicant_interview_record_fill_complete = 0x7f06026a;
		public static final int page_applicant_interview_record_fill_complete_main = 0x7f06026b;
		public static final int page_applicant_interview_record_fill_complete_tip1 = 0x7f06026c;
		public static final int page_applicant_interview_record_fill_complete_tip2 = 0x7f06026d;
		public static final int page_applicant_interview_record_fill_complete_how_to_tip = 0x7f06026e;
		public static final int page_applicant_interview_record_fill_complete_how_to_txt = 0x7f06026f;
		public static final int page_applicant_interview_record_fill_complete_download_skype = 0x7f060270;
		public static final int page_applicant_interview_record_apply_success = 0x7f060271;
		public static final int page_applicant_interview_record_apply_success_btn = 0x7f060272;
		public static final int page_applicant_interview_record_appoint = 0x7f060273;
		public static final int page_applicant_interview_record_appoint_tip = 0x7f060274;
		public static final int page_applicant_interview_record_appoint_btn = 0x7f060275;
		public static final int page_applicant_interview_record_list_empty = 0x7f060276;
		public static final int page_applicant_interview_record_list_empty_click = 0x7f060277;
		public static final int page_applicant_interview_record_list_empty_txt = 0x7f060278;

		public static final int page_applicant_start_interview_titlebar = 0x7f060294;
		public static final int page_applicant_start_interview_back = 0x7f060295;
		public static final int page_applicant_start_interview_title = 0x7f060296;
		public static final int page_applicant_start_interview_logo = 0x7f060297;
		public static final int page_applicant_start_interview_date_view = 0x7f060298;
		public static final int page_applicant_start_interview_time = 0x7f060299;
		public static final int page_applicant_start_interview_main_view = 0x7f06029a;
		public static final int page_applicant_start_interview_input = 0x7f06029b;
		public static final int page_applicant_start_interview_skype = 0x7f06029c;
		public static final int page_applicant_start_interview_skype_line = 0x7f06029d;
		public static final int page_applicant_start_interivew_account = 0x7f06029f;
		public static final int page_applicant_start_interview_account_tip = 0x7f06029e;
		public static final int page_applicant_start_interview_skype_tip = 0x7f0602a0;
		public static final int page_applicant_start_interview_download_skype = 0x7f0602a1;
		public static final int page_applicant_start_interview_submit_btn = 0x7f0602a2;
		public static final int page_applicant_start_interview_guide_entry = 0x7f0602a3;

		public static final int page_applicant_view_recommend_back = 0x7f0602a4;
		public static final int page_applicant_view_recommed_tip = 0x7f0602a5;
		public static final int page_applicant_view_recommend_btn = 0x7f0602a6;
		public static final int page_applicant_view_recommend_content = 0x7f0602a7;
		public static final int page_applicant_view_recommend_fit_title = 0x7f0602a8;
		public static final int page_applicant_view_recommend_fit_level = 0x7f0602a9;
		public static final int page_applicant_view_recommend_tech_level = 0x7f0602aa;
		public static final int page_applicant_view_recommend_busi_level = 0x7f0602ab;
		public static final int page_applicant_view_recommend_logic_level = 0x7f0602ac;
		public static final int page_applicant_view_recommend_speak_level = 0x7f0602ad;
		public static final int page_applicant_view_recommend_potential_level = 0x7f0602ae;
		public static final int page_applicant_view_recommend_tag = 0x7f0602af;
		public static final int page_applicant_view_recommend_requirement = 0x7f0602b0;
		public static final int page_applicant_view_recommend_level = 0x7f0602b1;
		public static final int page_applicant_view_recommend_my_content = 0x7f0602b2;

		// page_apply_guide
		public static final int page_apply_guide_titlebar = 0x7f0602bf;
		public static final int page_apply_guide_back = 0x7f0602c0;
		public static final int page_apply_guide_tip = 0x7f0602c1;

		// page_appointment
		public static final int page_appointment_back = 0x7f0602c2;
		public static final int page_appointment_title = 0x7f0602c3;
		public static final int page_appointment_flow = 0x7f0602c4;
		public static final int page_appointment_stage_apply = 0x7f0602c5;
		public static final int page_appointment_stage_apply_icon = 0x7f0602c6;
		public static final int page_appointment_stage_apply_txt = 0x7f0602c7;
		public static final int page_appointment_stage_success = 0x7f0602c8;
		public static final int page_appointment_stage_success_icon = 0x7f0602c9;
		public static final int page_appointment_stage_success_txt = 0x7f0602ca;
		public static final int page_appointment_stage_interviewing = 0x7f0602cb;
		public static final int page_appointment_stage_interviewing_icon = 0x7f0602cc;
		public static final int page_appointment_stage_interviewing_txt = 0x7f0602cd;
		public static final int page_appointment_stage_invitation = 0x7f0602ce;
		public static final int page_appointment_stage_invitation_icon = 0x7f0602cf;
		public static final int page_appointment_stage_invitation_txt = 0x7f0602d0;
		public static final int page_appointment_stage_offer = 0x7f0602d1;
		public static final int page_appointment_stage_offer_icon = 0x7f0602d2;
		public static final int page_appointment_stage_offer_txt = 0x7f0602d3;
		public static final int page_appointment_scrollview = 0x7f0602d7;
		public static final int page_appointment_empty = 0x7f0602d4;
		public static final int page_appointment_empty_click = 0x7f0602d5;
		public static final int page_appointment_empty_txt = 0x7f0602d6;
		public static final int page_appointment_content = 0x7f0602d8;
		public static final int page_appointment_content_apply = 0x7f0602d9;
		public static final int page_appointment_content_apply_head = 0x7f0602da;
		public static final int page_appointment_content_apply_list = 0x7f0602db;
		public static final int page_appointment_content_success = 0x7f0602dc;
		public static final int page_appointment_content_success_head = 0x7f0602dd;
		public static final int page_appointment_content_success_list = 0x7f0602de;
		public static final int page_appointment_content_interviewing = 0x7f0602df;
		public static final int page_appointment_content_interviewing_head = 0x7f0602e0;
		public static final int page_appointment_content_interviewing_list = 0x7f0602e1;
		public static final int page_appointment_content_invitation = 0x7f0602e2;
		public static final int page_appointment_content_invitation_head = 0x7f0602e3;
		public static final int page_appointment_content_invitation_list = 0x7f0602e4;
		public static final int page_appointment_content_offer = 0x7f0602e5;
		public static final int page_appointment_content_offer_head = 0x7f0602e6;
		public static final int page_appointment_content_offer_list = 0x7f0602e7;
		public static final int page_appointment_guide_title_bar = 0x7f0602e8;
		public static final int page_appointment_guide_hearder = 0x7f0602e9;
		public static final int page_appointment_guide_flow = 0x7f0602ea;
		public static final int page_appointment_guide_stage_apply = 0x7f0602eb;
		public static final int page_appointment_guide_stage_apply_icon = 0x7f0602ec;
		public static final int page_appointment_guide_stage_apply_txt = 0x7f0602ed;
		public static final int page_appointment_guide_stage_success = 0x7f0602ee;
		public static final int page_appointment_guide_stage_success_icon = 0x7f0602ef;
		public static final int page_appointment_guide_stage_success_txt = 0x7f0602f0;
		public static final int page_appointment_guide_stage_interviewing = 0x7f0602f1;
		public static final int page_appointment_guide_stage_interviewing_icon = 0x7f0602f2;
		public static final int page_appointment_guide_stage_interviewing_txt = 0x7f0602f3;
		public static final int page_appointment_guide_stage_invitation = 0x7f0602f4;
		public static final int page_appointment_guide_stage_invitation_icon = 0x7f0602f5;
		public static final int page_appointment_guide_stage_invitation_txt = 0x7f0602f6;
		public static final int page_appointment_guide_stage_offer = 0x7f0602f7;
		public static final int page_appointment_guide_stage_offer_icon = 0x7f0602f8;
		public static final int page_appointment_guide_stage_offer_txt = 0x7f0602f9;
		public static final int page_appointment_guide_scrollview = 0x7f0602fa;
		public static final int page_appointment_guide_step = 0x7f0602fb;
		public static final int page_appointment_guide_content_apply = 0x7f0602fc;
		public static final int page_appointment_guide_content_apply_list = 0x7f0602fd;
		public static final int page_appointment_guide_content_success = 0x7f0602fe;
		public static final int page_appointment_guide_content_success_list = 0x7f0602ff;
		public static final int page_appointment_guide_content_interviewing = 0x7f060300;
		public static final int page_appointment_guide_content_interviewing_list = 0x7f060301;
		public static final int page_appointment_guide_content_invitation = 0x7f060302;
		public static final int page_appointment_guide_content_invitation_list = 0x7f060303;
		public static final int page_appointment_guide_content_offer = 0x7f060304;
		public static final int page_appointment_guide_content_offer_list = 0x7f060305;
		public static final int page_appointment_guide_mask_top = 0x7f060306;
		public static final int page_appointment_guide_mask_bottom = 0x7f060307;
		public static final int page_appointment_guide_line_lefttop = 0x7f060309;
		public static final int page_appointment_guide_dot_lefttop = 0x7f060308;
		public static final int page_appointment_guide_line_righttop = 0x7f06030b;
		public static final int page_appointment_guide_dot_righttop = 0x7f06030a;
		public static final int page_appointment_guide_line_leftbottom = 0x7f06030d;
		public static final int page_appointment_guide_dot_leftbottom = 0x7f06030c;
		public static final int page_appointment_guide_line_rightbottom = 0x7f06030f;
		public static final int page_appointment_guide_dot_rightbottom = 0x7f06030e;
		public static final int page_appointment_guide_tip = 0x7f060310;
		public static final int page_appointment_guide_main = 0x7f060311;
		public static final int page_appointment_guide_entry_title_bar = 0x7f060312;
		public static final int page_appointment_guide_entry_tab = 0x7f060313;
		public static final int page_appointment_guide_entry_workflow = 0x7f060314;
		public static final int page_appointment_guide_entry_next = 0x7f060315;

		// page_can_apply_time
		public static final int page_can_apply_time_back = 0x7f060316;
		public static final int page_can_apply_time_start_time = 0x7f060317;
		public static final int page_can_apply_time_start_time_line = 0x7f060318;
		public static final int page_can_apply_time_start_time_line_disable = 0x7f060319;
		public static final int page_can_apply_time_end_time = 0x7f06031a;
		public static final int page_can_apply_time_end_time_line = 0x7f06031b;
		public static final int page_can_apply_time_end_time_line_disable = 0x7f06031c;
		public static final int page_can_apply_time_week_1 = 0x7f06031d;
		public static final int page_can_apply_time_week_1_txt = 0x7f06031e;
		public static final int page_can_apply_time_week_1_dot = 0x7f06031f;
		public static final int page_can_apply_time_week_2 = 0x7f060320;
		public static final int page_can_apply_time_week_2_txt = 0x7f060321;
		public static final int page_can_apply_time_week_2_dot = 0x7f060322;
		public static final int page_can_apply_time_week_3 = 0x7f060323;
		public static final int page_can_apply_time_week_3_txt = 0x7f060324;
		public static final int page_can_apply_time_week_3_dot = 0x7f060325;
		public static final int page_can_apply_time_week_4 = 0x7f060326;
		public static final int page_can_apply_time_week_4_txt = 0x7f060327;
		public static final int page_can_apply_time_week_4_dot = 0x7f060328;
		public static final int page_can_apply_time_week_5 = 0x7f060329;
		public static final int page_can_apply_time_week_5_txt = 0x7f06032a;
		public static final int page_can_apply_time_week_5_dot = 0x7f06032b;
		public static final int page_can_apply_time_week_6 = 0x7f06032c;
		public static final int page_can_apply_time_week_6_txt = 0x7f06032d;
		public static final int page_can_apply_time_week_6_dot = 0x7f06032e;
		public static final int page_can_apply_time_week_7 = 0x7f06032f;
		public static final int page_can_apply_time_week_7_dot = 0x7f060331;
		public static final int page_can_apply_time_save = 0x7f060332;

		// page_applicant_resume
		public static final int page_applicant_resume_back = 0x7f060284;
		public static final int page_applicant_resume_title = 0x7f060285;

		public static final int page_applicant_resume_frag_1 = 0x7f060286; 
		public static final int page_applicant_resume_recorder_btn = 0x7f060287; 

		public static final int page_applicant_resume_frag_2 = 0x7f060288; 
		public static final int page_applicant_resume_play = 0x7f060289; 
		public static final int page_applicant_resume_video_img = 0x7f06028a; 
		
		public static final int page_applicant_resume_revideo_btn = 0x7f06028b; 

		// page_applicant_new
		public static final int page_applicant_new_back = 0x7f060279;
		public static final int page_applicant_new_setting = 0x7f06027a;
		public static final int page_applicant_new_viewpage = 0x7f060281;

	}




}
