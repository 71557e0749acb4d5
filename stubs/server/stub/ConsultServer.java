/*
 * Stand-in for the consultation server that the app's services call under /jkb/api/doctor/account/,
 * which can't be had here. It keeps its state in memory, seeded from stubs/server/seed.json, listens
 * on a loopback port chosen when it starts, and answers each call from that state. The app reaches it
 * through the api.server setting. Test code only: the app itself doesn't carry it.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultServer {

	private static final String API = "/jkb/api/doctor/account/";
	private static final String FILES = "/jkb/files/";
	/** The list that each listing call's parser reads even from an answer that isn't ok. */
	private static final Map<String, String> LISTS = Map.of("getContactUsers", "chartContactUser",
			"doctorGoToChartPage", "chartMessage", "listDortors", "doctorInfo", "getLastInvitedDoctors", "doctorInfo");

	private final HttpServer server;
	private final Map<String, JSONObject> doctors = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> consultations = new LinkedHashMap<String, JSONObject>();
	/** token → doctor id; a doctor's new login ends the earlier token */
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** the woids whose chat a doctor has left, in order */
	public final List<String> leftChats = new ArrayList<String>();
	/** the push client ids the app has sent */
	public final List<String> clientIds = new ArrayList<String>();
	/** productId → prescription */
	public final Map<String, JSONObject> prescriptions = new LinkedHashMap<String, JSONObject>();
	private int sequence = 1000;

	public ConsultServer() throws IOException, JSONException {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8));
		JSONArray list = seed.getJSONArray("doctors");
		for (int i = 0; i < list.length(); i++) {
			doctors.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("consultations");
		for (int i = 0; i < list.length(); i++) {
			JSONObject consultation = list.getJSONObject(i);
			JSONArray messages = consultation.getJSONArray("messages");
			for (int j = 0; j < messages.length(); j++) {
				messages.getJSONObject(j).put("id", nextId());
			}
			consultations.put(consultation.getString("woid"), consultation);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.out.println("consultation server stand-in listening on " + url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** What another phone's login of that account does: a new token, which ends the earlier one. */
	public synchronized String login(String doctorId) {
		tokens.values().remove(doctorId);
		String token = UUID.randomUUID().toString();
		tokens.put(token, doctorId);
		return token;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(FILES) && files.containsKey(path.substring(FILES.length()))) {
			send(exchange, files.get(path.substring(FILES.length())), "image/jpeg");
			return;
		}
		if (!path.startsWith(API)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		JSONObject answer;
		try {
			JSONObject in = contentType.startsWith("application/json")
					? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
			String call = path.substring(API.length());
			answer = answer(call, query, in, contentType, body);
			if (answer != null && LISTS.containsKey(call) && !answer.has(LISTS.get(call))) {
				answer.put(LISTS.get(call), new JSONArray());
			}
		} catch (JSONException e) {
			answer = fail("bad_request", "请求格式错误");
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	private JSONObject answer(String call, Map<String, String> query, JSONObject in, String contentType,
			byte[] body) throws JSONException {
		switch (call) {
		case "doctorLogin": {
			JSONObject doctor = null;
			for (JSONObject d : doctors.values()) {
				if (d.getString("account").equals(in.optString("account"))) {
					doctor = d;
				}
			}
			if (doctor == null || !doctor.getString("password").equals(in.optString("password"))) {
				return fail("login_failed", "账号或密码错误");
			}
			String id = doctor.getString("id");
			return ok().put("token", login(id)).put("doctorName", doctor.getString("name"))
					.put("image", doctor.getString("image")).put("operatorId", id).put("doctorId", id)
					.put("contact", doctor.getString("contact"));
		}
		case "doctorLogout":
			if (tokens.remove(in.optString("token")) == null) {
				return invalid();
			}
			return ok();
		case "getContactUsers":
			return contactUsers(query);
		case "doctorGoToChartPage": {
			JSONObject consultation = consultations.get(query.get("woid"));
			if (consultation == null) {
				return fail("no_consultation", "会诊不存在");
			}
			JSONArray chartMessage = new JSONArray();
			JSONArray messages = consultation.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) {
				chartMessage.put(message(consultation, messages.getJSONObject(i)));
				messages.getJSONObject(i).put("read", true);
			}
			return ok().put("chartMessage", chartMessage);
		}
		case "sendToUser":
			return sendToUser(query, contentType, body);
		case "doctorChangeOnline":
			if (!consultations.containsKey(in.optString("woid"))) {
				return fail("no_consultation", "会诊不存在");
			}
			leftChats.add(in.optString("woid"));
			return ok();
		case "listDortors": {
			String self = tokens.get(query.get("token"));
			if (self == null) {
				return invalid();
			}
			JSONObject consultation = consultations.get(query.get("woid"));
			if (consultation == null) {
				return fail("no_consultation", "会诊不存在");
			}
			List<String> members = ids(consultation.getJSONArray("invited"));
			members.add(consultation.getString("mainDoctor"));
			JSONArray doctorInfo = new JSONArray();
			for (JSONObject doctor : doctors.values()) {
				String id = doctor.getString("id");
				if (doctor.getBoolean("online") && !id.equals(query.get("doctorId")) && !members.contains(id)) {
					doctorInfo.put(doctorInfo(doctor));
				}
			}
			return ok().put("doctorInfo", doctorInfo);
		}
		case "getLastInvitedDoctors": {
			JSONObject consultation = consultations.get(query.get("woid"));
			if (consultation == null) {
				return fail("no_consultation", "会诊不存在");
			}
			JSONArray doctorInfo = new JSONArray();
			for (String id : ids(consultation.getJSONArray("invited"))) {
				doctorInfo.put(doctorInfo(doctors.get(id)));
			}
			return ok().put("doctorInfo", doctorInfo);
		}
		case "inviteDocors":
			return invite(in);
		case "makePrescription":
			return prescribe(in);
		case "updateIosTokenByDoctor":
			if (in.optString("clientId").isEmpty()) {
				return fail("no_client_id", "缺少推送标识");
			}
			clientIds.add(in.optString("clientId"));
			return ok();
		default:
			return null;
		}
	}

	private JSONObject contactUsers(Map<String, String> query) throws JSONException {
		JSONObject doctor = doctorByName(query.get("doctorName"));
		if (doctor == null) {
			return fail("no_doctor", "医生不存在");
		}
		String id = doctor.getString("id");
		String name = query.containsKey("name") ? query.get("name") : "";
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject consultation : consultations.values()) {
			boolean main = consultation.getString("mainDoctor").equals(id);
			if ((main || ids(consultation.getJSONArray("invited")).contains(id))
					&& consultation.getString("nickName").contains(name)) {
				found.add(consultation);
			}
		}
		found.sort((a, b) -> Long.compare(lastTime(b), lastTime(a)));
		int pageSize = Math.max(1, Integer.parseInt(query.get("pageSize")));
		int pageNo = Math.max(1, Integer.parseInt(query.get("pageNo")));
		JSONArray users = new JSONArray();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
			JSONObject consultation = found.get(i);
			JSONArray messages = consultation.getJSONArray("messages");
			JSONObject last = messages.getJSONObject(messages.length() - 1);
			int unread = 0;
			for (int j = 0; j < messages.length(); j++) {
				JSONObject message = messages.getJSONObject(j);
				if (message.getString("from").equals(consultation.getString("userId")) && !message.getBoolean("read")) {
					unread++;
				}
			}
			users.put(new JSONObject().put("counts", String.valueOf(unread))
					.put("fromUserId", consultation.getString("userId"))
					.put("inTime", String.valueOf(last.getLong("time"))).put("lastContent", last.getString("content"))
					.put("nickName", consultation.getString("nickName")).put("woid", consultation.getString("woid"))
					.put("isMainDoctor", consultation.getString("mainDoctor").equals(id) ? "yes" : "no"));
		}
		return ok().put("chartContactUser", users).put("pages", String.valueOf((found.size() + pageSize - 1) / pageSize));
	}

	private JSONObject sendToUser(Map<String, String> query, String contentType, byte[] body) throws JSONException {
		JSONObject consultation = consultations.get(query.get("woid"));
		JSONObject doctor = doctorByName(query.get("doctorName"));
		if (consultation == null || doctor == null) {
			return fail("no_consultation", "会诊或医生不存在");
		}
		String type = query.containsKey("type") ? query.get("type") : "0";
		String content = query.containsKey("content") ? query.get("content") : "";
		if (type.equals("1")) {
			byte[] file = filePart(contentType, body);
			if (file == null) {
				return fail("no_file", "请选择要上传的图片");
			}
			String name = nextId() + ".jpg";
			files.put(name, file);
			content = url() + FILES + name;
		}
		consultation.getJSONArray("messages").put(new JSONObject().put("id", nextId())
				.put("from", doctor.getString("id")).put("content", content).put("time", System.currentTimeMillis())
				.put("read", true).put("type", type).put("productId", String.valueOf(query.get("productId"))));
		return ok();
	}

	private JSONObject invite(JSONObject in) throws JSONException {
		JSONObject consultation = consultations.get(in.optString("woid"));
		if (consultation == null) {
			return fail("no_consultation", "会诊不存在");
		}
		List<String> invited = ids(consultation.getJSONArray("invited"));
		String[] chosen = in.optString("operatorId").split(",");
		for (String id : chosen) {
			if (!doctors.containsKey(id)) {
				return fail("no_doctor", "医生不存在");
			}
		}
		for (String id : chosen) {
			if (in.optString("type").equals("add") && !invited.contains(id)) {
				invited.add(id);
			} else if (in.optString("type").equals("delete")) {
				invited.remove(id);
			}
		}
		consultation.put("invited", new JSONArray(invited));
		return ok();
	}

	private JSONObject prescribe(JSONObject in) throws JSONException {
		if (!doctors.containsKey(in.optString("operatorId"))) {
			return fail("no_doctor", "医生不存在");
		}
		String[] names = in.optString("listName").split("#");
		String[] weights = in.optString("listWeight").split("#");
		if (in.optString("listName").isEmpty() || names.length != weights.length) {
			return fail("bad_drugs", "药品名和重量不对应");
		}
		JSONArray drugs = new JSONArray();
		for (int i = 0; i < names.length; i++) {
			drugs.put(new JSONObject().put("name", names[i]).put("weight", weights[i]));
		}
		String productId = nextId();
		prescriptions.put(productId, new JSONObject().put("operatorId", in.optString("operatorId"))
				.put("contact", in.optString("contact")).put("userId", in.optString("userId"))
				.put("title", in.optString("title")).put("detail", in.optString("detail"))
				.put("num", in.optString("num")).put("drugs", drugs));
		return ok().put("productId", productId);
	}

	private JSONObject message(JSONObject consultation, JSONObject message) throws JSONException {
		String from = message.getString("from");
		boolean fromPatient = from.equals(consultation.getString("userId"));
		JSONObject main = doctors.get(consultation.getString("mainDoctor"));
		JSONObject sender = fromPatient ? null : doctors.get(from);
		return new JSONObject().put("id", message.getString("id"))
				.put("fromName", fromPatient ? consultation.getString("nickName") : sender.getString("name"))
				.put("toName", fromPatient ? main.getString("name") : consultation.getString("nickName"))
				.put("toId", fromPatient ? main.getString("id") : consultation.getString("userId"))
				.put("fromId", from).put("imageDoctor", fromPatient ? "" : sender.getString("image"))
				.put("readFlg", message.getBoolean("read") ? "1" : "0")
				.put("createTime", String.valueOf(message.getLong("time"))).put("content", message.getString("content"))
				.put("direction", fromPatient ? "Y" : "N").put("woid", consultation.getString("woid"))
				.put("isMain", from.equals(main.getString("id")) ? "yes" : "no")
				.put("msgType", message.optString("type", "0"));
	}

	private JSONObject doctorInfo(JSONObject doctor) throws JSONException {
		JSONArray tags = doctor.getJSONArray("tags");
		return new JSONObject().put("id", doctor.getString("id")).put("image", doctor.getString("image"))
				.put("introduction", doctor.getString("introduction")).put("name", doctor.getString("name"))
				.put("tag", tags.join(",").replace("\"", ""));
	}

	private JSONObject doctorByName(String name) throws JSONException {
		for (JSONObject doctor : doctors.values()) {
			if (doctor.getString("name").equals(name)) {
				return doctor;
			}
		}
		return null;
	}

	private static long lastTime(JSONObject consultation) {
		JSONArray messages = consultation.optJSONArray("messages");
		return messages.optJSONObject(messages.length() - 1).optLong("time");
	}

	private static List<String> ids(JSONArray array) throws JSONException {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getString(i));
		}
		return ids;
	}

	private String nextId() {
		return String.valueOf(++sequence);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "ok").put("msg", "");
	}

	private static JSONObject fail(String status, String msg) {
		try {
			return new JSONObject().put("status", status).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject invalid() {
		return fail("user_invalid", "您的账号在其他地方登陆了");
	}

	/** The bytes of the first part of a multipart/form-data body, or null when it has none. */
	private static byte[] filePart(String contentType, byte[] body) {
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = contentType.substring(at + "boundary=".length());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n");
		int end = text.indexOf("\r\n--" + boundary, Math.max(start, 0));
		if (!text.startsWith("--" + boundary + "\r\n") || start < 0 || end < 0) {
			return null;
		}
		return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int at = pair.indexOf('=');
				if (at > 0) {
					query.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, byte[] bytes, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
