// Stand-in for the community's server: the customer's rooms, certification and the invitations of
// family and tenants (NewMyRoomActivity, RoomFragment, InviteFragment/MyRoomAdapter,
// InviteActivity, InviteAddActivity, InviteInfoActivity, the room selectors).
package server;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class RoomApi {

	/** An invitation nobody answered lapses after this many days. */
	static final int INVITE_DAYS = 7;

	private RoomApi() {
	}

	static void register(final CommunityServer s) {
		final Store st = s.store;

		// {"result":{"resultCode":"1"},"obj":{"type":...,"list":[rooms]}}; type is the best kind of
		// place the customer holds (2 owner, 3 family, 4 tenant, 1 none).
		s.route("GET", "/1.0/customer/roomInfo", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				List<JSONObject> list = new ArrayList<>();
				for (Store.Resident res : st.roomsOf(c)) {
					list.add(roomJson(st, c, res));
				}
				JSONObject obj = Resp.of("type", st.typeFromRooms(c), "list", Resp.array(list));
				return Resp.ok(Resp.obj("1", "获取成功", list.size(), obj));
			}
		});

		s.route("GET", "/1.0/customer/setDefaultRoom", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String roomId = r.p("room_id").trim();
				if (st.residentOf(c, roomId) == null) {
					return Resp.ok(Resp.answer("0", "您不是该房间的住户"));
				}
				c.defaultRoomId = roomId;
				return Resp.ok(Resp.answer("1", "设置默认房间成功"));
			}
		});

		// Brings the customer's type in line with the rooms the property office lists for the
		// mobile. resultCode 1 with the message the app looks for when the type changed.
		s.route("GET", "/1.0/customer/applyCertification", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String type = st.typeFromRooms(c);
				if (st.roomsOf(c).isEmpty()) {
					return Resp.ok(Resp.obj("2", "暂无可认证的房间", 0, Resp.of("type", c.type)));
				}
				if (!type.equals(c.type)) {
					c.type = type;
					return Resp.ok(Resp.obj("1", "信息认证已更新,请重新登录", 1, Resp.of("type", type)));
				}
				return Resp.ok(Resp.obj("0", "认证信息已是最新", 1, Resp.of("type", type)));
			}
		});

		// An owner invites family (type 1) or a tenant (type 2, with begin_time and end_time) to a
		// room. resultCode 1 sent, 2 already invited, 3 already living there, 4 not the owner.
		s.route("POST", "/1.0/customer/inviteone", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String roomId = r.p("room_id").trim();
				String name = r.p("name").trim();
				String mobile = r.p("mobile").trim();
				String type = r.p("type").trim();
				Store.Resident mine = st.residentOf(c, roomId);
				if (mine == null || !mine.type.equals("2")) {
					return Resp.ok(Resp.answer("4", "只有业主才能邀请家人或租客"));
				}
				if (name.equals("")) {
					return Resp.ok(Resp.answer("5", "请输入被邀请人姓名"));
				}
				if (!AccountApi.isMobile(mobile)) {
					return Resp.ok(Resp.answer("5", "请输入正确的手机号码"));
				}
				if (mobile.equals(c.mobile)) {
					return Resp.ok(Resp.answer("5", "不能邀请自己"));
				}
				if (!type.equals("1") && !type.equals("2")) {
					return Resp.ok(Resp.answer("5", "邀请类型不正确"));
				}
				String begin = "", end = "";
				if (type.equals("2")) {
					begin = r.p("begin_time").trim();
					end = r.p("end_time").trim();
					String bad = checkDates(begin, end);
					if (bad != null) {
						return Resp.ok(Resp.answer("5", bad));
					}
				}
				for (Store.Resident res : st.residents) {
					if (res.roomId.equals(roomId) && res.mobile.equals(mobile) && Store.active(res)) {
						return Resp.ok(Resp.answer("3", "该用户已是此房间的住户,无需再邀请"));
					}
				}
				for (Store.Invite inv : st.invites.values()) {
					if (inv.roomId.equals(roomId) && inv.mobile.equals(mobile) && status(st, inv) == 0) {
						return Resp.ok(Resp.answer("2", "已邀请过该用户,请等待对方确认"));
					}
				}
				Store.Invite inv = new Store.Invite();
				inv.id = st.newId();
				inv.inviterId = c.id;
				inv.roomId = roomId;
				inv.name = name;
				inv.mobile = mobile;
				inv.type = type;
				inv.remark = r.p("remark");
				inv.beginTime = begin;
				inv.endTime = end;
				inv.status = 0;
				inv.created = LocalDateTime.now();
				st.invites.put(inv.id, inv);
				return Resp.ok(Resp.obj("1", "邀请已发送", 1, Resp.of("id", inv.id)));
			}
		});

		// Invitations the customer sent, of one type, newest first. Success is resultCode 1.
		s.route("GET", "/1.0/customer/inviterecord", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String type = r.p("type").trim();
				List<Store.Invite> mine = new ArrayList<>();
				for (Store.Invite inv : Store.reversed(new ArrayList<>(st.invites.values()))) {
					if (inv.inviterId.equals(c.id) && !inv.hiddenForInviter
							&& (type.equals("") || inv.type.equals(type))) {
						mine.add(inv);
					}
				}
				List<JSONObject> list = new ArrayList<>();
				for (Store.Invite inv : Resp.page(mine, r.pInt("page", 1), r.pInt("pagesize", 10))) {
					list.add(sentJson(st, inv));
				}
				return Resp.ok(Resp.list("1", "获取成功", mine.size(), list));
			}
		});

		// The inviter drops an invitation that is not in force (pending, declined, lapsed, void).
		s.route("GET", "/1.0/customer/deleteInvite", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Store.Invite inv = st.invites.get(r.p("id").trim());
				if (inv == null || !inv.inviterId.equals(c.id) || inv.hiddenForInviter) {
					return Resp.ok(Resp.answer("0", "邀请记录不存在"));
				}
				int status = status(st, inv);
				if (status == 1) {
					return Resp.ok(Resp.answer("0", "邀请已生效,请先解除关系"));
				}
				if (status == 0) {
					// The invitee can no longer accept it.
					inv.status = 4;
				}
				inv.hiddenForInviter = true;
				return Resp.ok(Resp.answer("1", "删除成功"));
			}
		});

		// The inviter ends an accepted invitation: the family member or tenant leaves the room.
		s.route("GET", "/1.0/customer/removeInvite", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Store.Invite inv = st.invites.get(r.p("id").trim());
				if (inv == null || !inv.inviterId.equals(c.id)) {
					return Resp.ok(Resp.answer("0", "邀请记录不存在"));
				}
				if (status(st, inv) != 1) {
					return Resp.ok(Resp.answer("0", "该邀请未生效,无需解除"));
				}
				Iterator<Store.Resident> it = st.residents.iterator();
				while (it.hasNext()) {
					if (inv.id.equals(it.next().inviteId)) {
						it.remove();
					}
				}
				inv.status = 5;
				Store.Customer invitee = st.customerByMobile(inv.mobile);
				if (invitee != null) {
					invitee.type = st.typeFromRooms(invitee);
				}
				return Resp.ok(Resp.answer("1", "解除成功"));
			}
		});

		// Invitations received by the customer's mobile, newest first. Success is resultCode 0.
		s.route("GET", "/1.0/invite/index", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				List<Store.Invite> mine = new ArrayList<>();
				for (Store.Invite inv : Store.reversed(new ArrayList<>(st.invites.values()))) {
					if (inv.mobile.equals(c.mobile)) {
						mine.add(inv);
					}
				}
				List<JSONObject> list = new ArrayList<>();
				for (Store.Invite inv : Resp.page(mine, r.pInt("page", 1), r.pInt("pagesize", 10))) {
					int status = status(st, inv);
					Store.Customer inviter = st.customers.get(inv.inviterId);
					list.add(Resp.of("id", inv.id, "inviter", inviter == null ? "" : realName(st, inviter),
							"beinviter", inv.name, "mobile", inv.mobile, "room_id", inv.roomId,
							"room_info", st.roomLabel(inv.roomId), "type", inv.type,
							"create_time", Store.minute(inv.created), "begin_time", inv.beginTime,
							"end_time", inv.endTime, "remark", inv.remark, "status_num", String.valueOf(status),
							"status", statusText(status)));
				}
				return Resp.ok(Resp.list("0", "获取成功", mine.size(), list));
			}
		});

		// One invitation, for its inviter or its invitee; status is the number here.
		s.routePrefix("GET", "/1.0/invite/", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Store.Invite inv = st.invites.get(r.path.substring("/1.0/invite/".length()));
				if (inv == null || !(inv.inviterId.equals(c.id) || inv.mobile.equals(c.mobile))) {
					return Resp.ok(Resp.answer("1", "邀请记录不存在"));
				}
				Store.Room room = st.rooms.get(inv.roomId);
				Store.Community community = room == null ? null : st.communities.get(room.communityId);
				JSONObject obj = Resp.of("id", inv.id, "name", inv.name, "mobile", inv.mobile, "remark", inv.remark,
						"type", inv.type, "begin_time", inv.beginTime, "end_time", inv.endTime,
						"status", String.valueOf(status(st, inv)), "room_id", inv.roomId,
						"community", community == null ? "" : community.name,
						"build", room == null ? "" : room.buildName, "room_no", room == null ? "" : room.roomNo,
						"create_time", Store.minute(inv.created));
				return Resp.ok(Resp.obj("0", "获取成功", 1, obj));
			}
		});

		// The inviter corrects a pending invitation. Success is resultCode 1.
		s.route("POST", "/1.0/invite/update", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Store.Invite inv = st.invites.get(r.p("id").trim());
				if (inv == null || !inv.inviterId.equals(c.id)) {
					return Resp.ok(Resp.answer("2", "邀请记录不存在"));
				}
				if (status(st, inv) != 0) {
					return Resp.ok(Resp.answer("2", "只能修改待接受的邀请"));
				}
				String name = r.p("name").trim();
				String mobile = r.p("mobile").trim();
				if (name.equals("")) {
					return Resp.ok(Resp.answer("2", "请输入被邀请人姓名"));
				}
				if (!AccountApi.isMobile(mobile) || mobile.equals(c.mobile)) {
					return Resp.ok(Resp.answer("2", "请输入正确的手机号码"));
				}
				if (inv.type.equals("2") && !r.p("begin_time").equals("")) {
					String bad = checkDates(r.p("begin_time").trim(), r.p("end_time").trim());
					if (bad != null) {
						return Resp.ok(Resp.answer("2", bad));
					}
					inv.beginTime = r.p("begin_time").trim();
					inv.endTime = r.p("end_time").trim();
				}
				inv.name = name;
				inv.mobile = mobile;
				inv.remark = r.p("remark");
				return Resp.ok(Resp.answer("1", "修改成功"));
			}
		});

		// The invitee accepts (agree=1) or declines (agree=0). Accepting makes the invitee family
		// (type 3) or tenant (type 4, until end_time) of the room. Success is resultCode 1.
		s.route("GET", "/1.0/invite/accept", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Store.Invite inv = st.invites.get(r.p("id").trim());
				if (inv == null || !inv.mobile.equals(c.mobile)) {
					return Resp.ok(Resp.answer("0", "邀请记录不存在"));
				}
				int status = status(st, inv);
				if (status != 0) {
					return Resp.ok(Resp.answer("0", "该邀请" + statusText(status) + ",无法操作"));
				}
				if (!r.p("agree").trim().equals("1")) {
					inv.status = 2;
					return Resp.ok(Resp.answer("1", "已拒绝邀请"));
				}
				inv.status = 1;
				Store.Resident res = new Store.Resident();
				res.roomId = inv.roomId;
				res.mobile = c.mobile;
				res.name = inv.name;
				res.type = inv.type.equals("2") ? "4" : "3";
				res.beginTime = inv.beginTime;
				res.endTime = inv.endTime;
				res.inviteId = inv.id;
				st.residents.add(res);
				if (c.name.equals("")) {
					c.name = inv.name;
				}
				c.type = st.typeFromRooms(c);
				return Resp.ok(Resp.answer("1", "已接受邀请"));
			}
		});
	}

	/** The fields RoomModel reads, for one of the customer's places. */
	static JSONObject roomJson(Store st, Store.Customer c, Store.Resident res) {
		Store.Room room = st.rooms.get(res.roomId);
		Store.Community community = st.communities.get(room.communityId);
		boolean isDefault = res.roomId.equals(c.defaultRoomId)
				|| (c.defaultRoomId.equals("") || st.residentOf(c, c.defaultRoomId) == null)
				&& st.roomsOf(c).get(0) == res;
		String kindName = st.roomKinds.get(room.kind);
		return Resp.of("room_id", room.id, "community_id", room.communityId,
				"community_name", community == null ? "" : community.name, "build_id", room.buildId,
				"build_name", room.buildName, "room_no", room.roomNo, "room_kind", room.kind,
				"room_kind_name", kindName == null ? "" : kindName, "residents_name", res.name,
				"type", res.type, "is_default", isDefault ? "1" : "0",
				"start_time", res.beginTime, "end_time", res.endTime);
	}

	/** The status now: 0 pending, 1 accepted, 2 declined, 3 lapsed, 4 void, 5 released, 6 ended. */
	static int status(Store st, Store.Invite inv) {
		if (inv.status == 0) {
			Store.Customer inviter = st.customers.get(inv.inviterId);
			Store.Resident owner = inviter == null ? null : st.residentOf(inviter, inv.roomId);
			if (owner == null || !owner.type.equals("2")) {
				inv.status = 4;
			} else if (inv.created.plusDays(INVITE_DAYS).isBefore(LocalDateTime.now())) {
				inv.status = 3;
			}
		} else if (inv.status == 1 && !inv.endTime.equals("")) {
			try {
				if (LocalDate.parse(inv.endTime, Store.DAY).isBefore(LocalDate.now())) {
					inv.status = 6;
				}
			} catch (Exception e) {
				// A date the server itself checked; cannot fail.
			}
		}
		return inv.status;
	}

	static String statusText(int status) {
		switch (status) {
		case 0:
			return "待接受";
		case 1:
			return "已接受";
		case 2:
			return "已拒绝";
		case 3:
			return "已过期";
		case 4:
			return "无效邀请";
		case 5:
			return "已解除关系";
		case 6:
			return "到期已解除";
		default:
			return "";
		}
	}

	/** The fields InviteModel reads, for the inviter's list. */
	static JSONObject sentJson(Store st, Store.Invite inv) {
		int status = status(st, inv);
		Store.Room room = st.rooms.get(inv.roomId);
		return Resp.of("id", inv.id, "name", inv.name, "mobile", inv.mobile, "type", inv.type,
				"remark", inv.remark, "begin_time", inv.beginTime, "end_time", inv.endTime,
				"status_num", String.valueOf(status), "status", statusText(status),
				"room_id", inv.roomId, "room_info", st.roomLabel(inv.roomId),
				"build", room == null ? "" : room.buildName, "room_no", room == null ? "" : room.roomNo,
				"create_time", Store.minute(inv.created));
	}

	/** Real name for invitations, else the name other residents see. */
	static String realName(Store st, Store.Customer c) {
		return c.name.equals("") ? st.displayName(c) : c.name;
	}

	/** null when both dates are yyyy-MM-dd and the end is at least a day after the begin. */
	static String checkDates(String begin, String end) {
		try {
			LocalDate b = LocalDate.parse(begin, Store.DAY);
			LocalDate e = LocalDate.parse(end, Store.DAY);
			if (!e.isAfter(b)) {
				return "结束日期必须晚于开始日期";
			}
			return null;
		} catch (Exception e) {
			return "请选择租期";
		}
	}
}
