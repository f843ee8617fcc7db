/*
 * Sends one request to the server and parses the XML reply into the caller's SAX handler on a
 * background thread. The setters fill an ordered map that doInBackground turns into a single
 * form-encoded string, so every setter has to run before send. An AsyncTask executes only once, so
 * a new ApiRequest is needed for each call. Only a true or false outcome passes from
 * doInBackground to onPostExecute, and the handler carries the parsed data.
 */
package com.milarix.hunting;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * One call to the app's server at MapManager.baseUrl + path. GET and DELETE carry their values in
 * the query, CREATE (HTTP POST) and UPDATE (HTTP PUT) as a form. The XML reply is parsed into the
 * handler off the UI thread; the callback then gets onDataParsed(handler, code) on the UI thread,
 * also after a failed call, which shows "There was an error " + what.
 */
public class ApiRequest extends AsyncTask<String, Void, Boolean> {
	private final ParseCallback callback;
	private final DefaultHandler handler;
	private final int code;
	private final String what;
	/**
	 * Holds either an HTTP verb, which is used unchanged, or one of the names CREATE and UPDATE,
	 * which become POST and PUT when the connection is opened.
	 */
	private String method = "GET";
	/**
	 * Insertion order is the order of the sent fields. A repeated key keeps its first position and
	 * takes the last value put.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public ApiRequest(ParseCallback callback, DefaultHandler handler, int code, String what) {
		this.callback = callback;
		this.handler = handler;
		this.code = code;
		this.what = what;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setAccountId(int accountId) {
		params.put("accountId", String.valueOf(accountId));
	}

	public void setLocationId(int locationId) {
		params.put("locationId", String.valueOf(locationId));
	}

	public void setLocation(LocationItem location) {
		params.putAll(location.getCreateParams());
	}

	public void setParams(Map<String, String> values) {
		params.putAll(values);
	}

	public void setType(String type) {
		params.put("type", type);
	}

	public void setLatitude(double latitude) {
		params.put("lat", String.valueOf(latitude));
	}

	public void setLongitude(double longitude) {
		params.put("lon", String.valueOf(longitude));
	}

	public void send(String path) {
		execute(path);
	}

	@Override
	protected Boolean doInBackground(String... path) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				// Only values are URL-encoded and keys go in as written. A null value is sent
				// empty, e.g. name=&lat=1.5.
				form.append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			boolean hasBody = method.equals("CREATE") || method.equals("UPDATE");
			// The query is empty for body methods and for an empty map, so no bare "?" is added;
			// e.g. GET with only type "3" requests path?type=3.
			String query = hasBody || form.length() == 0 ? "" : "?" + form;
			HttpURLConnection connection = (HttpURLConnection) new URL(MapManager.baseUrl + path[0] + query)
					.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// setRequestMethod accepts only standard verbs, so the app's names must be mapped
			// before this call.
			connection.setRequestMethod(method.equals("CREATE") ? "POST" : method.equals("UPDATE") ? "PUT" : method);
			if (hasBody) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			} finally {
				in.close();
				connection.disconnect();
			}
			return true;
		} catch (Exception e) {
			// Every failure ends here: encoding, connecting, an error status (getInputStream
			// throws for those), or a parse exception thrown while the handler reads attributes.
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean parsed) {
		// The toast appears only when the callback is itself a Context, such as an Activity. The
		// callback runs on both outcomes.
		if (!parsed && callback instanceof Context)
			Toast.makeText((Context) callback, "There was an error " + what + ".", Toast.LENGTH_LONG).show();
		callback.onDataParsed(handler, code);
	}
}
