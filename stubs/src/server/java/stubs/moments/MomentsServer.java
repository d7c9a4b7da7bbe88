/*
 * Replacement of the class moments server (Settings.MOMENTS_SERVER), in memory: the token call
 * (API.ashx), the ClassGroupAPI.ashx actions, the uploads (Utility/Controller.ashx) and the stored
 * files by GET (/upload/<name>). Users, their kinds and classes,
 * the app id and its token come from the seed file moments/seed.json on the class path.
 * Run alone: java stubs.moments.MomentsServer [port]
 */
package stubs.moments;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.Http;

public class MomentsServer {

	static class Seed {
		String appId, token;
		List<ClassRoom> classes;
		List<User> users;
	}

	static class ClassRoom {
		String id, name;
	}

	static class User {
		String id, name, kind, img;
		List<String> classes;
	}

	static class Post {
		String id, userId, type, kind, privateModel, postType, content, time;
		List<String> classes, images;
		Map<String, String> video;
		List<String> likes = new ArrayList<String>();
		List<Cmt> comments = new ArrayList<Cmt>();
	}

	static class Cmt {
		String id, userId, toUserId, content, time;
		boolean seen;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Seed seed;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> classNames = new HashMap<String, String>();
	private final Set<String> openIds = new HashSet<String>();
	private final List<Post> posts = new ArrayList<Post>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileTypes = new HashMap<String, String>();
	private int seq;
	private HttpServer http;

	public MomentsServer() throws IOException {
		seed = gson.fromJson(new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8), Seed.class);
		for (User u : seed.users) {
			users.put(u.id, u);
		}
		for (ClassRoom c : seed.classes) {
			classNames.put(c.id, c.name);
		}
		for (String name : new String[] { "avatar.png", "poster.png" }) {
			files.put(name, Http.readAll(resource(name)));
			fileTypes.put(name, "image/png");
		}
	}

	/** Starts on the given port (0 = a free one) of this machine and answers the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = new MomentsServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("moments server on 127.0.0.1:" + port);
	}

	private static InputStream resource(String name) {
		return MomentsServer.class.getClassLoader().getResourceAsStream("moments/" + name);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = Http.form(ex.getRequestURI().getRawQuery());
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			synchronized (this) {
				if (path.equals("/DataService/common/API.ashx")) {
					Http.send(ex, 200, "application/json", json(token(query)));
				} else if (path.equals("/DataService/common/ClassGroupAPI.ashx") && "POST".equals(ex.getRequestMethod())) {
					Map<String, String> form = Http.form(Http.body(ex));
					Http.send(ex, 200, "application/json", json(action(form, base)));
				} else if (path.equals("/Utility/Controller.ashx") && "POST".equals(ex.getRequestMethod())) {
					Http.send(ex, 200, "application/json", json(upload(ex, query, base)));
				} else if (path.startsWith("/upload/") && files.containsKey(path.substring(8))) {
					String name = path.substring(8);
					Http.send(ex, 200, fileTypes.get(name), files.get(name));
				} else {
					Http.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Http.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// -------- envelope

	private static Map<String, Object> ok(Object item) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "1");
		m.put("msg", "");
		m.put("item", item);
		return m;
	}

	private static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "0");
		m.put("msg", msg);
		return m;
	}

	// -------- token: signature = sha1 of timestamp, nonce and token sorted as strings, joined

	private Map<String, Object> token(Map<String, String> q) {
		String ts = q.get("timestamp"), nonce = q.get("nonce");
		if (!seed.appId.equals(q.get("appid")) || ts == null || nonce == null) {
			return fail("appid错误");
		}
		List<String> parts = new ArrayList<String>(List.of(ts, nonce, seed.token));
		Collections.sort(parts);
		if (!Http.sha1(String.join("", parts)).equalsIgnoreCase(String.valueOf(q.get("signature")))) {
			return fail("签名错误");
		}
		String openId = UUID.randomUUID().toString().replace("-", "");
		openIds.add(openId);
		return ok(Map.of("openID", openId));
	}

	// -------- ClassGroupAPI

	private Map<String, Object> action(Map<String, String> f, String base) {
		if (!openIds.contains(f.get("openID"))) {
			return fail("openID无效");
		}
		String action = String.valueOf(f.get("action"));
		if (action.equals("AKGetPost")) {
			Post p = find(f.get("pid"));
			return p == null ? fail("动态不存在") : ok(moment(p, null, base));
		}
		User me = users.get(f.get("userID"));
		if (me == null) {
			return fail("用户不存在");
		}
		if (action.equals("AKUserInfo")) {
			return ok(user(me, base));
		} else if (action.equals("AKPostList")) {
			return list(me, f, base);
		} else if (action.equals("AKPostNewComment")) {
			return newComments(me, base);
		} else if (action.equals("AKPostCommentClean")) {
			for (Post p : posts) {
				if (p.userId.equals(me.id)) {
					for (Cmt c : p.comments) {
						c.seen = true;
					}
				}
			}
			return ok("");
		} else if (action.equals("AKPost")) {
			return publish(me, f);
		}
		Post p = find(f.get("pid"));
		if (p == null) {
			return fail("动态不存在");
		}
		switch (action) {
		case "AKLikeClick":
			if (p.likes.contains(me.id)) {
				return fail("已经赞过了");
			}
			p.likes.add(me.id);
			return ok("");
		case "AKLikeClickCancel":
			return p.likes.remove(me.id) ? ok("") : fail("还没有赞过");
		case "AKPostComment":
			String content = f.get("content"), to = f.get("toAccountId");
			if (content == null || content.trim().isEmpty() || (to != null && !to.isEmpty() && !users.containsKey(to))) {
				return fail("评论失败");
			}
			Cmt c = new Cmt();
			c.id = nextId();
			c.userId = me.id;
			c.toUserId = to == null || to.isEmpty() ? null : to;
			c.content = content;
			c.time = now();
			c.seen = me.id.equals(p.userId);
			p.comments.add(c);
			return ok(Map.of("ID", c.id));
		case "AKPostCommentdel":
			for (Cmt x : p.comments) {
				if (x.id.equals(f.get("cid")) && x.userId.equals(me.id)) {
					p.comments.remove(x);
					return ok("");
				}
			}
			return fail("只能删除自己的评论");
		case "AKSharePost":
			return ok("");
		case "AKPostdel":
			if (!p.userId.equals(me.id)) {
				return fail("只能删除自己的动态");
			}
			posts.remove(p);
			return ok("");
		default:
			return fail("未知的action");
		}
	}

	/** classID "-1" = all the user's classes; newest first; page from 1. */
	private Map<String, Object> list(User me, Map<String, String> f, String base) {
		String classId = f.get("classID");
		List<String> classes = "-1".equals(classId) ? me.classes : List.of(String.valueOf(classId));
		int page, rows;
		try {
			page = Integer.parseInt(f.get("page"));
			rows = Integer.parseInt(f.get("rows"));
		} catch (NumberFormatException e) {
			return fail("分页参数错误");
		}
		List<Object> out = new ArrayList<Object>();
		int skip = (page - 1) * rows;
		for (int i = posts.size() - 1; i >= 0 && out.size() < rows; i--) {
			Post p = posts.get(i);
			if (p.type.equals(f.get("type")) && !Collections.disjoint(p.classes, classes) && skip-- <= 0) {
				out.add(moment(p, me, base));
			}
		}
		return ok(out);
	}

	private Map<String, Object> newComments(User me, String base) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Post p = posts.get(i);
			if (!p.userId.equals(me.id)) {
				continue;
			}
			for (Cmt c : p.comments) {
				if (!c.seen) {
					User u = users.get(c.userId);
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("pid", p.id);
					m.put("content", c.content);
					m.put("PostImg", p.images != null && !p.images.isEmpty() ? p.images.get(0)
							: p.video != null ? p.video.get("videoThumb") : "");
					m.put("createTime", c.time);
					m.put("accoutID", u.id);
					m.put("accountName", u.name);
					m.put("accountImg", avatar(u, base));
					m.put("postType", p.postType);
					m.put("privateModel", p.privateModel);
					rows.add(m);
				}
			}
		}
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("total", rows.size());
		item.put("row", rows);
		return ok(item);
	}

	private Map<String, Object> publish(User me, Map<String, String> f) {
		Post p = new Post();
		p.userId = me.id;
		p.type = f.get("type");
		p.kind = f.get("kind");
		p.privateModel = f.get("privateModel");
		p.postType = f.get("postType");
		p.content = f.get("content") == null ? "" : f.get("content");
		String classId = f.get("classID");
		p.classes = "-1".equals(classId) ? me.classes : List.of(String.valueOf(classId));
		if (!"1".equals(p.type) && !"2".equals(p.type) || !me.classes.containsAll(p.classes)) {
			return fail("发布失败");
		}
		try {
			if (f.get("imgPaths") != null) {
				p.images = gson.fromJson(f.get("imgPaths"), new TypeToken<List<String>>() {}.getType());
			}
			if (f.get("videoPath") != null) {
				p.video = gson.fromJson(f.get("videoPath"), new TypeToken<Map<String, String>>() {}.getType());
			}
		} catch (RuntimeException e) {
			return fail("发布失败");
		}
		if ("2".equals(p.postType) && (p.images == null || p.images.isEmpty())
				|| "3".equals(p.postType) && (p.video == null || p.video.get("video") == null)) {
			return fail("发布失败");
		}
		p.id = nextId();
		p.time = now();
		posts.add(p);
		return ok("");
	}

	// -------- JSON shapes read by the app

	private Map<String, Object> user(User u, String base) {
		List<Object> classes = new ArrayList<Object>();
		for (String id : u.classes) {
			classes.add(Map.of("classID", id, "className", classNames.get(id)));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("accountID", u.id);
		m.put("accountName", u.name);
		m.put("kind", u.kind);
		m.put("userImg", avatar(u, base));
		m.put("ClassInfo", classes);
		return m;
	}

	private Map<String, Object> moment(Post p, User me, String base) {
		User author = users.get(p.userId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("PID", p.id);
		m.put("postContent", p.content);
		m.put("createTime", p.time);
		m.put("accountID", author.id);
		m.put("classID", p.classes.get(0));
		m.put("postType", p.postType);
		m.put("accountName", author.name);
		m.put("userImg", avatar(author, base));
		m.put("isgood", me != null && p.likes.contains(me.id) ? 1 : 0);
		m.put("istop", 0);
		m.put("Type", Integer.parseInt(p.type));
		m.put("likecount", p.likes.size());
		m.put("commentCount", p.comments.size());
		m.put("imgPath", p.images);
		m.put("videoPath", p.video);
		List<Object> likes = new ArrayList<Object>();
		for (String id : p.likes) {
			likes.add(Map.of("LID", p.id + "_" + id, "accountID", id, "accountName", users.get(id).name));
		}
		m.put("Likes", likes);
		List<Object> comments = new ArrayList<Object>();
		for (Cmt c : p.comments) {
			User u = users.get(c.userId), to = c.toUserId == null ? null : users.get(c.toUserId);
			Map<String, Object> cm = new LinkedHashMap<String, Object>();
			cm.put("CID", c.id);
			cm.put("CContent", c.content);
			cm.put("createTime", c.time);
			cm.put("accountID", u.id);
			cm.put("toaccountID", to == null ? "" : to.id);
			cm.put("accountName", u.name);
			cm.put("toaccountName", to == null ? "" : to.name);
			cm.put("UserImg", avatar(u, base));
			cm.put("toUserImg", to == null ? "" : avatar(to, base));
			comments.add(cm);
		}
		m.put("Comments", comments);
		return m;
	}

	private static String avatar(User u, String base) {
		return u.img == null ? "" : base + "/upload/" + u.img;
	}

	// -------- uploads: multipart with action, uploadPath, type, userID and the file in txtFile

	private Map<String, Object> upload(HttpExchange ex, Map<String, String> q, String base) throws IOException {
		String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = ctype.indexOf("boundary=");
		Map<String, String> fields = new HashMap<String, String>();
		byte[] data = null;
		String fileName = null, fileType = null;
		if (b >= 0) {
			byte[] body = Http.readAll(ex.getRequestBody());
			byte[] delim = ("\r\n--" + ctype.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
			byte[] all = new byte[body.length + 2];
			all[0] = '\r';
			all[1] = '\n';
			System.arraycopy(body, 0, all, 2, body.length);
			int pos = indexOf(all, delim, 0);
			while (pos >= 0 && pos + delim.length + 2 <= all.length && all[pos + delim.length] != '-') {
				int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos + delim.length);
				int next = headEnd < 0 ? -1 : indexOf(all, delim, headEnd + 4);
				if (next < 0) {
					break;
				}
				String head = new String(all, pos + delim.length, headEnd - pos - delim.length, StandardCharsets.UTF_8);
				byte[] value = java.util.Arrays.copyOfRange(all, headEnd + 4, next);
				String name = headerParam(head, "name"), file = headerParam(head, "filename");
				if (file != null) {
					data = value;
					fileName = file;
					for (String line : head.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-type:")) {
							fileType = line.substring(13).trim();
						}
					}
				} else if (name != null) {
					fields.put(name, new String(value, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}
		String action = fields.get("action");
		boolean video = "uploadVideoWithCommunity".equals(action);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (!seed.appId.equals(q.get("MPID")) || !video && !"uploadimageWithCommunity".equals(action)
				|| !users.containsKey(fields.get("userID")) || data == null || data.length == 0) {
			reply.put("state", "ERROR");
			return reply;
		}
		String name = nextId() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(name, data);
		fileTypes.put(name, fileType == null ? "application/octet-stream" : fileType);
		String url = base + "/upload/" + name;
		reply.put("state", "SUCCESS");
		reply.put("url", url);
		reply.put("thumb", url);
		reply.put("videoThumb", video ? base + "/upload/poster.png" : "");
		reply.put("title", fileName);
		reply.put("original", fileName);
		return reply;
	}

	private static String headerParam(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// -------- helpers

	private Post find(String pid) {
		for (Post p : posts) {
			if (p.id.equals(pid)) {
				return p;
			}
		}
		return null;
	}

	private String nextId() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private byte[] json(Object o) {
		return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
	}
}
