/*
 * Manages the interviewer's recruiting company and its job postings, all stored on the host
 * PageInterviewer. Views are filled only when the RENDER_DATA_ACTION broadcast arrives or an
 * editor returns a result; onCreateView itself draws nothing. Tapping the company opens
 * PageInterviewerCompany with request 100. Add buttons and job-row edits open PageEditJobInfo with
 * request 101; row edits reach this fragment as what=100 messages on the handler passed to each
 * ItemJobInfo row. Each result updates the host, redraws the affected parts, records completeness
 * in the host and AppConfig, and then calls updateInfoState.
 */
package cn.ixnoro.job.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.PageEditJobInfo;
import cn.ixnoro.job.PageInterviewer;
import cn.ixnoro.job.PageInterviewerCompany;
import cn.ixnoro.job.R;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.model.Enterprise;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.widget.ItemJobInfo;

/**
 * 面试官页面 - 招募公司部分
 */
public class InterviewerRecruitFragment extends BaseFragment {

    /**
     * Tapping this row opens the company editor; companyText is blank without an enterprise and
     * shows the "setting" string once one exists.
     */
    private View recruitCompanyView;
    private TextView companyText;

    /**
     * The whole job section is hidden while no enterprise is set.
     */
    private View jobInfoView;
    /**
     * Shown only when the enterprise has no jobs; jobListAddView and jobListView replace it once
     * at least one job exists.
     */
    private View jobEmptyAddView;
    private View jobListAddView;
    private LinearLayout jobListView;

    /**
     * Set true only by the receiver; refresh is a no-op until then.
     */
    private boolean dataReady;

    /**
     * Handed to every job row so that row taps come back through JobEditCallback; created in
     * onCreate, so it uses that thread's looper.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().registerReceiver(receiver, createIntentFilter());
        // The receiver is registered before the handler is created, and it is unregistered in
        // onDestroy.
        handler = new Handler(new JobEditCallback());

        this.dataReady = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No refresh call here, so the views keep their layout defaults until the broadcast or an
        // editor result fills them.
        View view = inflater.inflate(R.layout.frag_interviewer_recruit, null);

        recruitCompanyView = view.findViewById(R.id.frag_interviewer_recruit_company);
        companyText = (TextView)view.findViewById(R.id.frag_interviewer_company_txt);
        jobInfoView = view.findViewById(R.id.frag_interviewer_job_info);
        jobEmptyAddView = view.findViewById(R.id.frag_interviewer_job_empty_add);
        jobListAddView = view.findViewById(R.id.frag_interviewer_job_list_add);
        jobListView = (LinearLayout)view.findViewById(R.id.frag_interviewer_job_list);

        recruitCompanyView.setOnClickListener(clickListener);
        jobEmptyAddView.setOnClickListener(clickListener);
        jobListAddView.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are applied only when the editor returns RESULT_OK.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 100) {
                // A company change can show or hide the job section and change its rows, so both
                // parts are redrawn.
                Enterprise enterprise = (Enterprise)data.getSerializableExtra("enterprise");
                ((PageInterviewer)getActivity()).setEnterprise(enterprise);
                refreshCompany();
                refreshJobs();
            }
            else if(requestCode == 101) {
                // Request 101 is shared by add and edit; the opt string passed to
                // updateJobInfoList carries which operation the editor performed.
                String opt = data.getStringExtra("opt");
                JobInfo jobInfo = (JobInfo)data.getSerializableExtra("jobInfo");
                ((PageInterviewer)getActivity()).updateJobInfoList(opt, jobInfo);
                refreshJobs();
            }

            ((PageInterviewer)getActivity()).updateInfoState();
        }

    }

    private void refresh() {

        // Company and jobs are drawn before updateInfoState runs, so the flags set during these
        // calls are current by then.
        if(dataReady) {
            refreshCompany();
            refreshJobs();

            ((PageInterviewer)getActivity()).updateInfoState();
        }

    }

    /**
     * 设置招募公司部分
     */
    private void refreshCompany() {
        // isFull depends only on whether an enterprise exists; the text is the same "setting"
        // string for any enterprise.
        boolean isFull; // 完善标记
        Enterprise enterprise = ((PageInterviewer)getActivity()).getEnterprise();
        if(enterprise == null) {
            isFull = false;
            companyText.setText("");
        }
        else {
            isFull = true;
            companyText.setText(getResources().getString(R.string.setting));
        }

        ((PageInterviewer)getActivity()).setHasCompanyInfo(isFull);
        AppConfig.getInstance().setFullInterviewerCompany(isFull);
    }

    /**
     * 设置招募职位信息列表
     */
    private void refreshJobs() {
        // isFull becomes true only when an enterprise exists and has at least one job.
        boolean isFull = false;

        Enterprise enterprise = ((PageInterviewer)getActivity()).getEnterprise();
        if(enterprise == null) {
            jobInfoView.setVisibility(View.GONE);
        }
        else {
            jobInfoView.setVisibility(View.VISIBLE);
            if(enterprise.mJobInfos == null || enterprise.mJobInfos.size() <= 0) {
                isFull = false;
                jobEmptyAddView.setVisibility(View.VISIBLE);
                jobListAddView.setVisibility(View.GONE);
                jobListView.setVisibility(View.GONE);
            }
            else {
                isFull = true;
                jobEmptyAddView.setVisibility(View.GONE);
                jobListAddView.setVisibility(View.VISIBLE);
                jobListView.setVisibility(View.VISIBLE);

                ItemJobInfo itemJobInfo;
                JobInfo jobInfo;
                boolean hasLine = false;
                int count = enterprise.mJobInfos.size();
                // Rows are cleared first, so redrawing after each result rebuilds the list without
                // duplicates.
                jobListView.removeAllViews();
                for(int i = 0; i < count; i++) {
                    jobInfo = enterprise.mJobInfos.get(i);
                    itemJobInfo = new ItemJobInfo(getActivity());
                    // hasLine is true for every row except the last; with two jobs, row 0 gets
                    // true and row 1 gets false.
                    hasLine = (i < count - 1);
                    itemJobInfo.setJobInfo(jobInfo, enterprise.mLogo, hasLine, handler);
                    jobListView.addView(itemJobInfo);
                }
            }
        }

        ((PageInterviewer)getActivity()).setHasJobInfo(isFull);
        AppConfig.getInstance().setFullInterviewerJobInfo(isFull);
    }

    /**
     * Receives row taps: what=100 carries the JobInfo to edit in msg.obj. Rows exist only once an
     * enterprise is set, so getEnterprise is expected to be non-null here. Returning false means
     * the Handler's own handleMessage also runs.
     */
    private class JobEditCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    Enterprise enterprise = ((PageInterviewer)getActivity()).getEnterprise();
                    JobInfo jobInfo = (JobInfo)msg.obj;
                    Intent intent = new Intent(getActivity(), PageEditJobInfo.class);
                    intent.putExtra("jobInfo", jobInfo);
                    // Unlike the add path, this intent also carries the existing JobInfo, so the
                    // editor opens on that job.
                    intent.putExtra("enterpriseId", enterprise.mEnterpriseId);
                    startActivityForResult(intent, 101);
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Filter with the single render action the receiver checks for.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PageInterviewer.RENDER_DATA_ACTION);
        return intentFilter;
    }

    // 消息接收器，用于刷新页面
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the render action, marks data ready and redraws.
            String action = intent.getAction();
            if(action.equals(PageInterviewer.RENDER_DATA_ACTION)) {
                dataReady = true;
                refresh();
            }
        }
    };

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enterprise is read once for every branch; the company branch passes it even when
            // it is null.
            Enterprise enterprise = ((PageInterviewer)getActivity()).getEnterprise();
            switch (v.getId()) {
                case R.id.frag_interviewer_recruit_company: {
                    Intent intent = new Intent(getActivity(), PageInterviewerCompany.class);
                    intent.putExtra("enterprise", enterprise);
                    startActivityForResult(intent, 100);
                    break;
                }
                case R.id.frag_interviewer_job_empty_add:
                case R.id.frag_interviewer_job_list_add: {
                    // Adding a job needs an enterprise, so the tap is silently ignored until a
                    // company is set.
                    if(enterprise == null) {
                        break;
                    }
                    // The limit is two jobs: with two or more, only a toast appears; with none or
                    // one, the editor opens with just the enterpriseId.
                    if(enterprise.mJobInfos != null && enterprise.mJobInfos.size() >= 2) {
                        showToast(R.string.interviewer_edit_add_job_limit);
                        break;
                    }
                    Intent addJobIntent = new Intent(getActivity(), PageEditJobInfo.class);
                    addJobIntent.putExtra("enterpriseId", enterprise.mEnterpriseId);
                    startActivityForResult(addJobIntent, 101);
                    break;
                }
            }
        }
    };
}
