// Stand-in for the app's own server (what MapManager.baseUrl names), not rebuilt: a small HTTP server
// on this machine (the JDK's com.sun.net.httpserver). It signs accounts in from its data file as a
// plain sign-in stand-in, keeps each account's locations for real in memory, serves the ScoutMarx
// legend, weather from the records in its data file (sun and moon figures computed from the place and
// date asked for), zone data from those records' hourly winds, and a plain radar page.
//
// The replies, which the app's SAX handlers read:
//   POST login/        account, password            <response success id message/>
//   GET  locations/    accountId [, type]           <response success><location id name address
//                                                     description lat lon type privacy/>...</response>
//        type "scentcone": every type but 8, 100, 101; type "setzone": types 1 and 8
//   POST locations/    accountId + location values  <response success id message="Location added"/>
//   PUT  locations/    accountId, locationId + values  <response success id message="Location updated"/>
//   DELETE locations/  accountId, locationId        <response success message="Location deleted"/>
//   GET  scoutmarx/                                 <response success><item name value/>...</response>
//   GET  mapCurrent/   lat, lon                     <weather temperature condition icon windSpeed windDirection/>
//   GET  forecast/     lat, lon                     the nearest <weather> record with its children
//        (narrative, hazard, tide, day/hour, daily with four hours: the 7 Day tab shows four) plus sunrise, sunset, lunarPhase,
//        illumination, lunarPhaseIcon and <solunar>/<lunar> rows for today and each daily
//   GET  zone/         lat, lon                     <zone><segment label direction/>...</zone>, one a
//        record's first-day hour; direction: where the wind comes from, in degrees anticlockwise
//        from east (a north wind is 90), as LocationMap.drawZoneOverlay reads it
//   GET  radar_tiles/webview.html                   the radar page
// The data file: <data> with <account id name password/>, <location account id .../>, <legend name
// value/> and <weather lat lon .../> records in the forecast/ form above.
package appserver;

import com.dalbetro.milarix.util.suncalc.SunCalc;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AppServer {
	private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW",
			"WSW", "W", "WNW", "NW", "NNW"};
	private static final String[] PHASES = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
			"Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
	private static final double SYNODIC_MONTH = 29.530588853;

	private final Document data;
	private final List<Element> locations = new ArrayList<Element>();
	private final HttpServer http;
	private int nextId;

	public AppServer(File dataFile) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
		for (Element location : elements(data.getDocumentElement(), "location")) {
			locations.add(location);
			nextId = Math.max(nextId, Integer.parseInt(location.getAttribute("id")));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
	}

	/** Starts serving; returns the base URL that MapManager.baseUrl is to be set to. */
	public String start() {
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private static List<Element> elements(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				found.add((Element) n);
		return found;
	}

	private static String xml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace(">", "&gt;");
	}

	private static String response(boolean success, Object id, String message, String body) {
		return "<response success=\"" + success + "\"" + (id != null ? " id=\"" + id + "\"" : "")
				+ (message != null ? " message=\"" + xml(message) + "\"" : "") + ">" + body + "</response>";
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		String type = "text/xml";
		try {
			Map<String, String> params = params(exchange);
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			synchronized (this) {
				if (path.equals("/login/"))
					reply = login(params);
				else if (path.equals("/locations/"))
					reply = locations(method, params);
				else if (path.equals("/scoutmarx/"))
					reply = legend();
				else if (path.equals("/mapCurrent/"))
					reply = current(params);
				else if (path.equals("/forecast/"))
					reply = forecast(params);
				else if (path.equals("/zone/"))
					reply = zone(params);
				else if (path.equals("/radar_tiles/webview.html")) {
					reply = RADAR_PAGE;
					type = "text/html";
				} else {
					status = 404;
					reply = response(false, null, "Not found", "");
				}
			}
		} catch (Exception e) {
			status = 400;
			reply = response(false, null, String.valueOf(e.getMessage()), "");
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		String form = (query != null ? query : "") + "&" + body.toString("UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private String login(Map<String, String> params) {
		for (Element account : elements(data.getDocumentElement(), "account"))
			if (account.getAttribute("name").equals(params.get("account"))
					&& account.getAttribute("password").equals(params.get("password")))
				return response(true, account.getAttribute("id"), null, "");
		return response(false, null, "Wrong account or password.", "");
	}

	private Element find(Map<String, String> params) {
		for (Element location : locations)
			if (location.getAttribute("account").equals(params.get("accountId"))
					&& location.getAttribute("id").equals(params.get("locationId")))
				return location;
		throw new IllegalArgumentException("No such location.");
	}

	private String locations(String method, Map<String, String> params) {
		String[] fields = {"name", "address", "description", "lat", "lon", "type", "privacy"};
		if (method.equals("GET")) {
			StringBuilder body = new StringBuilder();
			for (Element location : locations) {
				int kind = Integer.parseInt(location.getAttribute("type"));
				boolean shown = params.get("type") == null
						|| params.get("type").equals("scentcone") && kind != 8 && kind != 100 && kind != 101
						|| params.get("type").equals("setzone") && (kind == 1 || kind == 8);
				if (!location.getAttribute("account").equals(params.get("accountId")) || !shown)
					continue;
				body.append("<location id=\"").append(location.getAttribute("id")).append('"');
				for (String field : fields)
					body.append(' ').append(field).append("=\"").append(xml(location.getAttribute(field))).append('"');
				body.append("/>");
			}
			return response(true, null, null, body.toString());
		}
		if (method.equals("DELETE")) {
			locations.remove(find(params));
			return response(true, null, "Location deleted", "");
		}
		Element location;
		if (method.equals("POST")) {
			location = data.createElement("location");
			location.setAttribute("account", params.get("accountId"));
			location.setAttribute("id", String.valueOf(++nextId));
			locations.add(location);
		} else {
			location = find(params);
		}
		for (String field : fields)
			if (params.containsKey(field))
				location.setAttribute(field, params.get(field));
		return response(true, location.getAttribute("id"), method.equals("POST") ? "Location added" : "Location updated", "");
	}

	private String legend() {
		StringBuilder body = new StringBuilder();
		for (Element sign : elements(data.getDocumentElement(), "legend"))
			body.append("<item name=\"").append(xml(sign.getAttribute("name"))).append("\" value=\"")
					.append(xml(sign.getAttribute("value"))).append("\"/>");
		return response(true, null, null, body.toString());
	}

	/** The weather record nearest to the point asked for. */
	private Element record(Map<String, String> params) {
		double lat = Double.parseDouble(params.get("lat")), lon = Double.parseDouble(params.get("lon"));
		Element nearest = null;
		double best = Double.MAX_VALUE;
		for (Element weather : elements(data.getDocumentElement(), "weather")) {
			double dLat = Double.parseDouble(weather.getAttribute("lat")) - lat;
			double dLon = Double.parseDouble(weather.getAttribute("lon")) - lon;
			if (dLat * dLat + dLon * dLon < best) {
				best = dLat * dLat + dLon * dLon;
				nearest = weather;
			}
		}
		if (nearest == null)
			throw new IllegalStateException("No weather records.");
		return nearest;
	}

	private String current(Map<String, String> params) {
		Element weather = record(params);
		StringBuilder reply = new StringBuilder("<weather");
		for (String field : new String[] {"temperature", "condition", "icon", "windSpeed", "windDirection"})
			if (weather.hasAttribute(field))
				reply.append(' ').append(field).append("=\"").append(xml(weather.getAttribute(field))).append('"');
		return reply.append("/>").toString();
	}

	private String forecast(Map<String, String> params) throws Exception {
		double lat = Double.parseDouble(params.get("lat")), lon = Double.parseDouble(params.get("lon"));
		Element weather = (Element) record(params).cloneNode(true);
		long day = 24L * 3600 * 1000;
		long today = System.currentTimeMillis();
		addSky(weather, lat, lon, today, "sunrise", "sunset", "lunarPhase", "lunarPhaseIcon");
		weather.setAttribute("illumination", String.valueOf(Math.round(100 * illumination(today))));
		List<Element> dailies = elements(weather, "daily");
		for (int i = 0; i < dailies.size(); i++)
			addSky(dailies.get(i), lat, lon, today + i * day, "sunrise", "sunset", "moonPhase", "moonIcon");
		StringWriter out = new StringWriter();
		javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(weather), new StreamResult(out));
		return out.toString();
	}

	private static double moonAge(long time) {
		// Days since a known new moon (6 January 2000, 18:14 UTC), in synodic months.
		double months = (time / 86400000.0 + 2440587.5 - 2451550.26) / SYNODIC_MONTH;
		return months - Math.floor(months);
	}

	private static double illumination(long time) {
		return (1 - Math.cos(2 * Math.PI * moonAge(time))) / 2;
	}

	/** Sun and moon figures for one day at the place, in the place's solar time zone. */
	private void addSky(Element target, double lat, double lon, long time, String rise, String set, String phase,
			String icon) {
		SunCalc sun = new SunCalc();
		double rad = Math.PI / 180, lw = rad * -lon, phi = rad * lat;
		double d = time / 86400000.0 - 0.5 + 2440588 - 2451545;
		double n = sun.julianCycle(d, lw);
		double ds = sun.approxTransit(0, lw, n);
		double m = sun.solarMeanAnomaly(ds), l = sun.eclipticLongitude(m);
		double dec = sun.declination(l, 0);
		double noon = sun.solarTransitJ(ds, m, l);
		double setJ = sun.getSetJ(-0.833 * rad, lw, phi, dec, n, m, l);
		SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
		clock.setTimeZone(TimeZone.getTimeZone("GMT" + (lon < 0 ? "-" : "+") + Math.round(Math.abs(lon) / 15)));
		target.setAttribute(rise, Double.isNaN(setJ) ? "--" : clock.format(fromJulian(2 * noon - setJ)));
		target.setAttribute(set, Double.isNaN(setJ) ? "--" : clock.format(fromJulian(setJ)));
		double age = moonAge(time);
		int octant = (int) Math.floor(age * 8 + 0.5) % 8;
		target.setAttribute(phase, PHASES[octant]);
		target.setAttribute(icon, "moon_" + PHASES[octant].toLowerCase().replace(' ', '_').replace("_moon", ""));
		// Solunar periods: the moon overhead comes about 50 minutes later each day from noon at
		// new moon; underfoot is half a lunar day on, and it rises and sets about 6 hours either side.
		long overhead = (long) ((noon - 2440587.5) * 86400000 + age * SYNODIC_MONTH * 50.47 * 60000);
		long underfoot = overhead + (12 * 60 + 25) * 60000L;
		long moonrise = overhead - (6 * 60 + 12) * 60000L, moonset = overhead + (6 * 60 + 12) * 60000L;
		long hour = 3600000L;
		String[][] solunar = {{"Major", span(clock, overhead - hour, overhead + hour)},
				{"Major", span(clock, underfoot - hour, underfoot + hour)},
				{"Minor", span(clock, moonrise - hour / 2, moonrise + hour / 2)},
				{"Minor", span(clock, moonset - hour / 2, moonset + hour / 2)}};
		String[][] lunar = {{"Moon Rise", clock.format(new Date(moonrise))}, {"Moon Overhead", clock.format(new Date(overhead))},
				{"Moon Set", clock.format(new Date(moonset))}, {"Moon Underfoot", clock.format(new Date(underfoot))}};
		for (String[] row : solunar)
			addRow(target, "solunar", row);
		for (String[] row : lunar)
			addRow(target, "lunar", row);
	}

	private static String span(SimpleDateFormat clock, long from, long to) {
		return clock.format(new Date(from)) + " - " + clock.format(new Date(to));
	}

	private void addRow(Element target, String name, String[] row) {
		Element element = target.getOwnerDocument().createElement(name);
		element.setAttribute("label", row[0]);
		element.setAttribute("value", row[1]);
		target.appendChild(element);
	}

	private static Date fromJulian(double j) {
		return new Date((long) ((j + 0.5 - 2440588) * 86400000));
	}

	private String zone(Map<String, String> params) {
		StringBuilder reply = new StringBuilder("<zone>");
		List<Element> days = elements(record(params), "day");
		if (!days.isEmpty())
			for (Element hour : elements(days.get(0), "hour"))
				if (hour.hasAttribute("windDirection"))
					reply.append("<segment label=\"").append(xml(hour.getAttribute("time"))).append("\" direction=\"")
							.append((450 - Arrays.asList(COMPASS).indexOf(hour.getAttribute("windDirection")) * 45 / 2) % 360)
							.append("\"/>");
		return reply.append("</zone>").toString();
	}

	private static final String RADAR_PAGE = """
			<!DOCTYPE html>
			<html><head><meta name="viewport" content="width=device-width"></head>
			<body style="margin:0;background:#2b2a26;color:#f8f4e1;font-family:sans-serif">
			<canvas id="radar"></canvas>
			<script>
			// The radar page's calls: init, getRadar, startAnimateRadar, stopAnimateRadar,
			// setMapLocation, getLocation, updateAndroidTime; it answers through window.Android.
			var lat = 0, lng = 0, zoom = 8, frame = 5, timer = null, frames = [];
			function frameTimes() {
			  frames = [];
			  var now = Math.floor(Date.now() / 600000) * 600000;
			  for (var i = 5; i >= 0; i--) frames.push(new Date(now - i * 600000));
			}
			function draw() {
			  var c = document.getElementById('radar'), g = c.getContext('2d');
			  g.fillStyle = '#2b2a26'; g.fillRect(0, 0, c.width, c.height);
			  g.fillStyle = 'rgba(38,198,218,0.5)';
			  g.beginPath(); g.arc(c.width / 2, c.height / 2, 10 + frame * 8, 0, 2 * Math.PI); g.fill();
			  g.fillStyle = '#f8f4e1';
			  g.fillText(lat.toFixed(4) + ', ' + lng.toFixed(4), 8, 16);
			}
			function frameTime() {
			  var t = frames[frame];
			  return t.getHours() + ':' + ('0' + t.getMinutes()).slice(-2);
			}
			function init(width, height, defaultLat, defaultLng, centerLat, centerLng, account, platform) {
			  var c = document.getElementById('radar');
			  if (!c.getContext) { Android.mapNotAvailable(); return; }
			  c.width = width; c.height = height; lat = centerLat; lng = centerLng;
			  frameTimes(); frame = frames.length - 1; draw();
			  Android.mapIsLoaded();
			  Android.setCurrentTime();
			}
			function getRadar(centerLat, centerLng) { lat = centerLat; lng = centerLng; frameTimes(); draw(); Android.setCurrentTime(); }
			function startAnimateRadar() {
			  stopAnimateRadar();
			  timer = setInterval(function () { frame = (frame + 1) % frames.length; draw(); Android.updateAnimateTime(frameTime()); }, 700);
			}
			function stopAnimateRadar() { if (timer) clearInterval(timer); timer = null; frame = frames.length - 1; draw(); }
			function setMapLocation(centerLat, centerLng) { lat = centerLat; lng = centerLng; draw(); }
			function getLocation() { Android.sendLocation(lat + ':' + lng + ':' + zoom); }
			function updateAndroidTime() { if (frames.length) Android.updateAnimateTime(frameTime()); }
			</script></body></html>
			""";
}
