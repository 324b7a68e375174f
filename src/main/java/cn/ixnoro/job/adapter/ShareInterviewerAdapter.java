/*
 * Binds each Interviewer to an ItemShareInterviewer row together with the adapter's Handler,
 * building a row only when the list view offers none to recycle.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnoro.job.adapteritem.ItemShareInterviewer;
import cn.ixnoro.job.model.Interviewer;

public class ShareInterviewerAdapter extends DataListAdapter<Interviewer> {
	public ShareInterviewerAdapter(Context context, Handler handler) {
		super(context, handler);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view is an ItemShareInterviewer or null.
		ItemShareInterviewer item = (ItemShareInterviewer) convertView;
		if (item == null) {
			item = new ItemShareInterviewer(context);
		}

		Interviewer interviewer = getItem(position);
		item.bind(interviewer, handler);
		return item;
	}
}
