/*
 * Stand-in backend, not the real service: the in-memory state of the stand-in server (tables of string
 * records, uploaded files, SMS codes, unread counters) and the seed data it starts with.
 */
package standin;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	/** Every record is a string map with an "id"; a record of a terminal carries its "tid". */
	public final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	/** Served files by path, e.g. "public/assets/upload/face_1001_1700000000.jpg". */
	public final Map<String, byte[]> files = new HashMap<>();
	/** Last SMS code sent to a phone number (sms_checkcode, back_send). */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** Unread count by themeId + "/" + uid. */
	public final Map<String, Integer> unread = new HashMap<>();
	private int seq = 10000;

	public Store() {
		seed();
	}

	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = tables.get(name);
		if (t == null) tables.put(name, t = new ArrayList<>());
		return t;
	}

	/** Adds a record of key/value pairs; it gets the next id and created_time unless they are given. */
	public synchronized Map<String, String> add(String table, String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("id", String.valueOf(seq++));
		r.put("created_time", now());
		for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		table(table).add(r);
		return r;
	}

	public synchronized List<Map<String, String>> where(String table, String key, String value) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : table(table)) if (value != null && value.equals(r.get(key))) l.add(r);
		return l;
	}

	public Map<String, String> find(String table, String key, String value) {
		List<Map<String, String>> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public Map<String, String> find(String table, String id) {
		return find(table, "id", id);
	}

	public static String now() {
		return time(System.currentTimeMillis());
	}

	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** Lower-case hex MD5, as the app sends passwords. */
	public static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void seed() {
		String pw = md5("123456"), day = now().substring(0, 11), ago = time(System.currentTimeMillis() - 86400000L).substring(0, 11);
		add("user", "id", "1001", "user", "13800000001", "pwd", pw, "name", "李妈妈", "role_code", "parent", "face_img", "", "sex", "2", "mobile", "13800000001");
		add("user", "id", "2001", "user", "13900000001", "pwd", pw, "name", "王老师", "role_code", "teacher", "face_img", "", "sex", "1", "mobile", "13900000001");
		add("class", "id", "401", "name", "一年级(1)班", "teacher", "2001", "teach", "语文", "master_flag", "1");
		add("class", "id", "402", "name", "二年级(3)班", "teacher", "2001", "teach", "语文", "master_flag", "0");
		// 学生即终端；3001、3002 属于家长 1001，其余学生没有登录账号
		String[][] st = {{"3001", "1001", "李小明", "1", "401", "13700000001"}, {"3002", "1001", "李小红", "2", "402", "13700000002"},
				{"3003", "", "赵一", "1", "401", "13700000003"}, {"3004", "", "钱二", "1", "401", "13700000004"},
				{"3005", "", "孙三", "1", "402", "13700000005"}, {"3006", "", "周四", "1", "402", ""}};
		for (String[] s : st)
			add("terminal", "id", s[0], "uid", s[1], "name", s[2], "type", s[3], "class_id", s[4], "number", s[5],
					"class_name", find("class", s[4]).get("name"), "face_img", "", "locset_type", "0", "signl", "80", "power", "65",
					"visited_time", day + "07:30:00", "visited_opt", "定位", "meid", "86000000" + s[0], "imsi", "V1.2",
					"startup_time", day + "06:50:00", "created_time", "2024-09-01 10:00:00", "sex", s[0].equals("3002") ? "2" : "1",
					"status", "1", "birth", "2017-05-20", "student_no", "2024" + s[0], "keynum", "13800000001,,,", "keysos", "13800000001",
					"notipl", "1", "notioo", "0");
		// 考勤：3001 正常、3002 迟到、3003 早退、3004 正常、3005 和 3006 今天未到
		String[][] at = {{"3001", day + "07:52:10", "到校", "正常", "attend_normal"}, {"3001", ago + "16:40:00", "离校", "正常", "attend_normal"},
				{"3002", day + "08:21:35", "到校", "迟到", "attend_later"}, {"3003", day + "07:48:00", "到校", "正常", "attend_normal"},
				{"3003", day + "10:15:00", "离校", "早退", "attend_leave_early"}, {"3004", day + "07:55:00", "到校", "正常", "attend_normal"},
				{"3005", ago + "07:50:00", "到校", "正常", "attend_normal"}};
		for (String[] a : at) add("attend", "tid", a[0], "created_time", a[1], "type_name", a[2], "statusmsg", a[3], "statuscode", a[4]);
		String[][] ps = {{ago + "17:00:00", "22.553120", "113.912870", "深圳市南山区前海路小区", "1", "14小时"},
				{day + "07:40:00", "22.558800", "113.909100", "深圳市南山区前海路与桂湾路交叉口", "5", "10分钟"},
				{day + "08:00:00", "22.561874", "113.904443", "深圳市南山区实验小学", "1", "3小时"},
				{day + "11:30:00", "22.562500", "113.903900", "深圳市南山区实验小学操场", "4", "30分钟"}};
		for (String tid : new String[] {"3001", "3002"})
			for (String[] p : ps)
				add("position", "tid", tid, "created_time", p[0], "loctime", p[0], "clatitude", p[1], "clongitude", p[2], "address", p[3],
						"loctype", p[4], "stop_time", p[5]);
		Map<String, String> lr = add("locreport", "tid", "3001", "week", "12345", "stime", "07:00", "etime", "18:00", "itime", "10", "status", "1");
		add("fence", "tid", "3001", "name", "学校", "type", "0", "latitude", "22.561874", "longitude", "113.904443", "rang", "500",
				"report_id", lr.get("id"), "status", "1");
		add("alarm", "tid", "3001", "week", "12345", "time", "06:50", "status", "1");
		add("disturb", "tid", "3001", "week", "12345", "stime", "08:00", "etime", "11:30", "status", "1");
		add("dails", "tid", "3001", "number", "13900000001", "status", "1");
		add("contact", "tid", "3001", "name", "妈妈", "number", "13800000001", "sosflag", "1", "status", "1");
		add("contact", "tid", "3002", "name", "妈妈", "number", "13800000001", "sosflag", "1", "status", "1");
		add("contact", "tid", "3002", "name", "爸爸", "number", "13800000002", "sosflag", "1", "status", "1");
		// 家长的通知主题、一条通知；家长与老师的留言主题
		add("notice", "title", "春游通知", "summary", "本周五组织春游，请准备午餐。", "content", "本周五组织春游，请家长为孩子准备午餐和饮用水。",
				"img", "", "created_by", "2001", "cby_name", "王老师", "cby_face_img", "", "cby_dep_name", "一年级(1)班",
				"created_time", ago + "15:00:00", "cids", "401", "readers", "");
		add("theme", "id", "501", "type", "0", "title", "学校通知", "face_img", "", "members", "1001",
				"last_content", "本周五组织春游，请准备午餐。", "last_byname", "王老师", "last_time", ago + "15:00:00");
		add("theme", "id", "502", "type", "1", "title", "留言", "face_img", "", "members", "1001,2001");
		unread.put("501/1001", 1);
		// created_type "2"：由用户（家长、老师）发出
		String[][] ms = {{"2001", "2", "2", "李小明今天表现很好，上课积极发言。", ago + "16:00:00"},
				{"1001", "1", "2", "谢谢王老师！", ago + "16:05:00"}, {"2001", "2", "2", "明天记得带美术用品。", day + "07:00:00"}};
		for (String[] m : ms) {
			Map<String, String> u = find("user", m[0]);
			add("message", "theme_id", "502", "type", m[1], "content", m[3], "note", "", "created_by", m[0], "cby_name", u.get("name"),
					"cby_face_img", "", "created_type", m[2], "created_time", m[4]);
		}
		Map<String, String> t = find("theme", "502");
		t.put("last_content", ms[2][3]);
		t.put("last_byname", "王老师");
		t.put("last_time", ms[2][4]);
		unread.put("502/1001", 1);
		// 升级包：一个空的 zip
		files.put("public/assets/upload/eAnXin.apk", new byte[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		add("version", "verName", "1.1", "verCode", "2", "downloadUrl", "http://203.0.113.10:8000/public/assets/upload/eAnXin.apk",
				"updateLog", "1.修复已知问题\n2.优化定位显示");
	}
}
