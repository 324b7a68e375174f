/*
 * Shows each UserInterviewFeedback as an ItemHideFeedback row, reusing recycled rows. The adapter
 * is built without a Handler, so rows are bound with the feedback alone.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnoro.job.adapteritem.ItemHideFeedback;
import cn.ixnoro.job.model.UserInterviewFeedback;

public class HideFeedbackAdapter extends DataListAdapter<UserInterviewFeedback> {
	
	public HideFeedbackAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view is an ItemHideFeedback or null.
		ItemHideFeedback item = (ItemHideFeedback) convertView;
		if (item == null) {
			item = new ItemHideFeedback(context);
		}
		
		UserInterviewFeedback feedback = getItem(position);
		item.bind(feedback);
		return item;
	}

}
