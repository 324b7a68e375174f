/*
 * Renders each Comment in the inherited item list as a CommentItem row and hands every row the
 * adapter's Handler, building a new row only when the list has none to recycle.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.ixnoro.job.adapteritem.CommentItem;
import cn.ixnoro.job.model.Comment;

public class CommentAdapter extends DataListAdapter<Comment> {

	
	public CommentAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view came from this adapter, so it is either a CommentItem
		// or null.
		CommentItem item = (CommentItem) convertView;
		if (item == null) {
			item = new CommentItem(context);
		}
		
		Comment cmt = getItem(position);
		item.bind(cmt, handler);
		return item;
	}

}
