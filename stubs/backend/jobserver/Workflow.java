/*
 * The stand-in backend's interview workflow: interests, interview records with the
 * applicant's timeline of states, trouble reports, evaluations, offers, and the conversations with
 * their messages and workflow cards. Endpoints read and change it under the server's lock.
 */
package jobserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jobserver.JobServer.Call;
import jobserver.JobServer.Refusal;
import jobserver.Store.Account;

public class Workflow {

	/** Indexes into Record.s: applicantStatus, interviewerStatus, applicantOver, interviewerOver. */
	static final int A = 0, I = 1, AO = 2, IO = 3;
	/** The party id of the customer-service desk in conversations (isSystem=1). */
	static final int DESK = 0;
	static final int PAGE = 20;

	/**
	 * The workflow's moves: the status each sets and the statuses it may start from. Moves that
	 * set A or AO are the applicant's, those that set I or IO the interviewer's. Setting I to 1
	 * starts a new round: (0,1) with both overs 0.
	 */
	enum Move {
		APPOINT(I, 1, r -> r.s[A] == 0 && r.s[I] == 0),
		REAPPOINT(I, 1, r -> r.s[A] == 2 || r.s[I] == 2 || r.s[IO] == 2),
		CONFIRM(A, 1, r -> r.s[A] == 0 && r.s[I] == 1),
		CANCEL_A(A, 2, Record::cancellable),
		CANCEL_I(I, 2, Record::cancellable),
		DONE_A(AO, 1, r -> r.met() && r.s[AO] <= 1),
		TROUBLE_A(AO, 2, r -> r.met() && r.s[AO] <= 1),
		RATE_A(AO, 3, r -> r.met() && r.s[AO] <= 1),
		DONE_I(IO, 1, r -> r.met() && r.s[IO] <= 1),
		TROUBLE_I(IO, 2, r -> r.met() && r.s[IO] <= 1),
		RATE_I(IO, 3, r -> r.met() && r.s[IO] <= 1),
		INVITE(IO, 4, r -> r.s[IO] == 3 && (r.s[AO] == 2 || r.s[AO] == 3)),
		OFFER(IO, 5, r -> r.s[IO] == 4),
		ACCEPT(AO, 4, r -> r.s[IO] == 5 && r.s[AO] < 4),
		REFUSE(AO, 5, r -> r.s[IO] == 5 && r.s[AO] < 4);

		final int field, value;
		final Predicate<Record> from;

		Move(int field, int value, Predicate<Record> from) {
			this.field = field;
			this.value = value;
			this.from = from;
		}
	}

	/** One interview record per applicant and interviewer. */
	public static class Record {
		public final int id, applicantId, interviewerId;
		final int[] s = new int[4];
		long interviewDate, updated;
		int jobCate;
		String jobCode, enterpriseAddress;
		boolean applicantRed, interviewerRed, timeState;
		JSONObject applicantRec, interviewerRec, applicantFeedback, interviewerFeedback, offer;
		final List<State> states = new ArrayList<State>();

		Record(int id, int applicantId, int interviewerId) {
			this.id = id;
			this.applicantId = applicantId;
			this.interviewerId = interviewerId;
		}

		boolean met() {
			return s[A] == 1 && s[I] == 1;
		}

		boolean cancellable() {
			return s[A] != 2 && s[I] != 2 && s[AO] == 0 && s[IO] == 0;
		}

		/**
		 * interviewDateTimeOut, which the app does not define: the confirmed interview's time has come and
		 * neither side has marked it done or reported a problem. The interviewer is then offered
		 * "problem / done" and both lists say the time has passed, until one side acts.
		 */
		boolean timedOut() {
			return met() && s[AO] == 0 && s[IO] == 0 && System.currentTimeMillis() >= interviewDate;
		}
	}

	/** An entry of the applicant's timeline. */
	static class State {
		int id, stage;
		String info, yes, no;
		JSONObject ext;
		long time;
		/** The move whose starting statuses the buttons answer; null: they stay until answered. */
		Move needs;
		boolean done;
	}

	static class Interest {
		int id, applicantId, interviewerId, status; // 0 pending, 1 answered with an appointment, 2 denied
		long time;
	}

	static class Conversation {
		int id, p1, p2;
		final List<Msg> msgs = new ArrayList<Msg>();
		final Map<Integer, Integer> unread = new HashMap<Integer, Integer>();

		int other(int me) {
			return me == p1 ? p2 : p1;
		}
	}

	static class Msg {
		int id, from, type;
		String content;
		JSONObject ext;
		long time;
		/** What a workflow card (type 1) answers; the receiver may act on it while that is open. */
		Interest interest;
		State state;

		boolean open() {
			return interest != null ? interest.status == 0 : state != null && !state.done;
		}
	}

	final Store store;
	final Map<Integer, Record> records = new LinkedHashMap<Integer, Record>();
	final List<Interest> interests = new ArrayList<Interest>();
	final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	final List<Conversation> conversations = new ArrayList<Conversation>();
	/** An applicant's latest application (SendInterest, legacy ApplyInterview): lastApplyDate. */
	final Map<Integer, Long> lastApply = new HashMap<Integer, Long>();
	public final List<JSONObject> pushReceipts = new ArrayList<JSONObject>();

	Workflow(Store store) {
		this.store = store;
	}

	static Refusal refused(String message) {
		return new Refusal(JobServer.REFUSED, message);
	}

	// ---------------------------------------------------------------- accounts

	Account account(int id, int userType) throws Refusal {
		Account a = store.accounts.get(id);
		if (a == null || a.userType != userType) {
			throw refused("no such user");
		}
		return a;
	}

	/** The caller, who must be of userType (1 applicant, 2 interviewer). */
	static Account me(Call call, int userType) throws Refusal {
		Account a = call.user();
		if (a.userType != userType) {
			throw refused("not for this user type");
		}
		return a;
	}

	static String name(Account a) {
		return a.info.optString("realName");
	}

	/** The user object the app reads, with phone and account even where the profile lacks them. */
	static JSONObject user(Account a) throws JSONException {
		JSONObject u = a.toUser();
		return u.put("phone", u.optString("phone", a.phone)).put("account", u.optString("account", a.phone));
	}

	/** A conversation party as a user; the desk has no account. */
	JSONObject party(int id) throws JSONException {
		return id == DESK ? new JSONObject().put("id", DESK).put("userType", 0).put("realName", "客服")
				: user(store.accounts.get(id));
	}

	String jobName(String code) {
		JSONArray jobs = store.data.optJSONArray("jobs");
		for (int i = 0; jobs != null && i < jobs.length(); i++) {
			if (jobs.optJSONObject(i).optString("code").equals(code)) {
				return jobs.optJSONObject(i).optString("name");
			}
		}
		return code == null ? "" : code;
	}

	// ---------------------------------------------------------------- records

	Record record(int applicantId, int interviewerId) {
		for (Record r : records.values()) {
			if (r.applicantId == applicantId && r.interviewerId == interviewerId) {
				return touch(r);
			}
		}
		return null;
	}

	Record byState(int stateId) {
		for (Record r : records.values()) {
			for (State st : r.states) {
				if (st.id == stateId) {
					return r;
				}
			}
		}
		return null;
	}

	/** The caller's record by recordId, or for an applicant by stateId when sent (timeline pages send only that). */
	Record own(Call call, Account me) throws Refusal {
		boolean applicant = me.userType == 1;
		Record r = applicant && call.get("stateId") != null && !call.get("stateId").equals("0")
				? byState(call.getInt("stateId")) : records.get(call.getInt("recordId"));
		if (r == null || (applicant ? r.applicantId : r.interviewerId) != me.id) {
			throw refused("no such record");
		}
		return touch(r);
	}

	/** The caller's records, most recently changed first. */
	List<Record> recordsOf(Account me) {
		List<Record> list = new ArrayList<Record>();
		for (Record r : records.values()) {
			if ((me.userType == 1 ? r.applicantId : r.interviewerId) == me.id) {
				list.add(touch(r));
			}
		}
		list.sort((x, y) -> Long.compare(y.updated, x.updated));
		return list;
	}

	/**
	 * Time moves one thing by itself: once a confirmed interview's time has come and the applicant
	 * has not marked it done, the timeline asks "done / problem" (the app shows only what GetStates
	 * returns).
	 */
	Record touch(Record r) {
		if (r.met() && r.s[AO] == 0 && !r.timeState && System.currentTimeMillis() >= r.interviewDate) {
			r.timeState = true;
			r.applicantRed = true;
			addState(r, 3, "与{interviewer}约定的面试时间已到，面试结束后请确认", "send_complete", "send_problem",
					Move.TROUBLE_A, null);
		}
		return r;
	}

	/**
	 * Makes a move: refused unless the record's statuses allow it. Marks the record new for the
	 * other side and closes the timeline buttons the move has answered. Returns whether it changed
	 * anything (marking done twice is allowed and changes nothing).
	 */
	boolean move(Record r, Move m) throws Refusal {
		if (!m.from.test(r)) {
			throw refused("not allowed in this state");
		}
		if (m.field == I && m.value == 1) {
			r.s[A] = 0;
			r.s[I] = 1;
			r.s[AO] = 0;
			r.s[IO] = 0;
			r.timeState = false;
			r.applicantRec = r.interviewerRec = r.applicantFeedback = r.interviewerFeedback = r.offer = null;
		} else if (r.s[m.field] == m.value) {
			return false;
		}
		r.s[m.field] = m.value;
		r.updated = System.currentTimeMillis();
		if (m.field == A || m.field == AO) {
			r.interviewerRed = true;
		} else {
			r.applicantRed = true;
		}
		for (State st : r.states) {
			if (!st.done && st.needs != null && !st.needs.from.test(r)) {
				st.done = true;
			}
		}
		return true;
	}

	/**
	 * Appends a timeline state. Its extInfo names the interviewer and the round's interview time
	 * for the {interviewer}/{millisecond} templates and the start_interview countdown; extra adds
	 * keys (invite, enterprise). Stage 0 keeps the stage of the last state.
	 */
	State addState(Record r, int stage, String info, String yes, String no, Move needs, JSONObject extra) {
		try {
			State st = new State();
			st.id = store.nextId();
			st.stage = stage > 0 || r.states.isEmpty() ? Math.max(stage, 1) : r.states.get(r.states.size() - 1).stage;
			st.info = info;
			st.yes = yes;
			st.no = no;
			st.needs = needs;
			st.time = System.currentTimeMillis();
			st.ext = extra == null ? new JSONObject() : extra;
			st.ext.put("interviewer", new JSONObject().put("name", name(store.accounts.get(r.interviewerId)))
					.put("interviewerId", r.interviewerId)).put("millisecond", r.interviewDate);
			r.states.add(st);
			return st;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject stateJson(State st) throws JSONException {
		JSONObject op = new JSONObject().putOpt("button1", st.yes).putOpt("button2", st.no);
		return new JSONObject().put("id", st.id).put("stateStage", st.stage).put("stateInfo", st.info)
				.put("extInfo", st.ext.toString()).put("stateTime", st.time)
				.putOpt("operation", op.length() == 0 ? null : op.toString()).put("canJump", st.done ? 1 : 0);
	}

	static int id(JSONObject o) {
		return o == null ? 0 : o.optInt("id");
	}

	/**
	 * The record object the app reads; the applicant's lists come from the applicant's profile.
	 * baseUser keeps its phone before an invite too: the app hides it until
	 * then, and the invite's success page shows the phone it had before.
	 */
	JSONObject recordJson(Record r) throws JSONException {
		Account applicant = store.accounts.get(r.applicantId);
		Account interviewer = store.accounts.get(r.interviewerId);
		JSONObject enterprise = interviewer.enterprise();
		String address = r.enterpriseAddress != null ? r.enterpriseAddress
				: enterprise != null ? enterprise.optString("address") : "";
		Long applied = lastApply.get(r.applicantId);
		return new JSONObject().put("recordId", r.id).put("applicantStatus", r.s[A]).put("interviewerStatus", r.s[I])
				.put("applicantOver", r.s[AO]).put("interviewerOver", r.s[IO]).put("interviewDate", r.interviewDate)
				.put("interviewDateTimeOut", r.timedOut()).put("jobCate", r.jobCate).putOpt("jobCode", r.jobCode)
				.put("baseUser", user(applicant)).put("interviewer", user(interviewer))
				.put("applicantAppList", new JSONArray(applicant.apps))
				.put("educationList", new JSONArray(applicant.educations))
				.put("careerList", new JSONArray(applicant.careers))
				.put("applicantRecId", id(r.applicantRec)).put("interviewerRecId", id(r.interviewerRec))
				.put("applicantFeedbackId", id(r.applicantFeedback)).put("interviewerFeedbackId", id(r.interviewerFeedback))
				.put("applicantRed", r.applicantRed).put("interviewerRed", r.interviewerRed)
				.put("lastApplyDate", applied == null ? 0 : applied).put("enterpriseAddress", address);
	}

	/** A new record at (0,0), the job the applicant wishes; with id 0 one not made, as the interviewer's pages show it. */
	Record blank(int id, Account applicant, Account interviewer) {
		Record r = new Record(id, applicant.id, interviewer.id);
		r.jobCate = applicant.ext.optInt("applyJobCate");
		r.jobCode = applicant.ext.optString("applyJobCode", null);
		return r;
	}

	JSONObject recordsJson(List<Record> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (Record r : list) {
			array.put(recordJson(r));
		}
		return new JSONObject().put("records", array);
	}

	Interest pendingInterest(int applicantId, int interviewerId) {
		for (Interest in : interests) {
			if (in.status == 0 && in.applicantId == applicantId && in.interviewerId == interviewerId) {
				return in;
			}
		}
		return null;
	}

	/**
	 * Whether an applicant may apply to (send interest to) an interviewer: no interest waiting and
	 * no record with them, or only a cancelled one (GetInterviewerInfo's canApply, SendInterest).
	 */
	public boolean canApply(int applicantId, int interviewerId) {
		Record r = record(applicantId, interviewerId);
		return pendingInterest(applicantId, interviewerId) == null && (r == null || r.s[A] == 2 || r.s[I] == 2);
	}

	/** Records changed for this user since they last looked (AutoLogin's newRecordCount). */
	public int newRecordCount(Account me) {
		int n = 0;
		for (Record r : recordsOf(me)) {
			n += (me.userType == 1 ? r.applicantRed : r.interviewerRed) ? 1 : 0;
		}
		return n;
	}

	JSONObject feedback(Record r, Account by, String content) throws JSONException {
		JSONObject f = new JSONObject().put("id", store.nextId()).put("recordId", r.id).put("content", content)
				.put("userName", name(by)).put("createDate", System.currentTimeMillis()).put("userType", by.userType)
				.put("iconUrl", by.info.optString("iconUrl")).put("iconExt", by.info.optString("iconExt"));
		feedbacks.add(f);
		return f;
	}

	// ---------------------------------------------------------------- conversations

	Conversation conversation(int a, int b) {
		for (Conversation c : conversations) {
			if (c.p1 == a && c.p2 == b || c.p1 == b && c.p2 == a) {
				return c;
			}
		}
		Conversation c = new Conversation();
		c.id = store.nextId();
		c.p1 = a;
		c.p2 = b;
		conversations.add(c);
		return c;
	}

	/** Sends a message from one party to another: type 0 text, 1 workflow card, 2 candidate card. */
	Msg post(int from, int to, int type, String content, JSONObject ext) {
		Conversation c = conversation(from, to);
		Msg m = new Msg();
		m.id = store.nextId();
		m.from = from;
		m.type = type;
		m.content = content;
		m.ext = ext;
		m.time = System.currentTimeMillis();
		c.msgs.add(m);
		c.unread.merge(to, 1, Integer::sum);
		return m;
	}

	/** Whether this user has unread messages (AutoLogin's newRed). */
	public boolean hasUnread(int userId) {
		for (Conversation c : conversations) {
			if ((c.p1 == userId || c.p2 == userId) && c.unread.getOrDefault(userId, 0) > 0) {
				return true;
			}
		}
		return false;
	}

	/** Between an applicant and an interviewer, their record id; else 0. */
	int recordBetween(int x, int y) {
		for (Record r : records.values()) {
			if (r.applicantId == x && r.interviewerId == y || r.applicantId == y && r.interviewerId == x) {
				return r.id;
			}
		}
		return 0;
	}

	/** A message as the party me sees it: sender is true for what me sent. */
	JSONObject msgJson(Conversation c, Msg m, int me) throws JSONException {
		JSONObject target = party(c.other(me)), mine = party(me);
		JSONObject json = new JSONObject().put("id", m.id).put("groupId", c.id).put("content", m.content)
				.put("createDate", m.time).put("sender", m.from == me).put("type", m.type)
				.putOpt("extInfo", m.ext == null ? null : m.ext.toString())
				.put("targetUserId", target.getInt("id")).put("targetUserType", target.getInt("userType"))
				.putOpt("targetUserIconUrl", target.optString("iconUrl", null))
				.putOpt("targetUserIconExt", target.optString("iconExt", null))
				.put("myUserId", me).put("myUserType", mine.getInt("userType"))
				.putOpt("myUserIconUrl", mine.optString("iconUrl", null))
				.putOpt("myUserIconExt", mine.optString("iconExt", null))
				.put("canOperation", m.from != me && m.open());
		if (m.type == 1 && m.from != me && !m.open()) {
			// A handled card links on: an applicant to the record's timeline, an interviewer to the applicant.
			JSONObject op = mine.getInt("userType") == 1
					? new JSONObject().put("type", "view").put("recordId", recordBetween(me, c.other(me)))
							.put("userName", target.optString("realName"))
					: new JSONObject().put("type", "viewApplicant");
			json.put("operationExtInfo", op.toString());
		}
		return json;
	}

	/**
	 * A conversation as a list row for me. redNew/redTip/redType (the app does not define them): a card
	 * waiting for my answer shows its text in orange; redType 4 for an interviewer's application to
	 * answer (the app keeps that mark after opening), 2 for an applicant's appointment to answer.
	 */
	JSONObject groupJson(Conversation c, int me) throws JSONException {
		Msg last = c.msgs.get(c.msgs.size() - 1);
		JSONObject target = party(c.other(me));
		JSONObject json = new JSONObject().put("id", c.id).put("type", target.getInt("userType"))
				.put("newContent", last.content).put("newTime", last.time).put("newCount", c.unread.getOrDefault(me, 0))
				.put("redNew", 0).put("targetRecordId", recordBetween(me, c.other(me))).put("targetUser", target);
		for (Msg m : c.msgs) {
			if (m.type == 1 && m.from != me && m.open()) {
				json.put("redNew", 1).put("redTip", m.content).put("redType", m.interest != null ? 4 : 2);
			}
		}
		return json;
	}
}
