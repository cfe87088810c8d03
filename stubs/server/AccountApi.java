// Stand-in for the community's server: SMS codes, sign-up, login and the customer's own data
// (LoginActivity, RegisterActivity, the password reset, MeFragment, MyInfoActivity, SettingfActivity,
// CheckLogin, MelverelApplication).
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class AccountApi {

	/** SMS codes stay valid for ten minutes. */
	static final long CODE_LIFE = 10 * 60 * 1000L;

	private AccountApi() {
	}

	static void register(final CommunityServer s) {
		final Store st = s.store;

		// Send a code. type 0: sign-up (the mobile must be new); type 1: password reset (the mobile
		// must be known). {"ok":1} or a 400 with "message".
		s.route("POST", "/1.0/sms", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String mobile = r.p("mobile").trim();
				String type = r.p("type").trim().equals("") ? "0" : r.p("type").trim();
				if (!isMobile(mobile)) {
					return Resp.error(400, "请输入正确的手机号");
				}
				Store.Customer known = st.customerByMobile(mobile);
				if (type.equals("0") && known != null) {
					return Resp.error(400, "该手机号已注册,请直接登录");
				}
				if (!type.equals("0") && known == null) {
					return Resp.error(400, "该手机号尚未注册");
				}
				Store.SmsCode code = new Store.SmsCode();
				code.mobile = mobile;
				code.type = type;
				code.code = st.randomCode();
				code.expires = System.currentTimeMillis() + CODE_LIFE;
				st.smsCodes.put(mobile, code);
				// The SMS gateway's stand-in.
				System.out.println("SMS to " + mobile + ": " + code.code);
				return Resp.ok(Resp.of("ok", "1", "message", "验证码已发送"));
			}
		});

		// Check a code: {"ok":1,"token":...}, the token then stands for the checked mobile.
		s.route("PUT", "/1.0/sms", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String mobile = r.p("mobile").trim();
				Store.SmsCode code = st.smsCodes.get(mobile);
				if (code == null || code.used) {
					return Resp.error(400, "请先获取验证码");
				}
				if (System.currentTimeMillis() > code.expires) {
					return Resp.error(400, "验证码已过期,请重新获取");
				}
				if (!code.code.equals(r.p("code").trim())) {
					return Resp.error(400, "验证码错误");
				}
				code.used = true;
				String token = st.randomHex(12);
				st.tokens.put(token, mobile);
				return Resp.ok(Resp.of("ok", "1", "token", token));
			}
		});

		// Sign up with mobile, password (as the app hashes it) and the token of a checked code.
		s.route("POST", "/1.0/customer", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String mobile = r.p("mobile").trim();
				String password = r.p("password");
				String token = r.p("token");
				if (!isMobile(mobile)) {
					return Resp.error(400, "请输入正确的手机号");
				}
				if (!mobile.equals(st.tokens.get(token))) {
					return Resp.error(400, "验证码校验已失效,请重新获取验证码");
				}
				if (password.equals("")) {
					return Resp.error(400, "请输入密码");
				}
				if (st.customerByMobile(mobile) != null) {
					return Resp.error(400, "该手机号已注册,请直接登录");
				}
				st.tokens.remove(token);
				Store.Customer c = new Store.Customer();
				c.id = st.newId();
				c.mobile = mobile;
				c.password = password;
				c.inviteCode = r.p("invite_code").trim();
				// A mobile that the property office already lists in a room is certified at once.
				c.type = st.typeFromRooms(c);
				for (Store.Resident res : st.roomsOf(c)) {
					if (c.name.equals("")) {
						c.name = res.name;
					}
				}
				st.customers.put(c.id, c);
				return Resp.ok(Resp.of("ok", "1", "id", c.id, "mobile", c.mobile, "message", "注册成功"));
			}
		});

		// New password after a checked SMS code (ForgotPwdActivity, from login or from My Info):
		// mobile, token, password. {"ok":1} or a 400 with "message".
		s.route("PUT", "/1.0/customer/resetPassword", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String mobile = r.p("mobile").trim();
				String password = r.p("password");
				Store.Customer c = st.customerByMobile(mobile);
				if (c == null) {
					return Resp.error(400, "该手机号尚未注册");
				}
				String token = r.p("token");
				if (!mobile.equals(st.tokens.get(token))) {
					return Resp.error(400, "验证码错误或已失效");
				}
				if (password.equals("")) {
					return Resp.error(400, "请输入新密码");
				}
				st.tokens.remove(token);
				c.password = password;
				// Every device logged in with the old password is logged out.
				logoutEverywhere(st, c);
				return Resp.ok(Resp.of("ok", "1", "message", "密码修改成功,请重新登录"));
			}
		});

		// Service terms and privacy clause: obj.content is HTML, escaped (the app decodes it).
		s.route("GET", "/1.0/clause", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				JSONObject clause = st.clauses.get(r.p("id").trim());
				if (clause == null) {
					return Resp.ok(Resp.answer("1", "条款不存在"));
				}
				JSONObject obj = Resp.of("id", clause.optString("id"), "title", clause.optString("title"),
						"content", escapeHtml(clause.optString("content")));
				return Resp.ok(Resp.obj("0", "获取成功", 1, obj));
			}
		});

		// Login with mobile or user name; the signing key of this device is bound to the customer
		// (a login elsewhere ends it). Answers the customer's data, or a 400 with "message".
		s.route("POST", "/1.0/customer/login", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String login = r.p("username").trim();
				Store.Customer c = st.customerByLogin(login);
				if (c == null) {
					return Resp.error(400, "该账号不存在");
				}
				if (!c.password.equalsIgnoreCase(r.p("password"))) {
					return Resp.error(400, "密码错误");
				}
				if (c.disabled) {
					return Resp.error(400, "该账号已被禁用");
				}
				logoutEverywhere(st, c);
				st.kickedKeys.remove(r.key);
				st.sessions.put(r.key, c.id);
				r.user = c;
				return Resp.ok(userJson(st, r, c));
			}
		});

		s.route("POST", "/1.0/customer/logout", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				st.sessions.remove(r.key);
				st.kickedKeys.remove(r.key);
				return Resp.ok(Resp.of("ok", "1", "message", "退出成功"));
			}
		});

		// resultCode 0: this device is still logged in; 1: logged out here (another device logged
		// in, or the login ended); 2: the account is disabled.
		s.route("POST", "/1.0/customer/checkloginkey", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String key = r.p("key").equals("") ? r.key : r.p("key");
				String id = st.sessions.get(key);
				Store.Customer c = id == null ? null : st.customers.get(id);
				if (c == null) {
					return Resp.ok(Resp.answer("1", st.kickedKeys.contains(key)
							? "当前账号在另一个设备上已登录" : "登录已失效,请重新登录"));
				}
				if (c.disabled) {
					return Resp.ok(Resp.answer("2", "该账号已被禁用"));
				}
				return Resp.ok(Resp.answer("0", "登录有效"));
			}
		});

		s.route("GET", "/1.0/customer/personalInfo", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return Resp.ok(userJson(st, r, CommunityServer.user(r)));
			}
		});

		// username, name, nickname, email, signature. Answers the customer's data.
		s.route("POST", "/1.0/customer/update", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String username = r.p("username").trim();
				if (!username.equals("")) {
					Store.Customer other = st.customerByLogin(username);
					if (other != null && other != c) {
						return Resp.error(400, "该用户名已被使用");
					}
				}
				String email = r.p("email").trim();
				if (!email.equals("") && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return Resp.error(400, "邮箱格式不正确");
				}
				c.username = username;
				c.name = r.p("name").trim();
				c.nickname = r.p("nickname").trim();
				c.email = email;
				c.signature = r.p("signature");
				return Resp.ok(userJson(st, r, c));
			}
		});

		// Multipart "file": the new portrait, kept and served back. {"ok":1,"url":...}.
		s.route("POST", "/1.0/customer/portrait", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Req.Part file = r.files.get("file");
				if (file == null || file.data.length == 0) {
					return Resp.error(400, "请选择图片");
				}
				c.portraitUrl = keepUpload(st, file, "portrait");
				return Resp.ok(Resp.of("ok", "1", "url", r.abs(c.portraitUrl)));
			}
		});

		// set=0 reads the push setting, set=1 turns it over. obj.is_push: 1 on, 0 off.
		s.route("GET", "/1.0/customer/setIsPush", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String message = "获取成功";
				if (r.p("set").trim().equals("1")) {
					c.isPush = c.isPush.equals("1") ? "0" : "1";
					message = c.isPush.equals("1") ? "已开启推送" : "已关闭推送";
				}
				return Resp.ok(Resp.obj("0", message, 1, Resp.of("is_push", c.isPush)));
			}
		});

		// The push registration of a device, its alias (customer id) and tags. The app resends at
		// once on any failure, so this always answers 200 once the signature is right.
		s.route("POST", "/1.0/customer/jpushSyn", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = r.user != null ? r.user : st.customers.get(r.p("alias"));
				if (c != null) {
					c.registrationId = r.p("registration_id");
					c.alias = r.p("alias");
					c.tag = r.p("tag");
				}
				return Resp.ok(Resp.put(Resp.answer("0", "同步成功"), "ok", "1"));
			}
		});
	}

	/** The fields UserModel reads, all as text, and room_info as an array of rooms. */
	static JSONObject userJson(Store st, Req r, Store.Customer c) {
		List<JSONObject> roomList = new ArrayList<>();
		for (Store.Resident res : st.roomsOf(c)) {
			roomList.add(RoomApi.roomJson(st, c, res));
		}
		JSONObject user = Resp.of("ok", "1", "id", c.id, "username", c.username, "mobile", c.mobile,
				"nickname", c.nickname, "name", c.name, "email", c.email, "signature", c.signature,
				"portraitUrl", r.abs(c.portraitUrl), "is_show_in_neighbor", c.isShowInNeighbor,
				"is_employee", c.isEmployee, "is_push", c.isPush, "type", c.type,
				"room_info", Resp.array(roomList));
		JSONObject address = OrderApi.defaultAddressFields(st, c);
		Iterator<String> keys = address.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Resp.put(user, key, address.opt(key));
		}
		return user;
	}

	static void logoutEverywhere(Store st, Store.Customer c) {
		Iterator<Map.Entry<String, String>> it = st.sessions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = it.next();
			if (e.getValue().equals(c.id)) {
				st.kickedKeys.add(e.getKey());
				it.remove();
			}
		}
	}

	/** Keeps an uploaded file and answers its path on this server ("/files/..."). */
	static String keepUpload(Store st, Req.Part part, String prefix) {
		String ext = "jpg";
		if (part.filename != null && part.filename.lastIndexOf('.') > 0) {
			ext = part.filename.substring(part.filename.lastIndexOf('.') + 1).toLowerCase();
		}
		String type = part.contentType;
		if (type == null || type.equals("") || type.equals("application/octet-stream")) {
			type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
					: ext.equals("amr") || ext.equals("aac") ? "audio/" + ext : "image/jpeg";
		}
		String name = prefix + "-" + st.newId() + "." + ext;
		Store.Upload u = new Store.Upload();
		u.contentType = type;
		u.data = part.data;
		st.uploads.put(name, u);
		return "/files/" + name;
	}

	static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
