/*
 * The stand-in backend's in-memory state: accounts with their tokens, and the action logs the app
 * uploads. Endpoints read and change it under the server's lock.
 */
package jobserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Store {

	/** An account; a new login replaces its token, so the old one no longer names it. */
	public static class Account {
		public int id;
		public String token;
	}

	public final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	public final List<JSONObject> actionLogs = new ArrayList<JSONObject>();

	public Account byToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (Account account : accounts.values()) {
			if (token.equals(account.token)) {
				return account;
			}
		}
		return null;
	}
}
