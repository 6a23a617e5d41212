/*
 * Stand-in for the ad servers the ad code talks to, which can't be had here: the mediation server
 * (config and statistics), the own ad network's server (ad page, params), the cross-reference
 * server and the first-start statistic. Plain HTTP on 127.0.0.1; point the ad code at it with the
 * ad-server setting, the system property zaldaren.adserver = url() (AdUtils.server).
 *
 * Endpoints (GET):
 *   /adhandler/config?app=&platform=&version=&width=&height=   the mediation config (below)
 *   /adhandler/stats?type=request|impression|click&network=&app=&platform=&version=
 *        statistics; network is the Adnetwork id, the own network's served network name, or empty
 *   /internal/download/?platform=&app=&landing=                 the first-start statistic
 *   /ad?width=&height=&platform=&order=&userid=&appid=&version=&deviceid=&age=&gender=&lat=&lon=&lib=&test=
 *        the own network's ad: a linked 480x100 image (/banner.png), or "no ad" (empty) after setNoAd(true)
 *   /params?platform=&appid=&version=&lib=                     {"refresh_rate": seconds}
 *   /cr/json?platform=&appid=&width=&height=                   {"delay": 2, "period": 3}
 *   /cr/html?...                                               the cross-reference page
 *   /click                                                     the page an ad links to
 *
 * Config format (JSON object):
 *   {
 *     "extra": {"refresh_rate": 30, "ads_free_rate": 60, "test_mode": false},
 *     "networks": [ {"id": 107, "priority": 1, "order": 1, "keywords": "games",
 *                    "param1": "site id", "param2": "spot", "location": false}, ... ],
 *     "inter_networks": [ {"id": 102, "priority": 1, "param1": "apid"}, ... ]
 *   }
 *   extra: refresh_rate (seconds between banner rotations, required), ads_free_rate (minutes
 *   between "support us" popups), test_mode. networks: the banner networks, inter_networks: the
 *   interstitial networks, each with the Adnetwork fields; only id is required (priority defaults
 *   to the place in the list, location to true). Lower priority is tried first.
 *   The default config is the file stubs/adserver-config.json; setConfig(null) makes the config
 *   request fail (HTTP 500).
 */
package com.zaldaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class AdServerStub {
	public static final String SETTING = "zaldaren.adserver";

	private final HttpServer server;
	private volatile String config;
	private volatile boolean noAd = false;
	private volatile int refreshRate = 30;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private AdServerStub(int port) throws IOException {
		File file = new File("stubs/adserver-config.json");
		config = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public static AdServerStub start(int port) throws IOException {
		return new AdServerStub(port);
	}

	/**
	 * A free port, except that while the setting names a stand-in at 127.0.0.1 its port is taken
	 * again when free: AdUtils builds its URL templates from the setting once.
	 */
	public static AdServerStub start() throws IOException {
		String setting = System.getProperty(SETTING);
		if (setting != null && setting.startsWith("http://127.0.0.1:")) {
			try {
				return start(Integer.parseInt(setting.substring("http://127.0.0.1:".length())));
			} catch (IOException e) {
				// in use: take a free one
			}
		}
		return start(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void setConfig(String json) {
		config = json;
	}

	public void setNoAd(boolean noAd) {
		this.noAd = noAd;
	}

	public void setRefreshRate(int seconds) {
		refreshRate = seconds;
	}

	/** Requests so far whose path starts with the given one, e.g. "/ad" or "/cr/html". */
	public int hits(String path) {
		int n = 0;
		synchronized (requests) {
			for (String request : requests) {
				if (request.startsWith(path)) {
					n++;
				}
			}
		}
		return n;
	}

	/** Statistics requests of a type (request, impression, click) for one network. */
	public int statCount(String type, String network) {
		return hits("/adhandler/stats?type=" + type + "&network=" + network + "&");
	}

	public void clearCounts() {
		requests.clear();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String request = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8")
				+ (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : "");
		String path = exchange.getRequestURI().getPath();
		requests.add(request);
		int status = 200;
		String type = "application/json";
		byte[] body;
		if (path.equals("/adhandler/config")) {
			String json = config;
			status = json != null ? 200 : 500;
			body = (json != null ? json : "no config").getBytes("UTF-8");
		} else if (path.equals("/ad")) {
			type = "text/html";
			body = (noAd ? "" : "<a href=\"" + url() + "/click\"><img src=\"" + url()
					+ "/banner.png\" width=\"480\" height=\"100\"></a><!-- {\"network\":\"house\"} -->").getBytes("UTF-8");
		} else if (path.equals("/params")) {
			body = ("{\"refresh_rate\": " + refreshRate + "}").getBytes("UTF-8");
		} else if (path.equals("/banner.png")) {
			type = "image/png";
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			BufferedImage image = new BufferedImage(480, 100, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 480; x++) {
				for (int y = 0; y < 100; y++) {
					image.setRGB(x, y, 0x2E7D32);
				}
			}
			ImageIO.write(image, "png", png);
			body = png.toByteArray();
		} else if (path.equals("/cr/json")) {
			body = "{\"delay\": 2, \"period\": 3}".getBytes("UTF-8");
		} else if (path.equals("/cr/html")) {
			type = "text/html";
			body = ("<html><body><a href=\"market://details?id=com.example.othergame\">Other game</a>"
					+ " <a href=\"" + url() + "/cr/closeBanner\">Close</a></body></html>").getBytes("UTF-8");
		} else if (path.equals("/click")) {
			type = "text/html";
			body = "<html><body>Stand-in ad landing page</body></html>".getBytes("UTF-8");
		} else {
			// statistics; an unknown path is not found
			status = path.equals("/adhandler/stats") || path.equals("/internal/download/") ? 200 : 404;
			type = "text/plain";
			body = (status == 200 ? "OK" : "not found").getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
