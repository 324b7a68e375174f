/*
 * Shows the messages of one conversation as ItemMessageDetail rows. setTarget fixes the applicant,
 * interviewer and record id that every row is bound with; rows drawn before it runs get nulls and
 * record id 0. Before binding, the job names for the message's target applicant and for each of
 * its attached job infos go into a shared cache.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnoro.job.adapteritem.ItemMessageDetail;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.model.Message;

import java.util.HashMap;

public class MessageDetailAdapter extends DataListAdapter<Message> {

	private Applicant applicant;
	private Interviewer interviewer;
	/**
	 * Stays 0 until setTarget is called.
	 */
	private int recordId;
	private HashMap<String, String> jobNames = new HashMap<String, String>();
	
	public MessageDetailAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Only stores the values; it does not notify, so rows already shown keep the old target until
	 * redrawn.
	 */
	public void setTarget(Applicant _applicant, Interviewer _interviewer, int targetRecordId) {
		this.applicant = _applicant;
		this.interviewer = _interviewer;
		this.recordId = targetRecordId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemMessageDetail item = (ItemMessageDetail) convertView;
		if (item == null) {
			item = new ItemMessageDetail(context);
		}

		Message msg = getItem(position);
		// Messages without a target applicant skip this lookup.
		if (msg.mTargetApplicant != null) {
			String jobCode = msg.mTargetApplicant.mApplyJobCode;
			if (!jobNames.containsKey(jobCode)) {
				String jobName = JobRepository.getInstance().getJobName(jobCode);
				jobNames.put(jobCode, jobName);
			}
		}
		// An empty or null job list skips the loop; inside it, each non-empty code is looked up
		// once and then served from the cache.
		if (msg.mJobInfos != null && msg.mJobInfos.size() > 0) {
			for (JobInfo ji : msg.mJobInfos) {
				if (!TextUtils.isEmpty(ji.mJobCode)) {
					if (!jobNames.containsKey(ji.mJobCode)) {
						String jobName = JobRepository.getInstance().getJobName(ji.mJobCode);
						jobNames.put(ji.mJobCode, jobName);
					}
				}
			}
		}
		item.bind(msg, handler, applicant, interviewer, recordId, jobNames);
		return item;
	}

}
