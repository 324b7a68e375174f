/*
 * The stand-in backend's account endpoints: accounts by phone number with passwords
 * and tokens, invite codes, devices, and the server data the app reads at start (job catalogue,
 * version check) from data.json.
 */
package jobserver;

import org.json.JSONArray;
import org.json.JSONObject;

import jobserver.JobServer.Call;
import jobserver.JobServer.Refusal;
import jobserver.Store.Account;

class AccountEndpoints {

	/** The colours of the accounts' anonymous avatars, told apart by account. */
	private static final int[] FAKE_ICON_COLOURS = { 0x4caf50, 0x2196f3, 0xff9800, 0x9c27b0, 0xf44336, 0x009688 };

	static void register(final JobServer server) {
		final Store store = server.store;

		// 100 while no account has this phone number; any other code reads as "account exists".
		server.on("/job/user/checkAccount", call -> {
			if (store.byPhone(call.need("account")) != null) {
				throw new Refusal(JobServer.REFUSED, "account exists");
			}
			return new JSONObject();
		});
		// An invite code of data.json that no interviewer has registered with yet.
		server.on("/job/inviteCode/checkInviteCode", call -> {
			inviteCode(store, call, "code");
			return new JSONObject();
		});

		server.on("/job/user/registerApplicant", call -> {
			Account a = create(server, call, 1);
			return new JSONObject().put("userId", a.id).put("userType", a.userType);
		});
		// A refused registration says why in data.reason: 1 invite code, 2 phone number taken.
		server.on("/job/user/registerInterviewer", call -> {
			String code = inviteCode(store, call, "code");
			Account a = create(server, call, 2);
			store.usedInviteCodes.add(code);
			ProfileEndpoints.copy(call, a.info, "realName", "iconUrl", "iconExt");
			ProfileEndpoints.copy(call, a.ext, "job", "company", "shortIntro");
			return new JSONObject().put("userId", a.id).put("userType", a.userType).put("userName", a.info.opt("realName"))
					.put("iconUrl", a.info.opt("iconUrl")).put("iconExt", a.info.opt("iconExt"));
		});
		// The old registration pages send the whole profile at once.
		server.on("/job/user/register", call -> {
			int userType = call.getInt("userType");
			String code = userType == 2 ? inviteCode(store, call, "inviteCode") : null;
			Account a = create(server, call, userType);
			ProfileEndpoints.copy(call, a.info, "realName", "iconUrl", "iconExt", "gender");
			if (userType == 2) {
				store.usedInviteCodes.add(code);
				ProfileEndpoints.copy(call, a.ext, "job", "company", "introdution", "jobOne", "jobTwo", "jobThree",
						"jobCate1", "jobCate2", "jobCate3", "tag");
			} else {
				ProfileEndpoints.copy(call, a.ext, "job>jobCode", "jobCategory>jobCate", "workYear", "education", "city",
						"excludeEmail");
				if (call.get("appName") != null) {
					a.apps.add(new JSONObject().put("id", store.nextId()).put("appName", call.get("appName")));
				}
			}
			return new JSONObject().put("user", a.toUser());
		});

		server.on("/job/user/login", call -> {
			Account a = store.byPhone(call.need("account"));
			if (a == null || !a.password.equals(call.need("pwd"))) {
				throw new Refusal(JobServer.REFUSED, "wrong account or password");
			}
			call.login(a);
			return new JSONObject().put("user", a.toUser());
		});
		// The app checked the SMS code itself; the backend never sees it. Sets the new password and
		// logs in.
		server.on("/job/user/findBackPwd", call -> {
			Account a = store.byPhone(call.need("account"));
			if (a == null) {
				throw new Refusal(JobServer.REFUSED, "no such account");
			}
			a.password = call.need("pwd");
			call.login(a);
			return new JSONObject().put("user", a.toUser());
		});
		// The token's account, its profile completeness and its unread markers. needMsgTip (the tip
		// on how messages arrive) is 1 while no push device is registered for the account.
		server.on("/job/user/autoLogin", call -> {
			Account a = call.user();
			boolean applicant = a.userType == 1;
			JSONObject data = a.completeness().put("user", a.toUser())
					.put(applicant ? "applicantInfoRed" : "interviewerInfoRed", !a.isComplete())
					.put("needMsgTip", a.pushId == null ? 1 : 0)
					.put("newRecordCount", store.workflow.newRecordCount(a)).put("newRed", store.workflow.hasUnread(a.id));
			if (!applicant) {
				data.put("enterpriseId", a.enterprise == null ? 0 : a.enterprise.getInt("id"));
			}
			return data;
		});
		server.on("/job/user/registerDevice", call -> {
			call.user().pushId = call.need("pushId");
			return new JSONObject();
		});

		server.on("/job/setting/getJob", call -> new JSONObject().put("jobs", store.data.getJSONArray("jobs")));
		// updateType: 0 when the app's version is the latest, 2 (forced) when it is older than the
		// oldest one still allowed (minVersion), else 1.
		server.on("/job/version/checkVersion", call -> {
			JSONObject latest = store.data.getJSONObject("version");
			String version = call.get("version");
			int updateType = compare(version, latest.getString("version")) >= 0 ? 0
					: compare(version, latest.getString("minVersion")) < 0 ? 2 : 1;
			return new JSONObject().put("updateType", updateType).put("version", latest.getString("version"))
					.put("url", latest.getString("url")).put("content", latest.getString("content"));
		});
	}

	/** The invite code the form field names, when data.json has it and nobody registered with it. */
	private static String inviteCode(Store store, Call call, String field) throws Exception {
		String code = call.get(field) == null ? "" : call.get(field).trim();
		JSONArray codes = store.data.getJSONArray("inviteCodes");
		for (int i = 0; i < codes.length(); i++) {
			if (codes.getString(i).equals(code) && !store.usedInviteCodes.contains(code)) {
				return code;
			}
		}
		throw new Refusal(JobServer.REFUSED, "invite code invalid", new JSONObject().put("reason", 1));
	}

	/**
	 * A new account for the form's account (phone) and pwd, logged in. On the topic board it shows
	 * as a fake name and a plain avatar of its own colour.
	 */
	private static Account create(JobServer server, Call call, int userType) throws Exception {
		Store store = server.store;
		String phone = call.need("account");
		if (store.byPhone(phone) != null) {
			throw new Refusal(JobServer.REFUSED, "account exists", new JSONObject().put("reason", 2));
		}
		Account a = new Account();
		a.id = store.nextId();
		a.userType = userType;
		a.phone = phone;
		a.password = call.need("pwd");
		JSONArray names = store.data.getJSONArray("fakeNames");
		String icon = "fake/" + a.id;
		store.files.put(icon + ".png", UploadEndpoints.png(FAKE_ICON_COLOURS[a.id % FAKE_ICON_COLOURS.length]));
		a.info.put("account", phone).put("phone", phone).put("fakeName", names.getString(a.id % names.length()) + a.id)
				.put("fakeIconUrl", server.baseUrl + "/files/" + icon).put("fakeIconExt", ".png");
		if (userType == 1) {
			// A new applicant accepts interview invitations until the privacy setting says otherwise.
			a.ext.put("accecptInterview", 1);
		}
		store.accounts.put(a.id, a);
		call.login(a);
		return a;
	}

	/** Compares version names number by number ("1.2" < "1.10"); a missing number counts as 0. */
	private static int compare(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
