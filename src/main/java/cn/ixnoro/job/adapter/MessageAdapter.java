/*
 * Lists MessageGroup entries as ItemMessage rows, giving each the handler and a shared cache of
 * job names. When a group has a target applicant, that applicant's applied job name is looked up
 * once and cached before binding.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnoro.job.adapteritem.ItemMessage;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.model.MessageGroup;

import java.util.HashMap;

public class MessageAdapter extends DataListAdapter<MessageGroup> {

	
	/**
	 * Grows as new codes appear and is never cleared.
	 */
	private HashMap<String, String> jobNames = new HashMap<String, String>();
	
	public MessageAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemMessage item = (ItemMessage) convertView;
		if (item == null) {
			item = new ItemMessage(context);
		}

		MessageGroup group = getItem(position);
		// Groups without a target applicant skip the lookup, but the row still receives the cache.
		if (group.mTargetApplicant != null) {
			String jobCode = group.mTargetApplicant.mApplyJobCode;
			if (!jobNames.containsKey(jobCode)) {
				String jobName = JobRepository.getInstance().getJobName(jobCode);
				jobNames.put(jobCode, jobName);
			}
		}
		item.bind(group, handler, jobNames);
		return item;
	}

}
