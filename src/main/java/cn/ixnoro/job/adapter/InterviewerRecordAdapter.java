/*
 * Binds each InterviewRecord to an ItemInterviewerRecord row together with the adapter's Handler,
 * building a row only when the list view offers none to recycle.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnoro.job.adapteritem.ItemInterviewerRecord;
import cn.ixnoro.job.model.InterviewRecord;

public class InterviewerRecordAdapter extends DataListAdapter<InterviewRecord> {

	public InterviewerRecordAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view is an ItemInterviewerRecord or null.
		ItemInterviewerRecord item = (ItemInterviewerRecord) convertView;
		if (item == null) {
			item = new ItemInterviewerRecord(context);
		}

		InterviewRecord record = getItem(position);
		item.bind(record, handler);
		return item;
	}

}
