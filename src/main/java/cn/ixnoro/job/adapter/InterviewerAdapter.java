/*
 * Lists interviewers as ItemInterviewer rows, each paired with the JobInfo list stored for that
 * interviewer's user id. Job lists arrive through addJobInfos, separately from setItems. While
 * drawing a row the adapter caches the names of its job codes, then passes interviewer, jobs,
 * handler and cache to the row.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnoro.job.adapteritem.ItemInterviewer;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.JobInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class InterviewerAdapter extends DataListAdapter<Interviewer> {
	/**
	 * Keyed by interviewer user id.
	 */
	private HashMap<Integer, ArrayList<JobInfo>> jobInfoMap = new HashMap<Integer, ArrayList<JobInfo>>();
	private HashMap<String, String> jobNames = new HashMap<String, String>();

	public InterviewerAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Merges into the map, replacing the list of any id already present; it does not notify, so
	 * visible rows show new job lists only on their next redraw.
	 */
	public void addJobInfos(HashMap<Integer, ArrayList<JobInfo>> jobInfos) {
		jobInfoMap.putAll(jobInfos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemInterviewer item = (ItemInterviewer) convertView;
		if (item == null) {
			item = new ItemInterviewer(context);
		}

		Interviewer interviewer = getItem(position);
		// An interviewer with no entry gets null, which is passed to bind unchanged.
		ArrayList<JobInfo> jobList = jobInfoMap.get(interviewer.mUserId);
		if (jobList != null){
			for (JobInfo ji : jobList) {
				// Null or empty job codes are skipped and never reach the cache.
				if (!TextUtils.isEmpty(ji.mJobCode)) {
					if (!jobNames.containsKey(ji.mJobCode)) {
						String jobName = JobRepository.getInstance().getJobName(ji.mJobCode);
						jobNames.put(ji.mJobCode, jobName);
					}
				}
			}
		}
		item.bind(interviewer, jobList, handler, jobNames);
		return item;
	}

}
