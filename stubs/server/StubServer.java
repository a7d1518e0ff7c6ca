// Stand-in for outside servers this project can't reach: the quote servers (stock search, stock
// quotes, the world index list) and the news RSS host tw.stock.yahoo.com. Every answer is computed
// from the request and the data file (its format is described at the top of stub-data.txt).
//
// Run: java stubs/server/StubServer.java [dataFile] [httpPort] [keyStore] [httpsPort]
//   defaults: stubs/server/stub-data.txt 18080 target/stub-tls/stub.p12 (password changeit) 443
// HTTP  127.0.0.1:httpPort:  GET /stock/search?q=  GET /stock/quote?ex_ch=a|b  GET /index/list
// HTTPS 127.0.0.1:httpsPort: GET /rss/s/{code}  GET /rss/q/{name}   (both listeners answer every path)
// Prints READY when listening and runs until killed. Without the key store only HTTP starts.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	// stock and twindex lines: type|ex|c|n|nf|z|y|o|h|l|v|a|b|f|g
	static final List<String[]> stocks = new ArrayList<>();
	// index lines: index|stockNo|stockNameC|classIdx|classType|Deal|Change
	static final List<String[]> indexes = new ArrayList<>();
	// news lines: news|code|slug|pubDate|title|description
	static final List<String[]> news = new ArrayList<>();
	static final String JSON = "application/json; charset=utf-8";

	public static void main(String[] args) throws Exception {
		String dataFile = args.length > 0 ? args[0] : "stubs/server/stub-data.txt";
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
		String keyStore = args.length > 2 ? args[2] : "target/stub-tls/stub.p12";
		int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;

		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if ((f[0].equals("stock") || f[0].equals("twindex")) && f.length == 15)
				stocks.add(f);
			else if (f[0].equals("index") && f.length == 7)
				indexes.add(f);
			else if (f[0].equals("news") && f.length == 6)
				news.add(f);
			else
				throw new IllegalArgumentException("bad data line: " + line);
		}

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", StubServer::handle);
		http.start();
		if (new File(keyStore).exists()) {
			char[] password = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StubServer::handle);
			https.start();
		} else {
			System.err.println("Key store " + keyStore + " not found: HTTPS (news) not started, HTTP only.");
		}
		System.out.println("READY");
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			LocalDateTime now = LocalDateTime.now();
			if (path.equals("/stock/search")) {
				reply(ex, 200, JSON, search(query.getOrDefault("q", "").trim(), now));
			} else if (path.equals("/stock/quote")) {
				reply(ex, 200, JSON, quote(query.getOrDefault("ex_ch", ""), now));
			} else if (path.equals("/index/list")) {
				reply(ex, 200, JSON, indexList(now));
			} else if (path.startsWith("/rss/s/") || path.startsWith("/rss/q/")) {
				String rss = rss(path.startsWith("/rss/s/"), URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8).trim());
				if (rss == null)
					reply(ex, 404, "text/plain; charset=utf-8", "not found\n");
				else
					reply(ex, 200, "application/rss+xml; charset=utf-8", rss);
			} else {
				reply(ex, 404, "text/plain; charset=utf-8", "not found\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=utf-8", "error\n");
		}
	}

	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> map = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	// stocks (not Taiwan indexes) whose code starts with q or whose name contains q
	static String search(String q, LocalDateTime now) {
		String today = now.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
		StringBuilder sb = new StringBuilder("{\"datas\":[");
		String sep = "";
		for (String[] s : stocks) {
			if (s[0].equals("stock") && (s[2].startsWith(q) || s[3].contains(q))) {
				sb.append(sep).append("{\"c\":").append(str(s[2])).append(",\"n\":").append(str(s[3]))
						.append(",\"key\":").append(str(s[1] + "_" + s[2] + ".tw_" + today)).append('}');
				sep = ",";
			}
		}
		return sb.append("]}").toString();
	}

	// one StockInfoData object per known requested id ("ex_c.tw"), in request order
	static String quote(String exCh, LocalDateTime now) {
		String d = now.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
		// The fields d and t take the date and time of the request from this machine's clock, so
		// every quote looks current. The exchange's quote service reports the date and time of the
		// last trade instead.
		String t = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		String[] names = {"n", "nf", "z", "y", "o", "h", "l", "v", "a", "b", "f", "g"}; // fields 3..14
		StringBuilder sb = new StringBuilder("{\"msgArray\":[");
		String sep = "";
		for (String id : new LinkedHashSet<>(List.of(exCh.split("\\|")))) {
			for (String[] s : stocks) {
				if (id.trim().equals(s[1] + "_" + s[2] + ".tw")) {
					sb.append(sep).append("{\"c\":").append(str(s[2])).append(",\"ch\":").append(str(s[2] + ".tw"))
							.append(",\"ex\":").append(str(s[1])).append(",\"d\":").append(str(d)).append(",\"t\":").append(str(t));
					for (int i = 0; i < names.length; i++)
						sb.append(",\"").append(names[i]).append("\":").append(str(s[i + 3]));
					sb.append('}');
					sep = ",";
					break;
				}
			}
		}
		return sb.append("]}").toString();
	}

	static String indexList(LocalDateTime now) {
		String dt = now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		String dt2 = now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < indexes.size(); i++) {
			String[] x = indexes.get(i);
			double deal = Double.parseDouble(x[5]);
			double change = Double.parseDouble(x[6]);
			double percent = Math.round(change / (deal - change) * 10000) / 100.0;
			sb.append(i == 0 ? "" : ",").append("{\"idx\":").append(i + 1).append(",\"dt\":").append(str(dt))
					.append(",\"Deal\":").append(deal).append(",\"Change\":").append(change).append(",\"Percent\":").append(percent)
					.append(",\"stockNo\":").append(str(x[1])).append(",\"stockNameC\":").append(str(x[2]))
					.append(",\"dt2\":").append(str(dt2)).append(",\"classIdx\":").append(Integer.parseInt(x[3]))
					.append(",\"classType\":").append(str(x[4])).append('}');
		}
		return sb.append(']').toString();
	}

	// RSS 2.0 with the news of the stock or index found by code (/rss/s/) or name (/rss/q/),
	// newest first; null when nothing has that code or name
	static String rss(boolean byCode, String key) {
		String code = null, name = null;
		for (String[] s : stocks)
			if (code == null && key.equals(byCode ? s[2] : s[3])) {
				code = s[2];
				name = s[3];
			}
		for (String[] x : indexes)
			if (code == null && key.equals(byCode ? x[1] : x[2])) {
				code = x[1];
				name = x[2];
			}
		if (code == null)
			return null;
		List<String[]> items = new ArrayList<>();
		for (String[] n : news)
			if (n[1].equals(code))
				items.add(n);
		items.sort((a, b) -> b[3].compareTo(a[3]));
		DateTimeFormatter in = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n")
				.append("<title>").append(xml(name + "(" + code + ") 最新新聞")).append("</title>\n")
				.append("<link>https://tw.stock.yahoo.com/</link>\n")
				.append("<description>").append(xml(name + " 相關新聞")).append("</description>\n")
				.append("<language>zh-tw</language>\n");
		for (String[] n : items) {
			String pubDate = LocalDateTime.parse(n[3], in).atOffset(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME);
			sb.append("<item><title>").append(xml(n[4])).append("</title>")
					.append("<link>").append(xml("https://tw.stock.yahoo.com/news/" + n[2] + ".html")).append("</link>")
					.append("<description>").append(xml(n[5])).append("</description>")
					.append("<pubDate>").append(pubDate).append("</pubDate></item>\n");
		}
		return sb.append("</channel></rss>\n").toString();
	}

	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		}
		return sb.append('"').toString();
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
