/*
 * Stand-in for the app's server, which cannot be had here: a small HTTP server on 127.0.0.1 that answers the
 * app's requests (see the remote_*_URL strings) from its data folder and from what it keeps in memory.
 *
 * Data folder: medicines.txt (code|name|maker|indications|production date|expiry date, dates yyyyMMdd, given for
 * 20-digit supervision codes), tips.txt (page|title|views at start), jingpin.txt (page|title), release.txt
 * (versionCode|memo|apk file), and the files it serves: tips/*.html, jingpin/*.html, apk/*.
 * Kept in memory: the views of each tip, the registered imeis, and per imei the day's phone submissions (5 a day),
 * the last code sent (printed on the console in place of the SMS) and its tries left (3).
 * Feedback is printed and appended to the file named by the system property "feedback.file"
 * (default: medicine-feedback.txt in java.io.tmpdir).
 * Text replies are GB2312, as the app reads them; pages are UTF-8. Request signatures (keyString) are not checked.
 * The request line is read as raw bytes, so query strings may hold unencoded UTF-8 as well as %-escapes.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class MedicineServer {

	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final String TEXT = "text/plain; charset=GB2312";
	private static final int SUBMISSIONS_A_DAY = 5;
	private static final int TRIES_A_CODE = 3;

	private static final class Tip {
		final String page, title;
		int views;

		Tip(String[] row) {
			page = row[0];
			title = row[1];
			views = Integer.parseInt(row[2]);
		}
	}

	private static final class User {
		boolean registered;
		LocalDate day;
		int submitted;
		String code;
		int triesLeft;
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final ServerSocket socket;
	private final ExecutorService executor;
	private final Future<?> acceptLoop;
	private final File dataDir;
	private final String base;
	private final List<Tip> tips = new ArrayList<>();
	private final Map<String, User> users = new HashMap<>();
	private final Random random = new SecureRandom();

	private MedicineServer(ServerSocket socket, File dataDir) throws IOException {
		this.socket = socket;
		this.dataDir = dataDir;
		this.base = "http://127.0.0.1:" + socket.getLocalPort();
		for (String[] row : rows("tips.txt"))
			tips.add(new Tip(row));
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "MedicineServer");
			t.setDaemon(true);
			return t;
		});
		acceptLoop = executor.submit(this::acceptLoop);
	}

	/** Binds 127.0.0.1:port (0 for any free port) and starts serving on daemon threads. */
	public static MedicineServer start(int port, File dataDir) {
		try {
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			return new MedicineServer(socket, dataDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Closes the port and returns once the accept loop has let go of it, so that it can be bound again. */
	public void stop() {
		try {
			socket.close();
			acceptLoop.get();
		} catch (IOException | InterruptedException | ExecutionException e) {
			// closed already, or the accept loop ended
		}
		executor.shutdownNow();
	}

	/** The last code issued to the imei (what its SMS would carry), or null. */
	public synchronized String issuedCode(String imei) {
		User u = users.get(imei);
		return u == null ? null : u.code;
	}

	public static void main(String[] args) throws InterruptedException {
		File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
		MedicineServer server = start(18089, data);
		System.out.println("Medicine server on " + server.base + "/ with data from " + data.getAbsolutePath());
		Thread.currentThread().join();
	}

	// ---- HTTP: one request a connection, answered with Connection: close

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				executor.execute(() -> serve(s));
			} catch (Exception e) {
				// socket closed by stop(), or executor shut down
			}
		}
	}

	private void serve(Socket s) {
		try (s) {
			s.setSoTimeout(10000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String line = readLine(in);
			while (!readLine(in).isEmpty()) {
				// headers are not needed
			}
			Reply r;
			int a = line.indexOf(' '), b = line.lastIndexOf(' ');
			if (a < 0) {
				r = text(400, "bad request");
			} else {
				String target = b > a ? line.substring(a + 1, b) : line.substring(a + 1);
				int q = target.indexOf('?');
				try {
					r = answer(q < 0 ? target : target.substring(0, q), params(q < 0 ? "" : target.substring(q + 1)));
				} catch (Exception e) {
					System.out.println("Error on " + line + ": " + e);
					r = text(500, "error");
				}
			}
			String reason = r.status == 200 ? "OK" : r.status == 404 ? "Not Found" : "Error";
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + r.status + " " + reason + "\r\nContent-Type: " + r.type + "\r\nContent-Length: "
					+ r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
			if (!line.startsWith("HEAD "))
				out.write(r.body);
			out.flush();
		} catch (IOException e) {
			// client went away
		}
	}

	/** One line of raw bytes, decoded as UTF-8, without its CR LF; "" at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				line.write(c);
		return line.toString(UTF_8);
	}

	/** Splits on '&' and the first '='; URL-decodes (UTF-8) each part, leaving malformed escapes as they are. */
	static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		for (String s : query.split("&")) {
			if (s.isEmpty())
				continue;
			int i = s.indexOf('=');
			p.put(decode(i < 0 ? s : s.substring(0, i)), i < 0 ? "" : decode(s.substring(i + 1)));
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---- the app's requests

	private synchronized Reply answer(String path, Map<String, String> p) throws IOException {
		switch (path) {
		case "/checkNewUser":
			User known = users.get(p.getOrDefault("imei", ""));
			return text(known != null && known.registered ? "2" : "1");
		case "/submitPhone":
			return text(submitPhone(p.get("imei"), p.get("phone")));
		case "/submitYanzhengma":
			return text(submitCode(p.get("imei"), p.get("yanzhengma")));
		case "/getNewVersionCode":
			return text(release());
		case "/getXiaoTieShiTitle":
			List<Tip> mostViewed = new ArrayList<>(tips);
			mostViewed.sort(Comparator.comparingInt((Tip t) -> t.views).reversed());
			return text(tipList(mostViewed.subList(0, Math.min(5, mostViewed.size()))));
		case "/getXiaoTieShiMore":
			return text(tipList(tips));
		case "/setXiaoTieShiCount":
			return text(countView(p.getOrDefault("url", "")));
		case "/submitYiJianFanKui":
			return text(feedback(p));
		case "/getJingPin":
			return text(rows("jingpin.txt").stream().map(r -> r[1] + "%" + base + "/jingpin/" + r[0])
					.collect(Collectors.joining("|")));
		default:
			break;
		}
		if (path.endsWith("drugsNew.jsp"))
			return page(codePage(p));
		if (path.contains("ShowResult"))
			return page(searchPage(p));
		String[] parts = path.split("/");
		if (parts.length == 3 && parts[1].matches("tips|jingpin|apk") && parts[2].matches("\\w[\\w.-]*")) {
			File f = new File(new File(dataDir, parts[1]), parts[2]);
			if (f.isFile())
				return new Reply(200, f.getName().endsWith(".html") ? "text/html; charset=UTF-8"
						: "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
		}
		return text(404, "not found");
	}

	private String submitPhone(String imei, String phone) {
		if (blank(imei) || blank(phone))
			return "-1";
		User u = users.computeIfAbsent(imei, k -> new User());
		if (!LocalDate.now().equals(u.day)) {
			u.day = LocalDate.now();
			u.submitted = 0;
		}
		if (u.submitted >= SUBMISSIONS_A_DAY)
			return "0";
		u.submitted++;
		u.code = String.format("%06d", random.nextInt(1000000));
		u.triesLeft = TRIES_A_CODE;
		System.out.println("SMS to " + phone + ": " + u.code);
		return String.valueOf(SUBMISSIONS_A_DAY - u.submitted);
	}

	private String submitCode(String imei, String code) {
		User u = imei == null ? null : users.get(imei);
		if (u == null || u.code == null)
			return "-3";
		if (u.triesLeft == 0)
			return "0";
		if (u.code.equals(code == null ? "" : code.trim())) {
			u.registered = true;
			return "-1";
		}
		return --u.triesLeft == 0 ? "0" : "-2";
	}

	private String release() throws IOException {
		return rows("release.txt").stream().max(Comparator.comparingInt((String[] r) -> Integer.parseInt(r[0])))
				.map(r -> r[0] + "%" + r[1] + "%" + base + "/apk/" + r[2]).orElse("-1");
	}

	private String tipList(List<Tip> list) {
		return list.stream().map(t -> t.title + "%" + base + "/tips/" + t.page).collect(Collectors.joining("|"));
	}

	private String countView(String url) {
		for (Tip t : tips)
			if (url.trim().endsWith("/tips/" + t.page)) {
				t.views++;
				return "1";
			}
		return "-1";
	}

	private String feedback(Map<String, String> p) {
		if (blank(p.get("detail")))
			return "-1";
		String record = LocalDateTime.now().withNano(0) + "\t" + List.of("type", "imei", "address", "email", "detail")
				.stream().map(k -> k + "=" + p.getOrDefault(k, "").replaceAll("[\\r\\n\\t]+", " "))
				.collect(Collectors.joining("\t"));
		System.out.println("Feedback: " + record);
		File file = new File(System.getProperty("feedback.file",
				new File(System.getProperty("java.io.tmpdir"), "medicine-feedback.txt").getPath()));
		try {
			Files.writeString(file.toPath(), record + System.lineSeparator(), UTF_8, StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.out.println("Feedback not kept: " + e);
			return "-1";
		}
		return "success";
	}

	private String codePage(Map<String, String> p) throws IOException {
		String code = p.getOrDefault("code", "").trim();
		System.out.println("Code query: code=" + code + " format=" + p.get("format") + " imei=" + p.get("imei")
				+ " address=" + p.get("address"));
		for (String[] m : rows("medicines.txt")) {
			if (!m[0].equals(code))
				continue;
			StringBuilder b = new StringBuilder("<p>产品名称：</p>\n<div id=\"chanpinmingcheng\">" + esc(m[1])
					+ "</div>\n<p>生产企业：</p>\n<div id=\"shengchanqiye\">" + esc(m[2]) + "</div>\n<p>条码："
					+ esc(code) + "</p>\n<p>适应症：" + esc(m[3]) + "</p>\n");
			if (code.length() == 20 && m.length > 5 && !m[4].isEmpty())
				b.append("<p>生产日期：" + esc(m[4]) + "　有效期至：" + esc(m[5]) + "</p>\n"
						+ "<input type=\"hidden\" id=\"shengchanriqi\" value=\"" + esc(m[4]) + "\">\n"
						+ "<input type=\"hidden\" id=\"youxiaoqi\" value=\"" + esc(m[5]) + "\">\n");
			return html("药品信息", b.toString());
		}
		return html("药品信息", "<div id=\"errorflag\">未查到条码 " + esc(code) + " 对应的药品</div>\n");
	}

	private String searchPage(Map<String, String> p) throws IOException {
		String text = p.getOrDefault("code", "").trim();
		boolean byIndication = "zhengzhuang".equals(p.get("title_cata"));
		StringBuilder b = new StringBuilder("<p>" + (byIndication ? "症状" : "名称") + "含“" + esc(text)
				+ "”的药品：</p>\n<ul>\n");
		int found = 0;
		for (String[] m : rows("medicines.txt"))
			if ((byIndication ? m[3] : m[1]).contains(text)) {
				found++;
				b.append("<li><a href=\"drugsNew.jsp?code=" + esc(m[0]) + "\">" + esc(m[1]) + "</a>　" + esc(m[2])
						+ "<br>条码：" + esc(m[0]) + "<br>适应症：" + esc(m[3]) + "</li>\n");
			}
		b.append("</ul>\n");
		if (found == 0)
			b.append("<div id=\"errorflag\">没有找到相关药品</div>\n");
		return html("查询结果", b.toString());
	}

	// ---- helpers

	/** Data rows: one a line, fields separated by '|'; blank lines and '#' lines skipped; none for a missing file. */
	private List<String[]> rows(String name) throws IOException {
		File f = new File(dataDir, name);
		List<String[]> rows = new ArrayList<>();
		if (f.isFile())
			for (String line : Files.readAllLines(f.toPath(), UTF_8))
				if (!line.isBlank() && !line.startsWith("#"))
					rows.add(line.trim().split("\\s*\\|\\s*", -1));
		return rows;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String title, String body) {
		return "<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<title>" + title
				+ "</title>\n</head>\n<body>\n" + body + "</body>\n</html>\n";
	}

	private static Reply page(String html) {
		return new Reply(200, "text/html; charset=UTF-8", html.getBytes(UTF_8));
	}

	private static Reply text(String s) {
		return text(200, s);
	}

	private static Reply text(int status, String s) {
		return new Reply(status, TEXT, s.getBytes(GB2312));
	}
}
