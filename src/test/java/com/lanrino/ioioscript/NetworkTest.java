package com.lanrino.ioioscript;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Network from scripts, all against servers on loopback: HTTP, upload, download, TCP, UDP, the IDE and script web servers, SMS, JSON store. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	// Runs the main looper until the script expression is true (at most 15 s).
	static void await(String js) {
		// The loop polls the expression until it reads "true" or 300 rounds pass; each round idles
		// the looper so queued script callbacks can run.
		for (int i = 0; i < 300 && !"true".equals(Apps.eval(js)); i++) {
			Apps.idle(50);
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
		// The expression is the assertion message, so a timeout names the condition that never
		// became true.
		assertEquals(js, "true", Apps.eval(js));
	}

	// A loopback HTTP server that answers each request with its method, X-Test header and body.
	static HttpServer echoHttp() throws Exception {
		// Port 0 lets the system choose a free port, and url() reads that port back.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			// Fields are joined with single spaces, so a missing part still shows. A GET with
			// query q=1, header X-Test=hi and no body gives "GET q=1 hi " with a trailing space. A
			// POST with no query gives "POST null ...", because getRawQuery returns null.
			byte[] reply = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + ex.getRequestHeaders().getFirst("X-Test") + " " + body).getBytes("UTF-8");
			// POST answers 201 and everything else answers 200, so a test can see that the status
			// code reaches the script unchanged.
			ex.sendResponseHeaders(ex.getRequestMethod().equals("POST") ? 201 : 200, reply.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
		});
		s.start();
		return s;
	}

	/**
	 * No trailing slash is added; callers append the path themselves, for example "/up".
	 */
	static String url(HttpServer s) {
		return "http://127.0.0.1:" + s.getAddress().getPort();
	}

	@Test
	public void getAndPostWithHeadersReturnStatusAndBodyToTheCallback() throws Exception {
		HttpServer s = echoHttp();
		try {
			Apps.start("HttpJobs", "function OnStart() {\n"
					+ " app.HttpRequest('get', '" + url(s) + "', '/a', 'q=1', 'X-Test=hi', function(err, body, status) { got = err + ' ' + status + ' ' + body; });\n"
					+ " app.HttpRequest('post', '" + url(s) + "', '/b', 'name=Ann|n=2', 'X-Test=yo', function(err, body, status) { posted = err + ' ' + status + ' ' + body; });\n}\n");
			await("typeof got == 'string' && typeof posted == 'string'");
			// The GET sends 'q=1' as the query and has an empty body, so the reply ends with the
			// space after "hi".
			assertEquals("false 200 GET q=1 hi ", Apps.eval("got"));
			// The POST's 'name=Ann|n=2' arrives as the body "name=Ann&n=2", so the pipes become
			// ampersands. Its query is null.
			assertEquals("false 201 POST null yo name=Ann&n=2", Apps.eval("posted"));
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void anUnreachableUrlReportsItsError() throws Exception {
		// Binding and then closing a socket frees a port with nothing listening on it, so the
		// request is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		Apps.start("HttpError", "function OnStart() {\n"
				+ " app.HttpRequest('get', 'http://127.0.0.1:" + port + "', '/x', '', '', function(err, msg, status) { failed = err + ' ' + status + ' ' + msg; });\n}\n");
		await("typeof failed == 'string'");
		// Only the prefix is checked: err is true and status is 0. The message text after it
		// depends on the platform.
		assertTrue(Apps.eval("failed"), Apps.eval("failed").startsWith("true 0 "));
	}

	@Test
	public void aFileUploadsAndTheCallbackGetsTheReply() throws Exception {
		HttpServer s = echoHttp();
		File f = File.createTempFile("upload", ".txt");
		Files.write(f.toPath(), "a,b\n1,2\n".getBytes());
		try {
			Apps.start("Upload", "function OnStart() {\n app.UploadFile('" + url(s) + "/up', '" + f + "', 'doc', function(status, file, reply) { up = status + '|' + reply; });\n}\n");
			await("typeof up == 'string'");
			String up = Apps.eval("up");
			// The callback's first argument is "ok", and the echoed reply starts with the method.
			assertTrue(up, up.startsWith("ok|POST"));
			// The echoed multipart body must carry the form field name 'doc', the temp file's own
			// name and the file's bytes.
			assertTrue(up, up.contains("name=\"doc\"; filename=\"" + f.getName() + "\"") && up.contains("a,b\n1,2\n"));
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void twoFilesDownloadWithProgressAndCompletionCallbacks() throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			// The length -1 sends a 404 with no body at all.
			if (ex.getRequestURI().getPath().equals("/missing")) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
			byte[] reply = new byte[20000];
			// Each file is filled with the first character of its path, so "/a.bin" gives 20000
			// bytes of 'a'.
			java.util.Arrays.fill(reply, (byte) ex.getRequestURI().getPath().charAt(1));
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
		});
		s.start();
		String dir = Files.createTempDirectory("dl").toString();
		try {
			Apps.start("Downloads", "var files = [];\nfunction OnStart() {\n dl = app.CreateDownloader('nodialog');\n"
					+ " dl.SetOnDownload(function(file) { files.push(file.replace(/.*\\//, '')); });\n"
					+ " dl.SetOnComplete(function() { done = dl.IsComplete() + '@' + dl.GetProgress(); });\n"
					+ " dl.Download('" + url(s) + "/a.bin," + url(s) + "/b.bin', '" + dir + "');\n}\n");
			await("typeof done != 'undefined'");
			// Completion reports IsComplete() as true and progress as 1 once both files are in.
			assertEquals("true@1", Apps.eval("done"));
			assertEquals("a.bin,b.bin", Apps.eval("files.join()"));
			// Checking the size shows the whole 20000-byte body was written to disk.
			assertEquals(20000, new File(dir, "b.bin").length());
			// A missing file ends the download with its error only.
			Apps.eval("done = undefined; dl.SetOnError(function(e) { failed = e; }); dl.Download('" + url(s) + "/c.bin," + url(s) + "/missing', '" + dir + "')");
			await("typeof failed != 'undefined'");
			// The extra idle gives any late completion callback time to run before done is
			// checked.
			Apps.idle(300);
			// c.bin still downloads and reaches the per-file callback. The 404 goes to the error
			// callback as "404 Not Found", and done stays undefined.
			assertEquals("404 Not Found|undefined|a.bin,b.bin,c.bin", Apps.eval("failed + '|' + done + '|' + files.join()"));
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void tcpTextAndBytesRoundTripThroughAnEchoServer() throws Exception {
		ServerSocket echo = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// The acceptor loops until echo.close() in the finally block makes accept throw, which
		// ends the thread.
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket c = echo.accept();
					new Thread(() -> {
						// Each connection copies its input back to its output until the client
						// closes. Closing the socket then ends the thread.
						try (Socket sc = c) { sc.getInputStream().transferTo(sc.getOutputStream()); } catch (Exception e) { }
					}).start();
				}
			} catch (Exception e) { }
		});
		t.start();
		try {
			// Seven clients share the one echo server, each testing a different mode. The sent
			// flag keeps net from sending twice if its connect callback fires more than once.
			ChromeActivity a = Apps.start("Tcp", "function OnStart() {\n"
					+ " net = app.CreateNetClient('TCP');\n"
					+ " net.SetOnReceive(function(text) { echoed = text; });\n"
					+ " net.SetOnConnect(function(ok) { if (ok && !sent) { sent = true; net.SendText('héllo %41', 'UTF-8'); } });\n"
					+ " sent = false; net.AutoReceive('127.0.0.1', " + echo.getLocalPort() + ", 'UTF-8');\n"
					+ " raw = app.CreateNetClient('TCP,Raw');\n"
					+ " raw.SetOnConnect(function(ok) { raw.SendBytes('1,2,255', 'int'); bytes = raw.ReceiveBytes('hex'); });\n"
					+ " raw.Connect('127.0.0.1', " + echo.getLocalPort() + ");\n"
					+ " txt = app.CreateNetClient('TCP');\n"
					+ " txt.SetOnConnect(function(ok) { txt.SendText('framed text', 'UTF-8'); framed = txt.ReceiveText('UTF-8'); });\n"
					+ " txt.Connect('127.0.0.1', " + echo.getLocalPort() + ");\n"
					+ " fil = app.CreateNetClient('TCP');\n"
					+ " fil.SetOnFile(function(n) { filed = n; });\n"
					+ " fil.SetOnConnect(function(ok) { fil.SendText('file text', 'UTF-8'); fil.ReceiveFile('" + new File(Files.createTempDirectory("tcp").toFile(), "got.txt") + "', false); });\n"
					+ " fil.Connect('127.0.0.1', " + echo.getLocalPort() + ");\n"
					// Byte by byte: char mode, and int mode split by size after an end marker was set.
					+ " chars = ''; chr = app.CreateNetClient('TCP,Raw'); chr.SetDataMode('char'); chr.SetOnReceive(function(c) { chars += c; });\n"
					+ " chr.SetOnConnect(function(ok) { chr.SendBytes('104,233', 'int'); }); chr.AutoReceive('127.0.0.1', " + echo.getLocalPort() + ", 'UTF-8');\n"
					+ " sized = []; siz = app.CreateNetClient('TCP,Raw'); siz.SetDataMode('int'); siz.SetDelimiter('end', 10); siz.SetDelimiter('size', 2);\n"
					+ " siz.SetOnReceive(function(d) { sized.push(d); }); siz.SetOnConnect(function(ok) { siz.SendBytes('5,171,10,3', 'int'); });\n"
					+ " siz.AutoReceive('127.0.0.1', " + echo.getLocalPort() + ", 'UTF-8');\n"
					+ " rtx = app.CreateNetClient('TCP,Raw'); rtx.SetOnReceive(function(text) { rawText = text; });\n"
					+ " rtx.SetOnConnect(function(ok) { rtx.SendText('\u00e9t\u00e9', 'UTF-8'); }); rtx.AutoReceive('127.0.0.1', " + echo.getLocalPort() + ", 'UTF-8');\n}\n");
			// All seven results are awaited together because the clients run at the same time and
			// finish in no fixed order.
			await("typeof echoed == 'string' && typeof bytes == 'string' && typeof framed == 'string' && typeof filed == 'number'"
					+ " && chars.length == 2 && sized.length == 2 && typeof rawText == 'string'");
			assertEquals("héllo %41", Apps.eval("echoed")); // as ReceiveText gives it
			// Three bytes sent as ints (1, 2, 255) come back as two-digit uppercase hex,
			// comma-joined and in quotes.
			assertEquals("\"01,02,FF\"", Apps.eval("bytes"));
			assertEquals("framed text", Apps.eval("framed"));
			// "file text" is nine ASCII bytes, and that count is what the callback receives.
			assertEquals("9", Apps.eval("filed")); // the file callback gets the byte count
			assertEquals("h\u00e9", Apps.eval("chars"));
			// With size 2 set after the end marker 10, the four bytes 5,171,10,3 arrive as two
			// pairs, and int mode shows each value in hex.
			assertEquals("0x5,0xab|0xa,0x3", Apps.eval("sized.join('|')"));
			// Multi-byte UTF-8 text sent through a raw client comes back decoded whole.
			assertEquals("\u00e9t\u00e9", Apps.eval("rawText"));
			DhcpInfo wifi = new DhcpInfo(); // the device's WiFi: 127.0.0.1 in 127.0.0.0/8
			wifi.ipAddress = 0x0100007F;
			wifi.netmask = 0xFF;
			// GetLocalIP reads the address from the shadowed WifiManager's DHCP info, so it must
			// be set first.
			shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(wifi);
			assertEquals("127.0.0.1", Apps.eval("txt.GetLocalIP()"));
			// Every client is disconnected before the finally block closes the echo server.
			Apps.eval("net.Disconnect(); raw.Disconnect(); txt.Disconnect(); fil.Disconnect(); chr.Disconnect(); siz.Disconnect(); rtx.Disconnect()");
		} finally {
			echo.close();
		}
	}

	@Test
	public void udpDatagramsArriveAtTheReceiveCallback() throws Exception {
		// The socket only finds a free UDP port and is closed again, so the script can bind that
		// port.
		DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		int port = probe.getLocalPort();
		probe.close();
		Apps.start("Udp", "var got = [];\nfunction OnStart() {\n net = app.CreateNetClient('UDP');\n"
				+ " net.SetOnReceive(function(text, from) { got.push(text + '@' + from); });\n net.ReceiveDatagrams('UTF-8', " + port + ");\n}\n");
		try (DatagramSocket out = new DatagramSocket()) {
			// Datagrams sent before the script's socket is bound are lost, so both are resent each
			// round until two have arrived, for up to 20 rounds.
			for (int i = 0; i < 20 && !"true".equals(Apps.eval("got.length >= 2")); i++) {
				for (String m : new String[] { "one", "two" })
					out.send(new DatagramPacket(m.getBytes(), m.length(), InetAddress.getByName("127.0.0.1"), port));
				Apps.idle(200);
				Thread.sleep(100);
			}
		}
		await("got.length >= 2");
		// Resending can deliver duplicates, so only the start of the list is checked. Each entry
		// is text, '@' and the sender's address.
		assertTrue(Apps.eval("got.join()"), Apps.eval("got.join()").startsWith("one@127.0.0.1,two@127.0.0.1"));
		try (DatagramSocket out = new DatagramSocket()) { // text beyond ASCII arrives as sent
			byte[] text = "caf\u00e9".getBytes("UTF-8");
			out.send(new DatagramPacket(text, text.length, InetAddress.getByName("127.0.0.1"), port));
		}
		await("got.indexOf('caf\u00e9@127.0.0.1') >= 0");
		Apps.eval("net.Disconnect()");
		// A client that sent first receives on the socket its send made (here its own datagram, sent to its own port).
		try (DatagramSocket probe2 = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) { port = probe2.getLocalPort(); }
		// A receive on the same port after the send comes back with the client's own datagram
		// within the 3000 ms timeout.
		assertEquals("back", Apps.eval("u = app.CreateNetClient('UDP'); u.SendDatagram('back', 'UTF-8', '127.0.0.1', " + port + ", '');"
				+ " u.ReceiveDatagram('UTF-8', " + port + ", 3000)"));
		// Text in another charset is decoded with that charset.
		assertEquals("café", Apps.eval("u.SendDatagram('café', 'ISO-8859-1', '127.0.0.1', " + port + ", ''); u.ReceiveDatagram('ISO-8859-1', " + port + ", 3000)"));
		// A later datagram goes to its own address and port.
		try (DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// The timeout keeps receive from blocking the test forever if nothing comes.
			other.setSoTimeout(3000);
			Apps.eval("u.SendDatagram('elsewhere', 'UTF-8', '127.0.0.1', " + other.getLocalPort() + ", '')");
			DatagramPacket got = new DatagramPacket(new byte[64], 64);
			other.receive(got);
			assertEquals("elsewhere", new String(got.getData(), 0, got.getLength(), "UTF-8"));
		}
		// A client that can't open the port (here held by the first) answers no text, and the command does not fail.
		assertEquals(null, Apps.eval("u2 = app.CreateNetClient('UDP'); u2.ReceiveDatagram('UTF-8', " + port + ", 100)"));
		assertFalse(Apps.log(), Apps.log().contains("Command failed: #"));
		Apps.eval("u.Disconnect()");
	}

	@Test
	public void aBrowserLogsInToTheIdeServerListsSavesReadsAndRunsAnApp() throws Exception {
		// The app folder must exist so the IDE's list command can show it.
		File appDir = new File(StartTest.appsFolder(), "IdeApp");
		appDir.mkdirs();
		// Clearing the instance lets the IDE's commands go to the first activity started here.
		IOIOScript.instance = null; // the IDE's commands go to the first activity, the host
		// OnIDE answers the 'run' command by logging through the IDE server, and that log reaches
		// the browser over the WebSocket.
		Apps.start("IdeHost", "function OnStart() {\n ide = app.CreateIdeServer(8088); ide.SetPassword('pw1'); ide.Start();\n}\n"
				+ "function OnIDE(cmd, prog) { if (cmd == 'run') ide.Log('started ' + prog); }\n");
		HttpClient http = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build(); // keeps cookies, as a browser does
		LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
		WebSocket ws = null;
		try {
			String base = "http://127.0.0.1:8088";
			assertTrue(get(http, base + "/ide?cmd=getinfo").contains("\"usepass\":true"));
			// The password travels base64-encoded, so a wrong one is refused.
			assertEquals("{\"status\":\"access denied\"}", get(http, base + "/ide?cmd=login&pass=" + b64("wrong")));
			// Before a successful login, any command other than getinfo is refused.
			assertEquals("{\"status\":\"access denied\"}", get(http, base + "/ide?cmd=list&dir="));
			assertEquals("{\"status\":\"ok\"}", get(http, base + "/ide?cmd=login&pass=" + b64("pw1")));
			String list = get(http, base + "/ide?cmd=list&dir=");
			assertTrue(list + " " + StartTest.appsFolder(), list.contains("\"IdeApp\""));
			// The login holds for that browser only, not for another client on the same address.
			assertEquals("{\"status\":\"access denied\"}", get(HttpClient.newHttpClient(), base + "/ide?cmd=list&dir="));

			String boundary = "b0und";
			// The form field is named after the app and the part's filename after the script, so
			// /uploader saves it as IdeApp/IdeApp.js. The get call below reads it back.
			String form = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"IdeApp\"; filename=\"IdeApp.js\"\r\n"
					+ "Content-Type: text/plain\r\n\r\nfunction OnStart() {}\r\n--" + boundary + "--\r\n";
			HttpResponse<String> saved = http.send(HttpRequest.newBuilder(URI.create(base + "/uploader"))
					.header("Content-Type", "multipart/form-data; boundary=" + boundary)
					.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, saved.statusCode());
			assertEquals("{\"status\":\"ok\", \"file\":\"function OnStart() {}\"}", get(http, base + "/ide?cmd=get&file=IdeApp/IdeApp.js"));

			// The socket connects before the run command is sent so the log line is not missed.
			// request(1) in the listener asks for the next message.
			ws = http.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:8088/"), new WebSocket.Listener() {
				public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
					messages.add(data.toString());
					w.request(1);
					return null;
				}
			}).get(10, TimeUnit.SECONDS);
			assertEquals("{\"status\":\"ok\"}", get(http, base + "/ide?cmd=run&prog=IdeApp"));
			String line = null;
			// The looper is idled between polls so OnIDE can run and send its log line, for up to
			// 100 rounds.
			for (int i = 0; i < 100 && line == null; i++) {
				Apps.idle(50);
				line = messages.poll(20, TimeUnit.MILLISECONDS);
			}
			assertEquals("started IdeApp", line);
		} finally {
			// Abort the socket, then stop the IDE server, so the fixed port 8088 is free for later
			// tests.
			if (ws != null) ws.abort();
			Apps.eval("ide.Stop(false)");
		}
	}

	@Test
	public void theScriptWebServerServesAFileAndCallsItsCallback() throws Exception {
		String dir = Files.createTempDirectory("web").toString();
		Files.write(new File(dir, "page.txt").toPath(), "served text".getBytes());
		int port;
		// The probe only finds a free port and closes it before the script's server binds it.
		try (ServerSocket probe = new ServerSocket(0)) { port = probe.getLocalPort(); }
		Apps.start("WebServer", "function OnStart() {\n srv = app.CreateWebServer(" + port + ", '');\n srv.SetFolder('" + dir + "');\n"
				+ " srv.AddServlet('/hello', function(url, params, from) { called = url + ' ' + params.name; });\n"
				+ " srv.SetOnWebSocket(function() {}, function(msg) { wsMsg = msg; }, function() {});\n srv.Start();\n}\n");
		HttpClient http = HttpClient.newHttpClient();
		try {
			assertEquals("served text", get(http, "http://127.0.0.1:" + port + "/page.txt"));
			// The servlet's HTTP reply is {"status":"ok"}, and the script callback gets the path
			// and parsed query parameters on the main looper.
			assertEquals("{\"status\":\"ok\"}", get(http, "http://127.0.0.1:" + port + "/hello?name=Bo"));
			await("typeof called == 'string'");
			assertEquals("/hello Bo", Apps.eval("called"));
			WebSocket ws = http.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + port + "/"), new WebSocket.Listener() {}).get(10, TimeUnit.SECONDS);
			// Non-ASCII text checks that WebSocket frames are decoded as UTF-8.
			ws.sendText("caf\u00e9", true);
			await("typeof wsMsg == 'string'");
			assertEquals("caf\u00e9", Apps.eval("wsMsg"));
			ws.abort();
		} finally {
			// srv.Stop(true) runs even when an assertion fails.
			Apps.eval("srv.Stop(true)");
		}
	}

	@Test
	public void anSmsSendReportsSentAndDelivered() throws Exception {
		Apps.start("Sms", "var status = [];\nfunction OnStart() {\n sms = app.CreateSMS();\n"
				+ " sms.SetOnStatus(function(s) { status.push(s); });\n sms.Send('5551234', 'Hi there', '');\n}\n");
		// Robolectric records the last text sent, which includes the pending intents the app
		// registered for the sent and delivered reports.
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234", sent.getDestinationAddress());
		assertEquals("Hi there", sent.getText());
		// Firing the two intents with RESULT_OK stands in for the radio's reports. Each one adds
		// one status string, in order.
		sent.getSentIntent().send(Activity.RESULT_OK);
		sent.getDeliveryIntent().send(Activity.RESULT_OK);
		await("status.length == 2");
		assertEquals("Message sent,SMS delivered", Apps.eval("status.join()"));
	}

	@Test
	public void anSmsInTwoPartsReachesTheScriptOnceAndWhole() throws Exception {
		// Setting null and then '' before the real handler checks that clearing a handler that was
		// never set does not fail.
		Apps.start("SmsIn", "var got = [];\nfunction OnStart() {\n sms = app.CreateSMS();\n sms.SetOnMessage(null);\n sms.SetOnMessage('');\n"
				+ " sms.SetOnMessage(function(from, body) { got.push(from + ': ' + body); });\n}\n");
		// The two parts share one reference and count. Only the part number differs, so they must
		// be joined into one message.
		Object[] pdus = {deliverPdu(1, "See you at the "), deliverPdu(2, "station at 5")};
		// The broadcast carries the raw PDUs under "pdus", the extra a receiver reads for
		// SMS_RECEIVED.
		org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
		Apps.idle(300);
		// One entry is expected, with the sender and the two parts joined in order.
		assertEquals("5551234: See you at the station at 5", Apps.eval("got.join('|')"));
		// Clearing the handler before one was set is no failed command.
		assertEquals(false, Apps.log().contains("Command failed"));
	}

	// Part n of 2 of a message from 5551234 as the phone receives it: GSM SMS-DELIVER with a user data header, UCS-2 text.
	static byte[] deliverPdu(int part, String text) throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		b.write(new byte[]{0, 0x44, 7, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0, 8, 0x42, 0x21, 0x31, 0x01, 0, 0, 0});
		byte[] ud = text.getBytes("UTF-16BE");
		// The length covers the six header bytes written next plus the UTF-16BE text bytes.
		b.write(6 + ud.length);
		// The last header byte is this part's number.
		b.write(new byte[]{5, 0, 3, 1, 2, (byte) part});
		b.write(ud);
		return b.toByteArray();
	}

	@Test
	public void aJsonStoreSaveThenLoadReturnsTheData() throws Exception {
		unnamed.JsonStoreServer server = new unnamed.JsonStoreServer("127.0.0.1", 0);
		// The script's JSON store takes its server address from this system property, so it is set
		// before the app starts.
		System.setProperty("jsonstore.url", server.getUrl());
		try {
			// Load runs inside Save's callback, so it reads only after the write has been
			// answered. loaded becomes "Al" followed by 42, which is "Al42".
			Apps.start("Store", "function OnStart() {\n store = app.CreateJsonStore('key1');\n"
					+ " store.Save('scores', JSON.stringify({ best: 42, name: 'Al' }), function(err, reply) {\n"
					+ "  store.Load('scores', function(err2, data) { loaded = data.name + data.best; }, '');\n }, '');\n}\n");
			await("typeof loaded == 'string'");
			assertEquals("Al42", Apps.eval("loaded"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void mailSentThroughALoopbackServerIsReadBack() throws Exception {
		// Both servers bind ephemeral ports on loopback. The script reads them through getSmtps
		// and getImaps.
		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtps"), new ServerSetup(0, "127.0.0.1", "imaps") });
		// Conscrypt, the sandbox's first provider, refuses the mail server's cipher list: the JDK's serve both ends,
		// and the client trusts the server's own certificate.
		SSLContext defaultSsl = SSLContext.getDefault();
		// The provider is kept so the finally block can put it back in first place.
		Provider conscrypt = Security.getProvider("Conscrypt");
		Security.removeProvider("Conscrypt");
		SSLContext trustAll = SSLContext.getInstance("TLS");
		trustAll.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) { }
			public void checkServerTrusted(X509Certificate[] c, String a) { }
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} }, null);
		// The default context is replaced, so the process-wide default is restored in the finally
		// block.
		SSLContext.setDefault(trustAll);
		File att = File.createTempFile("att", ".txt");
		Files.write(att.toPath(), "attached".getBytes());
		try {
			mail.start();
			com.icegreen.greenmail.user.GreenMailUser user = mail.setUser("me@localhost", "me@localhost", "pw2");
			// The status callback chains the steps. The first "Message sent" triggers the second
			// send, with an attachment. The second one starts the receive of up to 5 messages.
			// "Receive complete" only adds to the list, which ends at three entries.
			Apps.start("Mail", "var status = [];\nfunction OnStart() {\n m = app.CreateEmail('me@localhost', 'pw2');\n"
					+ " m.SetSMTP('127.0.0.1', " + mail.getSmtps().getPort() + "); m.SetIMAP('127.0.0.1', " + mail.getImaps().getPort() + ");\n"
					+ " m.SetOnStatus(function(s) { status.push(s); if (s != 'Message sent') return;\n"
					+ "  status.length == 1 ? m.Send('Hello', 'Mail\\nbody', 'me@localhost', 'me@localhost', '" + att + "') : m.Receive('INBOX', 5, ''); });\n"
					+ " m.SetOnMessage(function(msg) { got = msg.subject + '|' + msg.to + '|' + msg.body; });\n"
					+ " m.Send('Plain', 'No attachment', 'me@localhost', 'me@localhost');\n}\n");
			await("status.length == 3");
			assertEquals("Message sent,Message sent,Receive complete", Apps.eval("status.join()"));
			// got keeps the last message the callback sees, here "Hello". Its body's line break
			// arrives as CRLF.
			assertEquals("Hello|me@localhost|Mail\r\nbody", Apps.eval("got"));
			assertEquals("Plain", mail.getReceivedMessages()[0].getSubject());
			// Part 0 of the second message is its text, and part 1 is the attached file.
			assertEquals("attached", GreenMailUtil.getBody(((MimeMultipart) mail.getReceivedMessages()[1].getContent()).getBodyPart(1)));
			// A message with no text part has an empty body, not the one before it; the receive leaves no connection open.
			javax.mail.internet.MimeMessage noText = new javax.mail.internet.MimeMessage(javax.mail.Session.getInstance(new java.util.Properties()));
			noText.setFrom("me@localhost");
			noText.setSubject("NoText");
			MimeMultipart parts = new MimeMultipart();
			javax.mail.internet.MimeBodyPart data = new javax.mail.internet.MimeBodyPart();
			// The only part is binary, so the message has no text part at all.
			data.setContent(new byte[] { 1, 2, 3 }, "application/octet-stream");
			parts.addBodyPart(data);
			noText.setContent(parts);
			noText.saveChanges();
			user.deliver(noText);
			// With a count of 2 the script sees the two newest messages, "Hello" then "NoText".
			// NoText must show an empty body, not the text of the message before it.
			Apps.eval("bodies = []; m.SetOnMessage(function(msg) { bodies.push(msg.subject + '=' + msg.body); }); m.Receive('INBOX', 2, '')");
			// The fourth status is the second "Receive complete".
			await("status.length == 4");
			assertEquals("Hello=Mail\r\nbody,NoText=", Apps.eval("bodies.join()"));
			// Starting at 1 makes the loop run at least once. It polls for up to 50 rounds of 50
			// ms until no connection to the IMAPS port is left.
			int open = 1;
			for (int i = 0; i < 50 && open > 0; i++) {
				Thread.sleep(50);
				open = 0;
				for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) // the server's established connections
					for (String line : Files.readAllLines(new File(table).toPath())) {
						String[] f = line.trim().split("\\s+");
						// In the kernel's TCP tables, field 1 is the local address with the port
						// in four hex digits, and state "01" means established. Port 3993 would
						// match ":0F99".
						if (f[1].endsWith(String.format(":%04X", mail.getImaps().getPort())) && f[3].equals("01")) open++;
					}
			}
			assertEquals(0, open);
		} finally {
			// Stopping the server comes first, then the SSL default and the provider at position 1
			// are restored, even when the test fails.
			mail.stop();
			SSLContext.setDefault(defaultSsl);
			Security.insertProviderAt(conscrypt, 1);
		}
	}

	static String get(HttpClient http, String url) throws Exception {
		// The body is trimmed so that trailing line breaks from the servers don't affect the
		// comparisons.
		return http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body().trim();
	}

	static String b64(String s) {
		// getBytes() uses the platform's default charset, and the result is standard base64
		// without line breaks.
		return Base64.getEncoder().encodeToString(s.getBytes());
	}
}
