// Stand-in for the stations' internet servers, which can't be had: a plain JDK HTTP server on
// http://localhost:8765 that builds what the station URLs ask for. /radio<N>.pls and /radio<N>.m3u
// list two tones and the live stream of each expandable station, /audio/<name>.wav is a generated
// 2 s tone (8 kHz, 8-bit mono WAV), /stream sends a tone as a live stream (no length) and /7.html is the SHOUTcast v1
// status line (current,status,peak,max,unique,bitrate,song) counting real /stream listeners.
// Tests and the start command run it in-process; it is not part of the app.
package com.synetix.ssinter.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationServer {

	static final String BASE = "http://localhost:8765";
	static final Set<String> EXPANDABLE = Set.of("132992", "132996", "133000", "133004", "133019");
	static final Pattern PLAYLIST = Pattern.compile("/radio(\\d+)\\.(pls|m3u)");
	static final String SONG = "Station tone 440 Hz";
	static final int RATE = 8000, MAX_LISTENERS = 32;

	private static StationServer running;

	private final HttpServer server;
	private int current, peak;
	private final Set<String> listeners = new HashSet<>();

	private StationServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StationServer");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public static synchronized StationServer start() {
		if (running == null) {
			try {
				running = new StationServer();
			} catch (IOException e) {
				throw new IllegalStateException("station server cannot listen on " + BASE, e);
			}
		}
		return running;
	}

	public void stop() {
		synchronized (StationServer.class) {
			server.stop(0);
			if (running == this) {
				running = null;
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher m = PLAYLIST.matcher(path);
		if (m.matches() && EXPANDABLE.contains(m.group(1))) {
			boolean pls = m.group(2).equals("pls");
			send(ex, pls ? "audio/x-scpls" : "audio/x-mpegurl", playlist(m.group(1), pls).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/audio/") && path.endsWith(".wav")) {
			send(ex, "audio/wav", tone(300 + Math.floorMod(path.hashCode(), 500)));
		} else if (path.equals("/stream")) {
			stream(ex);
		} else if (path.equals("/7.html")) {
			String line;
			synchronized (this) {
				// The status field is always 1, so the line reports the source as up whatever
				// /stream is doing, where a SHOUTcast server reports whether a source is
				// connected.
				line = current + ",1," + peak + "," + MAX_LISTENERS + "," + listeners.size() + "," + (RATE * 8 / 1000) + "," + SONG;
			}
			send(ex, "text/html", ("<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + line
					+ "</body></html>").getBytes(StandardCharsets.UTF_8));
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	static String playlist(String n, boolean pls) {
		StringBuilder sb = new StringBuilder(pls ? "[playlist]\nNumberOfEntries=3\n" : "#EXTM3U\n");
		for (int i = 1; i <= 3; i++) {
			// the third entry is the station's live stream, of no fixed length
			String url = i < 3 ? BASE + "/audio/radio" + n + "_" + i + ".wav" : BASE + "/stream";
			String title = i < 3 ? "Radio " + n + " tone " + i : "Radio " + n + " live", length = i < 3 ? "2" : "-1";
			if (pls) {
				sb.append("File" + i + "=" + url + "\nTitle" + i + "=" + title + "\nLength" + i + "=" + length + "\n");
			} else {
				sb.append("#EXTINF:" + length + "," + title + "\n" + url + "\n");
			}
		}
		return (pls ? sb.append("Version=2\n") : sb).toString();
	}

	private void stream(HttpExchange ex) throws IOException {
		synchronized (this) {
			peak = Math.max(peak, ++current);
			listeners.add(ex.getRemoteAddress().getAddress().getHostAddress());
		}
		try {
			ex.getResponseHeaders().set("Content-Type", "audio/wav");
			ex.getResponseHeaders().set("icy-name", SONG);
			// Unlike a live station stream, which keeps sending until the listener leaves, this
			// response ends after one 2 s tone; a length of 0 makes the JDK server send it
			// chunked, with no Content-Length.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(tone(440));
			}
		} finally {
			synchronized (this) {
				current--;
			}
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 2 s sine tone as an 8 kHz, 8-bit mono WAV file. */
	static byte[] tone(double hz) {
		int n = RATE * 2;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put(ascii("RIFF")).putInt(36 + n).put(ascii("WAVEfmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8).put(ascii("data")).putInt(n);
		for (int i = 0; i < n; i++) {
			b.put((byte) (128 + (int) (100 * Math.sin(2 * Math.PI * hz * i / RATE))));
		}
		return b.array();
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
