/*
 * Stand-in for the school notice server, which can't be had here. A small working replacement on
 * the JDK's com.sun.net.httpserver: it keeps its state in memory, seeded from roster.csv beside
 * this file, binds imeis to parents' phones, checks accounts and passwords, queues the messages
 * that are sent or replied for the imeis bound to each recipient's phone and hands them out once,
 * and serves the version, power mode and update file from its settings. The app reaches it through
 * the http.proxyHost and http.proxyPort properties; the path alone picks the endpoint.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchoolServer {
	/** One person of the roster; for a student the phone is the parent's. */
	static class Person {
		String code, name, kind, phone, account, password;
	}

	public int versionCode = 1;
	public int mode = 1;
	public byte[] updateFile = new byte[0];
	/** Each request received: its path and form fields. */
	public final List<Map<String, String>> requests = new ArrayList<>();

	private final List<Person> roster = new ArrayList<>();
	private final Map<String, Set<String>> imeisByPhone = new HashMap<>();
	private final Map<String, List<String>> queues = new HashMap<>();
	private final HttpServer server;

	public SchoolServer(String rosterFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(rosterFile), StandardCharsets.UTF_8)) {
			String[] f = line.split(",");
			if (line.startsWith("#") || f.length < 6) continue;
			Person p = new Person();
			p.code = f[0]; p.name = f[1]; p.kind = f[2]; p.phone = f[3]; p.account = f[4]; p.password = f[5];
			roster.add(p);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String updateUrl() {
		return "http://localhost:" + port() + "/update.apk";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> in = form(ex.getRequestBody());
		Map<String, String> logged = new LinkedHashMap<>(in);
		logged.put("path", path);
		requests.add(logged);
		byte[] reply;
		if (path.equals("/update.apk")) {
			reply = updateFile;
		} else {
			reply = answer(path, in).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	private String answer(String path, Map<String, String> in) {
		switch (path) {
		case "/app/app_login.jsp": {
			Person p = byPhone(in.get("phoneNumber"));
			if (p == null) return "10";
			if (!p.name.equals(in.get("name1"))) return "11";
			imeisByPhone.computeIfAbsent(p.phone, k -> new HashSet<>()).add(in.get("imei"));
			return "1";
		}
		case "/app/app_chklogin.jsp": {
			String kind = "1".equals(in.get("type")) ? "student" : "teacher";
			Person p = byAccount(in.get("sendAccount"), in.get("sendPassword"));
			if (p == null || !p.kind.equals(kind)) return "帐号或密码错误!";
			StringBuilder json = new StringBuilder("{\"accountid\":").append(quote(p.account));
			json.append(",\"teacher\":").append(people("teacher"));
			if (kind.equals("teacher")) json.append(",\"student\":").append(people("student"));
			return json.append("}").toString();
		}
		case "/app/app_sendsms.jsp": {
			Person sender = byAccount(in.get("sendAccount"), in.get("sendPassword"));
			if (sender == null) return "0";
			String kind = "1".equals(in.get("type")) ? "student" : "teacher";
			String codes = in.getOrDefault("userAuthtyCode", "");
			List<String> wanted = Arrays.asList(codes.split(","));
			for (Person p : roster) {
				if (p.kind.equals(kind) && ("all".equals(codes) || wanted.contains(p.code))) {
					queue(p.phone, in.get("sendName"), in.get("content"), sender.account);
				}
			}
			return "1";
		}
		case "/app/app_list.jsp": {
			List<String> queued = queues.remove(in.get("data"));
			return queued == null ? "" : "[" + String.join(",", queued) + "]";
		}
		case "/app/app_mo.jsp": {
			Person owner = null;
			for (Person p : roster) if (p.account.equals(in.get("owner"))) owner = p;
			if (owner == null) return "0";
			queue(owner.phone, in.get("phone"), in.get("content"), in.get("phone"));
			return "1";
		}
		case "/app/app_info.jsp":
			return versionCode + "," + updateUrl() + "," + mode;
		case "/app/app_version.jsp":
			return versionCode + "," + updateUrl() + "," + mode + ",1";
		default:
			return "";
		}
	}

	/** Queues a message for every imei bound to the recipient's phone. */
	private void queue(String phone, String sendName, String content, String sendOwner) {
		String redate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String message = "{\"content\":" + quote(sendName + "：" + content + "[校讯通]") + ",\"redate\":"
				+ quote(redate) + ",\"phone\":" + quote(phone) + ",\"sendOwner\":" + quote(sendOwner) + "}";
		for (String imei : imeisByPhone.getOrDefault(phone, new HashSet<>())) {
			queues.computeIfAbsent(imei, k -> new ArrayList<>()).add(message);
		}
	}

	private Person byPhone(String phone) {
		for (Person p : roster) if (p.phone.equals(phone)) return p;
		return null;
	}

	private Person byAccount(String account, String passwordMd5) {
		for (Person p : roster) {
			if (p.account.equals(account) && md5(p.password).equals(passwordMd5)) return p;
		}
		return null;
	}

	private String people(String kind) {
		List<String> list = new ArrayList<>();
		for (Person p : roster) {
			if (p.kind.equals(kind)) list.add("{\"name\":" + quote(p.name) + ",\"code\":" + quote(p.code) + "}");
		}
		return "[" + String.join(",", list) + "]";
	}

	private static String quote(String s) {
		if (s == null) s = "";
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(InputStream body) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		body.transferTo(buf);
		Map<String, String> map = new HashMap<>();
		for (String pair : buf.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
