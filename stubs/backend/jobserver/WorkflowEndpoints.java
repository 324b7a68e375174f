/*
 * The stand-in backend's interview workflow endpoints. Each move is checked
 * against the record's statuses (Workflow.Move) and leaves what both sides then read: the
 * applicant's timeline state, a message card, the record's statuses and red marks.
 */
package jobserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import jobserver.JobServer.Call;
import jobserver.Store.Account;
import jobserver.Workflow.Interest;
import jobserver.Workflow.Move;
import jobserver.Workflow.Record;
import jobserver.Workflow.State;

import static jobserver.Workflow.AO;
import static jobserver.Workflow.IO;
import static jobserver.Workflow.PAGE;
import static jobserver.Workflow.me;
import static jobserver.Workflow.refused;

class WorkflowEndpoints {

	static void register(final JobServer server) {
		final Store store = server.store;
		final Workflow wf = store.workflow;

		// ---------------------------------------------------------------- interests

		// An applicant applies to an interviewer: an Interest and a card the interviewer answers
		// with ApplyToApplicant (a time) or DenyInterest. interestResult 1 sent, 2 already applied
		// (no cap on applications is known, so 3 is never sent).
		server.on("/job/workflow/sendInterest", call -> {
			Account me = me(call, 1);
			Account interviewer = wf.account(call.getInt("interviewerId"), 2);
			if (!me.isComplete()) {
				return new JSONObject().put("fullInfo", false);
			}
			int result = 2;
			if (wf.canApply(me.id, interviewer.id)) {
				Interest in = new Interest();
				in.id = store.nextId();
				in.applicantId = me.id;
				in.interviewerId = interviewer.id;
				in.time = System.currentTimeMillis();
				wf.interests.add(in);
				wf.lastApply.put(me.id, in.time);
				wf.post(me.id, interviewer.id, 1, "[面试申请]",
						new JSONObject().put("type", 1).put("recordId", 0).put("interestId", in.id)).interest = in;
				result = 1;
			}
			return new JSONObject().put("fullInfo", true).put("interestResult", result);
		});
		server.on("/job/workflow/denyInterest", call -> {
			Account me = me(call, 2);
			int id = call.getInt("interestId");
			for (Interest in : wf.interests) {
				if (in.id == id && in.interviewerId == me.id && in.status == 0) {
					in.status = 2;
					tip(wf, call, me, in.applicantId);
					return new JSONObject().put("interestId", id);
				}
			}
			throw refused("no such interest waiting");
		});

		// ---------------------------------------------------------------- interviewer's moves

		// A first appointment from the candidate page or an interest card: makes the one record of
		// the pair, or starts a new round on it where a round may start (cancelled, problem reported).
		server.on("/job/workflow/applyToApplicant", call -> {
			Account me = me(call, 2);
			Account applicant = wf.account(call.getInt("applicantId"), 1);
			long date = date(call);
			Record r = wf.record(applicant.id, me.id);
			if (r == null) {
				r = wf.blank(store.nextId(), applicant, me);
				wf.records.put(r.id, r);
			}
			return appoint(wf, r, Move.REAPPOINT.from.test(r) ? Move.REAPPOINT : Move.APPOINT, date);
		});
		// Answers an application (0,0) with a time. The current screens apply with SendInterest, an
		// Interest answered by ApplyToApplicant; (0,0) records come from the old form (/job/workflow/apply).
		server.on("/job/workflow/applyApplicantInterview", call -> {
			Record r = wf.own(call, me(call, 2));
			return appoint(wf, r, Move.APPOINT, date(call));
		});
		server.on("/job/workflow/reApplyToApplicant", call -> {
			Record r = wf.own(call, me(call, 2));
			return appoint(wf, r, Move.REAPPOINT, date(call));
		});
		server.on("/job/workflow/cancelApplicantInterview", call -> {
			Account me = me(call, 2);
			Record r = wf.own(call, me);
			wf.move(r, Move.CANCEL_I);
			wf.addState(r, 0, "{interviewer}取消了面试", null, null, null, null);
			tip(wf, call, me, r.applicantId);
			return status(r);
		});
		server.on("/job/workflow/interviewerInterviewSuccess", call -> {
			Record r = wf.own(call, me(call, 2));
			wf.move(r, Move.DONE_I);
			return status(r);
		});
		server.on("/job/workflow/interviewerInterviewTrouble", call -> {
			Account me = me(call, 2);
			Record r = wf.own(call, me);
			wf.move(r, Move.TROUBLE_I);
			r.interviewerFeedback = trouble(wf, r, me, call.need("message"));
			wf.addState(r, 3, "{interviewer}反馈面试中遇到了问题，可能会重新约面", null, null, null, null);
			return status(r);
		});
		server.on("/job/workflow/recApplicantSuccess", call -> {
			Record r = wf.own(call, me(call, 2));
			wf.move(r, Move.RATE_I);
			JSONObject rec = new JSONObject().put("id", store.nextId()).putOpt("jobCode", r.jobCode)
					.put("canDoit", call.getInt("canDoit")).put("recTag", opt(call, "tag"))
					.put("recommend", opt(call, "recContent")).put("requirement", opt(call, "requirement"));
			for (String level : new String[] { "techLevel", "businessLevel", "logicLevel", "speakLevel", "potentialLevel" }) {
				rec.put(level, call.getInt(level));
			}
			r.applicantRec = rec;
			// The applicant sees it once they have rated the interviewer (the app hides it before).
			int ao = r.s[AO];
			wf.addState(r, 3, "{interviewer}已评价了你的面试" + (ao < 2 ? "，写下你的推荐后即可查看" : ""),
					ao == 3 ? "get_recommend" : ao < 2 ? "send_recommend" : null, null, ao < 2 ? Move.RATE_A : null, null);
			return status(r);
		});
		server.on("/job/workflow/interviewerSendInvite", call -> {
			Record r = wf.own(call, me(call, 2));
			String address = call.need("address");
			wf.move(r, Move.INVITE);
			r.enterpriseAddress = address;
			wf.addState(r, 4, "{interviewer}邀请你到公司参加现场面试", "view_invite", null, null,
					new JSONObject().put("invite", new JSONObject().put("address", address)));
			return status(r);
		});
		server.on("/job/workflow/getInterviewOfferPreview", call -> {
			Record r = wf.own(call, me(call, 2));
			if (!Move.OFFER.from.test(r)) {
				throw refused("not allowed in this state");
			}
			return new JSONObject().put("offer", offer(wf, r, call, 0));
		});
		server.on("/job/workflow/interviewerSendOffer", call -> {
			Record r = wf.own(call, me(call, 2));
			JSONObject offer = offer(wf, r, call, store.nextId());
			wf.move(r, Move.OFFER);
			r.offer = offer;
			wf.addState(r, 5, "{interviewer}向你发送了Offer", "view_offer", null, null, null);
			return status(r);
		});

		// ---------------------------------------------------------------- applicant's moves

		server.on("/job/workflow/applicantConfirmInterview", call -> {
			Record r = wf.own(call, me(call, 1));
			wf.move(r, Move.CONFIRM);
			wf.addState(r, 2, "你已同意在{millisecond}与{interviewer}进行视频面试，请准时参加", "start_interview",
					"cancel_interview", Move.CANCEL_A, null);
			return status(r);
		});
		server.on("/job/workflow/applicantCancelInterview", call -> {
			Account me = me(call, 1);
			Record r = wf.own(call, me);
			wf.move(r, Move.CANCEL_A);
			wf.addState(r, 0, "你取消了与{interviewer}的面试", null, null, null, null);
			tip(wf, call, me, r.interviewerId);
			return status(r);
		});
		server.on("/job/workflow/interviewSuccess", call -> {
			Record r = wf.own(call, me(call, 1));
			if (wf.move(r, Move.DONE_A)) {
				wf.addState(r, 3, "你已完成与{interviewer}的面试，请写下对面试官的推荐", "send_recommend", null, Move.RATE_A, null);
			}
			return status(r);
		});
		server.on("/job/workflow/interviewTrouble", call -> {
			Account me = me(call, 1);
			Record r = wf.own(call, me);
			wf.move(r, Move.TROUBLE_A);
			r.applicantFeedback = trouble(wf, r, me, call.need("message"));
			wf.addState(r, 3, "你反馈了面试中遇到的问题，客服会尽快与你联系", null, null, null, null);
			return status(r);
		});
		server.on("/job/workflow/recInterviewerSuccess", call -> {
			Record r = wf.own(call, me(call, 1));
			int level = call.getInt("level");
			wf.move(r, Move.RATE_A);
			r.interviewerRec = new JSONObject().put("id", store.nextId()).put("recommend", opt(call, "message"))
					.put("recLevel", level);
			boolean rated = r.s[IO] == 3;
			wf.addState(r, 3, "你已推荐{interviewer}" + (rated ? "，可以查看面试官对你的评价" : "，等待面试官的评价"),
					rated ? "get_recommend" : null, null, null, null);
			return status(r);
		});
		server.on("/job/workflow/acceptInterviewOffer", call -> answerOffer(wf, call, Move.ACCEPT, 2, "你已接受Offer"));
		server.on("/job/workflow/denyInterviewOffer", call -> answerOffer(wf, call, Move.REFUSE, 1, "你已拒绝Offer"));
		// Answers a "confirm_resume" state, which sharing the applicant with another interviewer makes.
		server.on("/job/workflow/resumeConfirmed", call -> answerResume(wf, call, "你已同意向{enterprise}提供简历"));
		server.on("/job/workflow/resumeRefused", call -> answerResume(wf, call, "你已拒绝向{enterprise}提供简历"));

		// ---------------------------------------------------------------- reading

		server.on("/job/workflow/states", call -> {
			Record r = wf.own(call, me(call, 1));
			r.applicantRed = false;
			JSONArray states = new JSONArray();
			for (State st : r.states) {
				states.put(Workflow.stateJson(st));
			}
			return new JSONObject().put("workFlow", states);
		});
		server.on("/job/workflow/getApplicantInterviewRecord", call -> {
			Account me = me(call, 1);
			List<Record> all = wf.recordsOf(me);
			int from = Math.max(0, call.getInt("page") - 1) * PAGE;
			return wf.recordsJson(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())))
					.put("fullInfo", me.isComplete()).put("hasNext", all.size() > from + PAGE);
		});
		server.on("/job/workflow/getAllAppointApplicant", call -> {
			Account me = me(call, 2);
			return wf.recordsJson(wf.recordsOf(me)).put("fullInfo", me.isComplete());
		});
		// Pages of another version: the records waiting for the interviewer's answer (0,0) and
		// those waiting for the applicant's confirmation (0,1).
		server.on("/job/workflow/getAppointApplicant", call -> byStatus(wf, call, 0));
		server.on("/job/workflow/getConfirmingApplicant", call -> byStatus(wf, call, 1));
		// An applicant as the interviewer sees them: the interviewer's own record with them, or
		// recordId 0 (also when reached through another interviewer's record, a shared candidate).
		server.on("/job/workflow/getInterviewApplicantInfo", call -> {
			Account me = me(call, 2);
			String applicantId = call.get("applicantId");
			Account applicant = applicantId != null && !applicantId.equals("0") ? wf.account(call.getInt("applicantId"), 1)
					: store.accounts.get(wf.own(call, me).applicantId);
			Record r = wf.record(applicant.id, me.id);
			if (r != null) {
				r.interviewerRed = false;
			}
			return new JSONObject().put("record", wf.recordJson(r != null ? r : wf.blank(0, applicant, me)));
		});
		// The candidate queue. The app leaves its order open (the cursor's name speaks of logins,
		// which the app does not show): applicants with a complete profile who accept interviews,
		// the newest account first; lastLoginLogId carries the id of the last applicant sent.
		server.on("/job/workflow/getApplyApplicant", call -> {
			Account me = me(call, 2);
			int cursor = call.getInt("lastLoginLogId");
			List<Record> rows = new ArrayList<Record>();
			boolean more = false;
			List<Account> all = new ArrayList<Account>(store.accounts.values());
			for (int i = all.size() - 1; i >= 0; i--) {
				Account a = all.get(i);
				if (a.userType == 1 && (cursor == 0 || a.id < cursor) && a.ext.optInt("accecptInterview", 1) == 1
						&& a.isComplete()) {
					if (rows.size() == PAGE) {
						more = true;
						break;
					}
					Record r = wf.record(a.id, me.id);
					rows.add(r != null ? r : wf.blank(0, a, me));
				}
			}
			return wf.recordsJson(rows).put("hasNext", more)
					.put("lastLoginLogId", rows.isEmpty() ? cursor : rows.get(rows.size() - 1).applicantId);
		});
		server.on("/job/workflow/getRecommendDetail", call -> {
			Record r = wf.own(call, call.user());
			return new JSONObject().putOpt("applicantRec", r.applicantRec).putOpt("interviewerRec", r.interviewerRec)
					.put("applicantFeedback", r.s[AO] == 2);
		});
		server.on("/job/workflow/getInterviewOfferDetail", call -> {
			Record r = wf.own(call, call.user());
			if (r.offer == null) {
				throw refused("no offer");
			}
			return new JSONObject().put("offer", r.offer);
		});
		// A trouble report, to either side of its record.
		server.on("/job/workflow/getFeedback", call -> {
			Account me = call.user();
			int id = call.getInt("feedbackId");
			for (JSONObject f : wf.feedbacks) {
				Record r = wf.records.get(f.getInt("recordId"));
				if (f.getInt("id") == id && (r.applicantId == me.id || r.interviewerId == me.id)) {
					return new JSONObject().put("feedback", f);
				}
			}
			throw refused("no such feedback");
		});
		// The hidden customer-service console (reached from the interviewer's main page; the app
		// has no admin flag, so any interviewer): every trouble report, newest first.
		server.on("/job/workflow/getInterviewFeedbackList", call -> {
			me(call, 2);
			int last = call.getInt("lastId");
			JSONArray list = new JSONArray();
			boolean more = false;
			for (int i = wf.feedbacks.size() - 1; i >= 0; i--) {
				JSONObject f = wf.feedbacks.get(i);
				if (last == 0 || f.getInt("id") < last) {
					if (list.length() == PAGE) {
						more = true;
						break;
					}
					list.put(f);
				}
			}
			return new JSONObject().put("feedbackList", list).put("hasNext", more);
		});

		// ---------------------------------------------------------------- sharing

		server.on("/job/workflow/shareToInterviewer", call -> {
			Account me = me(call, 2);
			Record r = wf.own(call, me);
			Account to = wf.account(call.getInt("interviewerId"), 2);
			if (to.id == me.id) {
				throw refused("share to yourself");
			}
			Account applicant = store.accounts.get(r.applicantId);
			JSONObject ext = new JSONObject().put("title", name(me) + "向你推荐了一位候选人")
					.put("userImg", applicant.info.optString("iconUrl")).put("userImgExt", applicant.info.optString("iconExt"))
					.put("name", name(applicant)).put("job", wf.jobName(applicant.ext.optString("applyJobCode")))
					.put("webUrl", peopleUrl(server, wf, r)).put("applicantId", applicant.id).put("applicantRecordId", r.id);
			wf.post(me.id, to.id, 2, "[推荐] " + name(applicant), ext);
			// Sharing hands the résumé to another enterprise, so the applicant's timeline asks
			// whether that enterprise may have it (confirm_resume, answered below).
			JSONObject company = to.enterprise != null ? to.enterprise : new JSONObject().put("name", to.ext.optString("company"));
			wf.addState(r, 0, "{enterprise}希望查看你的简历", "confirm_resume", "refuse_resume", null, new JSONObject().put("enterprise",
					new JSONObject().put("name", company.optString("name")).put("enterpriseId", company.optInt("id"))));
			r.applicantRed = true;
			return new JSONObject().put("interviewerId", to.id);
		});
		server.on("/job/workflow/getRecommendPeopleUrl", call -> {
			Record r = wf.own(call, me(call, 2));
			return new JSONObject().put("recUrl", peopleUrl(server, wf, r));
		});

		// Another version's application form: the applicant's photo, wished job and the times they
		// can be interviewed go to the profile, and the application date is kept (lastApplyDate).
		// It names no interviewer: it makes a record at statuses (0,0) with each interviewer who
		// interviews for that job (one of their jobs) and has no record with them yet.
		server.on("/job/workflow/apply", call -> {
			Account me = me(call, 1);
			if (!opt(call, "imageurl").isEmpty()) {
				me.info.put("iconUrl", call.get("imageurl")).put("iconExt", opt(call, "ext"));
			}
			me.ext.putOpt("applyJobCode", call.get("jobcode")).putOpt("applySTime", call.get("startTime"))
					.putOpt("applyETime", call.get("endTime")).putOpt("applyWeek", call.get("week"));
			if (call.get("cateid") != null) {
				me.ext.put("applyJobCate", call.getInt("cateid"));
			}
			wf.lastApply.put(me.id, System.currentTimeMillis());
			String code = opt(call, "jobcode");
			for (Account iv : store.accounts.values()) {
				boolean hisJob = code.equals(iv.ext.optString("jobOne")) || code.equals(iv.ext.optString("jobTwo"))
						|| code.equals(iv.ext.optString("jobThree"));
				for (JSONObject job : iv.jobInfos) {
					hisJob |= code.equals(job.optString("jobCode"));
				}
				if (iv.userType == 2 && hisJob && wf.record(me.id, iv.id) == null) {
					Record r = wf.blank(store.nextId(), me, iv);
					wf.records.put(r.id, r);
				}
			}
			return new JSONObject().put("iconUrl", me.info.optString("iconUrl")).put("iconExt", me.info.optString("iconExt"));
		});
	}

	static String name(Account a) {
		return Workflow.name(a);
	}

	static String opt(Call call, String name) {
		String value = call.get(name);
		return value == null ? "" : value;
	}

	/** The proposed interview time: epoch ms, later than now (the app checks the same). */
	static long date(Call call) throws Exception {
		try {
			long date = Long.parseLong(call.need("interviewDate"));
			if (date > System.currentTimeMillis()) {
				return date;
			}
		} catch (NumberFormatException e) {
		}
		throw refused("bad interviewDate");
	}

	/** What a move answers: the record's id and statuses. */
	static JSONObject status(Record r) throws Exception {
		return new JSONObject().put("recordId", r.id).put("applicantStatus", r.s[Workflow.A])
				.put("interviewerStatus", r.s[Workflow.I]).put("applicantOver", r.s[AO]).put("interviewerOver", r.s[IO]);
	}

	/**
	 * Proposes an interview time: the move, which answers a waiting interest of the pair; the
	 * applicant's stage-1 state "confirm / refuse"; and a card to the applicant whose buttons
	 * stay while that state's do.
	 */
	static JSONObject appoint(Workflow wf, Record r, Move m, long date) throws Exception {
		wf.move(r, m);
		r.interviewDate = date;
		Interest in = wf.pendingInterest(r.applicantId, r.interviewerId);
		if (in != null) {
			in.status = 1;
		}
		State st = wf.addState(r, 1, "{interviewer}邀请你在{millisecond}进行视频面试", "confirm_interview",
				"refuse_interview", Move.CONFIRM, null);
		wf.post(r.interviewerId, r.applicantId, 1, "[约面] " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date)),
				new JSONObject().put("type", 2).put("recordId", r.id).put("stateId", st.id).put("appointTime", date)).state = st;
		return status(r).put("stateId", st.id);
	}

	/** The text the page sends with a refusal (returnTip) goes to the other side as a message. */
	static void tip(Workflow wf, Call call, Account me, int to) {
		if (!opt(call, "returnTip").isEmpty()) {
			wf.post(me.id, to, 0, call.get("returnTip"), null);
		}
	}

	/** A trouble report; it also goes to the customer-service desk as the reporter's message. */
	static JSONObject trouble(Workflow wf, Record r, Account me, String content) throws Exception {
		wf.post(me.id, Workflow.DESK, 0, content, null);
		return wf.feedback(r, me, content);
	}

	/**
	 * An offer letter from the page's job, salary and start date; the offer date
	 * goes in the text and is highlighted (pattern), createDate is when it was made.
	 */
	static JSONObject offer(Workflow wf, Record r, Call call, int id) throws Exception {
		Account applicant = wf.store.accounts.get(r.applicantId), interviewer = wf.store.accounts.get(r.interviewerId);
		JSONObject enterprise = interviewer.enterprise();
		String company = enterprise != null ? enterprise.optString("name") : interviewer.ext.optString("company");
		String job = wf.jobName(call.need("jobCode")), salary = call.need("salary").trim(), start = call.need("offerDate");
		return new JSONObject().put("id", id).put("applicantId", applicant.id).put("applicantName", name(applicant))
				.put("status", 0).put("enterpriseName", company).put("createDate", System.currentTimeMillis())
				.put("content", name(applicant) + "，你好！经过面试，" + company + "决定录用你担任" + job + "一职，月薪" + salary
						+ "，请于" + start + "到岗报到。")
				.put("pattern", new JSONArray().put(job).put(salary).put(start).toString())
				.put("jobCode", call.get("jobCode")).put("jobCate", opt(call, "jobCate")).put("salary", salary).put("offerDate", start);
	}

	static JSONObject answerOffer(Workflow wf, Call call, Move m, int status, String info) throws Exception {
		Record r = wf.own(call, me(call, 1));
		wf.move(r, m);
		r.offer.put("status", status);
		wf.addState(r, 5, info, null, null, null, null);
		return status(r);
	}

	static JSONObject answerResume(Workflow wf, Call call, String info) throws Exception {
		Record r = wf.own(call, me(call, 1));
		int id = call.getInt("stateId");
		for (State st : r.states) {
			if (st.id == id && "confirm_resume".equals(st.yes) && !st.done) {
				st.done = true;
				wf.addState(r, st.stage, info, null, null, null, new JSONObject().putOpt("enterprise", st.ext.opt("enterprise")));
				return status(r);
			}
		}
		throw refused("no resume request waiting");
	}

	static JSONObject byStatus(Workflow wf, Call call, int interviewerStatus) throws Exception {
		List<Record> list = new ArrayList<Record>();
		for (Record r : wf.recordsOf(me(call, 2))) {
			if (r.s[Workflow.A] == 0 && r.s[Workflow.I] == interviewerStatus) {
				list.add(r);
			}
		}
		return wf.recordsJson(list);
	}

	/**
	 * The public page about a record's applicant (shared to WeChat, opened from a candidate card):
	 * made now from the profile and served with the stored files.
	 */
	static String peopleUrl(JobServer server, Workflow wf, Record r) {
		Account a = server.store.accounts.get(r.applicantId);
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>")
				.append(esc(name(a))).append("</h2><p>").append(esc(wf.jobName(a.ext.optString("applyJobCode"))))
				.append("</p><p>").append(esc(a.ext.optString("selfIntroTitle"))).append("</p><p>")
				.append(esc(a.ext.optString("selfIntro"))).append("</p>");
		for (JSONObject c : a.careers) {
			html.append("<p>").append(esc(c.optString("year") + " " + c.optString("company") + " " + c.optString("job")))
					.append("</p>");
		}
		String path = "people/" + r.id + ".html";
		server.store.files.put(path, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		return server.baseUrl + "/files/" + path;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
