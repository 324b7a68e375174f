/*
 * Shows one applicant's profile to an interviewer and offers whichever next step of the interview
 * flow the record's state allows. onCreate first renders the record passed in the intent with
 * renderInfo(false). loadApplicantInfo then fetches the full record, and recordCallback replaces
 * interviewRecord and calls renderInfo(true). That call chooses the labels of the two bottom
 * buttons and stores an integer action code in each button's tag, which handleAction dispatches to
 * a dialog, another screen or a server request when the button is clicked. Scheduling runs
 * showDatePicker, then showTimePicker, then showConfirmDialog, passing the choice along in the
 * interviewDay, interviewTime and reapply fields.
 */
package cn.ixnoro.job;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.ixnoro.job.adapter.FragmentTabAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.fragment.ApplicantBaseDetailFragment2;
import cn.ixnoro.job.fragment.ApplicantCareerFragment2;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.model.Offer;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.CustomImageView;
import cn.ixnoro.job.widget.DialogOffer;
import cn.ixnoro.job.widget.FillInfoTipDialog;
import cn.ixnoro.job.widget.FixTimePickerDialog;
import cn.ixnoro.job.widget.PagerSlidingTabStrip;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;
import com.squareup.timessquare.CalendarPickerView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 候选人个人资料
 */
public class PageApplicantInfoNew extends BaseFragmentActivity {
    public static final String TAG = PageApplicantInfoNew.class.getSimpleName();
    /**
     * Broadcast through Utils.sendBroadcast2 each time a full record has been rendered; the value
     * is TAG plus a suffix, so it carries this class's name.
     */
    public static final String RENDER_DATA_EXTRA = TAG + ".RENDER_DATA";
    /**
     * Broadcast when the applicant's phone should be shown: after the invite or offer screen
     * returns RESULT_OK, and for interviewer-over states 4 and 5.
     */
    public static final String SHOW_PHONE_EXTRA = TAG + ".SHOW_PHONE";

    private View backButton;
    private View msgButton;
    private View moreButton;
    private CustomImageView avatarView;
    private TextView nameView;
    private TextView introTitleView;

    /**
     * Holds leftButton and rightButton; renderInfo makes it visible only when called with full set
     * to true.
     */
    private View buttonLayout;
    private ButtonRectangle leftButton;
    private ButtonRectangle rightButton;
    private CalendarPickerView calendarView;

    /**
     * Button backgrounds: highlight for view and call actions, green for the complete action in
     * one state, grey for cancel and problem actions.
     */
    private int highlightColor;
    private int greenColor;
    private int greyColor;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Bounds for the date picker, set once in onCreate: from the moment of creation up to the same
     * moment one year later.
     */
    private Date minDate;
    private Date maxDate;

    /**
     * The record on screen. recordCallback replaces it with a new object parsed from the server,
     * so the intent's copy is used only until that response arrives.
     */
    private InterviewRecord interviewRecord;
    /**
     * True when the screen was opened from a push; onBackPressed then starts the interviewer main
     * screen before finishing.
     */
    private boolean fromPush;

    /**
     * Set by the date dialog in yyyy-MM-dd form; interviewTime is set by the time dialog in HH:mm
     * form, and the apply methods join the two with a space and parse them back.
     */
    private String interviewDay;
    private String interviewTime;
    /**
     * Lets only the first onTimeSet of each picker open the confirm dialog; showTimePicker resets
     * it to false after showing each picker.
     */
    private boolean timeSelected = false;
    /**
     * Chooses which menu the more button opens: the full one for interviewer-over states 4 and 5,
     * the short one for state 3 when applicant-over is above 1.
     */
    private boolean moreMenuAll = false;
    /**
     * Set in handleAction, false for codes 1 and 12 and true for code 11; the confirm dialog uses
     * it to choose between reapplyInterview and applyInterview.
     */
    private boolean reapply;

    /**
     * Last avatar bitmap that loaded. ShareTask receives it and uses the default icon while it is
     * still null.
     */
    private Bitmap avatarBitmap;
    /**
     * Built by renderInfo as the work-year label followed directly by the job name, then a new
     * line with city, education and gender; ShareTask uses it as the share description.
     */
    private String summaryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout is set and unregistered in onDestroy, so a
        // FINISH_APPLICANT_INFO broadcast can close this screen at any point of its life.
        registerReceiver(finishReceiver, buildFinishFilter());

        setContentView(R.layout.page_applicant_info_new);

        backButton = findViewById(R.id.page_applicant_info_new_back);
        msgButton = findViewById(R.id.page_applicant_info_new_msg);
        moreButton = findViewById(R.id.page_applicant_info_new_more);
        avatarView = (CustomImageView) findViewById(R.id.page_applicant_info_new_avatar);
        nameView = (TextView) findViewById(R.id.page_applicant_info_new_name);
        introTitleView = (TextView) findViewById(R.id.page_applicant_info_new_intro_title);

        buttonLayout = findViewById(R.id.page_applicant_info_new_btn);
        leftButton = (ButtonRectangle) findViewById(R.id.page_applicant_info_new_left_btn);
        rightButton = (ButtonRectangle) findViewById(R.id.page_applicant_info_new_right_btn);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.page_applicant_info_new_tab);
        viewPager = (ViewPager) findViewById(R.id.page_applicant_info_new_viewpage);

        // Fixed ARGB value; the green and grey colors come from resources.
        highlightColor = 0xFF288BFF;
        greenColor = getResources().getColor(R.color.btn_green);
        greyColor = getResources().getColor(R.color.font_grey);

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        msgButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);

        Bundle bundle = getIntent().getExtras();
        // The caller must put the record under "record" as a serializable extra; renderInfo and
        // loadApplicantInfo read it before anything else.
        interviewRecord = (InterviewRecord) bundle.getSerializable("record");
        fromPush = bundle.getBoolean("fromPush", false);

        //最小时间设置：当前日期
        Calendar minCal = Calendar.getInstance();
        minDate = minCal.getTime();
        //最大时间设置：一年后的当前日期
        Calendar maxCal = Calendar.getInstance();
        // Adds one calendar year, so the picker allows any day from today up to the same day next
        // year.
        maxCal.add(Calendar.YEAR, 1);
        maxDate = maxCal.getTime();

        // Fragment classes and tab titles are matched by index: base detail with my-info at
        // position 0, career with my-career at position 1.
        String[] pageFragments = {
                ApplicantBaseDetailFragment2.class.getName(),
                ApplicantCareerFragment2.class.getName()
        };
        String[] tabTitles = {
                getString(R.string.applicant_my_info),
                getString(R.string.applicant_my_career)
        };
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), this, pageFragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        // Index of the selected tab, which the page listener below keeps up to date.
        currentPage = 0;
        viewPager.setCurrentItem(currentPage);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                // Only positions 0 and 1 are mirrored into currentPage; any other position leaves
                // it unchanged.
                switch (page) {
                    case 0:
                        currentPage = 0;
                        break;
                    case 1:
                        currentPage = 1;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        //先用已有数据显示，再加载完整信息
        renderInfo(false);
        // Its callback calls renderInfo(true). Until the response arrives, only the avatar, name
        // and intro title are filled, and no bottom button has yet been given a tag by this class.
        loadApplicantInfo();
    }

    @Override
    public void onBackPressed() {
        // Opened from a push, the screen starts the interviewer main screen with autoLogin,
        // CLEAR_TOP and NEW_TASK before finishing, instead of only finishing.
        if (fromPush) {
            Intent intent = new Intent(this, PageInterviewerMain.class);
            intent.putExtra("autoLogin", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Tab index, 0 or 1, set in onCreate and by the tab strip's page listener.
     */
    private int currentPage;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(finishReceiver);
        // Cancels requests that were issued with this activity as their last argument.
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request codes 100 and 101 match sendInterviewInvite and sendOffer. After either
            // returns RESULT_OK, the bar is changed locally without reloading the record: view
            // recommend (tag 5) on the left, and on the right send offer (tag 9) after an invite
            // or view offer (tag 10) after an offer.
            if (requestCode == 100) {//发送面试邀请
                Utils.sendBroadcast2(SHOW_PHONE_EXTRA);//显示手机号码
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(getString(R.string.people_info_view_recommend));
                leftButton.setBackgroundColor(highlightColor);
                leftButton.setTag(5);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(getString(R.string.people_info_send_offer));
                rightButton.setTag(9);
            } else if (requestCode == 101) {//发送offer
                Utils.sendBroadcast2(SHOW_PHONE_EXTRA);//显示手机号码
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(getString(R.string.people_info_view_recommend));
                leftButton.setBackgroundColor(highlightColor);
                leftButton.setTag(5);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(getString(R.string.people_info_view_offer));
                rightButton.setTag(10);
            }
        }
    }

    /**
     * Inflates a new calendar for each dialog, limited to minDate through maxDate with today
     * selected. Confirm stores the day and opens the time picker; cancel ends the flow with
     * nothing stored.
     */
    private void showDatePicker() {
        calendarView = (CalendarPickerView) getLayoutInflater()
                .inflate(R.layout.calendar_dialog, null, false);
        calendarView.init(minDate, maxDate)
                .withSelectedDate(new Date());

        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.apply_appointment_date)
                .setView(calendarView)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // calendarView is a field that each call overwrites, so the listener reads
                        // the calendar of the latest dialog. The day is kept as text so it can be
                        // joined with the HH:mm time later.
                        interviewDay = DateUtil.format2(calendarView.getSelectedDate(), "yyyy-MM-dd");
                        showTimePicker();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The calendar library's size adjustment is called from onShow, after the dialog
                // is on screen.
                calendarView.fixDialogDimens();
            }
        });
        dlg.show();
    }

    private void showTimePicker() {
        // Starts the picker one minute ahead of now so the default is in the future; for example,
        // at 09:59 it opens at 10:00, and at 23:59 it wraps to 00:00.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 1);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        FixTimePickerDialog timePicker = new FixTimePickerDialog(this,
                R.style.Time_Theme_dialog,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Later calls for the same picker are ignored until showTimePicker runs
                        // again and resets the flag.
                        if (!timeSelected) {
                            Calendar c = Calendar.getInstance();
                            // Only the hour and minute matter; the date part of c is today and the
                            // HH:mm format drops it.
                            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c.set(Calendar.MINUTE, minute);
                            String time = DateUtil.format2(c.getTime(), "HH:mm");
                            interviewTime = time;
                            timeSelected = true;

                            showConfirmDialog();
                        }
                    }
                },
                hour,
                minute,
                true);
        timePicker.setCanceledOnTouchOutside(false);
        timePicker.show();
        // show() returns at once, so this reset happens before the user picks a time.
        timeSelected = false;//reset
    }

    private IntentFilter buildFinishFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ixnoro.job.intent.action.FINISH_APPLICANT_INFO");
        return filter;
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast closes the screen without checking which record it concerns.
            if (intent.getAction().equals("cn.ixnoro.job.intent.action.FINISH_APPLICANT_INFO")) {
                finish();
            }
        }
    };

    /**
     * 获取面试记录
     */
    public InterviewRecord getInterviewRecord() {
        // Returns the current record. After recordCallback has run, this is the server copy rather
        // than the object from the intent.
        return interviewRecord;
    }

    /**
     * Fills the header from interviewRecord on every call. With full set to true it also shows the
     * message button and the bar, broadcasts RENDER_DATA_EXTRA, and maps the record's state to the
     * two bottom buttons, each with a label, a background and an action tag.
     */
    private void renderInfo(boolean full) {
        // Puts an empty applicant in place so the header code below and the later request
        // parameters read from an object.
        if (interviewRecord.mApplicant == null) {
            interviewRecord.mApplicant = new Applicant();
        }

        String icon = interviewRecord.mApplicant.mIconUrl;
        String iconExt = interviewRecord.mApplicant.mIconExt;
        if (TextUtils.isEmpty(icon)) {
            avatarView.setImageResource(R.drawable.icon_default_user_big);
        } else {
            // Builds the sized image name from the base, a size suffix and the extension: base "x"
            // with extension ".jpg" gives "x_200.jpg".
            icon += "_200" + iconExt;
            ImageLoader.getInstance().displayImage(icon, avatarView, new ImageLoadListener() {
                @Override
                public void onLoadFailed(String uri) {
                    avatarView.setImageResource(R.drawable.icon_default_user_big);
                }

                @Override
                public void onLoadComplete(String uri, Bitmap bitmap) {
                    // A null bitmap is handled like a failure. Only a real bitmap is kept in
                    // avatarBitmap for sharing.
                    if (bitmap != null) {
                        avatarBitmap = bitmap;
                        avatarView.setImageBitmap(bitmap);
                    } else {
                        avatarView.setImageResource(R.drawable.icon_default_user_big);
                    }
                }
            });
        }
        nameView.setText(interviewRecord.mApplicant.mRealName);
        String workYear = Utils.workYearLabel(interviewRecord.mApplicant.mWorkYear);
        String jobName = JobRepository.getInstance().getJobName(interviewRecord.mApplicant.mApplyJobCode);
        summaryText = workYear + jobName;
        // The intro title shows the applicant's own title when it is set, and otherwise the
        // work-year and job summary.
        String title = summaryText;
        if (!TextUtils.isEmpty(interviewRecord.mApplicant.mSelfIntroTitle)) {
            title = interviewRecord.mApplicant.mSelfIntroTitle;
        }
        introTitleView.setText(title);
        // The city, education and gender line is added after the title is set, so it appears only
        // in the share text, for example "<work year><job>\n<city>  <education>  <gender>".
        summaryText += "\n" + Utils.cityName(interviewRecord.mApplicant.mCity);
        summaryText += "  " + Utils.educationText(interviewRecord.mApplicant.mEducation);
        summaryText += "  " + Utils.genderText(interviewRecord.mApplicant.mGender);

        if (full) {
            msgButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);

            // Tells receivers that a full record is now in interviewRecord.
            Utils.sendBroadcast2(RENDER_DATA_EXTRA);

            // Both buttons start hidden. Each branch below shows only the buttons it needs and
            // sets their tags, so a state that no branch matches leaves the bar empty.
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);

            // Status and over codes for each side; only the values tested below change the
            // buttons.
            int astatus = interviewRecord.mApplicantStatus;
            int aover = interviewRecord.mApplicantOver;
            int istatus = interviewRecord.mInterviewerStatus;
            int iover = interviewRecord.mInterviewerOver;

            // A positive record id means an interview record exists; otherwise the only action
            // offered is the first invite, with tag 1.
            if (interviewRecord.mRecordId > 0) {//面试记录
                // A timed-out interview takes priority over every status: problem (tag 3) on the
                // left, complete (tag 4) on the right.
                if (interviewRecord.mInterviewDateTimeOut) {//面试时间超时
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(getString(R.string.people_info_interview_problem));
                    leftButton.setBackgroundColor(greyColor);
                    leftButton.setTag(3);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(getString(R.string.people_info_interview_complete));
                    rightButton.setTag(4);
                } else if (astatus == 2 || istatus == 2) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(getString(R.string.people_info_send_appoint));
                    rightButton.setTag(11);
                } else if (astatus == 0 && istatus == 0) {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(getString(R.string.people_info_cancel_interview));
                    leftButton.setBackgroundColor(greyColor);
                    leftButton.setTag(2);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(getString(R.string.people_info_send_appoint));
                    rightButton.setTag(12);
                } else if (astatus == 0 && istatus == 1) {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(getString(R.string.people_info_cancel_interview));
                    leftButton.setBackgroundColor(greyColor);
                    leftButton.setTag(2);
                } else if (astatus == 1 && istatus == 1) {
                    // Applicant over at 1 while the interviewer is not: complete in green (tag 4)
                    // and start interview in grey (tag 13).
                    if (aover == 1 && iover < 1) {
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(getString(R.string.people_info_interview_complete));
                        leftButton.setBackgroundColor(greenColor);
                        leftButton.setTag(4);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(getString(R.string.people_info_start_interview));
                        rightButton.setBackgroundColor(greyColor);
                        rightButton.setTag(13);
                    } else if (iover == 1) {
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(getString(R.string.people_info_interview_problem));
                        leftButton.setBackgroundColor(greyColor);
                        leftButton.setTag(3);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(getString(R.string.people_info_interview_complete));
                        rightButton.setTag(4);
                    } else if (iover == 2) {
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(getString(R.string.people_info_interview_send_problem));
                        leftButton.setBackgroundColor(greyColor);
                        leftButton.setTag(8);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(getString(R.string.people_info_reappointment));
                        rightButton.setTag(11);
                    } else if (iover == 3) {
                        // aover above 1 swaps the message button for the short more menu and
                        // offers view recommend (tag 5) and contact (tag 6), which opens the
                        // invite screen. Otherwise contact carries tag 7, which only shows a
                        // waiting toast.
                        if (aover > 1) {
                            msgButton.setVisibility(View.GONE);
                            moreButton.setVisibility(View.VISIBLE);
                            moreMenuAll = false;
                            leftButton.setVisibility(View.VISIBLE);
                            leftButton.setText(getString(R.string.people_info_view_recommend));
                            leftButton.setBackgroundColor(highlightColor);
                            leftButton.setTag(5);
                            rightButton.setVisibility(View.VISIBLE);
                            rightButton.setText(getString(R.string.people_info_view_contack));
                            rightButton.setTag(6);
                        } else {
                            rightButton.setVisibility(View.VISIBLE);
                            rightButton.setText(getString(R.string.people_info_view_contack));
                            rightButton.setTag(7);
                        }
                    } else if (iover == 4) {
                        //show candidate's contact
                        Utils.sendBroadcast2(SHOW_PHONE_EXTRA);
                        // States 4 and 5 reveal the phone through SHOW_PHONE_EXTRA, put the full
                        // menu behind the more button and hide the message button, since messaging
                        // is also in that menu. Both offer a call (tag 14).
                        moreButton.setVisibility(View.VISIBLE);
                        moreMenuAll = true;
                        msgButton.setVisibility(View.GONE);

                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(getString(R.string.people_info_call_phone));
                        leftButton.setBackgroundColor(highlightColor);
                        leftButton.setTag(14);
                        rightButton.setVisibility(View.VISIBLE);
                        // State 4 offers send offer (tag 9); state 5 offers view offer (tag 10)
                        // instead.
                        rightButton.setText(getString(R.string.people_info_send_offer));
                        rightButton.setTag(9);
                    } else if (iover == 5) {
                        //show candidate's contact
                        Utils.sendBroadcast2(SHOW_PHONE_EXTRA);
                        moreButton.setVisibility(View.VISIBLE);
                        moreMenuAll = true;
                        msgButton.setVisibility(View.GONE);

                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(getString(R.string.people_info_call_phone));
                        leftButton.setBackgroundColor(highlightColor);
                        leftButton.setTag(14);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(getString(R.string.people_info_view_offer));
                        rightButton.setTag(10);
                    } else if ((aover < 1 && iover < 1)) {
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(getString(R.string.people_info_cancel_interview));
                        leftButton.setBackgroundColor(greyColor);
                        leftButton.setTag(2);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(getString(R.string.people_info_start_interview));
                        rightButton.setTag(13);
                    } else if (((aover == 2 || aover == 3) && iover < 1)) {
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(getString(R.string.people_info_interview_problem));
                        leftButton.setBackgroundColor(greyColor);
                        leftButton.setTag(3);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(getString(R.string.people_info_interview_complete));
                        rightButton.setTag(4);
                    }
                }
            } else {
                // With no record, only the first invite is offered, on the right.
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(getString(R.string.people_info_send_appoint));
                rightButton.setTag(1);
            }
        }
    }

    private void loadApplicantInfo() {
        // Sends the record id and the applicant's user id from the record; the applicant object
        // exists because renderInfo(false) ran first in onCreate.
        showLoading(getString(R.string.loading));
        RequestParams params = Utils.buildCommonParams();
        params.put("recordId", interviewRecord.mRecordId);
        params.put("applicantId", interviewRecord.mApplicant.mUserId);
        ApiClient.getInstance().request(APIConfig.API.GetInterviewApplicantInfo,
                params, recordCallback, this);
    }

    /**
     * When handleResponse returns null, the callback returns without any toast. On success it
     * replaces the whole record with the parsed "record" object and renders it fully; any other
     * result shows a load failure.
     */
    private ResponseHandler recordCallback = new ResponseHandler() {
        @Override
        public void showError(int errorCode) {
            hideLoading();
            showToast(R.string.load_fail);
        }

        @Override
        public void onSuccess(JSONObject resp, RequestParams params) {
            hideLoading();
            ApiResult ret = Utils.handleResponse(PageApplicantInfoNew.this, resp);
            if (ret == null) {
                return;
            }
            if (ret.isSuccess()) {
                JSONObject json = ret.getJsonData();
                JSONObject recordJson = JsonHelper.getObject(json, "record");
                // From here on, every action uses the server's values rather than the intent's.
                interviewRecord = JsonModelMapper.parseInterviewRecord(recordJson);
                renderInfo(true);
            } else {
                showToast(R.string.load_fail);
            }
        }
    };

    /**
     * Dispatches the tag that renderInfo or onActivityResult put on a bottom button; codes with no
     * case do nothing.
     */
    private void handleAction(int option) {
        switch (option) {
            case 3://面试问题
                openInterviewTrouble();
                break;
            case 8://查看问题
                Intent intent = new Intent(PageApplicantInfoNew.this, PageInterviewTrouble.class);
                intent.putExtra("feedbackId", interviewRecord.mInterviewerFeedbackId);
                startActivity(intent);
                break;
            case 2://取消面试
                showCancelDialog();
                break;
            case 4://面试完成
                finishInterview();
                break;
            case 1://发送面试邀请
            case 12://send interview invite
                // Codes 1 and 12 need all four interviewer profile sections to be complete.
                // Otherwise a tip dialog leads to the first incomplete section, and no date is
                // asked for.
                if (!AppConfig.getInstance().isFullInterviewerPrivateInfo()
                        || !AppConfig.getInstance().isFullInterviewerBaseDetail()
                        || !AppConfig.getInstance().isFullInterviewerCompany()
                        || !AppConfig.getInstance().isFullInterviewerJobInfo()) {
                    showFillInfoTip();
                    return;
                }
                showToast(R.string.people_info_please_choose_date);
                reapply = false;
                showDatePicker();
                break;
            // Code 11 skips the profile check and marks the flow as a re-invite.
            case 11://re-send invite
                showToast(R.string.people_info_please_choose_date);
                reapply = true;
                showDatePicker();
                break;
            case 5://查看推荐
                viewRecommend();
                break;
            case 6://发送面试邀请
                sendInterviewInvite();
                break;
            case 7:
                showToast(R.string.people_info_wait_for_applicant_recommend);
                break;
            case 9://发送offer
                sendOffer();
                break;
            case 10://查看offer
                loadOfferDetail();
                break;
            case 13://开始面试
                startInterview();
                break;
            case 14://拨打电话
                // ACTION_CALL dials the number directly instead of opening the dialer; the
                // platform requires the call-phone permission for it.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + interviewRecord.mApplicant.mPhone));
                startActivity(callIntent);
                break;
        }
    }

    /**
     * 显示确认提醒
     */
    private void showConfirmDialog() {
        // Joins day and time as "yyyy-MM-dd HH:mm", the pattern the apply methods parse back; this
        // text and the applicant's name fill the tip's two format arguments.
        String date = interviewDay + " " + interviewTime;
        String message = getString(R.string.people_info_apply_interview_date_tip,
                date,
                interviewRecord.mApplicant.mRealName);
        Dialog dialog = new Dialog(this, getString(R.string.app_name), message);
        dialog.setAcceptText(getString(R.string.confirm));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setCancelable(false);
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves interviewDay and interviewTime as they are; the next pass through
                // the pickers overwrites them.
                if (reapply) {
                    reapplyInterview();
                } else {
                    applyInterview();
                }
            }
        });
        dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
        dialog.show();
    }

    private void applyInterview() {
        // A parse failure, or a moment less than one second in the future, sends the user back to
        // the date picker. For example, if the picker opened at 10:00 and the user confirms at
        // 10:01, the chosen 10:00 is rejected.
        Date d = DateUtil.parse2(interviewDay + " " + interviewTime, "yyyy-MM-dd HH:mm");
        if (d == null) {
            showToast(R.string.people_info_set_apply_date_error);
            showDatePicker();
        } else {
            long ld = d.getTime();
            long cur = System.currentTimeMillis();
            if (ld - cur < 1000) {
                showToast(R.string.people_info_set_apply_date_invalid);
                showDatePicker();
            } else {
                showLoading(getString(R.string.submit_ing));
                RequestParams params = Utils.buildCommonParams();
                params.put("applicantId", interviewRecord.mApplicant.mUserId);
                params.put("recordId", interviewRecord.mRecordId);
                // The chosen moment is sent as epoch milliseconds.
                params.put("interviewDate", ld);
                // An existing record uses ApplyApplicantInterview; otherwise ApplyToApplicant is
                // called, with a recordId of 0 or less sent along.
                if (interviewRecord.mRecordId > 0) {
                    ApiClient.getInstance().request(APIConfig.API.ApplyApplicantInterview,
                            params, applyCallback, this);
                } else {
                    ApiClient.getInstance().request(APIConfig.API.ApplyToApplicant,
                            params, applyCallback, this);
                }
            }
        }
    }

    /**
     * Used by both the first invite and the re-invite. On success it records that the interviewer
     * has booked an interview, broadcasts the interview-record action, returns RESULT_OK and
     * finishes.
     */
    private ResponseHandler applyCallback = new ResponseHandler() {
        @Override
        public void showError(int errorCode) {
            hideLoading();
            showToast(R.string.submit_fail);
        }

        @Override
        public void onSuccess(JSONObject resp, RequestParams params) {
            hideLoading();
            ApiResult ret = Utils.handleResponse(PageApplicantInfoNew.this, resp);
            if (ret == null) {
                return;
            }
            if (ret.isSuccess()) {
                showToast(R.string.people_info_apply_interview_success);
                AppConfig.getInstance().setHasAppointInterview(true);

                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD");
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(R.string.submit_fail);
            }
        }
    };

    /**
     * 显示取消面试提示
     */
    private void showCancelDialog() {
        // Only the accept button acts, by calling cancelInterview; the cancel button's listener
        // does nothing.
        Dialog dialog = new Dialog(this, getString(R.string.app_name),
                getString(R.string.people_info_confirm_cancel_interview));
        dialog.setAcceptText(getString(R.string.confirm));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setCancelable(false);
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelInterview();
            }
        });
        dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
        dialog.show();
    }

    private void cancelInterview() {
        // Only the record id is sent. On success, cancelCallback returns RESULT_OK and closes the
        // screen.
        showLoading(getString(R.string.submit_ing));
        RequestParams params = Utils.buildCommonParams();
        params.put("recordId", interviewRecord.mRecordId);
        ApiClient.getInstance().request(APIConfig.API.CancelApplicantInterview,
                params, cancelCallback, this);
    }

    /**
     * Runs the same parse and one-second check as applyInterview, but always calls
     * ReApplyToApplicant with only the record id and the new time, and reuses applyCallback.
     */
    private void reapplyInterview() {
        Date d = DateUtil.parse2(interviewDay + " " + interviewTime, "yyyy-MM-dd HH:mm");
        if (d == null) {
            showToast(R.string.people_info_set_apply_date_error);
            showDatePicker();
        } else {
            long ld = d.getTime();
            long cur = System.currentTimeMillis();
            if (ld - cur < 1000) {
                showToast(R.string.people_info_set_apply_date_invalid);
                showDatePicker();
            } else {
                showLoading(getString(R.string.submit_ing));
                RequestParams params = Utils.buildCommonParams();
                params.put("recordId", interviewRecord.mRecordId);
                params.put("interviewDate", ld);
                ApiClient.getInstance().request(APIConfig.API.ReApplyToApplicant,
                        params, applyCallback, this);
            }
        }
    }

    private ResponseHandler cancelCallback = new ResponseHandler() {
        @Override
        public void showError(int errorCode) {
            hideLoading();
            showToast(R.string.submit_fail);
        }

        @Override
        public void onSuccess(JSONObject resp, RequestParams params) {
            hideLoading();
            ApiResult ret = Utils.handleResponse(PageApplicantInfoNew.this, resp);
            if (ret == null) {
                return;
            }
            if (ret.isSuccess()) {
                showToast(R.string.people_info_cancel_interview_success);
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(R.string.submit_fail);
            }
        }
    };

    /**
     * Opens the interview screen with the record id, time, the applicant's account field, and job
     * and work-year data.
     */
    private void startInterview() {
        Intent intent = new Intent(this, PageInterviewerStartInterview.class);
        intent.putExtra("recordId", interviewRecord.mRecordId);//面试记录id
        intent.putExtra("interviewDate", interviewRecord.mInterviewDate);//面试时间
        intent.putExtra("skypeAccount", interviewRecord.mApplicant.mSkpeAccount);//候选人SKPE帐号
        int jobCate = interviewRecord.mApplicant.mApplyJobCate;//候选人投递的职位的职位分类ID
        String jobCode = interviewRecord.mApplicant.mApplyJobCode;//候选人投递的职位的职位code
        // An empty applied-job code switches both category and code to the record's job, so the
        // pair always comes from one source.
        if (TextUtils.isEmpty(jobCode)) {
            jobCate = interviewRecord.mJobCate;
            jobCode = interviewRecord.mJobCode;
        }
        intent.putExtra("jobCate", jobCate);//候选人投递的职位的职位分类ID
        intent.putExtra("jobCode", jobCode);//候选人投递的职位的职位code
        intent.putExtra("workYear", interviewRecord.mApplicant.mWorkYear);//候选人工作年限编码
        startActivity(intent);
    }

    private void finishInterview() {
        // Reports the interview as done; feedbackCallback then opens the feedback screen.
        showLoading(getString(R.string.submit_ing));
        RequestParams params = Utils.buildCommonParams();
        params.put("recordId", interviewRecord.mRecordId);
        ApiClient.getInstance().request(APIConfig.API.InterviewerInterviewSuccess,
                params, feedbackCallback, this);
    }

    /**
     * On success it opens the feedback screen with the applicant's job category, code and work
     * year, broadcasts REFRESH_APPLICANT and then finishes, so the feedback screen is started
     * before this one closes.
     */
    private ResponseHandler feedbackCallback = new ResponseHandler() {
        @Override
        public void showError(int errorCode) {
            hideLoading();
            showToast(R.string.submit_fail);
        }

        @Override
        public void onSuccess(JSONObject resp, RequestParams params) {
            hideLoading();
            ApiResult ret = Utils.handleResponse(PageApplicantInfoNew.this, resp);
            if (ret == null) {
                return;
            }
            if (ret.isSuccess()) {
                Intent intent = new Intent(PageApplicantInfoNew.this, PageInterviewerInterviewFeedback.class);
                intent.putExtra("recordId", interviewRecord.mRecordId);//记录id
                intent.putExtra("jobCate", interviewRecord.mApplicant.mApplyJobCate);//候选人投递的职位的职位分类ID
                intent.putExtra("jobCode", interviewRecord.mApplicant.mApplyJobCode);//候选人投递的职位的职位code
                intent.putExtra("workYear", interviewRecord.mApplicant.mWorkYear);//候选人工作年限编码
                startActivity(intent);

                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPLICANT");
                finish();
            } else {
                showToast(R.string.submit_fail);
            }
        }
    };

    /**
     * Opens the problem report for this record with isApplicant false and finishes this screen;
     * code 8 opens the same screen by feedback id and keeps this one open.
     */
    private void openInterviewTrouble() {
        Intent intent = new Intent(this, PageInterviewTrouble.class);
        intent.putExtra("isApplicant", false);
        intent.putExtra("recordId", interviewRecord.mRecordId);
        startActivity(intent);
        finish();
    }

    private void viewRecommend() {
        Intent intent = new Intent(this, PageInterviewerViewRecommend.class);
        intent.putExtra("recordId", interviewRecord.mRecordId);
        startActivity(intent);
    }

    /**
     * Request code 100 is matched in onActivityResult, which updates the buttons when the invite
     * screen returns RESULT_OK.
     */
    private void sendInterviewInvite() {
        Intent intent = new Intent(this, PageSendInterviewInvite.class);
        intent.putExtra("recordId", interviewRecord.mRecordId);
        intent.putExtra("phone", interviewRecord.mApplicant.mPhone);
        intent.putExtra("enterpriseAddress", interviewRecord.mEnterpriseAddress);
        startActivityForResult(intent, 100);
    }

    private void sendOffer() {
        Intent intent = new Intent(this, PageSendInterviewOffer.class);
        intent.putExtra("recordId", interviewRecord.mRecordId);
        // Request code 101 is matched in onActivityResult, which switches the right button to view
        // offer.
        startActivityForResult(intent, 101);
    }

    private void loadOfferDetail() {
        // Fetches the offer for this record; offerCallback parses the "offer" object and shows it
        // in a dialog.
        showLoading(getString(R.string.loading));
        RequestParams params = Utils.buildCommonParams();
        params.put("recordId", interviewRecord.mRecordId);
        ApiClient.getInstance().request(APIConfig.API.GetInterviewOfferDetail,
                params, offerCallback, this);
    }

    private ResponseHandler offerCallback = new ResponseHandler() {
        @Override
        public void showError(int errorCode) {
            hideLoading();
            showToast(R.string.load_fail);
        }

        @Override
        public void onSuccess(JSONObject resp, RequestParams params) {
            hideLoading();
            ApiResult ret = Utils.handleResponse(PageApplicantInfoNew.this, resp);
            if (ret == null) {
                return;
            }
            if (ret.isSuccess()) {
                JSONObject json = ret.getJsonData();
                JSONObject offerJson = JsonHelper.getObject(json, "offer");
                Offer offer = JsonModelMapper.parseOffer(offerJson);
                showOffer(offer);
            } else {
                showToast(R.string.load_fail);
            }
        }
    };

    private void showOffer(Offer offer) {
        DialogOffer dlg = new DialogOffer(this, 0, offer, 2, null);
        dlg.show();
    }

    /**
     * Full menu for interviewer-over states 4 and 5. Items from menu_view_recommend_all are
     * dispatched by id below, and every item returns true.
     */
    private void showAllMenu() {
        com.b.a.d menu = com.b.a.d.a(this, moreButton);
        menu.a(R.menu.menu_view_recommend_all);
        menu.a(new com.b.a.d.a() {
            @Override
            public boolean a(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_all_view_recommend://查看推荐
                        viewRecommend();
                        break;
                    case R.id.m_all_send_message: {//发消息
                        Intent mIntent = new Intent(PageApplicantInfoNew.this, PageMessageDetail.class);
                        mIntent.putExtra("targetUserId", interviewRecord.mApplicant.mUserId);
                        mIntent.putExtra("targetUserName", interviewRecord.mApplicant.mRealName);
                        // REORDER_TO_FRONT brings an existing message screen forward instead of
                        // stacking a new one.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(mIntent);
                    }
                    break;
                    case R.id.m_all_share_interviewer://分享给面试官
                        shareToInterviewer();
                        break;
                    case R.id.m_all_share_friend://分享给朋友
                        shareToFriend();
                        break;
                }
                return true;
            }
        });
        menu.c();
    }

    /**
     * Short menu for interviewer-over state 3 with aover above 1. It lacks view recommend, which
     * the left button already offers in that state.
     */
    private void showRecommendMenu() {
        com.b.a.d menu = com.b.a.d.a(this, moreButton);
        menu.a(R.menu.menu_view_recommend);
        menu.a(new com.b.a.d.a() {
            @Override
            public boolean a(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share_send_message: {//发消息
                        Intent mIntent = new Intent(PageApplicantInfoNew.this, PageMessageDetail.class);
                        mIntent.putExtra("targetUserId", interviewRecord.mApplicant.mUserId);
                        mIntent.putExtra("targetUserName", interviewRecord.mApplicant.mRealName);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(mIntent);
                    }
                    break;
                    case R.id.m_share_interviewer://分享给面试官
                        shareToInterviewer();
                        break;
                    case R.id.m_share_friend://发送给朋友
                        shareToFriend();
                        break;
                }
                return true;
            }
        });
        menu.c();
    }

    private void showFillInfoTip() {
        FillInfoTipDialog.ConfirmListener listener = new FillInfoTipDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // On confirm, opens the editor for the first incomplete section, checked in the
                // order private info, base detail, company, job info. If all four are complete by
                // then, nothing opens.
                Intent intent = null;
                if (!AppConfig.getInstance().isFullInterviewerPrivateInfo()) {//个人资料
                    intent = new Intent(PageApplicantInfoNew.this, PageInterviewerPrivateInfo.class);
                    intent.putExtra("icon", Preferences.getIconUrl());
                    intent.putExtra("iconExt", Preferences.getIconExtName());
                    intent.putExtra("name", Preferences.getUserName());
                    intent.putExtra("skype", Preferences.getSkypeAccount());
                } else if (!AppConfig.getInstance().isFullInterviewerBaseDetail()) {//基本信息
                    intent = new Intent(PageApplicantInfoNew.this, PageInterviewerBaseDetail.class);
                } else if (!AppConfig.getInstance().isFullInterviewerCompany()) {//公司信息
                    intent = new Intent(PageApplicantInfoNew.this, PageInterviewerCompany.class);
                } else if (!AppConfig.getInstance().isFullInterviewerJobInfo()) {//职位信息
                    intent = new Intent(PageApplicantInfoNew.this, PageEditJobInfo.class);
                    intent.putExtra("enterpriseId", AppConfig.getInstance().getEnterpriseId());
                }
                if (intent != null) {
                    // Tells the editor which screen sent the user, by this class's simple name.
                    intent.putExtra("from", PageApplicantInfoNew.class.getSimpleName());
                    startActivity(intent);
                }
            }
        };
        FillInfoTipDialog dlg = new FillInfoTipDialog(this,
                getString(R.string.interviewer_fill_dialog_tip),
                listener);
        dlg.show();
    }

    private void shareToInterviewer() {
        Intent intent = new Intent(this, PageShareToInterviewer.class);
        intent.putExtra("recordId", interviewRecord.mRecordId);
        startActivity(intent);
    }

    /**
     * Fetches the share URL for this record, then ShareTask builds the request off the UI thread.
     */
    private void shareToFriend() {
        showLoading(getString(R.string.loading));
        RequestParams params = Utils.buildCommonParams();
        params.put("recordId", interviewRecord.mRecordId);
        ApiClient.getInstance().request(APIConfig.API.GetRecommendPeopleUrl,
                params, new ResponseHandler() {
                    @Override
                    public void showError(int errorCode) {
                        hideLoading();
                        showToast(R.string.load_fail);
                    }

                    @Override
                    public void onSuccess(JSONObject resp, RequestParams params1) {
                        hideLoading();
                        ApiResult ret = Utils.handleResponse(PageApplicantInfoNew.this, resp);
                        if (ret == null) {
                            return;
                        }
                        if (ret.isSuccess()) {
                            JSONObject json = ret.getJsonData();
                            String url = JsonHelper.getString(json, "recUrl");
                            // avatarBitmap is read when the response arrives, so it is null if the
                            // avatar never loaded; the app's shared executor runs the task.
                            new ShareTask(url).executeOnExecutor(AppConfig.getInstance().getExecutor(), avatarBitmap);
                        } else {
                            showToast(R.string.load_fail);
                        }
                    }
                }, this);
    }

    /**
     * Builds the share request in doInBackground and hands it to shareToWeixin from onPostExecute;
     * a null request is shown as a failure toast.
     */
    private class ShareTask extends AsyncTask<Bitmap, Integer, SendMessageToWX.Req> {
        private String shareUrl;

        public ShareTask(String url) {
            shareUrl = url;
        }

        @Override
        protected SendMessageToWX.Req doInBackground(Bitmap... params) {
            return buildShareRequest(params);
        }

        @Override
        protected void onPostExecute(SendMessageToWX.Req req) {
            onShareResult(req);
        }

        protected SendMessageToWX.Req buildShareRequest(Bitmap... params) {
            try {
                Bitmap bmp = params[0];
                // A missing avatar is replaced by the default icon decoded from resources.
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(PageApplicantInfoNew.this.getResources(), R.drawable.icon_default_user);
                }
                // The title uses getFakeName, and the description is the summaryText built by
                // renderInfo.
                String title = getString(R.string.share_wx_title,
                        interviewRecord.mApplicant.getFakeName());
                String desc = summaryText;
                return Utils.buildWechatShareReq(shareUrl, bmp, title, desc, false);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString(), ex);
            } catch (OutOfMemoryError ex) {
                Log.e(TAG, ex.toString(), ex);
            }
            return null;
        }

        protected void onShareResult(SendMessageToWX.Req req) {
            if (req != null) {
                shareToWeixin(req);
            } else {
                showToast(R.string.share_wx_fail);
            }
        }
    }

    private void shareToWeixin(SendMessageToWX.Req req) {
        // Each outcome posts its toast through a Handler created inside that listener callback.
        AppConfig.getInstance().shareToWx(new AppConfig.ShareListener() {
            @Override
            public void onShareCancelled() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.share_wx_fail);
                    }
                });
            }

            @Override
            public void onShareSucceeded() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.share_wx_success);
                    }
                });
            }

            @Override
            public void onShareFailed() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.share_wx_cancel);
                    }
                });
            }
        }, req);
    }

    /**
     * Shared by the back, more, message and both bottom buttons; the bottom buttons carry their
     * action as an Integer tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.page_applicant_info_new_back://返回按钮
                    onBackPressed();
                    break;
                case R.id.page_applicant_info_new_more://More
                    // moreMenuAll was set by renderInfo in the branch that made the more button
                    // visible.
                    if (moreMenuAll) {
                        showAllMenu();
                    } else {
                        showRecommendMenu();
                    }
                    break;
                case R.id.page_applicant_info_new_msg: {//消息按钮
                    Intent mIntent = new Intent(PageApplicantInfoNew.this, PageMessageDetail.class);
                    mIntent.putExtra("targetUserId", interviewRecord.mApplicant.mUserId);
                    mIntent.putExtra("targetUserName", interviewRecord.mApplicant.mRealName);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(mIntent);
                }
                break;
                case R.id.page_applicant_info_new_left_btn://Left Button
                case R.id.page_applicant_info_new_right_btn://Right Button
                    // Each branch that shows a bottom button also sets its tag, and the cast
                    // unboxes that Integer for handleAction.
                    int option = (int) v.getTag();
                    handleAction(option);
                    break;
            }
        }
    };
}
