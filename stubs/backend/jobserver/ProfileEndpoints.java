/*
 * The stand-in backend's profile endpoints: a user's own profile, the applicant's
 * and the interviewer's details with their lists, and the lists of interviewers. What one call
 * stores, the next read returns, in the shapes the app's JsonModelMapper reads.
 */
package jobserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import jobserver.JobServer.Call;
import jobserver.JobServer.Refusal;
import jobserver.Store.Account;

class ProfileEndpoints {

	static final int PAGE_SIZE = 20;

	/** The keys the app reads as numbers; every other field is stored as the text that came. */
	private static final Set<String> NUMBERS = new HashSet<String>(Arrays.asList("gender", "age", "education",
			"workYear", "city", "jobCate", "applyJobCate", "accecptInterview", "jobCate1", "jobCate2", "jobCate3",
			"peopleCount", "salary", "level"));

	static void register(final JobServer server) {
		final Store store = server.store;

		server.on("/job/user/getUserDetail", call -> {
			Account a = call.user();
			JSONObject data = new JSONObject().put("user", a.toUser()).put("careerList", new JSONArray(a.careers));
			if (a.userType == 1) {
				return data.put("appList", new JSONArray(a.apps)).put("educationList", new JSONArray(a.educations));
			}
			return data.put("enterprise", a.enterprise());
		});

		// Applicant details: each page sends the fields it edits; a field not sent stays as it was
		// (the avatar comes only after a new upload).
		server.on("/job/user/updateApplicantBaseDetail", call -> {
			Account a = call.user();
			copy(call, a.info, "iconUrl", "iconExt", "name>realName", "gender", "skypeAccount");
			copy(call, a.ext, "education", "workYear");
			return icon(a);
		});
		server.on("/job/user/updateApplicantExpectWork",
				call -> updateExt(call, "jobCode>applyJobCode", "jobCate>applyJobCate", "salary>applySalary", "city"));
		server.on("/job/user/updateCanApplyTime",
				call -> updateExt(call, "startTime>applySTime", "endTime>applyETime", "week>applyWeek"));
		server.on("/job/user/updateApplicantSelfIntro", call -> updateExt(call, "selfIntroTitle", "selfIntro"));
		server.on("/job/user/updateApplicantVideo", call -> updateExt(call, "videoUrl", "videoImg>videoSnapImage"));
		server.on("/job/user/updateAcceptInterview", call -> updateExt(call, "accept>accecptInterview"));
		// The video-call account is profile data. The interview page also sends the stateId of the
		// step that asked for it; the step itself reads the account's skypeAccount.
		server.on("/job/workflow/updateSkypeAccount", call -> updateInfo(call, "skypeAccount"));

		// List items: id 0 adds one, another id replaces that item of the caller's list with what the
		// page sends now. New careers, educations and job infos come first (the pages put them at
		// the top), new apps last (the page appends them).
		server.on("/job/user/updateApplicantApp", call -> new JSONObject().put("applicantApp",
				upsert(store, call, call.user().apps, "appName", "packageName>appPackageName", "startDate", "endDate")));
		server.on("/job/user/removeApplicantApp", call -> remove(call, call.user().apps));
		server.on("/job/user/updateEducation", call -> new JSONObject().put("education",
				upsert(store, call, call.user().educations, "school", "major", "level", "year>schoolYear")));
		server.on("/job/user/removeEducation", call -> remove(call, call.user().educations));
		server.on("/job/user/updateApplicantCareer", call -> new JSONObject().put("career",
				upsert(store, call, call.user().careers, "company", "job", "year", "jobDesc")));
		server.on("/job/user/removeApplicantCareer", call -> remove(call, call.user().careers));

		// The old profile pages, the applicant's and the interviewer's (with its whole career list).
		server.on("/job/user/updateUserInfo", call -> {
			Account a = call.user();
			copy(call, a.info, "iconUrl", "iconExt", "name>realName", "gender", "skypeAccount", "skyAccount>skypeAccount");
			copy(call, a.ext, "age", "jobCode", "jobCate", "education", "workYear", "city", "excludeEmail", "job", "company",
					"intro>introdution", "tag", "weibo", "wechat", "jobCate1", "jobCate2", "jobCate3", "jobCode1>jobOne",
					"jobCode2>jobTwo", "jobCode3>jobThree");
			replace(store, a.careers, call.get("careers"));
			return icon(a).put("careers", new JSONArray(a.careers));
		});
		server.on("/job/user/updateApplicantExtInfo", call -> {
			Account a = call.user();
			copy(call, a.ext, "tag");
			// The page sends its whole app list.
			replace(store, a.apps, call.get("appInfos"));
			return new JSONObject().put("appList", new JSONArray(a.apps));
		});

		// Interviewer details.
		server.on("/job/user/updateInterviewerPrivateInfo", call -> {
			Account a = call.user();
			copy(call, a.info, "iconUrl", "iconExt", "name>realName", "skype>skypeAccount");
			copy(call, a.ext, "wechat", "intro>introdution", "tag");
			return icon(a);
		});
		server.on("/job/user/updateInterviewerBaseDetail", call -> updateExt(call, "company", "job", "email", "shortIntro"));
		server.on("/job/user/updateInterviewerSkypeAccount", call -> updateInfo(call, "skypeAccount"));
		server.on("/job/user/updateInterviewerCareer", call -> new JSONObject().put("career",
				upsert(store, call, call.user().careers, "company", "job", "startYear", "endYear")));
		server.on("/job/user/removeInterviewerCareer", call -> remove(call, call.user().careers));
		// One enterprise per interviewer: id 0 creates it when there is none, else the call updates it.
		// The logo the app shows is the uploaded image's full URL.
		server.on("/job/user/updateInterviewerCompany", call -> {
			Account a = call.user();
			int id = call.getInt("id");
			if (id != 0 && (a.enterprise == null || a.enterprise.getInt("id") != id)) {
				throw new Refusal(JobServer.REFUSED, "no such enterprise " + id);
			}
			if (a.enterprise == null) {
				a.enterprise = new JSONObject().put("id", store.nextId());
			}
			copy(call, a.enterprise, "name", "shortName", "peopleCount", "website", "desc>description", "address");
			if (call.get("iconUrl") != null) {
				a.enterprise.put("logo", call.get("iconUrl") + (call.get("iconExt") == null ? "" : call.get("iconExt")));
			}
			return new JSONObject().put("enterprise", a.enterprise());
		});
		server.on("/job/user/updateInterviewerJobInfo", call -> {
			Account a = call.user();
			if (a.enterprise == null || a.enterprise.getInt("id") != call.getInt("enterpriseId")) {
				throw new Refusal(JobServer.REFUSED, "no such enterprise");
			}
			return new JSONObject().put("jobInfo", upsert(store, call, a.jobInfos, "jobCate", "jobCode", "customJobName",
					"education", "workYear", "salary", "address", "desc", "tag"));
		});
		server.on("/job/user/removeInterviewerJobInfo", call -> remove(call, call.user().jobInfos));

		// Interviewers, in the order they registered.
		server.on("/job/user/getInterviewerList", call -> interviewers(store, call, null));
		// Whom an interviewer can forward a candidate to: the other interviewers.
		server.on("/job/user/getShareInterviewer", call -> interviewers(store, call, call.user()));
		// canApply: an applicant with no application pending and no open record with this interviewer.
		server.on("/job/user/getInterviewerInfo", call -> {
			Account me = call.user();
			Account interviewer = store.accounts.get(call.getInt("interviewerId"));
			if (interviewer == null || interviewer.userType != 2) {
				throw new Refusal(JobServer.REFUSED, "no such interviewer");
			}
			return new JSONObject().put("interviewer", interviewer.toUser()).put("careers", new JSONArray(interviewer.careers))
					.put("enterprise", interviewer.enterprise()).put("canApply", me.userType == 1 && store.workflow.canApply(me.id, interviewer.id));
		});
	}

	/** A page of interviewers (but one) with each one's job infos: {hasNext, interviewers, jobInfos}. */
	private static JSONObject interviewers(Store store, Call call, Account except) throws Exception {
		call.user();
		List<Account> all = new ArrayList<Account>();
		for (Account a : store.accounts.values()) {
			if (a.userType == 2 && a != except) {
				all.add(a);
			}
		}
		JSONObject data = page(all, call, "interviewers", Account::toUser);
		JSONArray interviewers = data.getJSONArray("interviewers");
		JSONArray jobInfos = new JSONArray();
		for (int i = 0; i < interviewers.length(); i++) {
			int id = interviewers.getJSONObject(i).getInt("id");
			jobInfos.put(new JSONObject().put("userId", id).put("job", new JSONArray(store.accounts.get(id).jobInfos)));
		}
		return data.put("jobInfos", jobInfos);
	}

	interface ToJson<T> {
		JSONObject of(T item) throws Exception;
	}

	/** The page the call asks for ("page", 1-based, PAGE_SIZE items) as {hasNext, key: [items]}. */
	static <T> JSONObject page(List<T> all, Call call, String key, ToJson<T> toJson) throws Exception {
		int page = call.get("page") == null ? 1 : Math.max(call.getInt("page"), 1);
		int from = Math.min((page - 1) * PAGE_SIZE, all.size());
		int to = Math.min(from + PAGE_SIZE, all.size());
		JSONArray items = new JSONArray();
		for (T item : all.subList(from, to)) {
			items.put(toJson.of(item));
		}
		return new JSONObject().put("hasNext", to < all.size()).put(key, items);
	}

	/**
	 * Copies the form fields that came into the object. A spec is a form name, or "name>key" where
	 * the app reads the value back under another key.
	 */
	static void copy(Call call, JSONObject to, String... specs) throws Exception {
		for (String spec : specs) {
			String[] names = spec.split(">");
			String key = names[names.length - 1];
			if (call.get(names[0]) != null) {
				to.put(key, NUMBERS.contains(key) ? (Object) call.getInt(names[0]) : call.get(names[0]));
			}
		}
	}

	private static JSONObject updateInfo(Call call, String... specs) throws Exception {
		copy(call, call.user().info, specs);
		return new JSONObject();
	}

	private static JSONObject updateExt(Call call, String... specs) throws Exception {
		copy(call, call.user().ext, specs);
		return new JSONObject();
	}

	/** The avatar the account has now, which the pages store after an update. */
	private static JSONObject icon(Account a) throws Exception {
		return new JSONObject().put("iconUrl", a.info.opt("iconUrl")).put("iconExt", a.info.opt("iconExt"));
	}

	/** A whole list the page sent (JSON array text), when sent, replaces the stored one; new items get ids. */
	private static void replace(Store store, List<JSONObject> list, String sent) throws Exception {
		if (sent != null) {
			JSONArray items = new JSONArray(sent);
			list.clear();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				list.add(item.put("id", item.optInt("id") > 0 ? item.optInt("id") : store.nextId()));
			}
		}
	}

	private static JSONObject upsert(Store store, Call call, List<JSONObject> list, String... specs) throws Exception {
		int id = call.get("id") == null ? 0 : call.getInt("id");
		JSONObject item = new JSONObject().put("id", id == 0 ? store.nextId() : id);
		copy(call, item, specs);
		if (id == 0) {
			list.add(list == call.user().apps ? list.size() : 0, item);
		} else {
			list.set(list.indexOf(find(list, id)), item);
		}
		return item;
	}

	private static JSONObject remove(Call call, List<JSONObject> list) throws Exception {
		list.remove(find(list, call.getInt("id")));
		return new JSONObject();
	}

	private static JSONObject find(List<JSONObject> list, int id) throws Refusal {
		for (JSONObject item : list) {
			if (item.optInt("id") == id) {
				return item;
			}
		}
		throw new Refusal(JobServer.REFUSED, "no such item " + id);
	}
}
