/*
 * Stand-in for the HTTP update/download server, for tests and the start example; not the real one.
 * Plain HTTP on 127.0.0.1: any path ending in .apk gives a small generated placeholder package,
 * any path ending in .xml the update description (versionCode, AppURL) from PayServer's version table.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class HttpStub implements HttpHandler {
	final PayServer pay;
	HttpServer server;

	public HttpStub(PayServer pay) {
		this.pay = pay;
	}

	/** Binds 127.0.0.1 on a free port and returns it. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this);
		// its dispatcher thread takes the daemon flag of the thread that starts it: keep no JVM alive
		Thread t = new Thread() {
			public void run() {
				server.start();
			}
		};
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
		}
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), body, type;
		if (path.endsWith(".xml")) {
			type = "text/xml; charset=UTF-8";
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<upgrade><versionCode>" + pay.latestVersion()
					+ "</versionCode><AppURL>" + pay.apkUrl() + "</AppURL></upgrade>\n";
		} else if (path.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
			body = "PK\003\004 stand-in package " + path.substring(path.lastIndexOf('/') + 1) + "\n";
		} else {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		byte[] bytes = body.getBytes("UTF-8");
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, bytes.length);
		x.getResponseBody().write(bytes);
		x.close();
	}
}
