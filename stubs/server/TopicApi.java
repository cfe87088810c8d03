// Stand-in for the community's server: the neighbours' topics, comments, likes and the reply list
// (NewNeighborFragment, PublishedActivity, NewOwnerCommentDetailActivity, ReplyCommentActivity,
// NeighborCommentAdapter, TopicDetailAdapter, TopicAndNoticeActivity, NoticeAdapter, MeFragment).
package server;

import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class TopicApi {

	private TopicApi() {
	}

	static void register(final CommunityServer s) {
		final Store st = s.store;
		seedReplies(st);

		// Topic categories of a community and its newest notices (newsLimit of them).
		s.route("GET", "/1.0/topicCategory", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String community = r.p("community_id").trim();
				List<JSONObject> categories = new ArrayList<>();
				for (JSONObject c : st.topicCategories) {
					String only = c.optString("community_id");
					if (only.equals("") || only.equals(community)) {
						categories.add(Resp.of("id", c.optString("id"), "name", c.optString("name"),
								"parent_id", c.optString("parent_id", "0")));
					}
				}
				List<Store.News> news = new ArrayList<>();
				for (Store.News n : st.news) {
					if (n.communityId.equals(community)) {
						news.add(n);
					}
				}
				Collections.sort(news, new Comparator<Store.News>() {
					@Override
					public int compare(Store.News a, Store.News b) {
						return b.date.compareTo(a.date);
					}
				});
				int limit = r.pInt("newsLimit", 5);
				List<JSONObject> newsList = new ArrayList<>();
				for (Store.News n : news.subList(0, Math.min(news.size(), Math.max(0, limit)))) {
					newsList.add(Resp.of("id", n.id, "title", n.title, "content", n.content,
							"create_time", Store.day(n.date)));
				}
				JSONObject obj = Resp.of("categoryLists", Resp.array(categories), "freshNewslists", Resp.array(newsList));
				return Resp.ok(Resp.obj("0", "获取成功", categories.size(), obj));
			}
		});

		// Topics of a community, optionally of one category, newest first; comment_pagesize
		// comments of each are included.
		s.route("GET", "/1.0/topic", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String community = r.p("community_id").trim();
				String category = r.p("category_id").trim();
				boolean allCategories = category.equals("") || category.equals("0") || category.equals("-1");
				List<Store.Topic> found = new ArrayList<>();
				for (Store.Topic t : st.topics.values()) {
					if (t.communityId.equals(community) && (allCategories || t.categoryId.equals(category))) {
						found.add(t);
					}
				}
				sortNewest(found);
				int comments = r.pInt("comment_pagesize", 0);
				List<JSONObject> list = new ArrayList<>();
				for (Store.Topic t : Resp.page(found, r.pInt("subject_page", 1), r.pInt("subject_pagesize", 10))) {
					list.add(topicJson(st, r, t, 1, comments));
				}
				return Resp.ok(Resp.list("0", "获取成功", found.size(), list));
			}
		});

		// Publish: community_id, category_id, subject, total and upload_file1..upload_fileN.
		// resultCode 0 published; 1 the customer may not post now (obj.lan, start_time, end_time).
		s.route("POST", "/1.0/topic", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				LocalDateTime now = LocalDateTime.now();
				if (!c.banEnd.equals("") && LocalDateTime.parse(c.banEnd, Store.MINUTE).isAfter(now)) {
					return Resp.ok(Resp.obj("1", c.banMessage, 0, Resp.of("lan", c.banMessage,
							"start_time", c.banStart, "end_time", c.banEnd)));
				}
				String community = r.p("community_id").trim();
				if (!st.communities.containsKey(community)) {
					return Resp.ok(Resp.answer("2", "小区不存在"));
				}
				if (!c.isEmployee.equals("1") && !st.livesIn(c, community)) {
					return Resp.ok(Resp.answer("3", "认证为本小区住户后才能发表话题"));
				}
				String category = r.p("category_id").trim();
				boolean known = false;
				for (JSONObject cat : st.topicCategories) {
					known |= cat.optString("id").equals(category);
				}
				if (!known) {
					return Resp.ok(Resp.answer("2", "请选择话题分类"));
				}
				List<Req.Part> pictures = new ArrayList<>();
				int total = r.pInt("total", 0);
				for (int i = 1; i <= Math.max(total, r.files.size()); i++) {
					Req.Part part = r.files.get("upload_file" + i);
					if (part != null && part.data.length > 0) {
						pictures.add(part);
					}
				}
				String subject = r.p("subject").trim();
				if (subject.equals("") && pictures.isEmpty()) {
					return Resp.ok(Resp.answer("2", "请输入话题内容"));
				}
				Store.Topic t = new Store.Topic();
				t.id = st.newId();
				t.communityId = community;
				t.categoryId = category;
				t.userId = c.id;
				t.content = subject;
				t.created = now;
				for (Req.Part part : pictures) {
					t.images.add(AccountApi.keepUpload(st, part, "topic"));
				}
				st.topics.put(t.id, t);
				return Resp.ok(Resp.obj("0", "发表成功", 1, topicJson(st, r, t, 1, 0)));
			}
		});

		// One topic with one page of its comments (totalSize counts all comment rows).
		s.routePrefix("GET", "/1.0/topic/", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Topic t = st.topics.get(r.path.substring("/1.0/topic/".length()));
				if (t == null) {
					return Resp.ok(Resp.answer("2", "话题不存在或已删除"));
				}
				int total = thread(st, t).size();
				return Resp.ok(Resp.obj("0", "获取成功", total,
						topicJson(st, r, t, r.pInt("page", 1), r.pInt("pagesize", 10))));
			}
		});

		// A comment on a topic (comment_pid 0) or a reply to a comment. The app only looks at the
		// HTTP status, so refusals are 4xx answers.
		s.route("POST", "/1.0/topic/comment", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Store.Topic t = st.topics.get(r.p("topic_id").trim());
				if (t == null) {
					return Resp.error(404, "话题不存在或已删除");
				}
				String content = r.p("content").trim();
				if (content.equals("")) {
					return Resp.error(400, "请输入评论内容");
				}
				String pid = r.p("comment_pid").trim().equals("") ? "0" : r.p("comment_pid").trim();
				Store.Comment parent = null;
				if (!pid.equals("0")) {
					parent = st.comments.get(pid);
					if (parent == null || !parent.topicId.equals(t.id)) {
						return Resp.error(404, "该评论已删除");
					}
				}
				Store.Comment cm = new Store.Comment();
				cm.id = st.newId();
				cm.topicId = t.id;
				cm.pid = pid;
				cm.userId = c.id;
				cm.content = content;
				cm.created = LocalDateTime.now();
				st.comments.put(cm.id, cm);
				if (parent != null && !parent.userId.equals(c.id)) {
					notice(st, parent.userId, c.id, t.id, "1", content);
				}
				if (!t.userId.equals(c.id) && (parent == null || !parent.userId.equals(t.userId))) {
					notice(st, t.userId, c.id, t.id, "1", content);
				}
				return Resp.ok(Resp.obj("0", "评论成功", 1, commentJson(st, cm)));
			}
		});

		// Like or unlike: obj.good_num, and the message "点赞成功" when it is now liked.
		s.route("POST", "/1.0/topic/clickGood", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Store.Topic t = st.topics.get(r.p("id").trim());
				if (t == null) {
					return Resp.ok(Resp.answer("2", "话题不存在或已删除"));
				}
				String message;
				if (t.likes.remove(c.id)) {
					message = "取消点赞成功";
					Iterator<Store.Notice> it = st.notices.iterator();
					while (it.hasNext()) {
						Store.Notice n = it.next();
						if (n.type.equals("2") && n.topicId.equals(t.id) && n.fromUserId.equals(c.id) && !n.read) {
							it.remove();
						}
					}
				} else {
					t.likes.add(c.id);
					message = "点赞成功";
					if (!t.userId.equals(c.id)) {
						notice(st, t.userId, c.id, t.id, "2", "");
					}
				}
				return Resp.ok(Resp.obj("0", message, 1, Resp.of("good_num", String.valueOf(t.likes.size()))));
			}
		});

		// Sharing is not open yet: each tap is a vote for it, one per customer (or device).
		s.route("GET", "/1.0/topic/shareNum", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Topic t = st.topics.get(r.p("topic_id").trim());
				if (t == null) {
					return Resp.ok(Resp.answer("2", "话题不存在或已删除"));
				}
				String voter = r.user != null ? r.user.id : "key:" + r.key;
				if (!t.shareVotes.add(voter)) {
					return Resp.ok(Resp.answer("1", "您已经投过票了,分享功能即将开放"));
				}
				return Resp.ok(Resp.obj("0", "投票成功", 1, Resp.of("share_num", String.valueOf(t.shareVotes.size()))));
			}
		});

		// Report a topic: topic_id, content. resultCode 0 reported.
		s.route("POST", "/1.0/topic/complain", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Store.Topic t = st.topics.get(r.p("topic_id").trim());
				if (t == null) {
					return Resp.ok(Resp.answer("2", "话题不存在或已删除"));
				}
				if (t.userId.equals(c.id)) {
					return Resp.ok(Resp.answer("1", "不能举报自己的话题"));
				}
				String content = r.p("content").trim();
				if (content.equals("")) {
					return Resp.ok(Resp.answer("1", "请填写举报内容"));
				}
				for (String[] old : t.complaints) {
					if (old[0].equals(c.id)) {
						return Resp.ok(Resp.answer("1", "您已举报过该话题"));
					}
				}
				t.complaints.add(new String[] {c.id, content, Store.minute(LocalDateTime.now())});
				System.out.println("[server] topic " + t.id + " reported by customer " + c.id + ": " + content);
				return Resp.ok(Resp.answer("0", "举报成功"));
			}
		});

		s.route("GET", "/1.0/topic/deleteTopic", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Store.Topic t = st.topics.get(r.p("id").trim());
				if (t == null) {
					return Resp.ok(Resp.answer("2", "话题不存在或已删除"));
				}
				if (!t.userId.equals(c.id)) {
					return Resp.ok(Resp.answer("2", "只能删除自己发表的话题"));
				}
				st.topics.remove(t.id);
				Iterator<Store.Comment> it = st.comments.values().iterator();
				while (it.hasNext()) {
					if (it.next().topicId.equals(t.id)) {
						it.remove();
					}
				}
				Iterator<Store.Notice> nt = st.notices.iterator();
				while (nt.hasNext()) {
					if (nt.next().topicId.equals(t.id)) {
						nt.remove();
					}
				}
				return Resp.ok(Resp.answer("0", "删除成功"));
			}
		});

		// Delete a comment with the replies under it; its author or the topic's author may.
		s.route("POST", "/1.0/topic/deleteComment", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Store.Comment cm = st.comments.get(r.p("comment_id").trim());
				if (cm == null) {
					return Resp.error(404, "该评论已删除");
				}
				Store.Topic t = st.topics.get(cm.topicId);
				if (!cm.userId.equals(c.id) && (t == null || !t.userId.equals(c.id))) {
					return Resp.error(403, "只能删除自己的评论");
				}
				List<String> gone = new ArrayList<>();
				gone.add(cm.id);
				for (int i = 0; i < gone.size(); i++) {
					for (Store.Comment x : st.comments.values()) {
						if (x.pid.equals(gone.get(i))) {
							gone.add(x.id);
						}
					}
				}
				for (String id : gone) {
					st.comments.remove(id);
				}
				return Resp.ok(Resp.answer("0", "删除成功"));
			}
		});

		// The customer's own topics, newest first.
		s.route("GET", "/1.0/topic/myTopic", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				List<Store.Topic> mine = new ArrayList<>();
				for (Store.Topic t : st.topics.values()) {
					if (t.userId.equals(c.id)) {
						mine.add(t);
					}
				}
				sortNewest(mine);
				List<JSONObject> list = new ArrayList<>();
				for (Store.Topic t : Resp.page(mine, r.pInt("page", 1), r.pInt("pagesize", 10))) {
					list.add(topicJson(st, r, t, 1, 0));
				}
				return Resp.ok(Resp.list("0", "获取成功", mine.size(), list));
			}
		});

		// Comments and likes others left on the customer's topics and comments, newest first.
		// Reading them marks them read.
		s.route("GET", "/1.0/topic/replyList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				List<Store.Notice> mine = new ArrayList<>();
				for (Store.Notice n : Store.reversed(st.notices)) {
					if (n.toUserId.equals(c.id)) {
						mine.add(n);
					}
				}
				List<JSONObject> list = new ArrayList<>();
				for (Store.Notice n : Resp.page(mine, r.pInt("page", 1), r.pInt("pagesize", 10))) {
					list.add(noticeJson(st, r, n));
					n.read = true;
				}
				return Resp.ok(Resp.list("0", "获取成功", mine.size(), list));
			}
		});

		// How many of those are unread: obj.count.
		s.route("GET", "/1.0/topic/replyCount", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				int count = 0;
				for (Store.Notice n : st.notices) {
					if (n.toUserId.equals(c.id) && !n.read) {
						count++;
					}
				}
				return Resp.ok(Resp.obj("0", "获取成功", count, Resp.of("count", String.valueOf(count))));
			}
		});

		// Delete one line of the reply list (id), or all of them (no id).
		s.route("GET", "/1.0/topic/deleteReply", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String id = r.p("id").trim();
				int removed = 0;
				Iterator<Store.Notice> it = st.notices.iterator();
				while (it.hasNext()) {
					Store.Notice n = it.next();
					if (n.toUserId.equals(c.id) && (id.equals("") || n.id.equals(id))) {
						it.remove();
						removed++;
					}
				}
				if (!id.equals("") && removed == 0) {
					return Resp.ok(Resp.answer("1", "消息不存在"));
				}
				return Resp.ok(Resp.answer("0", "删除成功"));
			}
		});
	}

	/**
	 * The seed's comments and likes were made before the server started: each that another customer
	 * left on a customer's topic or comment is in that customer's reply list, already read, oldest first.
	 */
	private static void seedReplies(Store st) {
		List<Store.Notice> seeded = new ArrayList<>();
		for (Store.Comment c : st.comments.values()) {
			Store.Topic t = st.topics.get(c.topicId);
			Store.Comment parent = c.pid.equals("0") ? null : st.comments.get(c.pid);
			if (t == null) {
				continue;
			}
			if (parent != null && !parent.userId.equals(c.userId)) {
				seeded.add(seedNotice(st, parent.userId, c.userId, t.id, "1", c.content, c.created));
			}
			if (!t.userId.equals(c.userId) && (parent == null || !parent.userId.equals(t.userId))) {
				seeded.add(seedNotice(st, t.userId, c.userId, t.id, "1", c.content, c.created));
			}
		}
		for (Store.Topic t : st.topics.values()) {
			for (String liker : t.likes) {
				if (!liker.equals(t.userId)) {
					seeded.add(seedNotice(st, t.userId, liker, t.id, "2", "", t.created));
				}
			}
		}
		Collections.sort(seeded, new Comparator<Store.Notice>() {
			@Override
			public int compare(Store.Notice a, Store.Notice b) {
				return a.created.compareTo(b.created);
			}
		});
		st.notices.addAll(0, seeded);
	}

	private static final int[] SEEDED = { 1 };

	private static Store.Notice seedNotice(Store st, String to, String from, String topicId, String type, String comment,
			LocalDateTime created) {
		Store.Notice n = new Store.Notice();
		// its own ids, so that the ids handed out later stay as they were
		n.id = "seed" + SEEDED[0]++;
		n.toUserId = to;
		n.fromUserId = from;
		n.topicId = topicId;
		n.type = type;
		n.comment = comment;
		n.created = created;
		n.read = true;
		return n;
	}

	static void sortNewest(List<Store.Topic> list) {
		Collections.sort(list, new Comparator<Store.Topic>() {
			@Override
			public int compare(Store.Topic a, Store.Topic b) {
				int c = b.created.compareTo(a.created);
				return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
			}
		});
	}

	static void notice(Store st, String to, String from, String topicId, String type, String comment) {
		Store.Notice n = new Store.Notice();
		n.id = st.newId();
		n.toUserId = to;
		n.fromUserId = from;
		n.topicId = topicId;
		n.type = type;
		n.comment = comment;
		n.created = LocalDateTime.now();
		st.notices.add(n);
	}

	/** The comments of a topic as rows, newest first: each comment followed by the replies under it (newest first too). */
	static List<Store.Comment> thread(Store st, Store.Topic t) {
		List<Store.Comment> all = new ArrayList<>();
		for (Store.Comment c : st.comments.values()) {
			if (c.topicId.equals(t.id)) {
				all.add(c);
			}
		}
		Collections.sort(all, new Comparator<Store.Comment>() {
			@Override
			public int compare(Store.Comment a, Store.Comment b) {
				int c = b.created.compareTo(a.created);
				return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
			}
		});
		List<Store.Comment> rows = new ArrayList<>();
		addChildren(all, "0", rows);
		return rows;
	}

	private static void addChildren(List<Store.Comment> all, String pid, List<Store.Comment> rows) {
		for (Store.Comment c : all) {
			if (c.pid.equals(pid)) {
				rows.add(c);
				addChildren(all, c.id, rows);
			}
		}
	}

	/** The fields CommunityTopic reads, with one page of comment rows. */
	static JSONObject topicJson(Store st, Req r, Store.Topic t, int commentPage, int commentPagesize) {
		Store.Customer owner = st.customers.get(t.userId);
		List<JSONObject> comments = new ArrayList<>();
		List<Store.Comment> rows = thread(st, t);
		if (commentPagesize > 0) {
			for (Store.Comment c : Resp.page(rows, commentPage, commentPagesize)) {
				comments.add(commentJson(st, c));
			}
		}
		List<String> images = new ArrayList<>();
		for (String image : t.images) {
			images.add(r.abs(image));
		}
		String title = "";
		String alias = "";
		if (owner != null) {
			if (owner.isEmployee.equals("1")) {
				title = "物业";
			} else {
				for (Store.Resident res : st.roomsOf(owner)) {
					Store.Room room = st.rooms.get(res.roomId);
					if (room.communityId.equals(t.communityId)) {
						title = res.type.equals("2") ? "业主" : res.type.equals("3") ? "家人" : "租客";
						alias = room.buildName;
						break;
					}
				}
			}
		}
		return Resp.of("id", t.id, "userId", t.userId, "community_id", t.communityId,
				"categroy_id", t.categoryId, "category_id", t.categoryId, "createDate", Store.minute(t.created),
				"ownertopicontent", t.content, "ownername", st.displayName(owner),
				"ownerPhoto", owner == null ? "" : r.abs(owner.portraitUrl), "ownerTitle", title, "ownerAlias", alias,
				"is_employee", owner == null ? "0" : owner.isEmployee, "images", Resp.array(images),
				"commentNum", String.valueOf(rows.size()), "praiseNum", String.valueOf(t.likes.size()),
				"commentLists", Resp.array(comments));
	}

	/**
	 * The fields TopicModel reads. type 1 is a comment on the topic (user* fields are its author);
	 * type 2 a reply (reply* fields are its author, user* fields the author replied to).
	 */
	static JSONObject commentJson(Store st, Store.Comment c) {
		Store.Customer author = st.customers.get(c.userId);
		Store.Comment parent = c.pid.equals("0") ? null : st.comments.get(c.pid);
		Store.Customer to = parent == null ? author : st.customers.get(parent.userId);
		String employee = author == null ? "0" : author.isEmployee;
		return Resp.of("comment_id", c.id, "comment_pid", c.pid, "type", parent == null ? "1" : "2",
				"replytime", Store.minute(c.created),
				"userId", parent == null ? c.userId : parent.userId, "userName", st.displayName(to),
				"userPublishContent", parent == null ? c.content : parent.content,
				"is_employee", employee,
				"replyUserId", c.userId, "replyUserFullName", st.displayName(author), "replyContent", c.content,
				"reply_is_employee", to == null ? "0" : to.isEmployee);
	}

	/** The fields NoticeModel reads. */
	static JSONObject noticeJson(Store st, Req r, Store.Notice n) {
		Store.Customer from = st.customers.get(n.fromUserId);
		Store.Topic t = st.topics.get(n.topicId);
		boolean image = t != null && t.content.equals("") && !t.images.isEmpty();
		String content = t == null ? "话题已删除" : image ? r.abs(t.images.get(0)) : t.content;
		return Resp.of("id", n.id, "topic_id", n.topicId, "type", n.type, "comment", n.comment,
				"user_name", st.displayName(from), "head_portrait", from == null ? "" : r.abs(from.portraitUrl),
				"create_time", Store.minute(n.created), "is_image", image ? "1" : "0", "content", content,
				"is_read", n.read ? "1" : "0");
	}
}
