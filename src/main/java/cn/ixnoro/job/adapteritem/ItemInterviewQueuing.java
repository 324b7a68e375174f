/*
 * Renders one applicant waiting in an interview queue, seen from the interviewer's side. The
 * constructor inflates the layout, caches the avatar, text and app views, and installs a row click
 * listener. That listener posts what code 1000 with the bound record to the Handler stored by
 * bind. bind fills the avatar, real name, expected city, and the expected position looked up in
 * the supplied job code map. It also builds a work-year and position line, shows up to two of the
 * applicant's apps, and sets the last apply date. The map and the record's app list must be
 * non-null, since bind dereferences both.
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
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.CustomImageView;

import java.util.HashMap;

public class ItemInterviewQueuing extends LinearLayout {

    private CustomImageView icon;
    private TextView name;
    private TextView expectCity;
    private TextView expectJob;
    private TextView lastApply;
    private TextView job;

    private View appLayout;
    private ImageView appIcon1;
    private ImageView appIcon2;
    private TextView appName1;
    private TextView appName2;

    private Handler handler;
    private InterviewRecord interviewRecord;

    public ItemInterviewQueuing(Context context) {
        this(context, null);
    }

    public ItemInterviewQueuing(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_interview_queuing, this);

        icon = (CustomImageView) findViewById(R.id.item_interview_queuing_icon);
        name = (TextView) findViewById(R.id.item_interview_queuing_name);
        expectCity = (TextView) findViewById(R.id.item_interview_queuing_expect_city);
        expectJob = (TextView) findViewById(R.id.item_interview_queuing_expect_job);
        lastApply = (TextView) findViewById(R.id.item_interview_queuing_last_apply);
        job = (TextView) findViewById(R.id.item_interview_queuing_job);

        appLayout = findViewById(R.id.item_interview_queuing_app);
        appIcon1 = (ImageView) findViewById(R.id.item_interview_queuing_appicon1);
        appIcon2 = (ImageView) findViewById(R.id.item_interview_queuing_appicon2);
        appName1 = (TextView) findViewById(R.id.item_interview_queuing_appname1);
        appName2 = (TextView) findViewById(R.id.item_interview_queuing_appname2);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1000, interviewRecord));
                }
            }
        });
    }

    public void bind(final InterviewRecord interviewRecord, Handler handler, HashMap<String, String> jobCodeMap) {
        this.handler = handler;
        this.interviewRecord = interviewRecord;

        //申请人头像
        String iconUrl = interviewRecord.mApplicant.mIconUrl;
        String iconExt = interviewRecord.mApplicant.mIconExt;
        if (TextUtils.isEmpty(iconUrl)) {
            icon.setImageResource(R.drawable.icon_default_user_big);
        } else {
            // The loaded URL is the icon URL, then "_200", then the extension; a failure or a null
            // bitmap keeps the default big avatar.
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

        //用户名
        name.setText(interviewRecord.mApplicant.mRealName);

        //期望城市
        String cityTxt = Utils.cityName(interviewRecord.mApplicant.mCity);
        expectCity.setText(cityTxt);

        //期望职位
        String positionTxt = jobCodeMap.get(interviewRecord.mApplicant.mApplyJobCode);
        expectJob.setText(positionTxt);

        //工作年限和职位
        String workYearTxt = Utils.workYearLabel(interviewRecord.mApplicant.mWorkYear);
        // The default line is the work-year label directly followed by the position text; a
        // non-empty self-introduction title replaces it entirely.
        String jobTxt = workYearTxt + positionTxt;
        if (!TextUtils.isEmpty(interviewRecord.mApplicant.mSelfIntroTitle)) {
            jobTxt = interviewRecord.mApplicant.mSelfIntroTitle;
        }
        job.setText(jobTxt);

        //申请人的App，最多显示两个
        int appCount = 0;
        // All four app views start INVISIBLE rather than GONE. A slot that gets no app keeps its
        // space, and a reused row never shows apps from an earlier binding.
        appIcon1.setVisibility(View.INVISIBLE);
        appIcon2.setVisibility(View.INVISIBLE);
        appName1.setVisibility(View.INVISIBLE);
        appName2.setVisibility(View.INVISIBLE);
        // Apps with an empty icon URL are skipped and do not use a slot. For a list of A with no
        // icon, then B, C and D, B fills slot 1, C fills slot 2, and the loop breaks on reaching
        // D.
        for (ApplicantApp app : interviewRecord.mApplicantAppList) {
            if (appCount == 2) {
                break;
            }
            if (TextUtils.isEmpty(app.mAppIconUrl)) {
                continue;
            }

            appCount++;
            // App icons load from the URL plus the extension, with no size suffix. The local name
            // here is the app's name string and shadows the name TextView field.
            String iconAppUrl = app.mAppIconUrl + app.mAppIconExt;
            String name = app.mAppName;
            switch (appCount) {
                case 1:
                    appIcon1.setVisibility(VISIBLE);
                    appName1.setVisibility(VISIBLE);
                    ImageLoader.getInstance().displayImage(iconAppUrl, appIcon1, Utils.dpToPx(21));
                    appName1.setText(name);
                    break;
                case 2:
                    appIcon2.setVisibility(VISIBLE);
                    appName2.setVisibility(VISIBLE);
                    ImageLoader.getInstance().displayImage(iconAppUrl, appIcon2, Utils.dpToPx(21));
                    appName2.setText(name);
                    break;
            }
        }

        // The whole app row collapses when no app was placed, and reappears as soon as one slot is
        // filled.
        if (appCount > 0) {
            appLayout.setVisibility(VISIBLE);
        } else {
            appLayout.setVisibility(GONE);
        }

        //最后申请时间
        String lastApplyTxt = Utils.formatRelativeDate(interviewRecord.mApplicantLastApplyDate);
        lastApply.setText(lastApplyTxt);
        lastApply.setVisibility(INVISIBLE);
    }

}
