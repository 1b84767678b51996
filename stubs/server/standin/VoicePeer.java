/*
 * Stand-in for the voice peer that the app's TCPService talks to (tests only; not part of the app).
 * It listens on 127.0.0.1 and speaks the app's voice frames, with its own codec written from the protocol
 * (layout: see com.brabezo.eschool.util.ArrayUtil): 0x7E | length(2) | 0(6) | command | ... | xor | 0x7E,
 * voice chunks (command 16) carrying name(8) count(2) number(2) size(2) and up to 931 bytes;
 * 0x7E/0x7D inside a frame go as 0x7D 0x02 / 0x7D 0x01.
 * It answers heartbeats, acknowledges each chunk, keeps the voices the app sends (receivedFiles()) and
 * sends a voice to the app chunk by chunk, each chunk in two writes, waiting for the app's ack after each (sendVoice).
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class VoicePeer {
	public static final int PACKAGE_SIZE = 931;
	static final byte FLAG = 0x7E, ESC = 0x7D, HEARTBEAT = -5, ACK = -16, RESEND = -15, REJECT = -2, VOICE = 16;
	static final long REPLY_TIMEOUT_S = 10;

	private ServerSocket server;
	private volatile Socket client;
	private final Map<String, byte[]> received = new ConcurrentHashMap<>();
	private final BlockingQueue<Byte> replies = new LinkedBlockingQueue<>();
	private final AtomicInteger heartbeats = new AtomicInteger();
	private ByteArrayOutputStream upload;
	private int expected;

	public VoicePeer start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					client = s;
					daemon(() -> listen(s));
				}
			} catch (IOException closed) {
			}
		});
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		Socket s = client;
		if (s != null) s.close();
	}

	/** Voices the app has sent, by the 8-character name of their frames, each put here whole after its last chunk. */
	public Map<String, byte[]> receivedFiles() {
		return received;
	}

	/** Heartbeat frames received so far. */
	public int heartbeats() {
		return heartbeats.get();
	}

	/** Waits until the app has connected; true if it has. */
	public boolean awaitClient(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; client == null && System.currentTimeMillis() < end; ) Thread.sleep(20);
		return client != null;
	}

	/**
	 * Sends a voice to the connected app in 931-byte chunks, each after the app's ack of the one before:
	 * resends a chunk the app asks again for (-15), starts over on a reject (-2). True when every chunk was
	 * acknowledged; false after no reply in 10 s or six non-acks in a row.
	 */
	public boolean sendVoice(String name8, byte[] data) throws IOException, InterruptedException {
		Socket s = client;
		if (s == null) throw new IOException("no app connected");
		int count = (data.length + PACKAGE_SIZE - 1) / PACKAGE_SIZE;
		replies.clear();
		for (int now = 1, fails = 0; now <= count; ) {
			int off = (now - 1) * PACKAGE_SIZE;
			byte[] c = chunk(name8, count, now, Arrays.copyOfRange(data, off, Math.min(data.length, off + PACKAGE_SIZE)));
			// as a network may, the frame reaches the app in two reads
			write(s, Arrays.copyOf(c, c.length / 2));
			Thread.sleep(20);
			write(s, Arrays.copyOfRange(c, c.length / 2, c.length));
			Byte r = replies.poll(REPLY_TIMEOUT_S, TimeUnit.SECONDS);
			if (r == null) return false;
			if (r == ACK) {
				now++;
				fails = 0;
			} else if (++fails > 5) {
				return false;
			} else if (r == REJECT) {
				now = 1;
			}
		}
		return true;
	}

	private void listen(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			ByteArrayOutputStream inner = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1; ) {
				if (b != FLAG) {
					inner.write(b);
				} else {
					if (inner.size() > 0) onFrame(s, inner.toByteArray());
					inner.reset();
				}
			}
		} catch (IOException | InterruptedException e) {
		}
	}

	/** inner: the escaped bytes between the two flags. */
	private void onFrame(Socket s, byte[] inner) throws IOException, InterruptedException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(FLAG);
		for (int i = 0; i < inner.length; i++) o.write(inner[i] == ESC && i + 1 < inner.length ? 0x7C + inner[++i] : inner[i]);
		o.write(FLAG);
		byte[] f = o.toByteArray();
		int n = f.length;
		if (n < 12 || u16(f, 1) != n || xor(f) != f[n - 2] || f[9] == VOICE && (n < 26 || u16(f, 22) != n - 26)) {
			write(s, command(RESEND));
		} else if (f[9] == HEARTBEAT) {
			heartbeats.incrementAndGet();
			write(s, command(HEARTBEAT));
		} else if (f[9] == VOICE) {
			onChunk(s, f);
		} else {
			replies.offer(f[9]);
		}
	}

	private void onChunk(Socket s, byte[] f) throws IOException, InterruptedException {
		int count = u16(f, 18), now = u16(f, 20);
		if (now == 1) {
			upload = new ByteArrayOutputStream();
			expected = 1;
		}
		if (upload == null) {
			write(s, command(REJECT));
			return;
		}
		// a chunk sent again after a non-ack reply is acknowledged but not stored twice
		if (now == expected) {
			upload.write(f, 24, f.length - 26);
			expected++;
			if (now == count) received.put(new String(f, 10, 8, StandardCharsets.ISO_8859_1), upload.toByteArray());
		}
		write(s, command(ACK));
	}

	/** One write at a time, never two at once. */
	private static void write(Socket s, byte[] frame) throws IOException {
		synchronized (s) {
			s.getOutputStream().write(frame);
			s.getOutputStream().flush();
		}
	}

	static byte[] command(byte cmd) {
		byte[] f = frame(12, cmd);
		f[10] = xor(f);
		return escape(f);
	}

	static byte[] chunk(String name8, int count, int now, byte[] data) {
		byte[] f = frame(26 + data.length, VOICE);
		for (int i = 0; i < 8; i++) f[10 + i] = (byte) name8.charAt(i);
		put16(f, 18, count);
		put16(f, 20, now);
		put16(f, 22, data.length);
		System.arraycopy(data, 0, f, 24, data.length);
		f[f.length - 2] = xor(f);
		return escape(f);
	}

	private static byte[] frame(int n, byte cmd) {
		byte[] f = new byte[n];
		f[0] = f[n - 1] = FLAG;
		put16(f, 1, n);
		f[9] = cmd;
		return f;
	}

	private static byte[] escape(byte[] f) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(FLAG);
		for (int i = 1; i < f.length - 1; i++) {
			if (f[i] == FLAG || f[i] == ESC) o.write(ESC);
			o.write(f[i] == FLAG ? 2 : f[i] == ESC ? 1 : f[i]);
		}
		o.write(FLAG);
		return o.toByteArray();
	}

	private static byte xor(byte[] f) {
		byte x = 0;
		for (int i = 1; i < f.length - 2; i++) x ^= f[i];
		return x;
	}

	private static void put16(byte[] f, int i, int v) {
		f[i] = (byte) (v >> 8);
		f[i + 1] = (byte) v;
	}

	private static int u16(byte[] f, int i) {
		return (f[i] & 0xff) << 8 | f[i + 1] & 0xff;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "VoicePeer");
		t.setDaemon(true);
		t.start();
	}
}
