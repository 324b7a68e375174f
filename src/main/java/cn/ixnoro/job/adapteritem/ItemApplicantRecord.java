/*
 * Renders one interview record from the applicant's side. The constructor inflates the layout,
 * caches every child view and the red and grey text colors, and wires two click listeners. bind
 * stores the record and Handler, then fills the interviewer's avatar, VIP badge, name, company and
 * job, and level icon. It also sets the red dot, the available time range and the appointment
 * date, then calls updateState. updateState reads the applicant and interviewer status and over
 * codes from the stored record. From them it picks the stage icon, the main and sub state texts,
 * and which of the apply-time and interview-time rows is visible.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.CustomImageView;

import java.util.Date;

public class ItemApplicantRecord extends LinearLayout {
    /**
     * Kept so bind can format the appointment date string resource.
     */
    private Context context;

    private TextView mainState;
    private TextView subState;
    private ImageView redDot;
    private ImageView stageIcon;
    private CustomImageView icon;
    private ImageView vip;
    private TextView name;
    private TextView jobTitle;
    private ImageView level;
    private TextView applyTimeTitle;
    private View applyTime;
    private TextView applyTimeText;
    private TextView interviewTime;

    /**
     * Resolved once in the constructor; updateState switches the sub state text between these two
     * colors.
     */
    private int redColor;
    private int greyColor;

    private Handler handler;
    private InterviewRecord interviewRecord;

    public ItemApplicantRecord(Context context) {
        this(context, null);
    }

    public ItemApplicantRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_applicant_record, this);

        mainState = (TextView) findViewById(R.id.item_applicant_record_main_state);
        subState = (TextView) findViewById(R.id.item_applicant_record_sub_state);
        redDot = (ImageView) findViewById(R.id.item_applicant_record_red_dot);
        stageIcon = (ImageView) findViewById(R.id.item_applicant_record_stage_icon);
        icon = (CustomImageView) findViewById(R.id.item_applicant_record_icon);
        vip = (ImageView) findViewById(R.id.item_applicant_record_vip);
        name = (TextView) findViewById(R.id.item_applicant_record_name);
        jobTitle = (TextView) findViewById(R.id.item_applicant_record_jobtitle);
        level = (ImageView) findViewById(R.id.item_applicant_record_level);

        applyTimeTitle = (TextView) findViewById(R.id.item_applicant_record_apply_time_title);
        applyTime = findViewById(R.id.item_applicant_record_apply_time);
        applyTimeText = (TextView) findViewById(R.id.item_applicant_record_apply_time_txt);

        interviewTime = (TextView) findViewById(R.id.item_applicant_record_interview_time);

        redColor = context.getResources().getColor(R.color.font_red);
        greyColor = context.getResources().getColor(R.color.font_grey);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    // A click on the whole row posts what code 1000, while a click on the avatar
                    // below posts 1001. Both carry the record bound at the time of the click, and
                    // both do nothing before bind supplies a handler.
                    handler.sendMessage(handler.obtainMessage(1000, interviewRecord));
                }
            }
        });

        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1001, interviewRecord));
                }
            }
        });
    }

    public void bind(InterviewRecord interviewRecord, Handler handler) {
        this.handler = handler;
        this.interviewRecord = interviewRecord;

        //头像、vip标志
        String iconUrl = interviewRecord.mInterviewer.mIconUrl;
        String iconExt = interviewRecord.mInterviewer.mIconExt;
        if (TextUtils.isEmpty(iconUrl)) {
            icon.setImageResource(R.drawable.icon_default_user_big);
        } else {
            // The loaded URL is the stored URL, then "_200", then the stored extension, so URL "u"
            // with extension e becomes "u_200" followed by e. Both a load failure and a null
            // bitmap leave the default big avatar in place.
            iconUrl += "_200" + iconExt;
            ImageLoader.getInstance().displayImage(iconUrl, icon, new ImageLoadListener() {
                @Override
                public void onLoadFailed(String imageUri) {
                    icon.setImageResource(R.drawable.icon_default_user_big);
                }

                @Override
                public void onLoadComplete(String imageUri, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        icon.setImageBitmap(loadedImage);
                    } else {
                        icon.setImageResource(R.drawable.icon_default_user_big);
                    }
                }
            });

        }

        // The badge is hidden first so a reused row never keeps it; only an mVip value of exactly
        // 1 shows it.
        vip.setVisibility(GONE);
        if (interviewRecord.mInterviewer.mVip == 1) {
            vip.setVisibility(VISIBLE);
        }

        //姓名、职称、等级
        name.setText(interviewRecord.mInterviewer.mName);
        String jobTitleText = interviewRecord.mInterviewer.mJob;
        String company = interviewRecord.mInterviewer.mCompany;
        // Company and job are joined with no separator inside brackets, so company "X" and job "Y"
        // show as "[XY]".
        jobTitleText = "[" + company + jobTitleText +"]";
        jobTitle.setText(jobTitleText);
        // Visibility is reset before the switch because the default case hides the icon. Levels 1,
        // 2 and 3 each pick an icon; any other value hides it.
        level.setVisibility(VISIBLE);
        switch (interviewRecord.mInterviewer.mLevel) {
            case 1:
                level.setImageResource(R.drawable.icon_level_normal);
                break;
            case 2:
                level.setImageResource(R.drawable.icon_level_high);
                break;
            case 3:
                level.setImageResource(R.drawable.icon_level_super);
                break;
            default:
                level.setVisibility(GONE);
        }

        //面试提醒小红点
        if (interviewRecord.mApplicantRed) {
            redDot.setVisibility(VISIBLE);
        } else {
            redDot.setVisibility(GONE);
        }

        //申请时间、可面时间
        applyTimeTitle.setText(R.string.my_apply_interview_time_range);
        // The range is built from optional parts. Start "09:00", end "18:00" and a week value w
        // give "09:00 - 18:00  " plus Utils.workDaysText(w). An end time alone gives "18:00". With
        // all three parts empty the string stays empty and the not-set text is shown instead.
        String timeRange = "";
        String weekTxt;
        if (!TextUtils.isEmpty(interviewRecord.mApplicant.mSTime)) {
            timeRange = interviewRecord.mApplicant.mSTime + " - ";
        }
        if (!TextUtils.isEmpty(interviewRecord.mApplicant.mETime)) {
            timeRange += interviewRecord.mApplicant.mETime;
        }
        if (!TextUtils.isEmpty(interviewRecord.mApplicant.mWeek)) {
            weekTxt = Utils.workDaysText(interviewRecord.mApplicant.mWeek);
            timeRange += "  " + weekTxt;
        }
        if (TextUtils.isEmpty(timeRange)) {
            applyTimeText.setText(R.string.my_apply_interview_time_no_set);
        } else {
            applyTimeText.setText(timeRange);
        }

        //约面时间
        String interviewDate = "";
        // mInterviewDate is treated as epoch milliseconds. Zero or a negative value leaves the
        // date empty, and that empty string is still substituted into the appointment text.
        if (interviewRecord.mInterviewDate > 0) {
            interviewDate = DateUtil.format2(new Date(interviewRecord.mInterviewDate), "yyyy-MM-dd HH:mm");
        }
        interviewTime.setText(context.getString(R.string.appointment_interview_date, interviewDate));

        //状态
        updateState(interviewRecord.mApplicantStateContent);
    }

    /**
     * Maps the four status codes to the state views. Only the case where both status codes are 0
     * shows the apply-time row; every other path first shows the interview time. An expired
     * appointment date takes priority over all the status pairs checked after it. At the end, a
     * non-empty applicantStateContent replaces the sub state text chosen by the branches.
     */
    private void updateState(String applicantStateContent) {
        int astatus = interviewRecord.mApplicantStatus;
        int aover = interviewRecord.mApplicantOver;
        int istatus = interviewRecord.mInterviewerStatus;
        int iover = interviewRecord.mInterviewerOver;
        // Reset to red on every call because the cancel branch turns it grey, and a reused row
        // would otherwise keep the grey color.
        subState.setTextColor(redColor);
        if (astatus == 0 && istatus == 0) {       //等待面试官处理
            stageIcon.setImageResource(R.drawable.icon_stage_apply);
            mainState.setText(R.string.interview_state_apply);
            subState.setText(R.string.interview_state_wait_confirm);
            applyTime.setVisibility(VISIBLE);
            interviewTime.setVisibility(GONE);
        } else {
            applyTime.setVisibility(GONE);
            interviewTime.setVisibility(VISIBLE);
            // Checked before the status pairs, so with this flag set even a record with astatus 1
            // and istatus 1, or a cancelled one, shows the expired texts.
            if (interviewRecord.mInterviewDateTimeOut) { //面试时间过期
                stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
                mainState.setText(R.string.interview_state_expired);
                subState.setText(R.string.interview_state_date_expired);
            } else if (astatus == 0 && istatus == 1) {//等待我确认约面时间
                stageIcon.setImageResource(R.drawable.icon_stage_apply);
                mainState.setText(R.string.interview_state_apply);
                subState.setText(R.string.interview_state_i_agree);
            } else if (astatus == 1 && istatus == 1) { //申请成功
                if (aover == 0 && iover == 0) {        //等待确认面试
                    stageIcon.setImageResource(R.drawable.icon_stage_appoint);
                    mainState.setText(R.string.interview_state_appoint_success);
                    subState.setText(R.string.interview_state_confirm_date);
                } else if (aover < 2 && iover == 3) { //等待评价
                    stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
                    mainState.setText(R.string.interview_state_interview_complete);
                    subState.setText(R.string.interview_state_recommend);
                } else if (aover < 2 && iover < 2) { //等待自己评价
                    stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
                    mainState.setText(R.string.interview_state_interview_complete);
                    subState.setText(R.string.interview_state_wait_my_recommend);
                } else if (aover == 3 && iover < 2) { //等待对方评价
                    stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
                    mainState.setText(R.string.interview_state_interview_complete);
                    subState.setText(R.string.interview_state_wait_recommend);
                } else if (iover == 2) {        //等待面试反馈
                    stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
                    mainState.setText(R.string.interview_state_interview_complete);
                    subState.setText(R.string.interview_state_feedback);
                } else if (aover == 2 && iover < 3) { //提交反馈
                    stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
                    mainState.setText(R.string.interview_state_my_feedback);
                    subState.setText(R.string.interview_state_my_feedback_submit);
                } else if (aover > 1 && iover == 3) { //等待邀请
                    stageIcon.setImageResource(R.drawable.icon_stage_invite);
                    mainState.setText(R.string.interview_state_invite);
                    subState.setText(R.string.interview_state_wait_invite);
                } else if (aover < 4 && iover == 4) { //邀请
                    stageIcon.setImageResource(R.drawable.icon_stage_invite);
                    mainState.setText(R.string.interview_state_invite);
                    subState.setText(R.string.interview_state_interview_passed);
                } else if (aover < 4 && iover == 5) {
                 stageIcon.setImageResource(R.drawable.icon_stage_offer);
                 mainState.setText(R.string.interview_state_get_offer);
                 subState.setText(R.string.interview_state_wait_my_handle_offer);
                 } else if (aover == 4 && iover == 5) {
                 stageIcon.setImageResource(R.drawable.icon_stage_offer);
                 mainState.setText(R.string.interview_state_get_offer);
                 subState.setText(R.string.interview_state_my_accept_offer);
                 } else if (aover == 5 && iover == 5) {
                 stageIcon.setImageResource(R.drawable.icon_stage_offer);
                 mainState.setText(R.string.interview_state_get_offer);
                 subState.setText(R.string.interview_state_my_refuse_offer);
                 }
            } else if (astatus == 2 || istatus == 2) { //取消
                stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
                mainState.setText(R.string.interview_state_cancel);
                subState.setTextColor(greyColor);
                if (astatus == 2) {
                    subState.setText(R.string.interview_state_my_cancel);
                    // A cancelled record shows the appointment time if a date was set, and
                    // otherwise falls back to the apply-time row.
                    if (interviewRecord.mInterviewDate > 0) {
                        applyTime.setVisibility(GONE);
                        interviewTime.setVisibility(VISIBLE);
                    } else {
                        applyTime.setVisibility(VISIBLE);
                        interviewTime.setVisibility(GONE);
                    }
                } else if (istatus == 2) {
                    subState.setText(R.string.interview_state_other_cancel);
                    if (interviewRecord.mInterviewDate > 0) {
                        applyTime.setVisibility(GONE);
                        interviewTime.setVisibility(VISIBLE);
                    } else {
                        applyTime.setVisibility(VISIBLE);
                        interviewTime.setVisibility(GONE);
                    }
                }
            }
        }

        // Non-empty passed-in state content overrides whichever sub state text the branches chose,
        // but not its color or the stage icon.
        if (applicantStateContent != null && applicantStateContent.length() > 0) {
            subState.setText(applicantStateContent);
        }
    }
}
