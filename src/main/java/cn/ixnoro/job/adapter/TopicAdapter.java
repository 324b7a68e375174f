/*
 * Renders each Topic as a TopicItem row and hands it the adapter's Handler, reusing a recycled row
 * when one is offered.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnoro.job.adapteritem.TopicItem;
import cn.ixnoro.job.model.Topic;

public class TopicAdapter extends DataListAdapter<Topic> {
	
	public TopicAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view is a TopicItem or null.
		TopicItem item = (TopicItem) convertView;
		if (item == null) {
			item = new TopicItem(context);
		}
		
		Topic topic = getItem(position);
		item.bind(topic, handler);
		return item;
	}

}
