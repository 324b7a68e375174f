/*
 * Lets an interviewer view and edit three profile sections held by the host PageInterviewer:
 * avatar and personal info, job detail, and career history. As in the other fragments, drawing
 * waits for dataReady, which only the RENDER_DATA_ACTION broadcast sets. Tapping a section opens
 * an editor activity pre-filled with the host's current values, using request codes 102, 103 and
 * 104. onActivityResult writes the returned values back into the host, redraws only the affected
 * section, then calls updateInfoState. The avatar and detail refreshes also report a completeness
 * flag to both the host and AppConfig.
 */
package cn.ixnoro.job.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixnoro.job.PageInterviewer;
import cn.ixnoro.job.PageInterviewerBaseDetail;
import cn.ixnoro.job.PageInterviewerCareerList;
import cn.ixnoro.job.PageInterviewerPrivateInfo;
import cn.ixnoro.job.R;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.model.Career;
import cn.ixnoro.job.model.Interviewer;

import java.util.ArrayList;

/**
 * 面试官发布职位 - 面试官资料部分
 */
public class InterviewerInfoFragment extends BaseFragment {

    // 头像资料部分
    private View privateInfoView;
    /**
     * Shows the interviewer's name once name and icon are both set; the hint appears when those
     * are set but intro, tag or Skype account is still empty.
     */
    private TextView privateInfoText;
    private TextView privateInfoHint;

    // 职务详述部分
    private View baseDetailView;
    /**
     * Shows "company | job" once company, job and short intro are set; the hint appears when those
     * are set but the email is empty.
     */
    private TextView baseDetailText;
    private TextView baseDetailHint;

    // 从业经验部分
    private View careerView;
    /**
     * Shows one of two fixed strings depending on whether any career entries exist.
     */
    private TextView careerText;
    private TextView careerHint;

    /**
     * Becomes true only in the receiver; refresh does nothing while it is false.
     */
    private boolean dataReady;

    /**
     * Marks the data ready and redraws everything whenever the host's render action arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(PageInterviewer.RENDER_DATA_ACTION)) {
                dataReady = true;
                refresh();
            }
        }
    };

    /**
     * Registered here and unregistered in onDestroy, so the receiver outlives individual views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册广播接收器
        getActivity().registerReceiver(receiver, createIntentFilter());

        dataReady = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; refresh and the refreshX methods need these bound views.
        View view = inflater.inflate(R.layout.frag_interviewer_base_detail, null);

        privateInfoView = view.findViewById(R.id.frag_interviewer_private_info);
        privateInfoText = (TextView)view.findViewById(R.id.frag_interviewer_private_info_txt);
        privateInfoHint = (TextView)view.findViewById(R.id.frag_interviewer_private_info_hint);

        baseDetailView = view.findViewById(R.id.frag_interviewer_base_detail);
        baseDetailText = (TextView)view.findViewById(R.id.frag_interviewer_base_detail_txt);
        baseDetailHint = (TextView)view.findViewById(R.id.frag_interviewer_base_detail_hint);

        careerView = view.findViewById(R.id.frag_interviewer_career);
        careerText = (TextView)view.findViewById(R.id.frag_interviewer_career_txt);
        careerHint = (TextView)view.findViewById(R.id.frag_interviewer_career_hint);

        // One shared listener serves all three sections and dispatches by view id.
        privateInfoView.setOnClickListener(clickListener);
        baseDetailView.setOnClickListener(clickListener);
        careerView.setOnClickListener(clickListener);

        // Fills the sections only if the render broadcast has already arrived.
        refresh();

        return view;
    }

    /**
     * Only RESULT_OK is handled, so a cancelled editor leaves the host and the views unchanged;
     * each branch updates the host before redrawing because the refresh methods read back from the
     * host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();

        if(resultCode == activity.RESULT_OK) {

            if(requestCode == 102) {
                // Result of openPrivateInfo, request 102; the icon URL comes back under "iconUrl",
                // although openPrivateInfo sends it under "icon".
                String iconUrl = data.getStringExtra("iconUrl");
                String iconExt = data.getStringExtra("iconExt");
                String userName = data.getStringExtra("name");
                String wechat = data.getStringExtra("wechat");
                String intro = data.getStringExtra("intro");
                String tag = data.getStringExtra("tag");
                String skypeAccount = data.getStringExtra("skype");
                ((PageInterviewer)getActivity()).updateUserInfo(iconUrl, iconExt, userName, wechat, intro, tag, skypeAccount);
                refreshPrivateInfo();
            }
            else if(requestCode == 103) {
                // Result of openBaseDetail, request 103, using the same keys openBaseDetail sent.
                String cmpName = data.getStringExtra("company");
                String job = data.getStringExtra("job");
                String contactEmail = data.getStringExtra("email");
                String intro = data.getStringExtra("shortIntro");
                ((PageInterviewer)getActivity()).updateContactInfo(cmpName, job, contactEmail, intro);
                refreshBaseDetail();
            }
            else if(requestCode == 104) {
                // Result of openCareerList, request 104; the unchecked cast yields null if the
                // extra is absent, which refreshCareer treats the same as an empty list.
                ArrayList<Career> careerList = (ArrayList<Career>)data.getSerializableExtra("careerList");
                ((PageInterviewer)getActivity()).setCareerList(careerList);
                refreshCareer();
            }

            ((PageInterviewer)getActivity()).updateInfoState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播接收器
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Redraws all three sections, then calls the host's updateInfoState. onActivityResult makes
     * the same call after every accepted edit.
     */
    private void refresh() {
        // The section refreshes run first, so the flags passed to setHasAvatarInfo and
        // setHasBasicInfo are already set when updateInfoState runs.
        if(dataReady) {
            refreshPrivateInfo();
            refreshBaseDetail();
            refreshCareer();

            ((PageInterviewer)getActivity()).updateInfoState();
        }
    }

    /**
     * 头像与资料设置
     */
    private void refreshPrivateInfo() {
        // isFull needs both name and icon URL; wechat is never checked. With name and icon set but
        // tag empty, the name is shown, the hint is visible and isFull is true; with no name, the
        // text is cleared, the hint hidden and isFull false.
        Interviewer interviewer = ((PageInterviewer) getActivity()).getInterviewer();
        boolean isFull = false; // 完善标记
        if(TextUtils.isEmpty(interviewer.mName) || TextUtils.isEmpty(interviewer.mIconUrl)) {
            privateInfoText.setText("");
            privateInfoHint.setVisibility(View.GONE);
        }
        else {
            isFull = true;
            privateInfoText.setText(interviewer.mName);
            if(TextUtils.isEmpty(interviewer.mIntro) || TextUtils.isEmpty(interviewer.mTag) ||
                    TextUtils.isEmpty(interviewer.mSkypeAccount)) {
                privateInfoHint.setVisibility(View.VISIBLE);
            }
            else {
                privateInfoHint.setVisibility(View.GONE);
            }
        }
        ((PageInterviewer)getActivity()).setHasAvatarInfo(isFull);
        // The same flag goes to both the host and the AppConfig singleton on every call, including
        // false.
        AppConfig.getInstance().setFullInterviewerPrivateInfo(isFull);
    }

    /**
     * 职务详述设置
     */
    private void refreshBaseDetail() {
        // Company, job and short intro are all required for isFull; email only controls the hint.
        // A company X and job Y are shown as "X | Y", and the short intro is not displayed.
        Interviewer interviewer = ((PageInterviewer) getActivity()).getInterviewer();
        boolean isFull = false; // 完善标记
        if(TextUtils.isEmpty(interviewer.mCompany) || TextUtils.isEmpty(interviewer.mJob) || TextUtils.isEmpty(interviewer.mShortIntro)) {
            baseDetailText.setText("");
            baseDetailHint.setVisibility(View.GONE);
        }
        else {
            isFull = true;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(interviewer.mCompany);
            stringBuilder.append(" | ");
            stringBuilder.append(interviewer.mJob);
            String text = stringBuilder.toString();
            baseDetailText.setText(text);
            if(TextUtils.isEmpty(interviewer.mEmail)){
                baseDetailHint.setVisibility(View.VISIBLE);
            }
            else{
                baseDetailHint.setVisibility(View.GONE);
            }
        }
        ((PageInterviewer)getActivity()).setHasBasicInfo(isFull);
        AppConfig.getInstance().setFullInterviewerBaseDetail(isFull);
    }

    /**
     * 工作经历设置
     */
    private void refreshCareer() {
        // A null or empty list shows the "setting" text; any entries show the "more" text. Unlike
        // the other two sections, no completeness flag is reported here.
        ArrayList<Career> careerList = ((PageInterviewer)getActivity()).getCareerList();

        if(careerList == null || careerList.size() <= 0) {
            careerText.setText(R.string.setting);
        }
        else {
            careerText.setText(R.string.interviewer_career_more);
        }

    }

    /**
     * Filter with the single render action the receiver tests.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PageInterviewer.RENDER_DATA_ACTION);
        return intentFilter;
    }

    // 点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on views other than the three sections fall through the switch and are
            // ignored.
            switch (v.getId()) {
                case R.id.frag_interviewer_private_info: {
                    openPrivateInfo();
                    break;
                }
                case R.id.frag_interviewer_base_detail: {
                    openBaseDetail();
                    break;
                }
                case R.id.frag_interviewer_career: {
                    openCareerList();
                    break;
                }
            }
        }
    };

    /**
     * 点击面试官头像与资料按钮打开个人资料
     */
    private void openPrivateInfo() {
        // Passes the current values so the editor opens pre-filled; request 102 routes the result
        // to the first branch of onActivityResult. Using the fragment's startActivityForResult
        // sends the result to this fragment.
        Interviewer interviewer = ((PageInterviewer)getActivity()).getInterviewer();
        Intent intent = new Intent(getActivity(), PageInterviewerPrivateInfo.class);
        intent.putExtra("icon", interviewer.mIconUrl);
        intent.putExtra("iconExt", interviewer.mIconExt);
        intent.putExtra("name", interviewer.mName);
        intent.putExtra("wechat", interviewer.mWechat);
        intent.putExtra("intro", interviewer.mIntro);
        intent.putExtra("skype", interviewer.mSkypeAccount);
        intent.putExtra("tag", interviewer.mTag);

        startActivityForResult(intent, 102);
    }

    /**
     * 打开职务详述页面
     */
    private void openBaseDetail() {
        // Pre-fills the job detail editor; request 103 routes its result to the second branch of
        // onActivityResult.
        Interviewer interviewer = ((PageInterviewer)getActivity()).getInterviewer();
        Intent intent = new Intent(getActivity(), PageInterviewerBaseDetail.class);

        intent.putExtra("company", interviewer.mCompany);
        intent.putExtra("job", interviewer.mJob);
        intent.putExtra("email", interviewer.mEmail);
        intent.putExtra("shortIntro", interviewer.mShortIntro);

        startActivityForResult(intent, 103);
    }

    /**
     * 打开工作历程设置页
     */
    private void openCareerList() {
        // The host's list, possibly null, is passed as a Serializable extra; request 104 routes
        // the edited list back to onActivityResult.
        ArrayList<Career> careerList = ((PageInterviewer)getActivity()).getCareerList();
        Intent intent = new Intent(getActivity(), PageInterviewerCareerList.class);
        intent.putExtra("careerList", careerList);
        startActivityForResult(intent, 104);
    }
}
