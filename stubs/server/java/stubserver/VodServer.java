// Replacement for the app's servers (a stand-in, for tests and development only): one HTTPS listener on the
// loopback address answering service.vodapp.example, www.vodapp.example, www.vodhost.example and the OSS
// bucket host from the in-memory State. Start, TLS, routing, request helpers and main live here.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VodServer {

	interface Api {
		Object call(Req r) throws Exception;
	}

	/** An error answer: HTTP 400 {"code","message","detailMessage"}. */
	static class Fail extends RuntimeException {
		final int code;
		final List<String> details;
		Fail(int code, String message, String... details) {
			super(message);
			this.code = code;
			this.details = Arrays.asList(details.length == 0 && code == 9000 ? new String[]{message} : details);
		}
		byte[] body() {
			return JSON.toJSONString(json("code", code, "message", getMessage(), "detailMessage", details)).getBytes(UTF8);
		}
	}

	/** A non-JSON answer. */
	static class Raw {
		final int status;
		final String type;
		final byte[] bytes;
		final Map<String, String> headers = new HashMap<String, String>();
		Raw(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
	}

	static class Req {
		final HttpExchange ex;
		final String method, host, path;
		final byte[] body;
		final Map<String, String> p = new HashMap<String, String>();
		final State st;

		Req(HttpExchange ex, String host, String path, byte[] body, State st) throws Exception {
			this.ex = ex; this.host = host; this.path = path; this.body = body; this.st = st;
			method = ex.getRequestMethod();
			form(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String text = new String(body, UTF8).trim();
			if (text.startsWith("{")) {
				JSONObject o = JSON.parseObject(text);
				for (String k : o.keySet()) p.put(k, o.get(k) == null ? "" : String.valueOf(o.get(k)));
			} else if (type != null && type.contains("x-www-form-urlencoded")) {
				form(text);
			}
		}

		private void form(String s) throws Exception {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}

		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v.trim();
		}

		String need(String name) {
			String v = get(name);
			if (v.isEmpty()) throw new Fail(9000, name + "不能为空");
			return v;
		}

		long num(String name) {
			try {
				return (long) Double.parseDouble(need(name));
			} catch (NumberFormatException e) {
				throw new Fail(9000, name + "格式不正确");
			}
		}

		boolean hasToken() {
			return ex.getRequestHeaders().getFirst("Authorization") != null;
		}

		/** The user of the Bearer token; 990 none, 991 not Bearer, 999 unknown, 992 token of another user than userId. */
		State.User user() {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || auth.trim().isEmpty()) throw new Fail(990, "缺少登录凭证");
			if (!auth.startsWith("Bearer ")) throw new Fail(991, "登录凭证格式错误");
			Long id = st.tokens.get(auth.substring(7).trim());
			State.User u = id == null ? null : st.users.get(id);
			if (u == null) throw new Fail(999, "登录已失效，请重新登录");
			String claimed = !get("userId").isEmpty() ? get("userId") : get("fromUserId");
			if (!claimed.isEmpty() && (long) Double.parseDouble(claimed) != u.id) throw new Fail(992, "登录凭证与用户不符");
			return u;
		}
	}

	static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");
	private static final State STATE = new State();
	private static VodServer running;
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private HttpsServer server;

	/** Starts the server once (later calls return the running one). */
	public static synchronized VodServer start() {
		if (running != null) return running;
		try {
			VodServer s = new VodServer();
			AccountApi.register(s.routes);
			WalletApi.register(s.routes);
			MediaApi.register(s.routes);
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stub-tls.jks"));
			ks.load(in, pw);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stubserver.port", 443)), 50);
			s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			s.server.createContext("/", s::handle);
			s.server.start();
			running = s;
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("replacement server did not start", e);
		}
	}

	public static State state() {
		return STATE;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("replacement server on port " + Integer.getInteger("stubserver.port", 443));
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
			Object answer;
			synchronized (STATE) {
				Req r = new Req(ex, host, path, host.endsWith("oss.vodapp.example") ? new byte[0] : buf.toByteArray(), STATE);
				if (host.endsWith("oss.vodapp.example")) answer = MediaApi.oss(r, buf.toByteArray());
				else if (host.equals("www.vodhost.example")) answer = MediaApi.file(r);
				else {
					Api api = routes.get(path);
					answer = api == null ? new Raw(404, "text/plain;charset=UTF-8", "not found".getBytes(UTF8)) : call(api, r);
				}
			}
			if (answer instanceof Raw) {
				Raw raw = (Raw) answer;
				for (Map.Entry<String, String> h : raw.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
				send(ex, raw.status, raw.type, raw.bytes);
			} else if (answer instanceof String) {
				send(ex, 200, "text/plain;charset=UTF-8", ((String) answer).getBytes(UTF8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json;charset=UTF-8", JSON.toJSONString(json("code", 500, "message", String.valueOf(e))).getBytes(UTF8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Object call(Api api, Req r) throws Exception {
		try {
			return api.call(r);
		} catch (Fail f) {
			return new Raw(400, "application/json;charset=UTF-8", f.body());
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	/** An ordered JSON object from key, value pairs. */
	static JSONObject json(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** The {"obj": ...} wrapper that the api/app screens read. */
	static JSONObject obj(Object value) {
		return json("obj", value);
	}

	/** A small picture of coloured stripes ("png" or "jpg"), different for each seed. */
	static byte[] picture(String format, int w, int h, long seed) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int base = Color.HSBtoRGB((seed * 0.17f) % 1f, 0.6f, 0.9f), dark = new Color(base).darker().getRGB();
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++) img.setRGB(x, y, (x * 8 / w) % 2 == 1 && y > h / 4 && y < h * 3 / 4 ? dark : base);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}
}
