package com.melvovan.mobile;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to send http requests with a JSON payload to the website.
 *
 */
public class MelvoVanHttpClient {
	
	/**
	 * Set through setContext; sendRequest reads the device id through it when addId is true, so
	 * setContext must run before any such call.
	 */
	private static LoginActivity activityContext;
	
	/**
	 * This method will create an http connection and send an http request to the address specified in uri. It will embed the JSON string in json in the request.
	 * It will then return a JSON string containing the information retrieved from the website
	 * 
	 * @param json - A JSONObject that stores the information to be sent to the website.
	 * 
	 * @param uri - A String of the website's url that the http connection will be directed towards.
	 * 
	 * @param addId - A boolean flag that indicates whether or not the server needs to know the client's device ID to process the request
	 * 
	 * @return A JSONObject converted to String that contains the information retrieved from the website
	 * 
	 */
	public synchronized static String sendRequest(JSONObject json, String uri, boolean addId) throws URISyntaxException, ClientProtocolException, IOException, 
			JSONException, SocketTimeoutException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException, CertificateException {
		
		// Every call builds its own socket factory, scheme registry, connection manager and cookie
		// store, so no connection or cookie carries over between requests; the synchronized
		// modifier lets only one call run at a time.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory(); 
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		HttpParams params = new BasicHttpParams();

		SchemeRegistry schemeRegistry = new SchemeRegistry(); 
		schemeRegistry.register(new Scheme("https", sf, 443));
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		
		ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, schemeRegistry);
		HttpContext context = new BasicHttpContext();
		CookieStore cookieStore = new BasicCookieStore();
		HttpPost post = new HttpPost(new URI(uri));
		
		// Socket read timeout of 45000 ms, that is 45 seconds; when it expires the caller gets a
		// SocketTimeoutException.
		HttpConnectionParams.setSoTimeout(params, 45000);
		
		// The id is put into the caller's own JSONObject, so that object still holds the "id" key
		// after this returns.
		if (addId) {
			String id = activityContext.get("id");
			json.put("id", id);
		}
		
		ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
		// The whole JSON text travels as one URL-encoded form field named "json", e.g. {"a":1} is
		// sent as json=%7B%22a%22%3A1%7D.
		nvp.add(new BasicNameValuePair("json",json.toString()));
		
		post.setEntity(new UrlEncodedFormEntity(nvp));
		// Attaching the store to the context makes cookies set by the response land in
		// cookieStore, which is read after the request.
		context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		
		DefaultHttpClient hc = new DefaultHttpClient(mgr, params);
		
		
		HttpResponse response = null;
		// An IllegalStateException is only logged and leaves response null.
		try {
			response = hc.execute(post, context);
		} catch (IllegalStateException e) {
			ExceptionHandler.logException(e);
		}
			
		
		schemeRegistry.unregister("https");
		
		List<Cookie> cookies = cookieStore.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				// Only a cookie named "lxtest", in any letter case, is copied into the WebView
				// cookie manager; sync then writes it to the persistent WebView store.
				if (c.getName().equalsIgnoreCase("lxtest")) {
					CookieManager.getInstance().setCookie("172.16.120.51", c.getName() + "=" + c.getValue());
				}
			}
			CookieSyncManager.getInstance().sync();
		}
		

		
		String jsonString = responseToString(response);
		mgr.shutdown();
		return jsonString;

	}
	
	/**
	 * This method takes a response retrieved from a call to the website, and returns the JSON object found in the first line of the message body.
	 * 
	 * @param response - An HTTP response object returned from a call to the website
	 * 
	 * @return A JSON string taken from the response message that came back from the website, or null if the body could not be read
	 * 
	 */
	private static String responseToString(HttpResponse response) {
		// Only the first body line is read, and text before the first "{" and after the last "}"
		// is dropped, e.g. x({"a":1}); becomes {"a":1}. A first line with no "{" is returned as
		// is, and an empty body gives null.
		String jsonString = null;
		if (response == null)
			return jsonString;
		Scanner s;
		try {
			s = new Scanner(new InputStreamReader(response.getEntity().getContent()));
		} catch (IllegalStateException e) {
			Log.e("IllegalStateException", e.getStackTrace().toString());
			ExceptionHandler.logException(e);
			// A body that cannot be opened gives null.
			return jsonString;
		} catch (IOException e) {
			Log.e("IOException", e.getStackTrace().toString());
			ExceptionHandler.logException(e);
			return jsonString;
		}
		
		if (s.hasNextLine()) {
			jsonString = s.nextLine();
				if (jsonString.contains("{")) {
					jsonString = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1);
				}
		}
		s.close();
		return jsonString;
	}
	
	/**
	 * Posts an error report to the website's exception handler as the form field "exception".
	 */
	public static void sendException(String exception) throws ClientProtocolException, IOException, URISyntaxException {
		HttpPost post = new HttpPost(new URI(Constants.URLs.EXCEPTIONHANDLER));
		ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("exception", exception));
		post.setEntity(new UrlEncodedFormEntity(nvp));
		// Built like sendRequest's client, on the same socket factory.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = new BasicHttpParams();
		ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, schemeRegistry);
		new DefaultHttpClient(mgr, params).execute(post);
		mgr.shutdown();
	}
	
	/**
	 * Must be called before sendRequest is used with addId set to true.
	 */
	public static void setContext(LoginActivity login) {
		activityContext = login;
	}
	
}
