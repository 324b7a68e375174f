/*
 * Base for list adapters that keep their rows in one internal list. Subclasses supply getView and
 * read rows through getItem, and the context, inflater and handler are shared with them. setItems
 * replaces the whole list and tells the attached list view to redraw.
 */
package cn.ixnoro.job.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据适配器基类。
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	protected List<T> items = new ArrayList<T>();
	protected Context context;
	protected Handler handler;

	public DataListAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Leaves the handler null, so subclasses built this way have no Handler to pass to their rows.
	 */
	public DataListAdapter(Context context) {
		this(context, null);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * A null argument just empties the list; otherwise the given elements are copied into items,
	 * so later changes to the caller's list are not seen until setItems runs again.
	 */
	public void setItems(List<T> datas) {
		items.clear();
		if (datas != null) {
			items.addAll(datas);
		}
		notifyDataSetChanged();
	}

}
