package cn.ixnoro.job.api;

import android.content.Context;

import cn.ixnoro.job.event.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

/**
 * Sends API calls. Each call runs as an ApiRequest on the app's shared executor; the handler
 * reports on the thread it was created on (see ResponseHandler). Calls sent with a tag can be
 * cancelled together with cancelRequests.
 */
public class ApiClient {

	private static ApiClient instance;

	/**
	 * Pending calls per tag. Weak keys, so a page that is gone without cancelling is not kept.
	 */
	private final Map<Context, List<Future<?>>> requests = new WeakHashMap<Context, List<Future<?>>>();

	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public void request(APIConfig.API api, RequestParams params, ResponseHandler handler) {
		request(api, params, handler, null);
	}

	/**
	 * handler must be created on a thread with a Looper, usually the main thread.
	 */
	public void request(APIConfig.API api, RequestParams params, ResponseHandler handler, Context tag) {
		ApiRequest request = new ApiRequest(APIConfig.getUrl(api), params, APIConfig.getMethod(api), handler);
		Future<?> future = AppConfig.getInstance().getExecutor().submit(request);
		if (tag != null) {
			synchronized (requests) {
				List<Future<?>> list = requests.get(tag);
				if (list == null) {
					list = new ArrayList<Future<?>>();
					requests.put(tag, list);
				}
				// Finished calls are dropped as new ones come, so a long-lived page keeps a short list.
				for (Iterator<Future<?>> it = list.iterator(); it.hasNext();) {
					if (it.next().isDone()) {
						it.remove();
					}
				}
				list.add(future);
			}
		}
	}

	/**
	 * Cancels the calls sent with this tag: those not yet started never run, running ones are
	 * interrupted.
	 */
	public void cancelRequests(Context tag) {
		List<Future<?>> list;
		synchronized (requests) {
			list = requests.remove(tag);
		}
		if (list != null) {
			for (Future<?> future : list) {
				future.cancel(true);
			}
		}
	}
}
