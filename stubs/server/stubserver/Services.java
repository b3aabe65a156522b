// Stand-in for the app's backend server, which can't be had: one handler for each service name
// that the app's *Service classes post to. Each reads the request JSON of its data/auto
// *Parameter class, works on the Store and answers what the callers read back.
package stubserver;

import static stubserver.Store.I;
import static stubserver.Store.L;
import static stubserver.Store.S;
import static stubserver.Store.arr;
import static stubserver.Store.fail;
import static stubserver.Store.obj;
import static stubserver.Store.put;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.Device;
import stubserver.Store.Dyn;
import stubserver.Store.Fail;
import stubserver.Store.Favs;
import stubserver.Store.Folder;
import stubserver.Store.Msg;
import stubserver.Store.Res;
import stubserver.Store.User;

final class Services {

	interface H {
		Object run(JSONObject p) throws Fail;
	}

	/** A page of a list: the Result's data array and its has-more flag. */
	static final class Page {
		final JSONArray data = new JSONArray();
		int more;
	}

	private final Store st;
	private final Map<String, H> handlers = new LinkedHashMap<String, H>();
	private final SecureRandom random = new SecureRandom();
	/** Router URL of the current request, e.g. "http://router-a.example:10600/service/". */
	private String base;

	Services(Store st) {
		this.st = st;
		router();
		devices();
		users();
		resources();
		dynamics();
		configAndFiles();
	}

	Set<String> names() {
		return handlers.keySet();
	}

	/** The Result envelope ("s" error, "m" message, "d" data, "f" has-more), or null for an unknown name. */
	synchronized String call(String name, JSONObject p, String base) {
		H h = handlers.get(name);
		if (h == null) {
			return null;
		}
		this.base = base;
		JSONObject rt = new JSONObject();
		try {
			Object out = h.run(p);
			put(rt, "s", 0);
			if (out instanceof Page) {
				put(rt, "d", ((Page) out).data);
				put(rt, "f", ((Page) out).more);
			} else if (out != null) {
				put(rt, "d", out);
			}
		} catch (Fail f) {
			put(rt, "s", f.code);
			put(rt, "m", f.getMessage());
			if (f.data != null) {
				put(rt, "d", f.data);
			}
		}
		return rt.toString();
	}

	synchronized byte[] file(long id) {
		return st.files.get(id);
	}

	synchronized String fileName(long id) {
		return st.fileNames.get(id);
	}

	/** The page that an invite link's detail URL opens. */
	synchronized String invitePage(long userId, String base) {
		User u = st.users.get(userId);
		long appFile = L(st.data.optJSONObject("version"), "fileId");
		String link = base + "doyou_" + appFile + "?u=" + userId;
		return "<html><head><meta charset=\"UTF-8\"></head><body><p>"
				+ (u == null ? "" : escape(u.nickname)) + "</p><p><a href=\"" + link + "\">" + link
				+ "</a></p></body></html>";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void on(String name, H h) {
		handlers.put(name, h);
	}

	// ---- sessions and lookups

	private Device dev(JSONObject p) throws Fail {
		String token = S(p, "s");
		Device d = token == null ? null : st.sessions.get(token);
		if (d == null) {
			throw fail(Store.INVALID_SESSION_TOKEN);
		}
		return d;
	}

	private User optUser(Device d) {
		return d.userId == null ? null : st.users.get(d.userId);
	}

	private User user(Device d) throws Fail {
		User u = optUser(d);
		if (u == null) {
			throw fail(Store.NOT_LOGGED_IN);
		}
		return u;
	}

	private User userById(Long id) throws Fail {
		User u = id == null ? null : st.users.get(id);
		if (u == null) {
			throw fail(Store.NOT_FOUND);
		}
		return u;
	}

	/** The user a request names, or the session's own user when it names none. */
	private User subject(Long id, Device d) throws Fail {
		return id == null ? user(d) : userById(id);
	}

	private Res res(Long id) throws Fail {
		Res r = id == null ? null : st.resources.get(id);
		if (r == null) {
			throw fail(Store.NOT_FOUND);
		}
		return r;
	}

	private Res plan(Long id) throws Fail {
		Res r = res(id);
		if (r.type != 4) {
			throw fail(Store.NOT_FOUND);
		}
		return r;
	}

	private static String required(JSONObject p, String key) throws Fail {
		String s = S(p, key);
		if (s == null || s.trim().isEmpty()) {
			throw fail(Store.BAD_PARAMETER);
		}
		return s;
	}

	private static String ownerKey(Device d) {
		return d.userId != null ? "u" + d.userId : "d" + d.id;
	}

	private static boolean channelMatches(Integer channel, Res r) {
		return channel == null || channel == 1 || (r != null && r.channel == channel);
	}

	// ---- paging

	private static <T> Page page(List<T> all, Integer count, Integer offset, Long lastId,
			Function<T, Long> idOf, Function<T, Object> encode) {
		int from = 0;
		if (offset != null) {
			from = offset;
		} else if (lastId != null) {
			for (int i = 0; i < all.size(); i++) {
				if (lastId.equals(idOf.apply(all.get(i)))) {
					from = i + 1;
				}
			}
		}
		from = Math.max(0, Math.min(from, all.size()));
		int to = count == null || count <= 0 ? all.size() : Math.min(all.size(), from + count);
		Page page = new Page();
		for (T item : all.subList(from, to)) {
			page.data.put(encode.apply(item));
		}
		page.more = to < all.size() ? 1 : 0;
		return page;
	}

	/** RequestListParameter: "c" requestCount, "k" requestOffset, "l" lastId. */
	private static <T> Page page(List<T> all, JSONObject p, Function<T, Long> idOf, Function<T, Object> encode) {
		return page(all, I(p, "c"), I(p, "k"), L(p, "l"), idOf, encode);
	}

	/**
	 * GetDynamicListParameter, newest first: list type 1 asks for what is newer than lastId;
	 * otherwise an offset pages, or lastId and the time point ("t") mark where older items start.
	 */
	private static Page dynPage(List<Dyn> all, JSONObject p, Function<Dyn, Object> encode) {
		Collections.sort(all, new Comparator<Dyn>() {
			public int compare(Dyn a, Dyn b) {
				return Long.compare(b.id, a.id);
			}
		});
		Integer type = I(p, "y"), offset = I(p, "k"), count = I(p, "c");
		Long lastId = L(p, "l"), timePoint = L(p, "t");
		Function<Dyn, Long> idOf = x -> x.id;
		List<Dyn> selected = new ArrayList<Dyn>();
		if (type != null && type == 1) {
			for (Dyn x : all) {
				if (lastId == null || x.id > lastId) {
					selected.add(x);
				}
			}
			return page(selected, count, 0, null, idOf, encode);
		}
		if (offset != null) {
			return page(all, count, offset, null, idOf, encode);
		}
		for (Dyn x : all) {
			if ((lastId == null || x.id < lastId) && (timePoint == null || x.time <= timePoint)) {
				selected.add(x);
			}
		}
		return page(selected, count, 0, null, idOf, encode);
	}

	/** UserListQueryParameter: "c" count, "o" offset, "l" lastId. */
	private Page userPage(List<User> all, JSONObject q, User viewer) {
		return page(all, I(q, "c"), I(q, "o"), L(q, "l"), u -> u.id, u -> st.userSummary(u, viewer));
	}

	private Page resPage(List<Res> all, JSONObject p, Device d, User viewer) {
		return page(all, p, r -> r.id, r -> st.resourceSummary(r, d, viewer));
	}

	// ---- routing

	private void router() {
		on("getServiceRouter", p -> obj("d", base, "r", base, "u", base, "s", base, "e", base, "n", base,
				"c", base, "f", base, "l", base, "m", base));
	}

	// ---- devices

	private JSONObject startedParameter() {
		// no SMS gateway here: the app is not asked to send a registration message; the notices
		// are the operator's lines that the flowmeter screen scrolls
		return obj("r", 1, "s", 2, "p", arr(st.data, "notices"), "c", 300000L);
	}

	/** A resource named by an uploaded UserOwnedResourceSummary, made known on first sight. */
	private Res resourceFor(JSONObject s) {
		Long id = L(s, "i");
		Res r = id != null ? st.resources.get(id) : null;
		String key = S(s, "p");
		if (r == null && key != null) {
			r = st.resourceByKey(key);
			if (r == null) {
				r = new Res();
				r.id = st.id();
				r.key = key;
				r.downloadUrl = st.packageFiles.containsKey(key) ? st.fileRef(st.packageFiles.get(key)) : null;
				st.resources.put(r.id, r);
			}
		}
		if (r != null && r.type != 4) {
			if (S(s, "n") != null) {
				r.name = S(s, "n");
			}
			if (I(s, "v") != null && (r.versionCode == null || I(s, "v") >= r.versionCode)) {
				r.versionCode = I(s, "v");
				r.versionName = S(s, "e") != null ? S(s, "e") : r.versionName;
			}
			if (I(s, "t") != null) {
				r.type = I(s, "t");
			}
			if (I(s, "k") != null && I(s, "k") != 1) {
				r.channel = I(s, "k");
			}
		}
		return r;
	}

	/** The UserOwnedResourceSummary answered to uploads: the resource id, and needDetail 1 while no icon is known. */
	private static JSONObject ownedSummary(Res r) {
		return obj("i", r.id, "p", r.key, "v", r.versionCode, "n", r.name, "e", r.versionName, "t", r.type,
				"d", r.iconUrl == null ? 1 : 2, "k", r.channel);
	}

	private JSONArray uploadList(JSONObject p, String key, Function<JSONObject, Res> each) {
		JSONArray list = arr(p, key), out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			Res r = each.apply(list.optJSONObject(i));
			if (r != null) {
				out.put(ownedSummary(r));
			}
		}
		return out;
	}

	private void devices() {
		on("registerDevice", p -> {
			Device d = new Device();
			d.id = st.id();
			d.token = UUID.randomUUID().toString().replace("-", "");
			d.registered = st.now();
			d.lastStart = d.registered;
			d.model = S(p, "m");
			d.osVersion = S(p, "o");
			d.osType = I(p, "t");
			d.screenWidth = I(p, "w");
			d.screenHeight = I(p, "h");
			d.densityDpi = I(p, "d");
			d.imei = S(p, "e");
			d.serial = S(p, "n");
			d.channel = S(p, "a");
			d.versionCode = I(p, "v");
			JSONArray sims = arr(p, "s");
			for (int i = 0; i < sims.length(); i++) {
				JSONObject sim = sims.optJSONObject(i);
				String phone = S(sim, "b");
				d.simCards.put(obj("i", st.id(), "a", S(sim, "a"), "b", phone,
						"s", phone == null || phone.isEmpty() ? 1 : 2));
			}
			st.devices.put(d.id, d);
			st.sessions.put(d.token, d);
			return obj("i", d.id, "t", d.token, "s", d.registered, "p", startedParameter(), "m", d.simCards);
		});
		on("startDevice", p -> {
			Device d = dev(p);
			d.lastStart = st.now();
			if (I(p, "v") != null) {
				d.versionCode = I(p, "v");
			}
			return obj("i", d.id, "t", d.token, "s", d.lastStart, "p", startedParameter());
		});
		on("stopDevice", p -> {
			dev(p).lastStop = st.now();
			return null;
		});
		on("uploadUsingResourceList", p -> {
			Device d = dev(p);
			d.using.clear();
			return uploadList(p, "l", s -> {
				Res r = resourceFor(s);
				if (r != null) {
					d.using.add(r.id);
				}
				return r;
			});
		});
		on("uploadChangedUsingResourceList", p -> {
			Device d = dev(p);
			return uploadList(p, "l", s -> {
				Res r = resourceFor(s);
				if (r != null && Integer.valueOf(2).equals(I(s, "c"))) {
					d.using.remove(r.id);
				} else if (r != null) {
					d.using.add(r.id);
				}
				return r;
			});
		});
		on("getDeviceFavoriteFolderList", p -> folders(dev(p).favs));
		on("createDeviceFavoriteFolder", p -> createFolder(dev(p).favs, p));
		on("removeDeviceFavoriteFolder", p -> removeFolder(dev(p).favs, p));
		on("modifyDeviceFavoriteFolder", p -> {
			Device d = dev(p);
			return modifyFolder(d.favs, p, null);
		});
		on("addDeviceFavoriteResource", p -> addFavorite(dev(p).favs, p));
		on("removeDeviceFavoriteResource", p -> removeFavorite(dev(p).favs, p));
		on("getIspServiceConfig", p -> {
			dev(p);
			JSONObject provider = st.provider(S(p, "m"));
			JSONArray services = arr(provider, "services");
			for (int i = 0; i < services.length(); i++) {
				JSONObject s = services.optJSONObject(i);
				if (s.optInt("serviceType") == (I(p, "t") == null ? 1 : I(p, "t"))) {
					return obj("p", S(provider, "name"), "n", S(s, "number"), "c", S(s, "command"));
				}
			}
			throw fail(Store.NOT_FOUND);
		});
		on("checkFlowmeter", p -> {
			Device d = dev(p);
			List<String> texts = Store.strings(p, "m");
			d.flowMessages.addAll(texts);
			Long total = null, used = null, left = null;
			for (String text : texts) {
				total = total != null ? total : amount(text, "总");
				used = used != null ? used : amount(text, "已用|已使用|使用");
				left = left != null ? left : amount(text, "剩余|剩");
			}
			if (total == null && used != null && left != null) {
				total = used + left;
			} else if (left == null && total != null && used != null) {
				left = total - used;
			} else if (used == null && total != null && left != null) {
				used = total - left;
			}
			if (total == null || used == null || left == null) {
				throw fail(Store.FORMAT_ERROR);
			}
			d.flowmeter = obj("t", (int) (long) total, "u", (int) (long) used, "l", (int) (long) left);
			return d.flowmeter;
		});
		on("uploadProgramControlledBusiness", p -> {
			Device d = dev(p);
			d.pcbMessages.addAll(Store.strings(p, "m"));
			List<Res> business = new ArrayList<Res>();
			for (Res r : st.resources.values()) {
				boolean named = false;
				for (String text : d.pcbMessages) {
					named |= text.contains(r.name) || text.contains(String.valueOf(r.productNo));
				}
				if (r.type == 4 && (named || d.handledPlans.containsKey(r.id))) {
					business.add(r);
				}
			}
			return resPage(business, p, d, optUser(d));
		});
	}

	private static final Pattern AMOUNT = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)\\s*(GB|MB|KB|G|M|K|B)?",
			Pattern.CASE_INSENSITIVE);

	/** Bytes of the first amount written after one of the words in an operator's SMS reply. */
	private static Long amount(String text, String words) {
		Matcher w = Pattern.compile("(" + words + ")[^0-9]{0,12}").matcher(text);
		if (!w.find()) {
			return null;
		}
		Matcher m = AMOUNT.matcher(text);
		if (!m.find(w.end())) {
			return null;
		}
		String unit = m.group(2) == null ? "K" : m.group(2).toUpperCase();
		double factor = unit.startsWith("G") ? 1 << 30 : unit.startsWith("M") ? 1 << 20 : unit.startsWith("K") ? 1 << 10 : 1;
		return (long) (Double.parseDouble(m.group(1)) * factor);
	}

	// ---- favourites, for users (FavoriteFolder type 1) and devices (type 2)

	private Folder folder(Favs favs, Long id) throws Fail {
		if (id == null) {
			for (Folder f : favs.folders.values()) {
				return f;
			}
			Folder f = new Folder();
			f.id = st.id();
			f.name = "默认收藏夹";
			f.type = favs.type;
			favs.folders.put(f.id, f);
			return f;
		}
		Folder f = favs.folders.get(id);
		if (f == null) {
			throw fail(Store.NOT_FOUND);
		}
		return f;
	}

	private JSONArray folders(Favs favs) {
		JSONArray a = new JSONArray();
		for (Folder f : favs.folders.values()) {
			a.put(st.folder(f));
		}
		return a;
	}

	private JSONObject createFolder(Favs favs, JSONObject p) throws Fail {
		String name = required(p, "n");
		for (Folder f : favs.folders.values()) {
			if (f.name.equals(name)) {
				throw fail(Store.DUPLICATED);
			}
		}
		Folder f = new Folder();
		f.id = st.id();
		f.name = name;
		f.type = favs.type;
		favs.folders.put(f.id, f);
		return st.folder(f);
	}

	private Object removeFolder(Favs favs, JSONObject p) throws Fail {
		if (favs.folders.remove(L(p, "f")) == null) {
			throw fail(Store.NOT_FOUND);
		}
		return null;
	}

	/** Without a folder id the privacy item applies to the whole favourite list. */
	private Object modifyFolder(Favs favs, JSONObject p, User owner) throws Fail {
		JSONObject item = p.optJSONObject("t");
		Integer value = I(item, "r");
		if (L(p, "d") == null) {
			if (value == null) {
				throw fail(Store.BAD_PARAMETER);
			}
			favs.listPrivacy = value;
			if (owner != null) {
				owner.privacy.put(I(item, "p") != null ? I(item, "p") : 5, value);
			}
			return null;
		}
		Folder f = folder(favs, L(p, "d"));
		if (S(p, "a") != null) {
			f.name = S(p, "a");
		}
		if (value != null) {
			f.privacy = value;
		}
		return st.folder(f);
	}

	private Object addFavorite(Favs favs, JSONObject p) throws Fail {
		Res r = res(L(p, "r"));
		folder(favs, L(p, "f")).resources.add(r.id);
		return null;
	}

	private Object removeFavorite(Favs favs, JSONObject p) throws Fail {
		Long id = L(p, "f");
		for (Folder f : favs.folders.values()) {
			f.resources.remove(id);
		}
		return null;
	}

	// ---- users

	private static JSONObject loggedUser(User u, Device d) {
		return obj("i", u.id, "t", d.token, "k", u.nickname, "r", u.avatarUrl);
	}

	private static void logIn(Device d, User u) {
		d.userId = u.id;
		d.ownerId = u.id;
	}

	private User byUsername(String username) {
		for (User u : st.users.values()) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	private User byPhone(String phone) {
		for (User u : st.users.values()) {
			if (phone != null && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	/** A verification code, printed here since no SMS gateway sends it. */
	private void sendCode(String key, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		st.codes.put(key, code);
		System.out.println("[backend stand-in] verification code for " + phone + ": " + code);
	}

	private void checkCode(String key, JSONObject p) throws Fail {
		String code = S(p, "v");
		if (code == null || !code.equals(st.codes.get(key))) {
			throw fail(Store.BAD_PARAMETER);
		}
	}

	/** Users the viewer doesn't follow, most shared resources first, then most fans. */
	private List<User> candidates(final User viewer, final Set<Long> mine) {
		List<User> list = new ArrayList<User>();
		for (User u : st.users.values()) {
			if (viewer == null || (u.id != viewer.id && !viewer.follows.contains(u.id))) {
				list.add(u);
			}
		}
		final Map<Long, Integer> score = new LinkedHashMap<Long, Integer>();
		for (User u : list) {
			Set<Long> shared = st.ownedBy(u);
			shared.retainAll(mine);
			score.put(u.id, shared.size() * 1000 + st.fansOf(u).size());
		}
		Collections.sort(list, new Comparator<User>() {
			public int compare(User a, User b) {
				int c = score.get(b.id) - score.get(a.id);
				return c != 0 ? c : Long.compare(a.id, b.id);
			}
		});
		return list;
	}

	private Set<Long> mine(Device d) {
		User u = optUser(d);
		return u != null ? st.ownedBy(u) : new LinkedHashSet<Long>(d.owned.keySet());
	}

	private static boolean matches(User u, JSONArray filters) {
		for (int i = 0; i < filters.length(); i++) {
			JSONObject f = filters.optJSONObject(i);
			String key = S(f, "v");
			int type = f.optInt("t");
			String value = type == 1 ? u.deviceModel : type == 2 ? u.profession : type == 3 ? u.area
					: type == 7 ? u.nickname : null;
			if ((type == 5 && !Integer.valueOf(1).equals(u.gender)) || (type == 6 && !Integer.valueOf(2).equals(u.gender))
					|| ((type == 1 || type == 2 || type == 3 || type == 7)
							&& (value == null || key == null || !value.toLowerCase().contains(key.toLowerCase())))) {
				return false;
			}
		}
		return true;
	}

	private static JSONArray items(Map<Integer, Integer> map, String itemKey, String valueKey) {
		JSONArray a = new JSONArray();
		for (Map.Entry<Integer, Integer> e : map.entrySet()) {
			a.put(obj(itemKey, e.getKey(), valueKey, e.getValue()));
		}
		return a;
	}

	private Msg message(long to, int type, long from, Long dynId) {
		Msg m = new Msg();
		m.id = st.id();
		m.toUser = to;
		m.type = type;
		m.fromUser = from;
		m.dynId = dynId;
		m.time = st.now();
		st.messages.add(m);
		return m;
	}

	private void users() {
		on("registerUser", p -> {
			Device d = dev(p);
			String username = required(p, "u");
			User existing = byUsername(username);
			if (existing != null) {
				if (existing.incomplete && existing.password == null && S(p, "p") == null) {
					logIn(d, existing);
					throw new Fail(Store.ALREADY_REGISTERED_INCOMPLETELY,
							obj("i", existing.id, "t", d.token, "k", existing.nickname));
				}
				throw fail(Store.USER_ALREADY_EXISTING);
			}
			User u = new User();
			u.id = st.id();
			u.created = st.now();
			u.username = username;
			u.password = S(p, "p");
			u.nickname = S(p, "n") != null ? S(p, "n") : username;
			u.incomplete = u.password == null;
			st.users.put(u.id, u);
			logIn(d, u);
			return obj("i", u.id, "t", d.token, "k", u.nickname);
		});
		on("loginUser", p -> {
			Device d = dev(p);
			User u = byUsername(S(p, "u"));
			String password = S(p, "p");
			if (u == null || (u.password == null ? password != null : !u.password.equals(password))) {
				throw fail(Store.USERNAME_OR_PASSWORD_ERROR);
			}
			logIn(d, u);
			return loggedUser(u, d);
		});
		on("logoutUser", p -> {
			dev(p).userId = null;
			return null;
		});
		on("modifyUserAuthority", p -> {
			User u = user(dev(p));
			if (u.password != null && !u.password.equals(S(p, "o"))) {
				throw fail(Store.USERNAME_OR_PASSWORD_ERROR);
			}
			u.password = required(p, "n");
			return null;
		});
		on("findPassword", p -> {
			dev(p);
			String phone = required(p, "p");
			if (byPhone(phone) == null) {
				throw fail(Store.NOT_FOUND);
			}
			sendCode("reset:" + phone, phone);
			return null;
		});
		on("verifyPasswordToken", p -> {
			dev(p);
			checkCode("reset:" + S(p, "p"), p);
			return null;
		});
		on("resetPassword", p -> {
			dev(p);
			String phone = S(p, "p");
			checkCode("reset:" + phone, p);
			User u = byPhone(phone);
			if (u == null) {
				throw fail(Store.NOT_FOUND);
			}
			u.password = required(p, "w");
			st.codes.remove("reset:" + phone);
			return null;
		});
		on("bindPhoneNumber", p -> {
			User u = user(dev(p));
			String phone = required(p, "p");
			User holder = byPhone(phone);
			if (holder != null && holder != u) {
				throw fail(Store.DUPLICATED);
			}
			sendCode("bind:" + u.id + ":" + phone, phone);
			return null;
		});
		on("verifyPhoneNumberToken", p -> {
			User u = user(dev(p));
			String key = "bind:" + u.id + ":" + S(p, "p");
			checkCode(key, p);
			u.phone = S(p, "p");
			st.codes.remove(key);
			return null;
		});
		on("getUserDetail", p -> {
			Device d = dev(p);
			return st.userDetail(subject(L(p, "i"), d), optUser(d));
		});
		on("modifyUserInfo", p -> {
			User u = user(dev(p));
			u.nickname = S(p, "n") != null ? S(p, "n") : u.nickname;
			u.gender = I(p, "g") != null ? I(p, "g") : u.gender;
			u.birthday = S(p, "b") != null ? S(p, "b") : u.birthday;
			u.area = S(p, "a") != null ? S(p, "a") : u.area;
			u.profession = S(p, "p") != null ? S(p, "p") : u.profession;
			u.signature = S(p, "t") != null ? S(p, "t") : u.signature;
			u.deviceModel = S(p, "v") != null ? S(p, "v") : u.deviceModel;
			byte[] avatar = Store.bytes(p, "r");
			if (avatar != null) {
				Integer type = I(p, "f");
				String ext = type == null || type == 1 ? ".png" : type == 2 ? ".jpg" : ".gif";
				u.avatarUrl = st.fileRef(st.saveFile(avatar, "avatar" + u.id + ext));
			}
			u.incomplete = false;
			return st.userBasic(u, u);
		});
		on("configUserPrivacySetting", p -> {
			User u = user(dev(p));
			JSONArray list = arr(p, "u");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				if (I(item, "p") != null && I(item, "r") != null) {
					u.privacy.put(I(item, "p"), I(item, "r"));
				}
			}
			return null;
		});
		on("getUserPrivacySetting", p -> {
			User u = subject(L(p, "i"), dev(p));
			// every list the user has (items 1 to 5), an unset one without a value
			Map<Integer, Integer> lists = new LinkedHashMap<Integer, Integer>();
			for (int item = 1; item <= 5; item++) {
				lists.put(item, u.privacy.get(item));
			}
			return obj("i", u.id, "u", items(lists, "p", "r"));
		});
		on("configUserNotificationSetting", p -> {
			User u = user(dev(p));
			JSONArray list = arr(p, "n");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				if (I(item, "n") != null && I(item, "v") != null) {
					u.notify.put(I(item, "n"), I(item, "v"));
				}
			}
			return null;
		});
		on("getUserNotificationSetting", p -> {
			User u = user(dev(p));
			return obj("i", u.id, "l", items(u.notify, "n", "v"));
		});
		on("followUser", p -> {
			User me = user(dev(p));
			User target = userById(L(p, "u"));
			if (target == me) {
				throw fail(Store.BAD_PARAMETER);
			}
			// NotificationItemCode.FOLLOWED_ME set to NotificationValue NO (2) silences the message
			if (me.follows.add(target.id) && !Integer.valueOf(2).equals(target.notify.get(1))) {
				message(target.id, 3, me.id, null);
			}
			return null;
		});
		on("cancelFollow", p -> {
			user(dev(p)).follows.remove(userById(L(p, "u")).id);
			return null;
		});
		on("inviteFriend", p -> {
			User me = user(dev(p));
			for (String account : Store.strings(p, "c")) {
				Store.Invite invite = new Store.Invite();
				invite.inviter = me.id;
				invite.type = I(p, "t") == null ? 0 : I(p, "t");
				invite.account = account;
				st.invites.add(invite);
			}
			return null;
		});
		on("getInviteLinkByUser", p -> {
			Device d = dev(p);
			User u = subject(L(p, "i"), d);
			long appFile = L(st.data.optJSONObject("version"), "fileId");
			return obj("u", u.id, "d", base + "doyou_" + appFile + "?u=" + u.id, "t", base + "invite?u=" + u.id);
		});
		on("getRecommendedFollowerList", p -> {
			Device d = dev(p);
			User me = optUser(d);
			return page(candidates(me, mine(d)), p, u -> u.id, u -> st.userSummary(u, me));
		});
		on("getRecommendedUserList", p -> {
			Device d = dev(p);
			User me = optUser(d);
			Set<Long> mine = mine(d);
			Integer channel = I(p, "h");
			List<User> list = new ArrayList<User>();
			final Map<Long, JSONArray> offered = new LinkedHashMap<Long, JSONArray>();
			for (User u : candidates(me, mine)) {
				JSONArray resources = new JSONArray();
				for (Long id : st.ownedBy(u)) {
					Res r = st.resources.get(id);
					if (!mine.contains(id) && channelMatches(channel, r)) {
						resources.put(st.resourceSummary(r, d, me));
					}
				}
				if (resources.length() > 0) {
					list.add(u);
					offered.put(u.id, resources);
				}
			}
			return page(list, p, u -> u.id, u -> put(st.userSummary(u, me), "r", offered.get(u.id)));
		});
		on("getMatchedFriendList", p -> {
			Device d = dev(p);
			User me = optUser(d);
			boolean phonebook = Integer.valueOf(1).equals(I(p, "t"));
			JSONArray sent = arr(p, "f"), out = new JSONArray();
			for (int i = 0; i < sent.length(); i++) {
				JSONObject relation = sent.optJSONObject(i);
				User u = phonebook ? byPhone(S(relation, "p")) : byUsername(S(relation, "u"));
				if (u != null && u != me) {
					// the phone number or social account name the app matches its contacts by
					out.put(put(put(st.userRelation(u, me), "p", S(relation, "p")), "u", S(relation, "u")));
				}
			}
			return out;
		});
		on("searchUser", p -> {
			Device d = dev(p);
			User me = optUser(d);
			JSONArray filters = arr(p, "d");
			List<User> found = new ArrayList<User>();
			for (User u : st.users.values()) {
				if (u != me && matches(u, filters)) {
					found.add(u);
				}
			}
			return page(found, p, u -> u.id, u -> st.userRelation(u, me));
		});
		on("getFriendListByUser", p -> {
			Device d = dev(p);
			User me = optUser(d);
			User u = subject(L(p, "i"), d);
			int type = I(p, "t") == null ? 1 : I(p, "t");
			Set<User> set = new LinkedHashSet<User>();
			List<User> fans = st.fansOf(u);
			for (Long id : u.follows) {
				User f = st.users.get(id);
				if (type == 1 || type == 3 || (type == 2 && fans.contains(f))) {
					set.add(f);
				}
			}
			if (type == 1 || type == 4) {
				set.addAll(fans);
			}
			return page(new ArrayList<User>(set), p, x -> x.id, x -> st.userRelation(x, me));
		});
		on("getFollowerListByUser", p -> {
			Device d = dev(p);
			User me = optUser(d);
			List<User> list = new ArrayList<User>();
			for (Long id : subject(L(p, "i"), d).follows) {
				list.add(st.users.get(id));
			}
			return page(list, p, x -> x.id, x -> st.userRelation(x, me));
		});
		on("getFansListByUser", p -> {
			Device d = dev(p);
			User me = optUser(d);
			return page(st.fansOf(subject(L(p, "u"), d)), p, x -> x.id, x -> st.userRelation(x, me));
		});
		on("getUserClusterList", p -> {
			User me = user(dev(p));
			return Integer.valueOf(10).equals(I(p, "c")) ? new JSONArray() : st.clustersOf(me, me);
		});
		on("getClusterList", p -> {
			User me = optUser(dev(p));
			JSONArray a = new JSONArray();
			if (Integer.valueOf(10).equals(I(p, "c"))) {
				return a;
			}
			for (int i = 0; i < Store.CHANNELS.length; i++) {
				boolean friendHas = false;
				for (Long id : me == null ? new LinkedHashSet<Long>() : me.follows) {
					friendHas |= st.inCluster(st.users.get(id), Store.CHANNELS[i]);
				}
				if (!Integer.valueOf(1).equals(I(p, "x")) || friendHas) {
					a.put(st.cluster(i, me));
				}
			}
			return a;
		});
		on("getUserListByResource", p -> {
			Device d = dev(p);
			User me = optUser(d);
			Res r = res(L(p, "i"));
			int type = I(p, "t") == null ? 1 : I(p, "t");
			JSONObject fallback = p.optJSONObject("e");
			List<User> using = st.usersWith(r.id, true), owned = st.usersWith(r.id, false);
			List<User> friends = new ArrayList<User>();
			for (User u : owned) {
				if (me != null && me.follows.contains(u.id)) {
					friends.add(u);
				}
			}
			JSONObject out = new JSONObject();
			if (type == 1 || type == 2) {
				JSONObject q = p.optJSONObject("a");
				put(put(out, "a", userPage(using, q != null ? q : fallback, me).data), "b", using.size());
			}
			if (type == 1 || type == 3) {
				JSONObject q = p.optJSONObject("c");
				put(put(out, "c", userPage(friends, q != null ? q : fallback, me).data), "d", friends.size());
			}
			if (type == 1 || type == 4) {
				put(put(out, "e", userPage(owned, fallback, me).data), "f", owned.size());
			}
			return out;
		});
		on("getUserFavoriteFolderList", p -> folders(subject(L(p, "u"), dev(p)).favs));
		on("createUserFavoriteFolder", p -> createFolder(user(dev(p)).favs, p));
		on("removeUserFavoriteFolder", p -> removeFolder(user(dev(p)).favs, p));
		on("modifyUserFavoriteFolder", p -> {
			User u = user(dev(p));
			return modifyFolder(u.favs, p, u);
		});
		on("addUserFavoriteResource", p -> addFavorite(user(dev(p)).favs, p));
		on("removeUserFavoriteResource", p -> removeFavorite(user(dev(p)).favs, p));
		on("modifyResourceVisibility", p -> {
			User u = user(dev(p));
			Res r = res(L(p, "r"));
			if (I(p, "v") == null) {
				throw fail(Store.BAD_PARAMETER);
			}
			u.visibility.put(r.id, I(p, "v"));
			return null;
		});
		on("appraiseResource", p -> {
			Device d = dev(p);
			Res r = res(L(p, "i"));
			Integer appraisement = I(p, "a");
			if (appraisement == null) {
				throw fail(Store.BAD_PARAMETER);
			}
			Map<Long, Integer> mine = st.appraisals.get(ownerKey(d));
			if (mine == null) {
				mine = new LinkedHashMap<Long, Integer>();
				st.appraisals.put(ownerKey(d), mine);
			}
			mine.put(r.id, appraisement);
			User me = optUser(d);
			// AppraisementCode.LIKE, written as a comment with the code's own word for it
			if (me != null && appraisement == 10) {
				addDynamic(4, me, r.id, null, "喜欢");
			}
			return null;
		});
	}

	// ---- resources

	/** ResourceVisibility of the owner's resource as seen with the given relation. */
	private static boolean visible(Integer visibility, int relation) {
		if (visibility == null || visibility == 4 || relation == 4) {
			return true;
		}
		return visibility == 1 ? relation == 3 : visibility == 2 ? relation == 1 || relation == 3 : false;
	}

	private List<Res> list(Set<Long> ids, Integer channel) {
		List<Res> list = new ArrayList<Res>();
		for (Long id : ids) {
			Res r = st.resources.get(id);
			if (r != null && channelMatches(channel, r)) {
				list.add(r);
			}
		}
		return list;
	}

	private Res owned(Device d, JSONObject s) {
		Res r = resourceFor(s);
		if (r != null) {
			d.owned.put(r.id, s);
		}
		return r;
	}

	private void resources() {
		on("uploadAddingResource", p -> {
			Device d = dev(p);
			Res r = owned(d, p);
			if (r == null) {
				throw fail(Store.BAD_PARAMETER);
			}
			User me = optUser(d);
			if (me != null) {
				addDynamic(7, me, r.id, null, null);
			}
			return ownedSummary(r);
		});
		on("uploadRemovingResource", p -> {
			Device d = dev(p);
			Res r = resourceFor(p);
			if (r == null) {
				throw fail(Store.BAD_PARAMETER);
			}
			d.owned.remove(r.id);
			d.using.remove(r.id);
			User me = optUser(d);
			if (me != null) {
				addDynamic(8, me, r.id, null, null);
			}
			return ownedSummary(r);
		});
		on("uploadUpdatingResource", p -> {
			Device d = dev(p);
			Res r = owned(d, p);
			if (r == null) {
				throw fail(Store.BAD_PARAMETER);
			}
			User me = optUser(d);
			if (me != null) {
				addDynamic(6, me, r.id, null, null);
			}
			return ownedSummary(r);
		});
		on("uploadOwnedResourceList", p -> {
			Device d = dev(p);
			d.owned.clear();
			return uploadList(p, "l", s -> owned(d, s));
		});
		on("uploadChangedResourceList", p -> {
			Device d = dev(p);
			return uploadList(p, "l", s -> {
				if (Integer.valueOf(2).equals(I(s, "g"))) {
					Res r = resourceFor(s);
					if (r != null) {
						d.owned.remove(r.id);
					}
					return r;
				}
				return owned(d, s);
			});
		});
		on("uploadResourceDetailList", p -> {
			Device d = dev(p);
			return uploadList(p, "l", s -> {
				Res r = owned(d, s);
				byte[] icon = Store.bytes(s, "x");
				if (r != null && icon != null) {
					r.iconUrl = st.fileRef(st.saveFile(icon, "icon" + r.id + ".png"));
				}
				return r;
			});
		});
		on("getResourceDetail", p -> {
			Device d = dev(p);
			return st.resourceDetail(res(L(p, "i")), d, optUser(d));
		});
		on("getResourceListByCluster", p -> {
			Device d = dev(p);
			final Integer channel = I(p, "y");
			List<Res> list = new ArrayList<Res>();
			for (Res r : st.resources.values()) {
				if (channel != null && r.channel == channel && st.deviceCount(r.id, false) > 0) {
					list.add(r);
				}
			}
			Collections.sort(list, new Comparator<Res>() {
				public int compare(Res a, Res b) {
					return st.deviceCount(b.id, false) - st.deviceCount(a.id, false);
				}
			});
			return resPage(list, p, d, optUser(d));
		});
		on("getRecommendedResourceList", p -> {
			Device d = dev(p);
			final User me = optUser(d);
			Set<Long> mine = mine(d);
			Map<Long, Integer> appraised = st.appraisals.get(ownerKey(d));
			final Map<Long, Integer> appraisals = appraised != null ? appraised : new LinkedHashMap<Long, Integer>();
			Integer channel = I(p, "h");
			final Map<Long, Integer> score = new LinkedHashMap<Long, Integer>();
			List<Res> list = new ArrayList<Res>();
			for (Res r : st.resources.values()) {
				int owners = st.deviceCount(r.id, false);
				if (owners > 0 && !mine.contains(r.id) && !Integer.valueOf(1).equals(appraisals.get(r.id))
						&& channelMatches(channel, r)) {
					int friends = 0;
					for (User u : st.usersWith(r.id, false)) {
						friends += me != null && me.follows.contains(u.id) ? 1 : 0;
					}
					score.put(r.id, friends * 1000 + owners);
					list.add(r);
				}
			}
			Collections.sort(list, new Comparator<Res>() {
				public int compare(Res a, Res b) {
					return score.get(b.id) - score.get(a.id);
				}
			});
			return page(list, p, r -> r.id, r -> {
				// the latest comment on it by someone the viewer follows, or else by anyone
				Dyn comment = null, friendComment = null;
				for (Dyn x : st.dynamics.values()) {
					if (x.type == 4 && x.resId != null && x.resId == r.id) {
						comment = x;
						if (me != null && me.follows.contains(x.userId)) {
							friendComment = x;
						}
					}
				}
				comment = friendComment != null ? friendComment : comment;
				User commenter = comment == null ? null : st.users.get(comment.userId);
				return obj("r", st.resourceSummary(r, d, me),
						"u", commenter == null ? null : st.userSummary(commenter, me),
						"c", comment == null ? null : comment.content,
						"a", Integer.valueOf(10).equals(appraisals.get(r.id)) ? 1 : null);
			});
		});
		on("getOwnedResourceListByUser", p -> {
			Device d = dev(p);
			User me = optUser(d);
			Long userId = L(p, "u");
			if (userId == null && me == null) {
				return resPage(list(d.owned.keySet(), I(p, "h")), p, d, null);
			}
			User owner = subject(userId, d);
			int relation = Store.relation(me, owner);
			List<Res> list = new ArrayList<Res>();
			for (Res r : list(st.ownedBy(owner), I(p, "h"))) {
				if (visible(owner.visibility.get(r.id), relation)) {
					list.add(r);
				}
			}
			return page(list, p, r -> r.id, r -> put(st.resourceSummary(r, d, me), "v", owner.visibility.get(r.id)));
		});
		on("getFavoriteResourceListByUser", p -> {
			Device d = dev(p);
			User u = subject(L(p, "u"), d);
			Set<Long> ids = L(p, "f") == null ? st.favorites(u.favs) : folder(u.favs, L(p, "f")).resources;
			return resPage(list(ids, null), p, d, optUser(d));
		});
		on("getFavoriteResourceListByDevice", p -> {
			Device d = dev(p);
			Device owner = L(p, "d") == null ? d : st.devices.get(L(p, "d"));
			if (owner == null) {
				throw fail(Store.NOT_FOUND);
			}
			Set<Long> ids = L(p, "f") == null ? st.favorites(owner.favs) : folder(owner.favs, L(p, "f")).resources;
			return resPage(list(ids, null), p, d, optUser(d));
		});
		on("getDataPlanDetail", p -> {
			Device d = dev(p);
			return st.resourceDetail(plan(L(p, "i")), d, optUser(d));
		});
		on("getDataPlanList", p -> {
			Device d = dev(p);
			JSONObject provider = st.provider(S(p, "m"));
			List<Res> list = new ArrayList<Res>();
			for (Res r : st.resources.values()) {
				if (r.type == 4 && provider != null && provider.optString("name").equals(r.provider)) {
					list.add(r);
				}
			}
			return resPage(list, p, d, optUser(d));
		});
		on("getRelatedDataPlanList", p -> {
			Device d = dev(p);
			final Res plan = plan(L(p, "i"));
			JSONObject provider = st.provider(S(p, "m"));
			String name = provider != null ? provider.optString("name") : plan.provider;
			List<Res> list = new ArrayList<Res>();
			for (Res r : st.resources.values()) {
				if (r.type == 4 && r.id != plan.id && name.equals(r.provider)) {
					list.add(r);
				}
			}
			Collections.sort(list, new Comparator<Res>() {
				public int compare(Res a, Res b) {
					return Long.compare(Math.abs(a.size - plan.size), Math.abs(b.size - plan.size));
				}
			});
			return resPage(list, p, d, optUser(d));
		});
		on("handleDataPlan", p -> {
			Device d = dev(p);
			Res plan = plan(L(p, "i"));
			JSONObject provider = st.provider(S(p, "m"));
			if (provider == null || !provider.optString("name").equals(plan.provider)
					|| (L(p, "p") != null && !L(p, "p").equals(plan.productNo))) {
				throw fail(Store.BAD_PARAMETER);
			}
			d.handledPlans.put(plan.id, plan.productNo);
			return st.resourceSummary(plan, d, optUser(d));
		});
		on("searchResource", p -> {
			Device d = dev(p);
			JSONArray filters = arr(p, "d");
			List<Res> found = new ArrayList<Res>();
			for (Res r : st.resources.values()) {
				boolean all = r.name != null;
				for (int i = 0; i < filters.length(); i++) {
					String key = S(filters.optJSONObject(i), "v");
					all &= filters.optJSONObject(i).optInt("t") != 8
							|| (key != null && r.name != null && r.name.toLowerCase().contains(key.toLowerCase()));
				}
				if (all) {
					found.add(r);
				}
			}
			return resPage(found, p, d, optUser(d));
		});
		on("getResourceListOfFriendByChannel", p -> {
			Device d = dev(p);
			final User me = optUser(d);
			Integer max = I(p, "u");
			final Map<Long, List<User>> friendsOf = new LinkedHashMap<Long, List<User>>();
			for (Long id : me == null ? new LinkedHashSet<Long>() : me.follows) {
				User friend = st.users.get(id);
				Set<Long> has = st.ownedBy(friend);
				has.addAll(st.usedBy(friend));
				for (Res r : list(has, I(p, "h"))) {
					if (!friendsOf.containsKey(r.id)) {
						friendsOf.put(r.id, new ArrayList<User>());
					}
					friendsOf.get(r.id).add(friend);
				}
			}
			List<Res> list = list(friendsOf.keySet(), null);
			Collections.sort(list, new Comparator<Res>() {
				public int compare(Res a, Res b) {
					return friendsOf.get(b.id).size() - friendsOf.get(a.id).size();
				}
			});
			return page(list, p, r -> r.id, r -> {
				JSONArray users = new JSONArray();
				for (User u : friendsOf.get(r.id)) {
					if (max == null || users.length() < max) {
						users.put(st.userSummary(u, me));
					}
				}
				return put(st.resourceSummary(r, d, me), "r", users);
			});
		});
		on("reportMissingResource", p -> {
			dev(p);
			res(L(p, "i")).missingReports++;
			return null;
		});
	}

	// ---- dynamics and messages

	private Dyn addDynamic(int type, User creator, Long resId, Long relatedId, String content) {
		Dyn x = new Dyn();
		x.id = st.id();
		x.type = type;
		x.userId = creator.id;
		x.resId = resId;
		x.relatedId = relatedId;
		x.content = content;
		x.time = st.now();
		st.dynamics.put(x.id, x);
		return x;
	}

	private Dyn dyn(Long id) throws Fail {
		Dyn x = id == null ? null : st.dynamics.get(id);
		if (x == null) {
			throw fail(Store.NOT_FOUND);
		}
		return x;
	}

	/** The resource a dynamic is about, directly or through the dynamic it answers. */
	private Res about(Dyn x) {
		Long id = x.resId;
		if (id == null && x.relatedId != null && st.dynamics.containsKey(x.relatedId)) {
			id = st.dynamics.get(x.relatedId).resId;
		}
		return id == null ? null : st.resources.get(id);
	}

	private void dynamics() {
		on("createDynamic", p -> {
			User me = user(dev(p));
			return st.dynamic(addDynamic(2, me, null, null, required(p, "c")), me);
		});
		on("commentResource", p -> {
			User me = user(dev(p));
			Res r = res(L(p, "f"));
			return st.dynamic(addDynamic(4, me, r.id, null, required(p, "c")), me);
		});
		on("commentDynamic", p -> {
			User me = user(dev(p));
			Dyn target = dyn(L(p, "d"));
			String comment = required(p, "c");
			Long resId = L(p, "r") != null ? Long.valueOf(res(L(p, "r")).id) : target.resId;
			Dyn reply = addDynamic(17, me, resId, target.id, comment);
			target.comments++;
			User creator = st.users.get(target.userId);
			// NotificationItemCode.DYNAMIC_REPLY set to NO (2) silences the message
			if (creator != null && creator != me && !Integer.valueOf(2).equals(creator.notify.get(4))) {
				message(creator.id, 4, me.id, target.id);
			}
			return st.dynamic(reply, me);
		});
		on("shareResource", p -> {
			User me = user(dev(p));
			Res r = res(L(p, "r"));
			return st.dynamic(addDynamic(5, me, r.id, null, S(p, "c")), me);
		});
		on("getDynamicDetail", p -> st.dynamic(dyn(L(p, "d")), optUser(dev(p))));
		on("getHappeningDynamicList", p -> {
			User me = optUser(dev(p));
			List<Dyn> list = new ArrayList<Dyn>();
			for (Dyn x : st.dynamics.values()) {
				if ((me == null || x.userId == me.id || me.follows.contains(x.userId))
						&& (channelMatches(I(p, "h"), about(x)))) {
					list.add(x);
				}
			}
			return dynPage(list, p, x -> st.dynamic(x, me));
		});
		on("getDynamicListByUser", p -> {
			Device d = dev(p);
			User me = optUser(d);
			User u = subject(L(p, "u"), d);
			List<Dyn> list = new ArrayList<Dyn>();
			for (Dyn x : st.dynamics.values()) {
				if (x.userId == u.id && channelMatches(I(p, "h"), about(x))) {
					list.add(x);
				}
			}
			return dynPage(list, p, x -> st.dynamic(x, me));
		});
		on("getTopicListByResource", p -> {
			User me = optUser(dev(p));
			Res r = res(L(p, "i"));
			List<Dyn> list = new ArrayList<Dyn>();
			for (Dyn x : st.dynamics.values()) {
				if (x.type == 4 && x.resId != null && x.resId == r.id) {
					list.add(x);
				}
			}
			return dynPage(list, p, x -> st.dynamicSummary(x, me));
		});
		on("getReplyListByTopic", p -> {
			User me = optUser(dev(p));
			Dyn topic = dyn(L(p, "i"));
			List<Dyn> list = new ArrayList<Dyn>();
			for (Dyn x : st.dynamics.values()) {
				if (x.type == 17 && x.relatedId != null && x.relatedId == topic.id) {
					list.add(x);
				}
			}
			return dynPage(list, p, x -> st.dynamicSummary(x, me));
		});
		on("checkMessages", p -> {
			User me = optUser(dev(p));
			Long since = L(p, "l");
			JSONArray list = new JSONArray();
			for (Msg m : st.messages) {
				if (me != null && m.toUser == me.id && (since == null || m.time > since)) {
					User from = m.fromUser == null ? null : st.users.get(m.fromUser);
					Dyn x = m.dynId == null ? null : st.dynamics.get(m.dynId);
					list.put(obj("i", m.id, "a", m.type, "r", from == null ? null : st.userSummary(from, me),
							"s", x == null || about(x) == null ? null : st.resourceSummary(about(x), null, null),
							"d", x == null ? null : st.dynamic(x, me), "t", m.time, "b", 2));
				}
			}
			// the operator's system messages (data file), to every device that has not checked since
			JSONArray system = arr(st.data, "messages");
			for (int i = 0; i < system.length() && (since == null || st.started > since); i++) {
				JSONObject e = system.optJSONObject(i);
				list.put(obj("i", L(e, "id"), "a", I(e, "type"), "l", S(e, "title"), "c", S(e, "content"),
						"u", S(e, "link"), "t", st.started, "b", 2));
			}
			return obj("m", list, "t", st.now());
		});
	}

	// ---- configuration from the data file, and files

	/** The data file's AlternativePage entries that have not ended, with their image as a "dy:" reference. */
	private JSONArray pages(String key, Integer positionType) {
		JSONArray list = arr(st.data, key), out = new JSONArray();
		long now = st.now();
		for (int i = 0; i < list.length(); i++) {
			JSONObject e = list.optJSONObject(i);
			if ((L(e, "endDate") != null && L(e, "endDate") < now)
					|| (positionType != null && I(e, "positionType") != null && !positionType.equals(I(e, "positionType")))) {
				continue;
			}
			out.put(obj("i", L(e, "id"), "s", L(e, "startTime"), "e", L(e, "endTime"), "d", L(e, "startDate"),
					"n", L(e, "endDate"), "u", L(e, "fileId") == null ? null : st.fileRef(L(e, "fileId")),
					"t", I(e, "type"), "c", S(e, "content"), "l", S(e, "link"), "p", I(e, "positionType"),
					"v", I(e, "viewType")));
		}
		return out;
	}

	private void configAndFiles() {
		on("checkVersion", p -> {
			dev(p);
			JSONObject v = st.data.optJSONObject("version");
			int latest = I(v, "versionCode");
			Integer current = I(p, "c");
			int need = current == null || current >= latest ? 1 : current < v.optInt("forceBelow") ? 4
					: current < v.optInt("suggestBelow") ? 3 : 2;
			return obj("n", need, "c", latest, "m", S(v, "versionName"), "d", st.fileRef(L(v, "fileId")),
					"e", S(v, "introduction"));
		});
		on("getLoadingImageList", p -> {
			dev(p);
			return pages("loadingImages", null);
		});
		on("getAdList", p -> {
			dev(p);
			return pages("ads", I(p, "p"));
		});
		on("getSceneList", p -> {
			dev(p);
			return pages("scenes", null);
		});
		on("saveFile", p -> {
			dev(p);
			byte[] bytes = Store.bytes(p, "d");
			if (bytes == null) {
				throw fail(Store.BAD_PARAMETER);
			}
			Integer type = I(p, "t");
			String ext = type == null ? "" : type == 101 ? ".jpg" : type == 102 ? ".png" : type == 103 ? ".gif"
					: type == 104 ? ".bmp" : type == 201 ? ".apk" : type == 301 ? ".txt" : type == 302 ? ".doc"
					: type == 401 ? ".mp3" : "";
			String name = S(p, "n") != null ? S(p, "n") : "file" + ext;
			return obj("i", st.saveFile(bytes, name));
		});
		on("getFile", p -> {
			dev(p);
			Long id = L(p, "i");
			byte[] bytes = id == null ? null : st.files.get(id);
			if (bytes == null) {
				throw fail(Store.NOT_FOUND);
			}
			return obj("i", id, "d", Base64.getEncoder().encodeToString(bytes));
		});
	}
}
