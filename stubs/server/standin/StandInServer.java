/*
 * Stand-in backend, not the real service. It listens on 127.0.0.1 as the HTTP proxy the app's HttpHelper
 * uses (http.proxyHost/http.proxyPort) and answers every request itself, routing on the path alone:
 * /mobile/<name> goes to Api, any other path is a stored file (uploads, the update package). CONNECT opens
 * a tunnel in which it is the TLS server, with the certificate in stubs/server/standin.p12 (password
 * "standin"), which the test JVM trusts as javax.net.ssl.trustStore.
 * Tests and the start command (StartApp): StandInServer.start(), port(), store, api, lastSmsCode(number),
 * pushes, requests, stop().
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StandInServer {
	/** Keystore of the TLS certificate, relative to the working directory (the project root). */
	public static String keystore = "stubs/server/standin.p12";
	private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
	public final Store store = new Store();
	public final Api api = new Api(store, this);
	/** Every push JSON handed out, in order. */
	public final List<String> pushes = Collections.synchronizedList(new ArrayList<String>());
	/** Every request line received (method, target, version), in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final ServerSocket listener;
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
	private SSLSocketFactory tls;

	private StandInServer() throws IOException {
		listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					for (;;) {
						final Socket so = listener.accept();
						open.add(so);
						Thread c = new Thread(new Runnable() {
							public void run() {
								serve(so);
							}
						}, "standin-conn");
						c.setDaemon(true);
						c.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "standin");
		t.setDaemon(true);
		t.start();
	}

	public static StandInServer start() throws IOException {
		return new StandInServer();
	}

	public int port() {
		return listener.getLocalPort();
	}

	public void stop() {
		try {
			listener.close();
			synchronized (open) {
				for (Socket so : open) so.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	/** The code of the last SMS sent to a number (it would arrive by SMS), or null. */
	public String lastSmsCode(String number) {
		synchronized (store) {
			return store.smsCodes.get(number);
		}
	}

	/**
	 * Push hand-in: every push the server sends (BPushCCMsg JSON) goes through here; a receiver who has bound a
	 * channel (push_bind) gets it from the push stand-in, wrapped as the push's custom content.
	 */
	void push(String to, String json) {
		pushes.add(json);
		if (!store.where("push_bind", "uid", to).isEmpty()) {
			com.baidu.android.pushservice.PushManager.deliverMessage("{\"custom_content\":" + json + "}", null);
		}
	}

	private void serve(Socket so) {
		try {
			InputStream in = new BufferedInputStream(so.getInputStream());
			OutputStream out = so.getOutputStream();
			for (String line; (line = readLine(in)) != null; ) {
				if (line.isEmpty()) continue;
				requests.add(line);
				String[] rl = line.split(" ");
				Map<String, String> h = new HashMap<>();
				for (String l; (l = readLine(in)) != null && !l.isEmpty(); )
					h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
				if (rl[0].equals("CONNECT")) {
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					SSLSocket ssl = (SSLSocket) tls().createSocket(so, rl[1].split(":")[0], so.getPort(), true);
					ssl.setUseClientMode(false);
					open.add(so = ssl);
					in = new BufferedInputStream(ssl.getInputStream());
					out = ssl.getOutputStream();
					continue;
				}
				respond(out, rl[1], body(in, h));
				if ("close".equalsIgnoreCase(h.get("connection")) || rl[2].equals("HTTP/1.0")) break;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				so.close();
			} catch (IOException e) {
				// already closed
			}
			open.remove(so);
		}
	}

	private void respond(OutputStream out, String target, byte[] body) throws IOException {
		String path = target;
		if (path.contains("://")) {
			path = path.substring(path.indexOf("://") + 3);
			path = path.contains("/") ? path.substring(path.indexOf('/')) : "/";
		}
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		if (path.contains("?")) {
			form(path.substring(path.indexOf('?') + 1), p);
			path = path.substring(0, path.indexOf('?'));
		}
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		if (raw.startsWith("--") && raw.contains("\r\n")) multipart(raw, p, files); // 也识别未声明 boundary 的 multipart
		else form(new String(body, StandardCharsets.UTF_8), p);
		if (path.startsWith("/mobile/")) {
			Object r;
			try {
				r = api.handle(path.substring(8), p, files);
			} catch (RuntimeException e) {
				send(out, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (r == null) send(out, 404, "text/plain; charset=utf-8", "no such endpoint".getBytes(StandardCharsets.UTF_8));
			else if (r instanceof String) send(out, 200, "text/html; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
			else send(out, 200, "application/json; charset=utf-8", json(r).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] f;
		synchronized (store) {
			f = store.files.get(path.substring(1));
		}
		if (f == null) send(out, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		else send(out, 200, path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream", f);
	}

	private static void send(OutputStream out, int code, String type, byte[] b) throws IOException {
		out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Internal Server Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(b);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
		return c == -1 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The request body: Content-Length bytes, or the chunks of a chunked body. */
	private static byte[] body(InputStream in, Map<String, String> h) throws IOException {
		DataInputStream d = new DataInputStream(in);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
			for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
				byte[] c = new byte[n];
				d.readFully(c);
				b.write(c);
			}
			while (!readLine(in).isEmpty()) ; // trailer
			return b.toByteArray();
		}
		byte[] c = new byte[h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0];
		d.readFully(c);
		return c;
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** multipart/form-data; the boundary is the body's first line. */
	private static void multipart(String raw, Map<String, String> p, Map<String, byte[]> files) {
		for (String part : raw.split(Pattern.quote(raw.substring(0, raw.indexOf("\r\n"))))) {
			int e = part.indexOf("\r\n\r\n");
			Matcher m = NAME.matcher(e < 0 ? "" : part.substring(0, e));
			if (!m.find()) continue;
			byte[] v = part.substring(e + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, e).contains("filename=")) files.put(m.group(1), v);
			else p.put(m.group(1), new String(v, StandardCharsets.UTF_8));
		}
	}

	private synchronized SSLSocketFactory tls() {
		if (tls == null) try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream i = new FileInputStream(keystore)) {
				ks.load(i, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, "standin".toCharArray());
			SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
			c.init(kmf.getKeyManagers(), null, null);
			tls = c.getSocketFactory();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in keystore " + keystore, e);
		}
		return tls;
	}

	/** JSON of maps, collections, numbers and strings. */
	static String json(Object o) {
		if (o == null) return "null";
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object x : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(x));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}
}
