/*
 * The stand-in backend's endpoints, by the paths of the app's api/APIConfig.
 */
package jobserver;

import org.json.JSONArray;
import org.json.JSONObject;

class Endpoints {

	static void register(JobServer server) {
		final Store store = server.store;
		AccountEndpoints.register(server);
		ProfileEndpoints.register(server);
		UploadEndpoints.register(server);
		TopicEndpoints.register(server);
		WorkflowEndpoints.register(server);
		MessageEndpoints.register(server);

		// Analytics sink: every entry of the "log" array is stored as it came.
		server.on("/job/log/uploadActionLog", call -> {
			JSONArray log = new JSONArray(call.need("log"));
			for (int i = 0; i < log.length(); i++) {
				store.actionLogs.add(log.getJSONObject(i));
			}
			return new JSONObject().put("count", log.length());
		});
	}
}
