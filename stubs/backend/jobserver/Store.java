/*
 * The stand-in backend's in-memory state. Endpoints read and change it under the server's lock
 * (JobServer synchronizes on the store for each request).
 */
package jobserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	/**
	 * An account and its profile. A new login replaces its token, so the old one no longer names it.
	 * info holds the top-level user fields, ext the userExtInfo block, as the app reads them.
	 */
	public static class Account {
		public int id;
		public int userType;
		public String phone;
		public String password;
		public String token;
		public final JSONObject info = new JSONObject();
		public final JSONObject ext = new JSONObject();
		public String pushId;
		/**
		 * Profile lists, items in the shapes the app parses: ApplicantApp, Education, careers
		 * (ApplicantCareer for an applicant, Career for an interviewer), the interviewer's JobInfo.
		 */
		public final List<JSONObject> apps = new ArrayList<JSONObject>();
		public final List<JSONObject> educations = new ArrayList<JSONObject>();
		public final List<JSONObject> careers = new ArrayList<JSONObject>();
		public final List<JSONObject> jobInfos = new ArrayList<JSONObject>();
		/** The interviewer's enterprise without its jobInfos, or null when there is none. */
		public JSONObject enterprise;

		/** The user object the app reads: info, id, userType and userExtInfo. */
		public JSONObject toUser() {
			try {
				JSONObject user = new JSONObject(info.toString());
				return user.put("id", id).put("userType", userType).put("userExtInfo", new JSONObject(ext.toString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The app's Enterprise object with its jobInfos, or null when there is none. */
		public JSONObject enterprise() {
			try {
				return enterprise == null ? null
						: new JSONObject(enterprise.toString()).put("jobInfos", new JSONArray(jobInfos));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Profile completeness as AutoLogin's flags, 1 or 0, by the tests the profile
		 * pages make: applicant hasBaseDetail, hasExpect, hasCareer; interviewer hasPrivateInfo,
		 * hasBaseDetail, hasCompany, hasJobInfo.
		 */
		public JSONObject completeness() {
			try {
				JSONObject has = new JSONObject();
				if (userType == 1) {
					has.put("hasBaseDetail", bit(filled(info, "realName") && info.optInt("gender") > 0 && ext.optInt("education") > 0));
					has.put("hasExpect", bit(ext.optInt("city") > 0 && filled(ext, "applyJobCode") && filled(ext, "applySalary")));
					has.put("hasCareer", bit(!careers.isEmpty()));
				} else {
					has.put("hasPrivateInfo", bit(filled(info, "realName") && filled(info, "iconUrl")));
					has.put("hasBaseDetail", bit(filled(ext, "company") && filled(ext, "job") && filled(ext, "shortIntro")));
					has.put("hasCompany", bit(enterprise != null));
					has.put("hasJobInfo", bit(enterprise != null && !jobInfos.isEmpty()));
				}
				return has;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Whether every completeness flag is set (the fullInfo the app reads). */
		public boolean isComplete() {
			JSONObject flags = completeness();
			for (Iterator<String> keys = flags.keys(); keys.hasNext();) {
				if (flags.optInt(keys.next()) != 1) {
					return false;
				}
			}
			return true;
		}

		private static int bit(boolean b) {
			return b ? 1 : 0;
		}

		private static boolean filled(JSONObject o, String key) {
			return !o.optString(key).isEmpty();
		}
	}

	/** A topic of the board; the app shows its author by the account's fake name. */
	public static class Topic {
		public int id;
		public int authorId;
		public String content;
		public long createDate;
	}

	/** A comment on a topic, with the accounts that praise it. */
	public static class Comment {
		public int id;
		public int topicId;
		public int authorId;
		public String content;
		public long createDate;
		public final Set<Integer> praisedBy = new HashSet<Integer>();
	}

	public final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	public final List<JSONObject> actionLogs = new ArrayList<JSONObject>();
	public final List<Topic> topics = new ArrayList<Topic>();
	public final List<Comment> comments = new ArrayList<Comment>();
	/** Stored files by their path under /files/, and the upload tokens issued: token to that path. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final Map<String, String> uploadTokens = new HashMap<String, String>();
	public final Set<String> usedInviteCodes = new HashSet<String>();
	/** Server-side data the app only reads: invite codes, job catalogue, latest version, fake names. */
	public final JSONObject data = load("data.json");
	/** Interview records, interests, offers, messages: the workflow's state. */
	public final Workflow workflow = new Workflow(this);
	private int lastId = 0;

	/** A new id, unique across everything the store holds. */
	public int nextId() {
		return ++lastId;
	}

	public Account byPhone(String phone) {
		for (Account account : accounts.values()) {
			if (account.phone.equals(phone)) {
				return account;
			}
		}
		return null;
	}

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

	private static JSONObject load(String name) {
		try (InputStream in = JobServer.class.getResourceAsStream(name)) {
			return new JSONObject(new String(JobServer.readAll(in), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(name, e);
		}
	}
}
