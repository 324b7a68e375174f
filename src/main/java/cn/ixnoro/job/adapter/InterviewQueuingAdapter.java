/*
 * Lists InterviewRecord entries as ItemInterviewQueuing rows. Before each bind it makes sure the
 * name of the applicant's applied job is in a job-code-to-name cache, then gives the row the
 * record, the handler and the whole cache.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnoro.job.adapteritem.ItemInterviewQueuing;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.model.InterviewRecord;

import java.util.HashMap;

public class InterviewQueuingAdapter extends DataListAdapter<InterviewRecord> {

	
	/**
	 * Lives as long as the adapter and is never cleared, so each job code is looked up in
	 * JobRepository only once.
	 */
	private HashMap<String, String> jobNames = new HashMap<String, String>();
	
	public InterviewQueuingAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemInterviewQueuing item = (ItemInterviewQueuing) convertView;
		if (item == null) {
			item = new ItemInterviewQueuing(context);
		}

		InterviewRecord record = getItem(position);
		// Each record must carry an applicant; a null mApplicant throws here.
		String jobCode = record.mApplicant.mApplyJobCode;
		// Testing containsKey rather than the result of get means a code whose name is null is
		// still looked up only once.
		if (!jobNames.containsKey(jobCode)) {
			String jobName = JobRepository.getInstance().getJobName(jobCode);
			jobNames.put(jobCode, jobName);
		}
		item.bind(record, handler, jobNames);
		
		return item;
	}

}
