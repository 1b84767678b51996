/*
 * Stand-in backend, not the real service: the /mobile/<name> endpoints of the stand-in server, each answered
 * from the Store in the envelopes the app's beans parse (status/msg/result, plus paging for lists).
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Api {
	/** Per-terminal record kinds that share one list/add/edit/del handling. */
	static final Set<String> RECORDS = new HashSet<>(Arrays.asList("alarm", "disturb", "locreport", "fence", "fencecontact", "contact", "dails"));
	static final Set<String> OPEN = new HashSet<>(Arrays.asList("login", "sms_checkcode", "user_add", "back_send", "back", "version"));
	static final String PART = "id number name face_img type locset_type signl power visited_time";
	static final String INFO = "meid imsi name number created_time startup_time visited_time visited_opt sex status birth student_no class_name type face_img";
	static final String USER = "id name role_code face_img sex mobile";
	static final String NOTICE = "id title summary content img created_by cby_name cby_face_img cby_dep_name created_time";
	static final String HOMEWORK = "id content class_id class_name created_by cby_name cby_face_img created_time type";
	static final String MSG = "id theme_id type content note created_by cby_name cby_face_img created_type created_time";
	final Store s;
	final StandInServer server;
	final Random random = new Random();

	Api(Store s, StandInServer server) {
		this.s = s;
		this.server = server;
	}

	/** Answers /mobile/name: a Map (JSON), a String (HTML), or null for an unknown name. */
	Object handle(String name, Map<String, String> p, Map<String, byte[]> files) {
		synchronized (s) {
			Map<String, String> u = s.find("user", p.get("uid"));
			if (!OPEN.contains(name) && (u == null || !u.get("pwd").equalsIgnoreCase(String.valueOf(p.get("pwd")))))
				return err(1, "用户验证失败，请重新登录");
			int i = name.lastIndexOf('_');
			if (i > 0 && RECORDS.contains(name.substring(0, i))) return record(u, name.substring(0, i), name.substring(i + 1), p);
			Map<String, String> t = term(u, p.get("tid"));
			if (t == null && name.matches("terminal_(?!lists|add).*|locposition_.*|attend_.*|call_.*")) return err(1, "终端不存在");
			return endpoint(name, u, t, p, files);
		}
	}

	private Object endpoint(String name, Map<String, String> u, Map<String, String> t, Map<String, String> p, Map<String, byte[]> files) {
		String uid = u == null ? null : u.get("id"), tid = t == null ? null : t.get("id");
		switch (name) {
		// ---- 账号
		case "login": {
			Map<String, String> x = s.find("user", "user", p.get("user"));
			if (x == null || !x.get("pwd").equalsIgnoreCase(String.valueOf(p.get("pwd")))) return err(1, "密码不正确或用户不存在");
			Map<String, Object> r = pick(x, USER);
			r.put("msg", lasts(x.get("id")));
			return ok(r);
		}
		case "user_info": {
			Map<String, String> x = s.find("user", empty(p.get("id")) ? uid : p.get("id"));
			return x == null ? err(1, "用户不存在") : ok(pick(x, USER));
		}
		case "user_edit":
			set(u, "name", p.get("name"));
			set(u, "face_img", p.get("face_img"));
			set(u, "pwd", p.get("newpwd"));
			return ok("");
		case "sms_checkcode":
			if (s.find("user", "user", p.get("unum")) != null) return err(3, "用户已存在");
			return ok(sms(p.get("unum")));
		case "user_add": {
			String unum = p.get("unum"), tnum = p.get("tnum");
			if (empty(p.get("smscode")) || !p.get("smscode").equals(s.smsCodes.get(unum))) return err(1, "验证码不正确");
			if (s.find("user", "user", unum) != null) return err(2, "用户已存在");
			Map<String, String> x = s.find("terminal", "number", tnum);
			if (x != null && !empty(x.get("uid"))) return err(5, "该终端已被绑定");
			s.smsCodes.remove(unum);
			Map<String, String> n = s.add("user", "user", unum, "pwd", Store.md5(unum.substring(Math.max(0, unum.length() - 6))),
					"name", unum, "role_code", "parent", "face_img", "", "sex", "", "mobile", unum);
			bind(x, n.get("id"), tnum, p.get("tmeid"));
			return ok(n.get("id"));
		}
		case "back_send":
			if (s.find("user", "user", p.get("mobile")) == null) return err(1, "该手机号未注册");
			return ok(sms(p.get("mobile")));
		case "back": {
			Map<String, String> x = s.find("user", "user", p.get("mobile"));
			if (x == null || empty(p.get("chk")) || !p.get("chk").equals(s.smsCodes.get(p.get("mobile")))) return err(1, "验证码不正确");
			s.smsCodes.remove(p.get("mobile"));
			x.put("pwd", p.get("newpwd"));
			return ok("");
		}
		case "push_bind": {
			// 一个通道只属于最后绑定它的用户
			s.table("push_bind").removeAll(s.where("push_bind", "uid", uid));
			s.table("push_bind").removeAll(s.where("push_bind", "cid", p.get("cid")));
			s.add("push_bind", "uid", uid, "cid", p.get("cid"), "bid", p.get("bid"), "pkg", p.get("pkg"), "dtype", p.get("dtype"));
			StringBuilder tags = new StringBuilder("u" + uid);
			for (String c : classes(u)) tags.append(",c").append(c);
			return ok(tags.toString());
		}
		// ---- 终端
		case "terminal_lists": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> x : s.where("terminal", "uid", uid)) l.add(pick(x, PART));
			return list(l);
		}
		case "terminal_add": {
			Map<String, String> x = s.find("terminal", "number", p.get("number"));
			if (x != null && !empty(x.get("uid"))) return err(1, "该终端已被绑定");
			return ok(bind(x, uid, p.get("number"), p.get("meid")).get("id"));
		}
		case "terminal_del":
			t.put("uid", "");
			return ok("");
		case "terminal_info":
			return ok(pick(t, INFO));
		case "terminal_edit":
			set(t, "name", p.get("name"));
			set(t, "face_img", p.get("face_img"));
			return ok("");
		case "terminal_loc_set":
			t.put("locset_type", p.get("type"));
			return env(0, "1".equals(p.get("type")) ? "已设为仅GPS定位" : "已设为全部定位方式", "");
		case "terminal_key":
			return ok(pick(t, "keynum keysos"));
		case "terminal_key_set":
			set(t, "keynum", p.get("keynum"));
			set(t, "keysos", p.get("keysos"));
			return ok("");
		case "terminal_noti":
			return ok(pick(t, "notipl notioo"));
		case "terminal_noti_edit":
			set(t, "notipl", p.get("notipl"));
			set(t, "notioo", p.get("notioo"));
			return ok("");
		case "call_silent":
		case "call_dail":
			s.add("call", "tid", tid, "cmd", name, "num", p.get("num"), "time", p.get("time"));
			return ok("");
		case "terminal_active": {
			String dt = Store.now();
			t.put("sync_dt", dt);
			return ok(dt);
		}
		case "terminal_act_chk":
			if (empty(t.remove("sync_dt"))) return env(2, "同步中", p.get("dt"));
			t.put("visited_time", Store.now());
			return ok("");
		// ---- 定位
		case "terminal_dw": {
			Map<String, String> last = lastPosition(tid);
			String dt = Store.now();
			double lat = last == null ? 22.561874 : Double.parseDouble(last.get("clatitude")) + (random.nextInt(9) - 4) * 0.0002;
			double lon = last == null ? 113.904443 : Double.parseDouble(last.get("clongitude")) + (random.nextInt(9) - 4) * 0.0002;
			s.add("position", "tid", tid, "created_time", dt, "loctime", dt, "clatitude", String.format("%.6f", lat),
					"clongitude", String.format("%.6f", lon), "address", last == null ? "" : last.get("address"), "loctype", "1", "stop_time", "");
			t.put("visited_time", dt);
			return ok(dt);
		}
		case "terminal_dw_chk":
		case "locposition_last": {
			Map<String, String> last = lastPosition(tid);
			if (last != null && (name.equals("locposition_last") || last.get("created_time").compareTo(String.valueOf(p.get("dt"))) >= 0))
				return ok(position(t, last));
			return name.equals("locposition_last") ? err(1, "当前无定位数据") : env(2, "定位中", p.get("dt"));
		}
		case "locposition_lists": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> x : newestFirst(s.where("position", "tid", tid)))
				if (x.get("created_time").compareTo(p.get("stime")) >= 0 && x.get("created_time").compareTo(p.get("etime")) <= 0) l.add(position(t, x));
			Map<String, Object> e = page(l, num(p.get("pagecur"), 1), num(p.get("pagesize"), 50));
			if (l.isEmpty()) e.put("msg", "该时段没有轨迹数据");
			return e;
		}
		// ---- 考勤、通知、作业、班级
		case "attend_last": {
			List<Map<String, String>> l = newestFirst(s.where("attend", "tid", tid));
			return ok(l.isEmpty() ? null : pick(l.get(0), "created_time type_name statusmsg statuscode"));
		}
		case "attend_lists": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> x : newestFirst(s.where("attend", "tid", tid))) l.add(pick(x, "created_time type_name statusmsg statuscode"));
			return page(l, num(p.get("ipage"), 1), 20);
		}
		case "notice_lists":
			return noticeList(u, p);
		case "notice_info": {
			Map<String, String> n = s.find("notice", p.get("id"));
			if (n == null) return err(1, "通知不存在");
			if (!n.get("created_by").equals(uid) && !Arrays.asList(n.get("readers").split(",")).contains(uid))
				n.put("readers", n.get("readers") + "," + uid);
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + html(n.get("title"))
					+ "</title></head><body><h3>" + html(n.get("title")) + "</h3><p>" + html(n.get("cby_name") + " " + n.get("cby_dep_name") + " "
					+ n.get("created_time")) + "</p><div>" + html(n.get("content")) + "</div></body></html>";
		}
		case "notice_add": {
			if (!"teacher".equals(u.get("role_code"))) return err(1, "没有发送权限");
			return ok(notice(uid, p.get("cids"), p.get("cont")).get("id"));
		}
		case "homework_add": {
			List<String> ids = new ArrayList<>();
			for (String c : p.get("class_id").split(","))
				ids.add(s.add("homework", "content", p.get("content"), "class_id", c, "class_name", classNames(c), "created_by", uid,
						"cby_name", u.get("name"), "cby_face_img", u.get("face_img"), "type", "3").get("id"));
			return ok(String.join(",", ids));
		}
		case "homework_lists": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> x : newestFirst(t == null ? s.where("homework", "created_by", uid) : s.where("homework", "class_id", t.get("class_id"))))
				l.add(pick(x, HOMEWORK));
			return list(l);
		}
		case "homework_del": {
			Map<String, String> x = s.find("homework", p.get("id"));
			// 作者，或孩子在该班的家长（家长的作业列表里可长按删除）
			if (x == null || !uid.equals(x.get("created_by")) && !classes(u).contains(x.get("class_id"))) return err(1, "作业不存在或无权删除");
			s.table("homework").remove(x);
			return ok("");
		}
		case "dep_lists":
		case "dep_attend_lists": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> c : s.where("class", "teacher", uid)) {
				Map<String, Object> v = pick(c, "id name teach master_flag");
				List<Map<String, String>> st = s.where("terminal", "class_id", c.get("id"));
				v.put("stu_count", String.valueOf(st.size()));
				if (name.equals("dep_attend_lists")) {
					List<String> states = new ArrayList<>();
					for (Map<String, String> x : st) states.add(state(x.get("id")));
					String[][] keys = {{"stu_uncome", "未到"}, {"school_attend_normal", "正常"}, {"school_attend_later", "迟到"}, {"school_attend_leave_early", "早退"}};
					for (String[] k : keys) v.put(k[0], String.valueOf(Collections.frequency(states, k[1])));
				}
				l.add(v);
			}
			return list(l);
		}
		case "dep_stu_lists":
		case "dep_attend_info": {
			Map<String, String> c = s.find("class", p.get("cid"));
			if (c == null || !c.get("teacher").equals(uid)) return err(1, "班级不存在");
			List<Object> l = new ArrayList<>();
			for (Map<String, String> x : s.where("terminal", "class_id", c.get("id"))) {
				Map<String, Object> v = pick(x, "name number");
				v.put("tid", x.get("id"));
				v.put("adnote", state(x.get("id")));
				l.add(v);
			}
			return list(l);
		}
		// ---- 留言、反馈、版本、上传
		case "msg_lasts":
			return list(lasts(uid));
		case "msg_content_lists": {
			Map<String, String> th = s.find("theme", p.get("theme_id"));
			if (th == null || !members(th).contains(uid)) return err(1, "主题不存在");
			s.unread.remove(th.get("id") + "/" + uid);
			List<Object> l = new ArrayList<>();
			for (Map<String, String> x : window(newestFirst(s.where("message", "theme_id", th.get("id"))), p, Integer.MAX_VALUE)) l.add(pick(x, MSG));
			return list(l);
		}
		case "user_feedback":
			s.add("feedback", "uid", uid, "content", p.get("content"), "reply", "", "reply_time", "");
			return ok("");
		case "user_feedback_lists": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> x : newestFirst(s.where("feedback", "uid", uid))) l.add(pick(x, "id content created_time reply reply_time"));
			return list(l);
		}
		case "version":
			return pick(s.table("version").get(0), "verName verCode downloadUrl updateLog");
		case "ad_info": {
			// 最新的一条广告：编号 code，imgs 为 public/assets/upload/ 下图片文件名，逗号分隔
			List<Map<String, String>> l = s.table("ad");
			return l.isEmpty() ? err(1, "暂无广告") : ok(pick(l.get(l.size() - 1), "code imgs"));
		}
		case "upload_file": {
			byte[] img = files.get("face");
			Map<String, String> x = "terminal_face".equals(p.get("type")) ? term(u, p.get("id")) : u;
			if (img == null || x == null) return err(1, "上传失败");
			String path = "public/assets/upload/face_" + x.get("id") + "_" + p.get("time") + ".jpg";
			s.files.put(path, img);
			x.put("face_img", path);
			set(x, "name", p.get("name"));
			return ok(path);
		}
		default:
			return null;
		}
	}

	/** list/add/edit/del of a per-terminal record kind; adds and edits store the posted keys as they are. */
	private Object record(Map<String, String> u, String kind, String op, Map<String, String> p) {
		Map<String, String> t = term(u, p.get("tid")), r = null;
		if (t == null) return err(1, "终端不存在");
		for (Map<String, String> x : s.where(kind, "tid", t.get("id"))) if (x.get("id").equals(p.get("id"))) r = x;
		switch (op) {
		case "lists": {
			List<Object> l = new ArrayList<>();
			if (kind.equals("contact") && !empty(t.get("keysos"))) l.add(map("id", "sos", "name", "SOS", "number", t.get("keysos"), "sosflag", "0"));
			for (Map<String, String> x : s.where(kind, "tid", t.get("id"))) l.add(view(kind, x));
			return list(l);
		}
		case "add":
			r = s.add(kind, "tid", t.get("id"), "status", "1");
			if (kind.equals("contact")) r.put("sosflag", "1");
			// 新记录接着按 edit 存入所提交的值
		case "edit":
			if (r == null) return err(1, "记录不存在");
			for (Map.Entry<String, String> e : p.entrySet())
				if (!Arrays.asList("uid", "pwd", "sms_ed", "id", "tid").contains(e.getKey())) r.put(e.getKey(), e.getValue());
			return ok(op.equals("add") ? r.get("id") : "");
		case "del":
			if (r == null) return err(1, "记录不存在");
			s.table(kind).remove(r);
			return ok("");
		default:
			return null;
		}
	}

	/** A stored record as listed: fences take week/stime/etime from their location report; HH:mm times are also split into h/m, bh/bm, eh/em. */
	private Map<String, String> view(String kind, Map<String, String> r) {
		Map<String, String> v = new LinkedHashMap<>(r);
		Map<String, String> lr = kind.equals("fence") ? s.find("locreport", r.get("report_id")) : null;
		if (lr != null) for (String k : new String[] {"week", "stime", "etime"}) v.put(k, lr.get(k));
		String[][] hm = {{"time", "h", "m"}, {"stime", "bh", "bm"}, {"etime", "eh", "em"}};
		for (String[] k : hm) {
			String[] a = String.valueOf(v.get(k[0])).split(":");
			if (a.length == 2) {
				v.put(k[1], a[0]);
				v.put(k[2], a[1]);
			}
		}
		return v;
	}

	private Object noticeList(Map<String, String> u, Map<String, String> p) {
		String uid = u.get("id");
		List<Object> l = new ArrayList<>();
		if ("teacher".equals(u.get("role_code"))) {
			int stype = num(p.get("stype"), 1);
			for (Map<String, String> n : newestFirst(s.where("notice", "created_by", uid))) {
				Map<String, Object> v = pick(n, NOTICE);
				int recv = 0, read = 0;
				List<String> readers = Arrays.asList(n.get("readers").split(","));
				for (String c : n.get("cids").split(","))
					for (Map<String, String> x : s.where("terminal", "class_id", c)) {
						recv++;
						if (!empty(x.get("uid")) && readers.contains(x.get("uid"))) read++;
					}
				v.put("recv_count", String.valueOf(recv));
				v.put("read_count", String.valueOf(read));
				// stype 1 全部，2 已全部确认，3 未全部确认
				if (stype == 1 || (stype == 2) == (read >= recv)) l.add(v);
			}
			return list(l);
		}
		Set<String> cls = classes(u);
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> n : s.table("notice"))
			if (!Collections.disjoint(cls, Arrays.asList(n.get("cids").split(",")))) mine.add(n);
		for (Map<String, String> th : s.where("theme", "members", uid)) if ("0".equals(th.get("type"))) s.unread.remove(th.get("id") + "/" + uid);
		for (Map<String, String> n : window(newestFirst(mine), p, 30)) l.add(pick(n, NOTICE));
		return list(l);
	}

	/** Items newer than etime (all of them), or the `max` latest older than stime ("null" = now), ascending by created_time. */
	private List<Map<String, String>> window(List<Map<String, String>> newestFirst, Map<String, String> p, int max) {
		String et = p.get("etime"), st = p.get("stime");
		if (st != null && (st.equals("null") || st.isEmpty())) st = Store.now();
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> x : newestFirst) {
			String c = x.get("created_time");
			if (st != null ? c.compareTo(st) < 0 && l.size() < max : empty(et) || et.equals("null") || c.compareTo(et) > 0) l.add(0, x);
		}
		return l;
	}

	/** Public (notice_add): a notice to classes, pushed to the notice threads of their parents and of their other teachers. */
	public Map<String, String> notice(String byUid, String cids, String cont) {
		synchronized (s) {
			Map<String, String> u = s.find("user", byUid);
			Map<String, String> n = s.add("notice", "title", cut(cont.split("\n")[0], 15), "summary", cut(cont, 50), "content", cont, "img", "",
					"created_by", byUid, "cby_name", u.get("name"), "cby_face_img", u.get("face_img"), "cby_dep_name", classNames(cids),
					"cids", cids, "readers", "");
			Set<String> to = parents(cids);
			for (String c : cids.split(",")) if (s.find("class", c) != null) to.add(s.find("class", c).get("teacher"));
			to.remove(byUid);
			for (String r : to) {
				Map<String, String> th = theme(r);
				String k = th.get("id") + "/" + r;
				s.unread.put(k, s.unread.containsKey(k) ? s.unread.get(k) + 1 : 1);
				th.put("last_content", n.get("summary"));
				th.put("last_byname", u.get("name"));
				th.put("last_time", n.get("created_time"));
				push(th, r, n.get("title"), n.get("summary"), n.get("id"), n.get("created_time"), u, "2", "0", "", n.get("cby_dep_name"), n.get("summary"));
			}
			return n;
		}
	}

	/** Public: adds a chat message to a theme and pushes it to the theme's other members. */
	public Map<String, String> message(String themeId, String byUid, String type, String content, String note) {
		synchronized (s) {
			Map<String, String> th = s.find("theme", themeId), by = s.find("user", byUid);
			Map<String, String> m = s.add("message", "theme_id", themeId, "type", type, "content", content, "note", note, "created_by", byUid,
					"cby_name", by.get("name"), "cby_face_img", by.get("face_img"), "created_type", "2");
			th.put("last_content", content);
			th.put("last_byname", by.get("name"));
			th.put("last_time", m.get("created_time"));
			for (String uid : members(th)) {
				if (uid.equals(byUid)) continue;
				String k = themeId + "/" + uid;
				s.unread.put(k, s.unread.containsKey(k) ? s.unread.get(k) + 1 : 1);
				push(th, uid, th.get("title"), content, m.get("id"), m.get("created_time"), by, m.get("created_type"), type, note, "", "");
			}
			return m;
		}
	}

	/** Builds the BPushCCMsg JSON for one receiver and hands it to the server's push(). */
	private void push(Map<String, String> th, String to, String title, String content, String cid, String time, Map<String, String> by,
			String cbytype, String ctype, String cnote, String depName, String summary) {
		server.push(to, StandInServer.json(map("id", th.get("id"), "time", time, "face_img", th.get("face_img"), "type", th.get("type"), "title", title,
				"content", content, "unread", String.valueOf(s.unread.get(th.get("id") + "/" + to)), "cid", cid, "cbyface_img", by.get("face_img"),
				"cbytype", cbytype, "cbyname", by.get("name"), "cbyid", by.get("id"), "ctype", ctype, "cnote", cnote, "cbydep_name", depName,
				"csummary", summary, "cimg", "")));
	}

	/** The user's themes as MsgLasts; a chat ("1") shows the other member's name and face. */
	private List<Map<String, Object>> lasts(String uid) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, String> th : s.table("theme")) {
			if (!members(th).contains(uid)) continue;
			Map<String, Object> v = pick(th, "id type title face_img last_content last_byname last_time");
			for (String o : members(th)) {
				Map<String, String> other = s.find("user", o);
				if ("1".equals(th.get("type")) && !o.equals(uid) && other != null) {
					v.put("title", other.get("name"));
					v.put("face_img", other.get("face_img"));
				}
			}
			Integer n = s.unread.get(th.get("id") + "/" + uid);
			v.put("unread", String.valueOf(n == null ? 0 : n));
			l.add(v);
		}
		return l;
	}

	/** The user's notice theme (type "0"), made on first use. */
	private Map<String, String> theme(String uid) {
		for (Map<String, String> th : s.where("theme", "members", uid)) if ("0".equals(th.get("type"))) return th;
		return s.add("theme", "type", "0", "title", "学校通知", "face_img", "", "members", uid);
	}

	private static List<String> members(Map<String, String> th) {
		return Arrays.asList(th.get("members").split(","));
	}

	/** Parents of the students in the given classes. */
	private Set<String> parents(String cids) {
		Set<String> l = new LinkedHashSet<>();
		for (String c : cids.split(",")) for (Map<String, String> x : s.where("terminal", "class_id", c)) if (!empty(x.get("uid"))) l.add(x.get("uid"));
		return l;
	}

	/** Class ids of a parent's children, or of a teacher's classes. */
	private Set<String> classes(Map<String, String> u) {
		Set<String> l = new LinkedHashSet<>();
		for (Map<String, String> x : s.where("terminal", "uid", u.get("id"))) if (!empty(x.get("class_id"))) l.add(x.get("class_id"));
		for (Map<String, String> c : s.where("class", "teacher", u.get("id"))) l.add(c.get("id"));
		return l;
	}

	private String classNames(String cids) {
		List<String> l = new ArrayList<>();
		for (String c : cids.split(",")) if (s.find("class", c) != null) l.add(s.find("class", c).get("name"));
		return String.join(",", l);
	}

	/** Today's attendance state of a student: 迟到 / 早退 / 正常, or 未到 without a record today. */
	private String state(String tid) {
		String st = "未到", day = Store.now().substring(0, 10);
		for (Map<String, String> a : s.where("attend", "tid", tid)) {
			if (!a.get("created_time").startsWith(day)) continue;
			if (a.get("statuscode").equals("attend_later")) return "迟到";
			st = a.get("statuscode").equals("attend_leave_early") ? "早退" : st.equals("未到") ? "正常" : st;
		}
		return st;
	}

	private Map<String, String> term(Map<String, String> u, String tid) {
		Map<String, String> t = s.find("terminal", tid);
		return t == null || u == null || !u.get("id").equals(t.get("uid")) ? null : t;
	}

	/** Binds a free terminal (or a new one with that number) to a user. */
	private Map<String, String> bind(Map<String, String> t, String uid, String number, String meid) {
		if (t == null)
			t = s.add("terminal", "number", number, "name", number.substring(Math.max(0, number.length() - 5)), "face_img", "", "type", "1",
					"locset_type", "0", "signl", "0", "power", "0", "visited_time", "", "meid", meid, "imsi", "", "startup_time", "", "visited_opt", "",
					"sex", "", "status", "1", "birth", "", "student_no", "", "class_id", "", "class_name", "", "keynum", "", "keysos", "", "notipl", "0", "notioo", "0");
		t.put("uid", uid);
		return t;
	}

	private Map<String, String> lastPosition(String tid) {
		List<Map<String, String>> l = newestFirst(s.where("position", "tid", tid));
		return l.isEmpty() ? null : l.get(0);
	}

	private Map<String, Object> position(Map<String, String> t, Map<String, String> x) {
		Map<String, Object> v = pick(x, "clatitude clongitude created_time loctime address loctype stop_time");
		v.put("power", t.get("power"));
		return v;
	}

	private String sms(String number) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		s.smsCodes.put(number, code);
		return "";
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> l) {
		List<Map<String, String>> r = new ArrayList<>(l);
		r.sort((a, b) -> b.get("created_time").compareTo(a.get("created_time")));
		return r;
	}

	static Map<String, Object> pick(Map<String, String> r, String keys) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (String k : keys.split(" ")) v.put(k, r.get(k));
		return v;
	}

	private static void set(Map<String, String> r, String k, String v) {
		if (!empty(v) && !v.equals("null")) r.put(k, v);
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String cut(String s, int n) {
		return s.length() > n ? s.substring(0, n) + "…" : s;
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	static Map<String, Object> map(String... kv) {
		Map<String, Object> v = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
		return v;
	}

	/** The answer envelope: status, msg, result; lists add the paging fields. */
	static Map<String, Object> env(int status, String msg, Object result) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("status", status);
		e.put("msg", msg);
		e.put("result", result);
		return e;
	}

	static Map<String, Object> ok(Object result) {
		return env(0, "", result);
	}

	static Map<String, Object> err(int status, String msg) {
		return env(status, msg, null);
	}

	static Map<String, Object> list(List<?> l) {
		return page(l, 1, Math.max(1, l.size()));
	}

	static Map<String, Object> page(List<?> l, int cur, int size) {
		Map<String, Object> e = ok(new ArrayList<>(l.subList(Math.min(l.size(), (cur - 1) * size), Math.min(l.size(), cur * size))));
		e.put("pagecur", cur);
		e.put("pagecount", Math.max(1, (l.size() + size - 1) / size));
		e.put("totalcount", l.size());
		return e;
	}
}
