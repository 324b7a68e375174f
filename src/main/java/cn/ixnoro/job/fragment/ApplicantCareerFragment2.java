/*
 * Displays an applicant's apps, career history and education history, all read from the
 * InterviewRecord held by the host PageApplicantInfoNew activity. Drawing is gated by dataReady:
 * onCreate sets it false, and only the broadcast receiver sets it true, after which it calls
 * refresh. refresh also runs at the end of onCreateView, so content appears once both the view
 * exists and the broadcast has arrived, in either order. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package cn.ixnoro.job.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.PageApplicantInfoNew;
import cn.ixnoro.job.R;
import cn.ixnoro.job.adapteritem.ItemApplicantCareer;
import cn.ixnoro.job.adapteritem.ItemApplicantEducation;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.model.ApplicantCareer;
import cn.ixnoro.job.model.Education;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.util.Utils;

public class ApplicantCareerFragment2 extends BaseFragment {

    /**
     * Five fixed app slots inside appContainer; the item, icon and name fields with the same
     * number belong to one slot, filled by list position 0 to 4.
     */
    private View appContainer;
    private View appItem1;
    private View appItem2;
    private View appItem3;
    private View appItem4;
    private View appItem5;
    private ImageView appIcon1;
    private ImageView appIcon2;
    private ImageView appIcon3;
    private ImageView appIcon4;
    private ImageView appIcon5;
    private TextView appName1;
    private TextView appName2;
    private TextView appName3;
    private TextView appName4;
    private TextView appName5;

    /**
     * Section wrappers for careers and education; refresh keeps each hidden unless its list in the
     * record is non-empty.
     */
    private View careerView;
    private View educationView;

    private LinearLayout careerList;
    private LinearLayout educationList;

    /**
     * Set true only by the receiver and never reset afterwards, so every later refresh, including
     * one after the view is re-created, redraws from the record.
     */
    private boolean dataReady;

    /**
     * Reacts only to the single action that createIntentFilter adds: it marks the data ready and
     * redraws at once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(PageApplicantInfoNew.RENDER_DATA_EXTRA)) {
                dataReady = true;
                refresh();
            }
        }
    };

    /**
     * Registering in onCreate ties the receiver to the fragment's whole life, matching the
     * unregister in onDestroy, so view re-creation does not re-register it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册广播接收器
        getActivity().registerReceiver(receiver, createIntentFilter());
        // Until the broadcast arrives, refresh only hides the three sections.
        dataReady = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; refresh depends on the view fields bound below being set.
        View view = inflater.inflate(R.layout.frag_applicant_info_career, null);

        appContainer = view.findViewById(R.id.frag_applicant_info_career_app_view);
        appItem1 = view.findViewById(R.id.frag_applicant_info_career_app_app1);
        appItem2 = view.findViewById(R.id.frag_applicant_info_career_app_app2);
        appItem3 = view.findViewById(R.id.frag_applicant_info_career_app_app3);
        appItem4 = view.findViewById(R.id.frag_applicant_info_career_app_app4);
        appItem5 = view.findViewById(R.id.frag_applicant_info_career_app_app5);
        appIcon1 = (ImageView)view.findViewById(R.id.frag_applicant_info_career_app_icon1);
        appIcon2 = (ImageView)view.findViewById(R.id.frag_applicant_info_career_app_icon2);
        appIcon3 = (ImageView)view.findViewById(R.id.frag_applicant_info_career_app_icon3);
        appIcon4 = (ImageView)view.findViewById(R.id.frag_applicant_info_career_app_icon4);
        appIcon5 = (ImageView)view.findViewById(R.id.frag_applicant_info_career_app_icon5);
        appName1 = (TextView)view.findViewById(R.id.frag_applicant_info_career_app_name1);
        appName2 = (TextView)view.findViewById(R.id.frag_applicant_info_career_app_name2);
        appName3 = (TextView)view.findViewById(R.id.frag_applicant_info_career_app_name3);
        appName4 = (TextView)view.findViewById(R.id.frag_applicant_info_career_app_name4);
        appName5 = (TextView)view.findViewById(R.id.frag_applicant_info_career_app_name5);

        careerView = view.findViewById(R.id.frag_applicant_info_career_view);
        educationView = view.findViewById(R.id.frag_applicant_info_career_education_view);

        careerList = (LinearLayout)view.findViewById(R.id.frag_applicant_info_career_list);
        educationList = (LinearLayout)view.findViewById(R.id.frag_applicant_info_career_education_list);


        // Draws nothing if the broadcast has not come yet; if it already came, this fills the
        // freshly created views.
        refresh();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销广播接收器
        getActivity().unregisterReceiver(receiver);
    }

    private void refresh() {
        // Every section is hidden first, so a null or empty list leaves its section hidden without
        // a separate else branch.
        appContainer.setVisibility(View.GONE);
        careerView.setVisibility(View.GONE);
        educationView.setVisibility(View.GONE);

        if(!dataReady) {
            return;
        }

        // The cast requires the host activity to be PageApplicantInfoNew.
        InterviewRecord interviewRecord = ((PageApplicantInfoNew)getActivity()).getInterviewRecord();

        if(interviewRecord.mApplicantAppList != null && interviewRecord.mApplicantAppList.size() > 0) {
            appContainer.setVisibility(View.VISIBLE);
            // Every slot is reset to INVISIBLE, not GONE, so unused slots keep their space in the
            // row; with three apps, slots 1 to 3 become visible and slots 4 and 5 stay blank.
            appItem1.setVisibility(View.INVISIBLE);
            appItem2.setVisibility(View.INVISIBLE);
            appItem3.setVisibility(View.INVISIBLE);
            appItem4.setVisibility(View.INVISIBLE);
            appItem5.setVisibility(View.INVISIBLE);

            ApplicantApp app;
            int count = interviewRecord.mApplicantAppList.size();
            // The loop walks the whole list, but the switch handles only indexes 0 to 4; with
            // seven apps, the sixth and seventh are ignored.
            for(int i = 0; i < count; i++) {
                app = interviewRecord.mApplicantAppList.get(i);
                switch(i) {
                    case 0: {
                        appItem1.setVisibility(View.VISIBLE);
                        bindAppItem(app, appIcon1, appName1);
                        break;
                    }
                    case 1: {
                        appItem2.setVisibility(View.VISIBLE);
                        bindAppItem(app, appIcon2, appName2);
                        break;
                    }
                    case 2: {
                        appItem3.setVisibility(View.VISIBLE);
                        bindAppItem(app, appIcon3, appName3);
                        break;
                    }
                    case 3: {
                        appItem4.setVisibility(View.VISIBLE);
                        bindAppItem(app, appIcon4, appName4);
                        break;
                    }
                    case 4: {
                        appItem5.setVisibility(View.VISIBLE);
                        bindAppItem(app, appIcon5, appName5);
                        break;
                    }
                }
            }
        }

        if(interviewRecord.mCareerList != null && interviewRecord.mCareerList.size() > 0) {
            careerView.setVisibility(View.VISIBLE);
            ItemApplicantCareer itemApplicantCareer;
            // Rows are cleared before rebuilding, so repeated refreshes replace the list rather
            // than append duplicate rows.
            careerList.removeAllViews();
            for(ApplicantCareer applicantCareer : interviewRecord.mCareerList) {
                itemApplicantCareer = new ItemApplicantCareer(getActivity());
                itemApplicantCareer.bind(applicantCareer, null);
                careerList.addView(itemApplicantCareer);
            }
        }

        if(interviewRecord.mEducationList != null && interviewRecord.mEducationList.size() > 0) {
            educationView.setVisibility(View.VISIBLE);
            ItemApplicantEducation itemApplicantEducation;
            educationList.removeAllViews();
            for(Education education : interviewRecord.mEducationList) {
                itemApplicantEducation = new ItemApplicantEducation(getActivity());
                itemApplicantEducation.bind(education, null);
                educationList.addView(itemApplicantEducation);
            }
        }

    }

    /**
     * Shows the app name, then the icon. An empty icon URL falls back to the bundled default
     * drawable; otherwise the extension is appended to the URL, so a URL ending in "icon" with
     * extension ".png" loads "icon.png", sized by 41 dp converted to pixels.
     */
    private void bindAppItem(ApplicantApp item, ImageView iconView, TextView nameView) {
        nameView.setText(item.mAppName);
        String iconPath = item.mAppIconUrl;
        String iconExt = item.mAppIconExt;
        if(TextUtils.isEmpty(iconPath)) {
            iconView.setImageResource(R.drawable.icon_app_default);
        }
        else {
            iconPath += iconExt;
            ImageLoader.getInstance().displayImage(iconPath, iconView, Utils.dpToPx(41));
        }
    }

    /**
     * Filter holding the one render action that the receiver checks for.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PageApplicantInfoNew.RENDER_DATA_EXTRA);
        return intentFilter;
    }

}
