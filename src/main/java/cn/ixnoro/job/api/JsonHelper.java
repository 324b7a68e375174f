package cn.ixnoro.job.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads over org.json. A null object, an absent key or a JSON null gives 0, 0L, false or
 * null; lists are never null, only empty.
 */
public class JsonHelper {

	/**
	 * Returns null for null, empty or malformed text.
	 */
	public static JSONObject parseJson(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The response's resultCode, or -1 when there is no parsed body or it has no resultCode, so
	 * ResponseHandler shows such a body as the status 3 error. The server never sends a negative
	 * code; 100 is success, 103 and 104 are dealt with by Utils.handleResponse.
	 */
	public static int checkResult(JSONObject json) {
		return json == null ? -1 : json.optInt("resultCode", -1);
	}

	public static int getInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key);
	}

	public static long getLong(JSONObject json, String key) {
		return json == null ? 0L : json.optLong(key);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return json == null ? false : json.optBoolean(key);
	}

	/**
	 * Callers test the result with TextUtils.isEmpty, so an absent key or a JSON null is null
	 * (optString would give "" or the text "null").
	 */
	public static String getString(JSONObject json, String key) {
		return json == null || json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * Dates come as epoch milliseconds.
	 */
	public static long getDate(JSONObject json, String key) {
		return getLong(json, key);
	}

	public static JSONObject getObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	/**
	 * The objects of a JSON array value, in order; elements that are not objects are skipped.
	 */
	public static List<JSONObject> getObjectList(JSONObject json, String key) {
		return toList(json == null ? null : json.optJSONArray(key));
	}

	/**
	 * The objects of a JSON array held as text, e.g. a tag field. Empty for null or malformed text.
	 */
	public static List<JSONObject> toJsonList(String text) {
		JSONArray array = null;
		if (text != null) {
			try {
				array = new JSONArray(text);
			} catch (JSONException e) {
			}
		}
		return toList(array);
	}

	private static List<JSONObject> toList(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}
}
