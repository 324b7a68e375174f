/*
 * The stand-in backend's topic board: topics, comments and praises. Authors show by
 * their account's fake name and avatar, with the job category they look for as their label.
 */
package jobserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import jobserver.JobServer.Call;
import jobserver.JobServer.Refusal;
import jobserver.Store.Account;
import jobserver.Store.Comment;
import jobserver.Store.Topic;

class TopicEndpoints {

	static void register(final JobServer server) {
		final Store store = server.store;

		// Newest first. lastDate is 0 for the newest page, else the createDate of the last topic
		// the app holds: the page then holds the next older ones.
		server.on("/job/topic/getTopics", call -> {
			call.user();
			long lastDate = call.get("lastDate") == null ? 0 : Long.parseLong(call.get("lastDate"));
			List<Topic> older = new ArrayList<Topic>();
			for (int i = store.topics.size() - 1; i >= 0; i--) {
				if (lastDate == 0 || store.topics.get(i).createDate < lastDate) {
					older.add(store.topics.get(i));
				}
			}
			return ProfileEndpoints.page(older, call, "topics", topic -> author(store, store.accounts.get(topic.authorId))
					.put("id", topic.id).put("content", topic.content).put("takeCount", takeCount(store, topic.id))
					.put("createDate", topic.createDate)
					.put("dateText", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(topic.createDate))));
		});
		server.on("/job/topic/addTopic", call -> {
			Topic topic = new Topic();
			topic.authorId = call.user().id;
			topic.content = call.need("content");
			// Dates are the paging cursor, so each topic gets one of its own.
			long last = store.topics.isEmpty() ? 0 : store.topics.get(store.topics.size() - 1).createDate;
			topic.createDate = Math.max(System.currentTimeMillis(), last + 1);
			topic.id = store.nextId();
			store.topics.add(topic);
			return new JSONObject().put("id", topic.id);
		});

		// Oldest first, by page. totalCount (the topic's count on screen) and hasTakein count
		// comments and praises as taking part.
		server.on("/job/topic/getComments", call -> {
			Account me = call.user();
			int topicId = topic(store, call).id;
			List<Comment> comments = new ArrayList<Comment>();
			boolean takenPart = false;
			for (Comment c : store.comments) {
				if (c.topicId == topicId) {
					comments.add(c);
					takenPart |= c.authorId == me.id || c.praisedBy.contains(me.id);
				}
			}
			return ProfileEndpoints.page(comments, call, "cmts", c -> author(store, store.accounts.get(c.authorId))
					.put("id", c.id).put("content", c.content).put("createDate", c.createDate)
					.put("praiseCount", c.praisedBy.size()).put("hasPraise", c.praisedBy.contains(me.id)))
					.put("hasTakein", takenPart).put("totalCount", takeCount(store, topicId));
		});
		server.on("/job/topic/sendComment", call -> {
			Comment c = new Comment();
			c.authorId = call.user().id;
			c.topicId = topic(store, call).id;
			c.content = call.need("cmt");
			c.createDate = System.currentTimeMillis();
			c.id = store.nextId();
			store.comments.add(c);
			return new JSONObject().put("id", c.id);
		});
		// A toggle: one praise per account and comment.
		server.on("/job/topic/sendPraise", call -> {
			Account me = call.user();
			int id = call.getInt("cmtId");
			for (Comment c : store.comments) {
				if (c.id == id) {
					if (!c.praisedBy.remove(me.id)) {
						c.praisedBy.add(me.id);
					}
					return new JSONObject().put("praiseCount", c.praisedBy.size()).put("hasPraise", c.praisedBy.contains(me.id));
				}
			}
			throw new Refusal(JobServer.REFUSED, "no such comment " + id);
		});
	}

	private static Topic topic(Store store, Call call) throws Exception {
		int id = call.getInt("topicId");
		for (Topic topic : store.topics) {
			if (topic.id == id) {
				return topic;
			}
		}
		throw new Refusal(JobServer.REFUSED, "no such topic " + id);
	}

	/** Taking part in a topic: its comments and their praises. */
	private static int takeCount(Store store, int topicId) {
		int count = 0;
		for (Comment c : store.comments) {
			if (c.topicId == topicId) {
				count += 1 + c.praisedBy.size();
			}
		}
		return count;
	}

	/** How an author shows: fake name, fake avatar (a full URL) and job category label. */
	private static JSONObject author(Store store, Account a) throws Exception {
		JSONArray cates = store.data.getJSONArray("cateNames");
		int cate = a.ext.optInt("applyJobCate");
		return new JSONObject().put("userName", a.info.getString("fakeName"))
				.put("iconUrl", a.info.getString("fakeIconUrl") + a.info.getString("fakeIconExt"))
				.put("job", cates.getString(cate > 0 && cate < cates.length() ? cate : 0));
	}
}
