package cn.ixnoro.job;

// Generated resource-id constants.
public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;

        public static final int Time_Theme_dialog=0x7f0a0002;

        public static final int CalendarTitle=0x7f0a0003;

        public static final int CalendarCell=0x7f0a0004;

        public static final int CalendarCell_DayHeader=0x7f0a0005;

        public static final int CalendarCell_CalendarDate=0x7f0a0006;
    }
    public static final class styleable {
        public static final int[] ProgressPieView= {
            0x01010095, 0x01010098, 0x0101014f, 0x7f010021,
            0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
            0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
            0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
            0x7f01002e
        };

        // ProgressPieView component.
        public static final int ProgressPieView_android_textSize=0x00000000;

        // ProgressPieView component.
        public static final int ProgressPieView_android_textColor=0x00000001;

        // ProgressPieView component.
        public static final int ProgressPieView_android_text=0x00000002;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvProgress=0x00000003;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvMax=0x00000004;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvStartAngle=0x00000005;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvInverted=0x00000006;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvCounterclockwise=0x00000007;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvStrokeWidth=0x00000008;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvBackgroundColor=0x00000009;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvProgressColor=0x0000000a;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvStrokeColor=0x0000000b;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvShowStroke=0x0000000c;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvShowText=0x0000000d;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvTypeface=0x0000000e;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvImage=0x0000000f;

        // ProgressPieView component.
        public static final int ProgressPieView_ppvProgressFillType=0x00000010;
        public static final int[] PullToRefresh= {
            0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032,
            0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036,
            0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a,
            0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e,
            0x7f01003f, 0x7f010040, 0x7f010041
        };

        // PullToRefresh component.
        public static final int PullToRefresh_ptrRefreshableViewBackground=0x00000000;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrHeaderBackground=0x00000001;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrHeaderTextColor=0x00000002;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrHeaderSubTextColor=0x00000003;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrMode=0x00000004;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrShowIndicator=0x00000005;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrDrawable=0x00000006;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrDrawableStart=0x00000007;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrDrawableEnd=0x00000008;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrOverScroll=0x00000009;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrHeaderTextAppearance=0x0000000a;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=0x0000000b;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrAnimationStyle=0x0000000c;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=0x0000000d;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrListViewExtrasEnabled=0x0000000e;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=0x0000000f;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrAdapterViewBackground=0x00000010;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrDrawableTop=0x00000011;

        // PullToRefresh component.
        public static final int PullToRefresh_ptrDrawableBottom=0x00000012;
        public static final int[] CustomImageView= {
            0x7f01001e, 0x7f01001f, 0x7f010020
        };

        // CustomImageView component.
        public static final int CustomImageView_borderRadius=0x00000000;

        // CustomImageView component.
        public static final int CustomImageView_type=0x00000001;

        // CustomImageView component.
        public static final int CustomImageView_src=0x00000002;
        public static final int[] CustomAttributes= {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011
        };

        // CustomAttributes component.
        public static final int CustomAttributes_rippleColor=0x00000000;

        // CustomAttributes component.
        public static final int CustomAttributes_rippleSpeed=0x00000001;

        // CustomAttributes component.
        public static final int CustomAttributes_showNumberIndicator=0x00000002;

        // CustomAttributes component.
        public static final int CustomAttributes_max=0x00000003;

        // CustomAttributes component.
        public static final int CustomAttributes_min=0x00000004;

        // CustomAttributes component.
        public static final int CustomAttributes_value=0x00000005;

        // CustomAttributes component.
        public static final int CustomAttributes_progress=0x00000006;

        // CustomAttributes component.
        public static final int CustomAttributes_ringWidth=0x00000007;

        // CustomAttributes component.
        public static final int CustomAttributes_checked=0x00000008;

        // CustomAttributes component.
        public static final int CustomAttributes_checkBoxSize=0x00000009;

        // CustomAttributes component.
        public static final int CustomAttributes_thumbSize=0x0000000a;

        // CustomAttributes component.
        public static final int CustomAttributes_iconDrawable=0x0000000b;

        // CustomAttributes component.
        public static final int CustomAttributes_iconSize=0x0000000c;

        // CustomAttributes component.
        public static final int CustomAttributes_animate=0x0000000d;

        // CustomAttributes component.
        public static final int CustomAttributes_rippleBorderRadius=0x0000000e;

        // CustomAttributes component.
        public static final int CustomAttributes_clickAfterRipple=0x0000000f;

        // CustomAttributes component.
        public static final int CustomAttributes_minWidth=0x00000010;

        // CustomAttributes component.
        public static final int CustomAttributes_minHeight=0x00000011;
        public static final int[] CalendarPickerView= {
            0x010100d4, 0x7f010053, 0x7f010054, 0x7f010055,
            0x7f010056, 0x7f010057, 0x7f010058
        };

        // CalendarPickerView component.
        public static final int CalendarPickerView_android_background=0x00000000;

        // CalendarPickerView component.
        public static final int CalendarPickerView_dividerColor=0x00000001;

        // CalendarPickerView component.
        public static final int CalendarPickerView_dayBackground=0x00000002;

        // CalendarPickerView component.
        public static final int CalendarPickerView_dayTextColor=0x00000003;

        // CalendarPickerView component.
        public static final int CalendarPickerView_titleTextColor=0x00000004;

        // CalendarPickerView component.
        public static final int CalendarPickerView_displayHeader=0x00000005;

        // CalendarPickerView component.
        public static final int CalendarPickerView_headerTextColor=0x00000006;
        public static final int[] PagerSlidingTabStrip= {
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d
        };

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsIndicatorColor=0x00000000;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsUnderlineColor=0x00000001;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsDividerColor=0x00000002;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight=0x00000003;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight=0x00000004;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsDividerPadding=0x00000005;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight=0x00000006;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsScrollOffset=0x00000007;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsTabBackground=0x00000008;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsShouldExpand=0x00000009;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsTextAllCaps=0x0000000a;

        // PagerSlidingTabStrip component.
        public static final int PagerSlidingTabStrip_pstsTextSize=0x0000000b;
        public static final int[] FloatingActionButton= {
            0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
            0x7f010046
        };

        // FloatingActionButton component.
        public static final int FloatingActionButton_fab_colorPressed=0x00000000;

        // FloatingActionButton component.
        public static final int FloatingActionButton_fab_colorNormal=0x00000001;

        // FloatingActionButton component.
        public static final int FloatingActionButton_fab_colorRipple=0x00000002;

        // FloatingActionButton component.
        public static final int FloatingActionButton_fab_shadow=0x00000003;

        // FloatingActionButton component.
        public static final int FloatingActionButton_fab_type=0x00000004;
        public static final int[] WheelVerticalView= {
            0x7f010050
        };

        // WheelVerticalView component.
        public static final int WheelVerticalView_selectionDividerHeight=0x00000000;
        public static final int[] WheelHorizontalView= {
            0x7f010051
        };

        // WheelHorizontalView component.
        public static final int WheelHorizontalView_selectionDividerWidth=0x00000000;
        public static final int[] calendar_cell= {
            0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c,
            0x7f01005d, 0x7f01005e, 0x7f01005f
        };

        // calendar-cell component.
        public static final int calendar_cell_state_selectable=0x00000000;

        // calendar-cell component.
        public static final int calendar_cell_state_current_month=0x00000001;

        // calendar-cell component.
        public static final int calendar_cell_state_today=0x00000002;

        // calendar-cell component.
        public static final int calendar_cell_state_range_first=0x00000003;

        // calendar-cell component.
        public static final int calendar_cell_state_range_middle=0x00000004;

        // calendar-cell component.
        public static final int calendar_cell_state_range_last=0x00000005;

        // calendar-cell component.
        public static final int calendar_cell_state_highlighted=0x00000006;
        public static final int[] AbstractWheelView= {
            0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a,
            0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e,
            0x7f01004f
        };

        // AbstractWheelView component.
        public static final int AbstractWheelView_visibleItems=0x00000000;

        // AbstractWheelView component.
        public static final int AbstractWheelView_isAllVisible=0x00000001;

        // AbstractWheelView component.
        public static final int AbstractWheelView_itemOffsetPercent=0x00000002;

        // AbstractWheelView component.
        public static final int AbstractWheelView_itemsPadding=0x00000003;

        // AbstractWheelView component.
        public static final int AbstractWheelView_selectionDividerDimmedAlpha=0x00000004;

        // AbstractWheelView component.
        public static final int AbstractWheelView_selectionDividerActiveAlpha=0x00000005;

        // AbstractWheelView component.
        public static final int AbstractWheelView_selectionDivider=0x00000006;

        // AbstractWheelView component.
        public static final int AbstractWheelView_itemsDimmedAlpha=0x00000007;

        // AbstractWheelView component.
        public static final int AbstractWheelView_isCyclic=0x00000008;
    }
    public static final class string {

        public static final int about_content=0x7f070314;

        public static final int about_title=0x7f070313;

        public static final int action_accept=0x7f0700fa;

        public static final int action_agree=0x7f0700ef;

        public static final int action_apply=0x7f0700ed;

        public static final int action_cancel_and_reapply=0x7f0700f2;

        public static final int action_confirm_reapply=0x7f0700f1;

        public static final int action_reapply=0x7f0700f0;

        public static final int action_confirm_resume=0x7f0700f7;

        public static final int action_refuse_resume=0x7f0700f8;

        public static final int action_see_commend=0x7f0700f9;

        public static final int action_send_complete=0x7f0700f5;

        public static final int action_send_problem=0x7f0700f4;

        public static final int action_send_recommend=0x7f0700f6;

        public static final int action_skype=0x7f0700ee;

        public static final int action_start_interview=0x7f0700f3;

        public static final int action_view_invite=0x7f0700fb;

        public static final int action_view_offer=0x7f0700fc;

        public static final int add=0x7f070035;

        public static final int add_topic_empty_hint=0x7f070150;

        public static final int add_topic_hint=0x7f07014f;

        public static final int add_topic_title=0x7f07014e;

        public static final int age=0x7f070066;

        public static final int alert_friendly_tip=0x7f0700b1;

        public static final int alert_friendly_title=0x7f0700b0;

        public static final int apk_piracy_alert_tip=0x7f070026;

        public static final int apk_piracy_download=0x7f070027;

        public static final int app_name=0x7f07001d;

        public static final int applicant=0x7f070214;

        public static final int applicant_age=0x7f070160;

        public static final int applicant_app_add=0x7f070171;

        public static final int applicant_app_add_name=0x7f070177;

        public static final int applicant_app_add_name_empty=0x7f070178;

        public static final int applicant_app_add_title=0x7f070176;

        public static final int applicant_app_list=0x7f070170;

        public static final int applicant_app_list_add_hint=0x7f0701b8;

        public static final int applicant_app_list_empty_hint=0x7f0701b7;

        public static final int applicant_app_list_title=0x7f0701b9;

        public static final int applicant_app_max_limit=0x7f07017b;

        public static final int applicant_app_name_empty_tip=0x7f0701ba;

        public static final int applicant_app_package=0x7f07017a;

        public static final int applicant_app_remove_tip=0x7f0701bb;

        public static final int applicant_app_year=0x7f070179;

        public static final int applicant_apply_job=0x7f070161;

        public static final int applicant_base_detail_avatar=0x7f0701a1;

        public static final int applicant_base_detail_avatar_tip=0x7f0701aa;

        public static final int applicant_base_detail_education=0x7f0701a6;

        public static final int applicant_base_detail_education_tip=0x7f0701a7;

        public static final int applicant_base_detail_gender=0x7f0701a4;

        public static final int applicant_base_detail_gender_tip=0x7f0701a5;

        public static final int applicant_base_detail_name=0x7f0701a2;

        public static final int applicant_base_detail_name_tip=0x7f0701a3;

        public static final int applicant_base_detail_title=0x7f0701a0;

        public static final int applicant_base_detail_workyear=0x7f0701a8;

        public static final int applicant_base_detail_workyear_tip=0x7f0701a9;

        public static final int applicant_career_company=0x7f0701ae;

        public static final int applicant_career_company_tip=0x7f0701af;

        public static final int applicant_career_intro=0x7f0701b4;

        public static final int applicant_career_intro_hint=0x7f0701b5;

        public static final int applicant_career_job=0x7f0701b0;

        public static final int applicant_career_job_tip=0x7f0701b1;

        public static final int applicant_career_list_add_hint=0x7f0701ac;

        public static final int applicant_career_list_empty_hint=0x7f0701ab;

        public static final int applicant_career_remove_tip=0x7f0701b6;

        public static final int applicant_career_title=0x7f0701ad;

        public static final int applicant_career_year=0x7f0701b2;

        public static final int applicant_career_year_tip=0x7f0701b3;

        public static final int applicant_choose_feedback_hint=0x7f070145;

        public static final int applicant_city=0x7f070165;

        public static final int applicant_edit_info=0x7f070159;

        public static final int applicant_education=0x7f070163;

        public static final int applicant_education_add_hint=0x7f070195;

        public static final int applicant_education_empty_hint=0x7f070194;

        public static final int applicant_education_level=0x7f07019b;

        public static final int applicant_education_level_tip=0x7f07019c;

        public static final int applicant_education_major=0x7f070199;

        public static final int applicant_education_major_tip=0x7f07019a;

        public static final int applicant_education_remove_tip=0x7f07019f;

        public static final int applicant_education_school=0x7f070197;

        public static final int applicant_education_school_tip=0x7f070198;

        public static final int applicant_education_title=0x7f070196;

        public static final int applicant_education_year=0x7f07019d;

        public static final int applicant_education_year_tip=0x7f07019e;

        public static final int applicant_exclude_email=0x7f070169;

        public static final int applicant_expect_city=0x7f070192;

        public static final int applicant_expect_city_tip=0x7f070193;

        public static final int applicant_expect_job=0x7f07018d;

        public static final int applicant_expect_job_tip=0x7f07018e;

        public static final int applicant_expect_salary=0x7f07018f;

        public static final int applicant_expect_salary_empty=0x7f070190;

        public static final int applicant_expect_salary_tip=0x7f070191;

        public static final int applicant_expect_work=0x7f07018c;

        public static final int applicant_feedback=0x7f070138;

        public static final int applicant_feedback_content_hint=0x7f070144;

        public static final int applicant_feedback_hint=0x7f07013a;

        public static final int applicant_feedback_input_hint=0x7f07013f;

        public static final int applicant_feedback_view=0x7f070139;

        public static final int applicant_feedback_view_hint=0x7f07013b;

        public static final int applicant_fill_skype_tip=0x7f07010f;

        public static final int applicant_gender=0x7f07015f;

        public static final int applicant_info_title=0x7f070158;

        public static final int applicant_job=0x7f070162;

        public static final int applicant_major=0x7f070167;

        public static final int applicant_msg=0x7f07015d;

        public static final int applicant_msg_empty_hint=0x7f0701c7;

        public static final int applicant_msg_input_hint=0x7f0701c8;

        public static final int applicant_msg_title=0x7f0701c5;

        public static final int applicant_my_career=0x7f07018a;

        public static final int applicant_my_info=0x7f070189;

        public static final int applicant_my_skype_tip=0x7f070126;

        public static final int applicant_name=0x7f07015e;

        public static final int applicant_other_tag_tip=0x7f070175;

        public static final int applicant_play_video_title=0x7f07017d;

        public static final int applicant_profession_tag_tip=0x7f070174;

        public static final int applicant_resume=0x7f07015c;

        public static final int applicant_school=0x7f070166;

        public static final int applicant_school_year=0x7f070168;

        public static final int applicant_see_recommend_tip=0x7f070149;

        public static final int applicant_self_intro=0x7f0701bc;

        public static final int applicant_self_intro_desc=0x7f0701c1;

        public static final int applicant_self_intro_desc_hint=0x7f0701c2;

        public static final int applicant_self_intro_record=0x7f0701c4;

        public static final int applicant_self_intro_tip1=0x7f0701bf;

        public static final int applicant_self_intro_tip2=0x7f0701c0;

        public static final int applicant_self_intro_title=0x7f0701bd;

        public static final int applicant_self_intro_title_tip=0x7f0701be;

        public static final int applicant_self_intro_video_tip=0x7f0701c3;

        public static final int applicant_skype_account=0x7f07016d;

        public static final int applicant_skype_empty_hint=0x7f07016f;

        public static final int applicant_skype_tip=0x7f07016e;

        public static final int applicant_start_video=0x7f07016b;

        public static final int applicant_tag=0x7f070172;

        public static final int applicant_tag_tip=0x7f070173;

        public static final int applicant_tip=0x7f07018b;

        public static final int applicant_video=0x7f07016a;

        public static final int applicant_video_empty_hint=0x7f07017c;

        public static final int applicant_video_main_tip=0x7f07017e;

        public static final int applicant_video_main_tip_1=0x7f07017f;

        public static final int applicant_video_main_tip_2=0x7f070180;

        public static final int applicant_video_start_record=0x7f070181;

        public static final int applicant_video_tip=0x7f07016c;

        public static final int applicant_video_revideo=0x7f070187;

        public static final int applicant_video_revideo_tip=0x7f070188;

        public static final int applicant_video_tip_1=0x7f070183;

        public static final int applicant_video_tip_2=0x7f070184;

        public static final int applicant_video_tip_3=0x7f070185;

        public static final int applicant_video_tip_4=0x7f070186;

        public static final int applicant_video_tip_title=0x7f070182;

        public static final int applicant_workyear=0x7f070164;

        public static final int apply_appointment_date=0x7f07012f;

        public static final int apply_appointment_time=0x7f070130;

        public static final int apply_complete=0x7f070122;

        public static final int apply_fill_info_first=0x7f070110;

        public static final int apply_has_skype_tip=0x7f070127;

        public static final int apply_has_skype_tip_2=0x7f070128;

        public static final int apply_interview=0x7f070114;

        public static final int apply_interview_job=0x7f070118;

        public static final int apply_interview_job_choose_tip=0x7f07011a;

        public static final int apply_interview_job_tip=0x7f070119;

        public static final int apply_interview_reason1=0x7f07012b;

        public static final int apply_interview_reason2=0x7f07012c;

        public static final int apply_interview_reason3=0x7f07012d;

        public static final int apply_interview_reason4=0x7f07012e;

        public static final int apply_interview_time_range=0x7f07011b;

        public static final int apply_interview_time_range_tip=0x7f07011f;

        public static final int apply_interview_time_range_valid_tip=0x7f070121;

        public static final int apply_interview_tip1=0x7f070115;

        public static final int apply_interview_tip2=0x7f070116;

        public static final int apply_interview_week_range_tip=0x7f070120;

        public static final int apply_skype_account_hint=0x7f070124;

        public static final int apply_skype_tip=0x7f070125;

        public static final int apply_skype_download=0x7f070129;

        public static final int apply_upload_icon_hint=0x7f070117;

        public static final int appoint_applicant_list_title=0x7f07020a;

        public static final int appointment_apply=0x7f070109;

        public static final int appointment_apply_tip=0x7f070105;

        public static final int appointment_appoint_tip=0x7f070104;

        public static final int appointment_fill_info_tip_2=0x7f0700fe;

        public static final int appointment_fill_info_tip_3=0x7f0700ff;

        public static final int appointment_fill_interviewer_tip=0x7f07020d;

        public static final int appointment_fill_interviewer_tip_2=0x7f07020e;

        public static final int appointment_flll_info_tip=0x7f0700fd;

        public static final int appointment_guide_applicant_tip=0x7f070211;

        public static final int appointment_guide_interviewer_tip=0x7f07020f;

        public static final int appointment_guide_interviewer_tip_2=0x7f070210;

        public static final int appointment_guide_text1=0x7f0702c1;

        public static final int appointment_guide_text10=0x7f0702cd;

        public static final int appointment_guide_text11=0x7f0702c2;

        public static final int appointment_guide_text2=0x7f0702c3;

        public static final int appointment_guide_text21=0x7f0702c4;

        public static final int appointment_guide_text3=0x7f0702c5;

        public static final int appointment_guide_text31=0x7f0702c6;

        public static final int appointment_guide_text4=0x7f0702c7;

        public static final int appointment_guide_text5=0x7f0702c8;

        public static final int appointment_guide_text6=0x7f0702c9;

        public static final int appointment_guide_text7=0x7f0702ca;

        public static final int appointment_guide_text8=0x7f0702cb;

        public static final int appointment_guide_text9=0x7f0702cc;

        public static final int appointment_guide_tip1=0x7f0702be;

        public static final int appointment_guide_tip2=0x7f0702bf;

        public static final int appointment_guide_tip3=0x7f0702c0;

        public static final int appointment_has_apply_tip=0x7f070106;

        public static final int appointment_has_appoint_tip=0x7f070107;

        public static final int appointment_how_to_interview=0x7f070212;

        public static final int appointment_interview_date=0x7f0701e6;

        public static final int appointment_interview_workyear=0x7f070207;

        public static final int appointment_interviewing=0x7f07010b;

        public static final int appointment_invitation=0x7f07010c;

        public static final int appointment_load_empty=0x7f070209;

        public static final int appointment_load_fail=0x7f070208;

        public static final int appointment_load_error_tip=0x7f070108;

        public static final int appointment_no_ready=0x7f0701e5;

        public static final int appointment_offer=0x7f07010d;

        public static final int appointment_ready=0x7f0701e4;

        public static final int appointment_skype_tip=0x7f07020c;

        public static final int appointment_success=0x7f07010a;

        public static final int appointment_title=0x7f07010e;

        public static final int appointment_to_interivew_tip2=0x7f070102;

        public static final int appointment_to_interview=0x7f070100;

        public static final int appointment_to_interview_tip1=0x7f070101;

        public static final int appointment_view_list=0x7f070103;

        public static final int avatar=0x7f07003e;

        public static final int baomi=0x7f070323;

        public static final int cancel=0x7f070037;

        public static final int change=0x7f07004e;

        public static final int chanpingjl=0x7f070320;

        public static final int chengxuyuan=0x7f07031f;

        public static final int choose=0x7f070059;

        public static final int city_bj=0x7f070077;

        public static final int city_chengdu=0x7f07007c;

        public static final int city_gz=0x7f07007a;

        public static final int city_hz=0x7f070078;

        public static final int city_nanjing=0x7f07007e;

        public static final int city_other=0x7f07007b;

        public static final int city_sh=0x7f070076;

        public static final int city_sz=0x7f070079;

        public static final int city_wuhan=0x7f07007d;
    }
}
