// Stand-in for the app's backend server, which can't be had: the in-memory state of
// BackendServer (devices, users, resources, dynamics, messages, files) and the encoders that
// write it with the JSON keys of the app's data/auto classes.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {

	/** A failed call: the error code and message of the app's Result.Error, and optional data. */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;
		final Object data;

		Fail(int code, Object data) {
			super(errorName(code));
			this.code = code;
			this.data = data;
		}
	}

	static final int FAILED = 2, BAD_PARAMETER = 3, NOT_FOUND = 4, DUPLICATED = 5, FORMAT_ERROR = 7,
			INVALID_SESSION_TOKEN = 13, NOT_LOGGED_IN = 15, USER_ALREADY_EXISTING = 21,
			USERNAME_OR_PASSWORD_ERROR = 22, ALREADY_REGISTERED_INCOMPLETELY = 23;

	static String errorName(int code) {
		switch (code) {
		case BAD_PARAMETER: return "参数错误";
		case NOT_FOUND: return "未找到";
		case DUPLICATED: return "记录重复";
		case FORMAT_ERROR: return "格式错误";
		case INVALID_SESSION_TOKEN: return "无效的会话令牌";
		case NOT_LOGGED_IN: return "用户未登录";
		case USER_ALREADY_EXISTING: return "用户已存在";
		case USERNAME_OR_PASSWORD_ERROR: return "用户名或密码错误";
		case ALREADY_REGISTERED_INCOMPLETELY: return "用户已注册但信息不全";
		default: return "失败";
		}
	}

	static Fail fail(int code) {
		return new Fail(code, null);
	}

	static final class Favs {
		final int type;
		final Map<Long, Folder> folders = new LinkedHashMap<Long, Folder>();
		Integer listPrivacy;

		Favs(int type) {
			this.type = type;
		}
	}

	static final class Folder {
		long id;
		String name;
		int type;
		Integer privacy;
		final Set<Long> resources = new LinkedHashSet<Long>();
	}

	static final class Device {
		long id;
		String token, serial, imei, model, osVersion, channel;
		Integer osType, versionCode, screenWidth, screenHeight, densityDpi;
		JSONArray simCards = new JSONArray();
		/** The user logged in on this session, and the last one who was (owner of its resources). */
		Long userId, ownerId;
		long registered, lastStart, lastStop;
		final Map<Long, JSONObject> owned = new LinkedHashMap<Long, JSONObject>();
		final Set<Long> using = new LinkedHashSet<Long>();
		final Favs favs = new Favs(2);
		final List<String> pcbMessages = new ArrayList<String>();
		final List<String> flowMessages = new ArrayList<String>();
		JSONObject flowmeter;
		final Map<Long, Long> handledPlans = new LinkedHashMap<Long, Long>();
	}

	static final class User {
		long id, created;
		String username, password, nickname, avatarUrl, birthday, area, profession, signature,
				deviceModel, phone;
		Integer gender;
		/** Signed up through a social network and never completed the profile. */
		boolean incomplete;
		final Set<Long> follows = new LinkedHashSet<Long>();
		final Map<Integer, Integer> privacy = new TreeMap<Integer, Integer>();
		final Map<Integer, Integer> notify = new TreeMap<Integer, Integer>();
		final Favs favs = new Favs(1);
		final Map<Long, Integer> visibility = new HashMap<Long, Integer>();
	}

	static final class Res {
		long id;
		int type = 1, channel = 2;
		String key, name, versionName, iconUrl, introduction, downloadUrl;
		Integer versionCode;
		Long size;
		// data plans
		String provider;
		Long productNo;
		Double fee;
		Integer chargeDurationType;
		int missingReports;
	}

	static final class Dyn {
		long id, userId, time;
		int type, comments;
		Long resId, relatedId;
		String content;
	}

	static final class Msg {
		long id, toUser, time;
		int type;
		Long fromUser, dynId;
	}

	static final class Invite {
		long inviter;
		int type;
		String account;
	}

	final Map<String, Device> sessions = new HashMap<String, Device>();
	final Map<Long, Device> devices = new LinkedHashMap<Long, Device>();
	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<Long, Res> resources = new LinkedHashMap<Long, Res>();
	final Map<Long, Dyn> dynamics = new LinkedHashMap<Long, Dyn>();
	final List<Msg> messages = new ArrayList<Msg>();
	final List<Invite> invites = new ArrayList<Invite>();
	final Map<Long, byte[]> files = new HashMap<Long, byte[]>();
	final Map<Long, String> fileNames = new HashMap<Long, String>();
	/** The data file's app packages: file id by package name. */
	final Map<String, Long> packageFiles = new HashMap<String, Long>();
	/** Appraisements by "u<id>" or "d<id>", then resource id. */
	final Map<String, Map<Long, Integer>> appraisals = new HashMap<String, Map<Long, Integer>>();
	/** Verification codes by purpose and phone number. */
	final Map<String, String> codes = new HashMap<String, String>();
	final JSONObject data;
	private long nextId = 1000, lastTime;
	/** When this server started: the date of the data file's system messages. */
	final long started = now();

	Store(JSONObject data) {
		this.data = data;
		JSONArray fileList = arr(data, "files");
		for (int i = 0; i < fileList.length(); i++) {
			JSONObject f = fileList.optJSONObject(i);
			files.put(L(f, "id"), Base64.getMimeDecoder().decode(S(f, "data")));
			fileNames.put(L(f, "id"), S(f, "name"));
			if (S(f, "packageName") != null) {
				packageFiles.put(S(f, "packageName"), L(f, "id"));
			}
		}
		JSONArray plans = arr(data, "dataPlans");
		for (int i = 0; i < plans.length(); i++) {
			JSONObject p = plans.optJSONObject(i);
			Res r = new Res();
			r.id = id();
			r.type = 4;
			r.channel = 4;
			r.key = "dataplan:" + L(p, "productNo");
			r.name = S(p, "name");
			r.provider = S(p, "provider");
			r.productNo = L(p, "productNo");
			r.size = L(p, "size");
			r.fee = p.has("fee") ? p.optDouble("fee") : null;
			r.chargeDurationType = I(p, "chargeDurationType");
			r.introduction = S(p, "introduction");
			resources.put(r.id, r);
		}
	}

	static Store load(File file) throws Exception {
		return new Store(parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
	}

	long id() {
		return nextId++;
	}

	/** Strictly increasing, so that "since the last check" never misses what happened in the same millisecond. */
	long now() {
		long t = System.currentTimeMillis();
		lastTime = t > lastTime ? t : lastTime + 1;
		return lastTime;
	}

	// ---- JSON access common to org.json and Android's copy

	static String S(JSONObject o, String k) {
		return o != null && o.has(k) && !o.isNull(k) ? o.optString(k) : null;
	}

	static Long L(JSONObject o, String k) {
		return o != null && o.has(k) && !o.isNull(k) ? o.optLong(k) : null;
	}

	static Integer I(JSONObject o, String k) {
		return o != null && o.has(k) && !o.isNull(k) ? o.optInt(k) : null;
	}

	static JSONArray arr(JSONObject o, String k) {
		JSONArray a = o == null ? null : o.optJSONArray(k);
		return a != null ? a : new JSONArray();
	}

	static byte[] bytes(JSONObject o, String k) {
		String s = S(o, k);
		return s == null || s.isEmpty() ? null : Base64.getMimeDecoder().decode(s);
	}

	static List<String> strings(JSONObject o, String k) {
		JSONArray a = arr(o, k);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.optString(i));
		}
		return list;
	}

	/** JSONObject.put, whose JSONException is checked in Android's copy of org.json and not in the other. */
	static JSONObject put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				put(o, (String) kv[i], kv[i + 1]);
			}
		}
		return o;
	}

	// ---- files

	long saveFile(byte[] bytes, String name) {
		long id = id();
		files.put(id, bytes);
		fileNames.put(id, name);
		return id;
	}

	/** The app's "dy:" file reference, which it turns into a getStorage URL. */
	String fileRef(long id) {
		String name = fileNames.get(id);
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return "dy:" + id + (dot >= 0 ? name.substring(dot) : "");
	}

	// ---- lookups and relations

	Res resourceByKey(String key) {
		for (Res r : resources.values()) {
			if (key != null && key.equals(r.key)) {
				return r;
			}
		}
		return null;
	}

	List<Device> devicesOf(long userId) {
		List<Device> list = new ArrayList<Device>();
		for (Device d : devices.values()) {
			if (d.ownerId != null && d.ownerId == userId) {
				list.add(d);
			}
		}
		return list;
	}

	Set<Long> ownedBy(User u) {
		Set<Long> set = new LinkedHashSet<Long>();
		for (Device d : devicesOf(u.id)) {
			set.addAll(d.owned.keySet());
		}
		return set;
	}

	Set<Long> usedBy(User u) {
		Set<Long> set = new LinkedHashSet<Long>();
		for (Device d : devicesOf(u.id)) {
			set.addAll(d.using);
		}
		return set;
	}

	/** Distinct users whose devices own (or use) the resource. */
	List<User> usersWith(long resId, boolean using) {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (Device d : devices.values()) {
			if (d.ownerId != null && (using ? d.using.contains(resId) : d.owned.containsKey(resId))) {
				ids.add(d.ownerId);
			}
		}
		List<User> list = new ArrayList<User>();
		for (Long id : ids) {
			list.add(users.get(id));
		}
		return list;
	}

	int deviceCount(long resId, boolean using) {
		int n = 0;
		for (Device d : devices.values()) {
			if (using ? d.using.contains(resId) : d.owned.containsKey(resId)) {
				n++;
			}
		}
		return n;
	}

	List<User> fansOf(User u) {
		List<User> list = new ArrayList<User>();
		for (User x : users.values()) {
			if (x.follows.contains(u.id)) {
				list.add(x);
			}
		}
		return list;
	}

	/** UserSummary.RelationCode of u as seen by viewer: 1 followed, 2 fan, 3 friend, 4 myself, 5 stranger. */
	static int relation(User viewer, User u) {
		if (viewer == null) {
			return 5;
		}
		if (viewer.id == u.id) {
			return 4;
		}
		boolean follows = viewer.follows.contains(u.id), fan = u.follows.contains(viewer.id);
		return follows && fan ? 3 : follows ? 1 : fan ? 2 : 5;
	}

	Set<Long> favorites(Favs favs) {
		Set<Long> set = new LinkedHashSet<Long>();
		for (Folder f : favs.folders.values()) {
			set.addAll(f.resources);
		}
		return set;
	}

	int commentCount(long resId) {
		int n = 0;
		for (Dyn x : dynamics.values()) {
			if (x.type == 4 && x.resId != null && x.resId == resId) {
				n++;
			}
		}
		return n;
	}

	/** Clusters are the "X控" labels of the resource channels a user owns something in. */
	static final int[] CHANNELS = { 2, 3, 4, 5, 6 };
	static final String[] CHANNEL_NAMES = { "应用", "游戏", "业务", "书籍", "音乐" };

	boolean inCluster(User u, int channel) {
		for (Long id : ownedBy(u)) {
			Res r = resources.get(id);
			if (r != null && r.channel == channel) {
				return true;
			}
		}
		return false;
	}

	JSONObject cluster(int index, User viewer) {
		int channel = CHANNELS[index], members = 0, friends = 0, followed = 0;
		for (User u : users.values()) {
			if (inCluster(u, channel)) {
				members++;
			}
		}
		if (viewer != null) {
			for (Long id : viewer.follows) {
				followed++;
				if (inCluster(users.get(id), channel)) {
					friends++;
				}
			}
		}
		return obj("i", channel, "n", CHANNEL_NAMES[index] + "控",
				"u", users.isEmpty() ? 0 : members * 100 / users.size(),
				"f", followed == 0 ? 0 : friends * 100 / followed);
	}

	JSONArray clustersOf(User u, User viewer) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < CHANNELS.length; i++) {
			if (inCluster(u, CHANNELS[i])) {
				a.put(cluster(i, viewer));
			}
		}
		return a;
	}

	// ---- encoders, with the keys of the data/auto classes

	static JSONObject privacyItem(int item, Integer value) {
		return value == null ? null : obj("p", item, "r", value);
	}

	JSONObject userSummary(User u, User viewer) {
		return obj("i", u.id, "a", u.avatarUrl, "n", u.nickname, "v", 1, "g", u.gender, "l", relation(viewer, u));
	}

	JSONObject userRelation(User u, User viewer) {
		JSONObject o = userSummary(u, viewer);
		put(o, "c", clustersOf(u, viewer));
		put(o, "s", u.signature);
		return o;
	}

	JSONObject userBasic(User u, User viewer) {
		JSONObject o = userSummary(u, viewer);
		put(o, "b", u.birthday);
		put(o, "r", u.area);
		put(o, "p", u.profession);
		put(o, "s", u.signature);
		return o;
	}

	JSONObject userDetail(User u, User viewer) {
		JSONObject o = userBasic(u, viewer);
		put(o, "e", ownedBy(u).size());
		put(o, "f", u.follows.size());
		put(o, "c", fansOf(u).size());
		put(o, "t", favorites(u.favs).size());
		put(o, "u", clustersOf(u, viewer));
		put(o, "k", privacyItem(1, u.privacy.get(1)));
		put(o, "o", privacyItem(5, u.privacy.get(5)));
		put(o, "y", privacyItem(4, u.privacy.get(4)));
		return o;
	}

	/** ResourceSummary; isMyFavorite is that of the asking session (its user, or else its device). */
	JSONObject resourceSummary(Res r, Device d, User viewer) {
		JSONObject o = obj("i", r.id, "t", r.type, "n", r.name, "p", r.key.startsWith("dataplan:") ? null : r.key,
				"c", r.versionCode, "m", r.versionName, "l", r.iconUrl, "d", r.introduction, "o", r.downloadUrl,
				"s", r.size, "j", r.channel,
				"u", deviceCount(r.id, true), "w", deviceCount(r.id, false), "e", commentCount(r.id),
				"q", r.chargeDurationType, "fe", r.fee);
		if (d != null) {
			put(o, "y", favorites(viewer != null ? viewer.favs : d.favs).contains(r.id) ? 1 : 2);
		}
		return o;
	}

	/** ResourceDetail, and for a data plan the DataPlanDetail fields as well. */
	JSONObject resourceDetail(Res r, Device d, User viewer) {
		JSONObject o = resourceSummary(r, d, viewer);
		JSONArray usingUsers = new JSONArray();
		for (User u : usersWith(r.id, true)) {
			usingUsers.put(userSummary(u, viewer));
		}
		put(o, "r", usingUsers);
		put(o, "x", new JSONArray());
		if (r.type == 4) {
			put(o, "z", new JSONArray().put(obj("i", providerIndex(r.provider), "n", r.provider)));
			put(o, "g", 1);
			put(o, "f", r.size == null ? null : r.size.doubleValue());
			put(o, "h", r.provider);
			put(o, "uu", r.productNo);
		}
		return o;
	}

	JSONObject dynamic(Dyn x, User viewer) {
		User creator = users.get(x.userId);
		Res r = x.resId == null ? null : resources.get(x.resId);
		Dyn related = x.relatedId == null ? null : dynamics.get(x.relatedId);
		return obj("i", x.id, "t", x.type, "r", r == null ? null : resourceSummary(r, null, null),
				"u", creator == null ? null : userSummary(creator, viewer),
				"d", related == null ? null : dynamic(related, viewer),
				"c", x.content, "m", x.time, "o", x.comments);
	}

	JSONObject dynamicSummary(Dyn x, User viewer) {
		User creator = users.get(x.userId);
		return obj("i", x.id, "u", creator == null ? null : userSummary(creator, viewer), "c", x.content,
				"t", x.time, "m", x.comments);
	}

	JSONObject folder(Folder f) {
		return obj("i", f.id, "n", f.name, "t", f.type, "u", privacyItem(7, f.privacy));
	}

	// ---- operator content from the data file

	JSONObject provider(String imsi) {
		JSONArray list = arr(data, "providers");
		for (int i = 0; imsi != null && i < list.length(); i++) {
			JSONObject p = list.optJSONObject(i);
			for (String prefix : strings(p, "imsiPrefixes")) {
				if (imsi.startsWith(prefix)) {
					return p;
				}
			}
		}
		return null;
	}

	long providerIndex(String name) {
		JSONArray list = arr(data, "providers");
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optString("name").equals(name)) {
				return i + 1;
			}
		}
		return 0;
	}
}
