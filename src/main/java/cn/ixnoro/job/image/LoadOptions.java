/*
 * Carries one image request's parameters, filled through chained setters after create(), for
 * PhotoLoaderTask and DisplayTask to read. The lock must be set before loading runs. sync has no
 * setter, so it stays false unless assigned directly.
 */
package cn.ixnoro.job.image;

import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

public class LoadOptions {
	public String uri;
	public int reqSize;
	public View view;
	public ImageLoadListener listener;
	public ReentrantLock lock;
	public boolean sync;
	
	public static LoadOptions create() {
		return new LoadOptions();
	}
	
	public LoadOptions setUri(String uri) {
		this.uri = uri;
		return this;
	}
	
	public LoadOptions setSize(int size) {
		this.reqSize = size;
		return this;
	}
	
	public LoadOptions setView(View view) {
		this.view = view;
		return this;
	}
	
	public LoadOptions setListener(ImageLoadListener listener) {
		this.listener = listener;
		return this;
	}
	
	public LoadOptions setLock(ReentrantLock lock) {
		this.lock = lock;
		return this;
	}
}
