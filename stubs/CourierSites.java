/*
 * Stand-in for the two couriers' tracking sites that QueryQ asks (they can't be reached here):
 * Chunghwa Post's form at /webpost/CSController and T-Cat's ASP.NET page at /Inquire/Trace.aspx.
 * Each GET issues fresh hidden values and a session cookie; each POST reads the multipart fields,
 * refuses hidden values its session was not given, and looks the number up in the parcel list
 * (stubs/parcels.txt: courier, number, status; courier 0 is Chunghwa Post, 1 is T-Cat).
 * Run: java stubs/CourierSites.java [parcel list]. It listens on 127.0.0.1 port 80; stubs/hosts
 * maps the couriers' host names there (-Djdk.net.hosts.file=stubs/hosts).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CourierSites
{
	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, String> parcels = new HashMap<>();
	// session id -> the hidden values its form page was given
	private static final Map<String, String> postSessions = new ConcurrentHashMap<>();
	private static final Map<String, String[]> tcatSessions = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException
	{
		for (String line : Files.readAllLines(Paths.get(args.length > 0 ? args[0] : "stubs/parcels.txt")))
		{
			String[] cols = line.split("\t");
			if (cols.length == 3 && !line.startsWith("#"))
				parcels.put(cols[0] + "," + cols[1], cols[2]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/webpost/CSController", CourierSites::post);
		server.createContext("/Inquire/Trace.aspx", CourierSites::tcat);
		server.start();
		System.out.println("CourierSites listening on 127.0.0.1:80");
	}

	// Chunghwa Post: GET gives the form with its sid, POST with cmd POS4001_2 gives the result
	static void post(HttpExchange ex) throws IOException
	{
		String page = "<html><head><title>國內郵件查詢</title></head><body>\r\n";
		if (ex.getRequestMethod().equals("GET"))
		{
			String session = token(16), sid = token(16);
			postSessions.put(session, sid);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/webpost");
			send(ex, 200, page
					+ "<form method=\"post\" action=\"CSController\" enctype=\"multipart/form-data\">\r\n"
					+ "<input type=\"hidden\" name=\"cmd\" value=\"POS4001_2\">\r\n"
					+ "<input type=\"hidden\" name=\"sid\" value=\"" + sid + "\">\r\n"
					+ "<input type=\"text\" name=\"MAILNO1\"><input type=\"text\" name=\"MAILNO2\"><input type=\"text\" name=\"MAILNO3\">\r\n"
					+ "<input type=\"text\" name=\"MAILNO4\"><input type=\"text\" name=\"MAILNO5\">\r\n"
					+ "<input type=\"submit\" value=\"查詢\"></form></body></html>");
			return;
		}
		Map<String, String> form = multipart(ex);
		String sid = postSessions.get(cookie(ex, "JSESSIONID"));
		if (sid == null || !sid.equals(form.get("sid")) || !"POS4001_2".equals(form.get("cmd")))
		{
			send(ex, 403, "<html><body>連線逾時，請重新查詢</body></html>");
			return;
		}
		String no = form.getOrDefault("MAILNO1", ""), status = parcels.get("0," + no);
		if (status == null)
		{
			send(ex, 200, page + "<p>查無此郵件資料</p></body></html>");
			return;
		}
		send(ex, 200, page + "<table class=\"Context_table\">\r\n"
				+ "<tr><th>郵件號碼</th><th>處理狀態</th></tr>\r\n"
				+ "<tr><td class=\"Context_td\">&nbsp;" + no + "</td>\r\n\t\t\t\t\t\t<td class=\"Context_td01\">\r\n\t\t" + status + "</td></tr>\r\n"
				+ "</table></body></html>");
	}

	// T-Cat: GET gives the form with __VIEWSTATE and __EVENTVALIDATION, the postback gives the result
	static void tcat(HttpExchange ex) throws IOException
	{
		String page = "<html><head><title>貨物追蹤查詢</title></head><body>\r\n"
				+ "<form name=\"aspnetForm\" method=\"post\" action=\"Trace.aspx\" id=\"aspnetForm\">\r\n";
		if (ex.getRequestMethod().equals("GET"))
		{
			String session = token(12);
			String[] hidden = { Base64.getEncoder().encodeToString(bytes(48)), Base64.getEncoder().encodeToString(bytes(24)) };
			tcatSessions.put(session, hidden);
			ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session + "; path=/; HttpOnly");
			StringBuilder inputs = new StringBuilder();
			for (int i = 1; i <= 10; i++)
				inputs.append("<input name=\"ctl00$ContentBody$txtQuery" + i + "\" type=\"text\" id=\"ctl00_ContentBody_txtQuery" + i + "\" />\r\n");
			send(ex, 200, page + "<input type=\"hidden\" name=\"__EVENTTARGET\" id=\"__EVENTTARGET\" value=\"\" />\r\n"
					+ "<input type=\"hidden\" name=\"__EVENTARGUMENT\" id=\"__EVENTARGUMENT\" value=\"\" />\r\n"
					+ "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + hidden[0] + "\" />\r\n"
					+ "<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\"" + hidden[1] + "\" />\r\n"
					+ inputs + "<a id=\"ctl00_ContentBody_btnSend\" href=\"javascript:__doPostBack('ctl00$ContentBody$btnSend','')\">查詢</a>\r\n"
					+ "</form></body></html>");
			return;
		}
		Map<String, String> form = multipart(ex);
		String[] hidden = tcatSessions.get(cookie(ex, "ASP.NET_SessionId"));
		if (hidden == null || !hidden[0].equals(form.get("__VIEWSTATE")) || !hidden[1].equals(form.get("__EVENTVALIDATION")))
		{
			send(ex, 403, "<html><body>Validation of viewstate MAC failed.</body></html>");
			return;
		}
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= 10; i++)
		{
			String no = form.getOrDefault("ctl00_ContentBody_txtQuery" + i, ""), status = parcels.get("1," + no);
			if (status != null)
				rows.append("<tr><td><a href=\"TraceDetail.aspx?BillID=" + no + "&ReturnUrl=Trace.aspx\">" + no + "</a></td>"
						+ "<td><span class='r2'><strong>" + status + "</strong></span></td></tr>\r\n");
		}
		send(ex, 200, page + (rows.length() == 0 ? "<p class='r1'>查無資料</p>\r\n"
				: "<table id=\"resultTable\">\r\n<tr><th>託運單號</th><th>目前狀態</th></tr>\r\n" + rows + "</table>\r\n")
				+ "</form></body></html>");
	}

	// the multipart/form-data fields of a POST, by name
	static Map<String, String> multipart(HttpExchange ex) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		if (!b.find())
			return form;
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + Pattern.quote(b.group(1))))
		{
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
			if (name.find() && part.endsWith("\r\n"))
				form.put(name.group(1), new String(part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return form;
	}

	static String cookie(HttpExchange ex, String name)
	{
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of()))
			for (String pair : header.split(";\\s*"))
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
		return "";
	}

	static String token(int bytes)
	{
		StringBuilder hex = new StringBuilder();
		for (byte x : bytes(bytes))
			hex.append(String.format("%02X", x));
		return hex.toString();
	}

	static byte[] bytes(int count)
	{
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}

	static void send(HttpExchange ex, int code, String html) throws IOException
	{
		byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
