/*
 * The stand-in backend's message endpoints: one conversation per pair of parties,
 * unread counts per side, and the workflow cards of Workflow in them.
 *
 * isSystem=1 (the app leaves its meaning open): the caller speaks as the customer-service desk, party
 * Workflow.DESK, to the user targetUserId. The app opens that mode only from the hidden console
 * of the interviewer's main page and has no admin flag, so any interviewer may. A user reaches the
 * desk as targetUserId 0; trouble reports start such conversations.
 */
package jobserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import jobserver.JobServer.Call;
import jobserver.JobServer.Refusal;
import jobserver.Store.Account;
import jobserver.Workflow.Conversation;
import jobserver.Workflow.Msg;

class MessageEndpoints {

	static void register(JobServer server) {
		final Workflow wf = server.store.workflow;

		// The caller's conversations, latest first.
		server.on("/job/msg/getMessageGroup", call -> {
			int me = call.user().id;
			List<Conversation> list = new ArrayList<Conversation>();
			for (Conversation c : wf.conversations) {
				if ((c.p1 == me || c.p2 == me) && !c.msgs.isEmpty()) {
					list.add(c);
				}
			}
			list.sort((x, y) -> Long.compare(last(y), last(x)));
			return groups(wf, list, me);
		});
		// The desk's conversations, newest first, paged by group id.
		server.on("/job/msg/getSystemMessageGroup", call -> {
			Workflow.me(call, 2);
			int lastId = call.getInt("lastGroupId");
			List<Conversation> list = new ArrayList<Conversation>();
			for (int i = wf.conversations.size() - 1; i >= 0; i--) {
				Conversation c = wf.conversations.get(i);
				if ((c.p1 == Workflow.DESK || c.p2 == Workflow.DESK) && !c.msgs.isEmpty() && (lastId == 0 || c.id < lastId)) {
					list.add(c);
				}
			}
			return groups(wf, list.subList(0, Math.min(Workflow.PAGE, list.size())), Workflow.DESK)
					.put("hasNext", list.size() > Workflow.PAGE);
		});
		// A page of messages older than firstMsgId (0: the newest), oldest first; reading marks the
		// conversation read. targetUser and the profile lists come with the page that reaches the
		// conversation's start, which the app takes as "no older page".
		server.on("/job/msg/getMessageDetail", call -> {
			int me = party(call);
			Account target = target(wf, call, me);
			Conversation c = wf.conversation(me, target == null ? Workflow.DESK : target.id);
			c.unread.put(me, 0);
			int first = call.getInt("firstMsgId"), end = 0;
			while (end < c.msgs.size() && (first == 0 || c.msgs.get(end).id < first)) {
				end++;
			}
			int start = Math.max(0, end - Workflow.PAGE);
			JSONArray msgs = new JSONArray();
			for (Msg m : c.msgs.subList(start, end)) {
				msgs.put(wf.msgJson(c, m, me));
			}
			JSONObject data = new JSONObject().put("msgDetail", msgs).put("targetRecordId", wf.recordBetween(me, c.other(me)));
			if (target != null) {
				data.put(target.userType == 1 ? "targetApplicant" : "targetInterviewer", Workflow.user(target));
			}
			if (start == 0) {
				data.put("targetUser", wf.party(c.other(me)));
				if (target != null) {
					data.put(target.userType == 1 ? "appList" : "jobInfoList",
							new JSONArray(target.userType == 1 ? target.apps : target.jobInfos));
				}
			}
			return data;
		});
		server.on("/job/msg/sendMessage", call -> {
			int me = party(call);
			Account target = target(wf, call, me);
			String content = call.need("content");
			int to = target == null ? Workflow.DESK : target.id;
			Msg m = wf.post(me, to, 0, content, null);
			return new JSONObject().put("msg", wf.msgJson(wf.conversation(me, to), m, me));
		});
		// A message shown live (pushed) counts as read; answers the caller's unread count left.
		server.on("/job/msg/updateMsgNewCount", call -> {
			int me = party(call);
			Account target = target(wf, call, me);
			wf.conversation(me, target == null ? Workflow.DESK : target.id).unread.put(me, 0);
			int left = 0;
			for (Conversation c : wf.conversations) {
				left += c.unread.getOrDefault(me, 0);
			}
			return new JSONObject().put("newCount", left);
		});
		// The app's receipt for a push it showed; kept as sent (pushes go through the push
		// service, not this backend).
		server.on("/job/msg/receivePush", call -> {
			int logId = call.getInt("logId");
			if (logId < 1) {
				throw Workflow.refused("bad logId");
			}
			wf.pushReceipts.add(new JSONObject().put("userId", call.user().id).put("logId", logId)
					.put("time", System.currentTimeMillis()));
			return new JSONObject().put("logId", logId);
		});
	}

	static long last(Conversation c) {
		return c.msgs.get(c.msgs.size() - 1).time;
	}

	static JSONObject groups(Workflow wf, List<Conversation> list, int me) throws Exception {
		JSONArray groups = new JSONArray();
		for (Conversation c : list) {
			groups.put(wf.groupJson(c, me));
		}
		return new JSONObject().put("msgGroup", groups);
	}

	/** Who speaks: the desk with isSystem=1 (an interviewer at the console), else the caller. */
	static int party(Call call) throws Refusal {
		if ("1".equals(call.get("isSystem"))) {
			Workflow.me(call, 2);
			return Workflow.DESK;
		}
		return call.user().id;
	}

	/** The other party's account, or null for the desk (targetUserId 0, which the desk itself can't name). */
	static Account target(Workflow wf, Call call, int me) throws Refusal {
		int id = call.getInt("targetUserId");
		Account a = wf.store.accounts.get(id);
		if (id == me || a == null && id != Workflow.DESK) {
			throw Workflow.refused("no such user");
		}
		return a;
	}
}
