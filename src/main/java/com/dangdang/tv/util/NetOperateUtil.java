/*
 * Blocking HTTP GET helper: mapToString URL-encodes parameters into a query string, and
 * httpGetRequest appends it, reads the body as text and returns it only for status 200.
 * newThreadWork starts a runnable on a new unmanaged thread.
 */
package com.dangdang.tv.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetOperateUtil {

	public static String httpGetRequest(Map<String, String> params,String requestUrl) throws Exception{
		String queryString = mapToString(params);
		if(queryString != null){
			// requestUrl must not already contain a query, or a second '?' is added; e.g. {q="a
			// b"} gives url?q=a+b.
			requestUrl += "?" + queryString;
		}
		LogUtil.d(NetOperateUtil.class, "requestUrl:" + requestUrl);
		URL url = new URL(requestUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(15 * 1000);
		conn.setRequestMethod("GET");
		conn.connect();
		int responseCode = conn.getResponseCode();
		LogUtil.d(NetOperateUtil.class, "responseCode:" + responseCode);
		InputStream in = conn.getInputStream();
		if(in == null){
			in = conn.getErrorStream();
		}
		StringBuilder result = new StringBuilder();
		// Lines are joined with no separators, so newlines in the body are lost; the reader uses
		// the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    String line = reader.readLine();
	    while (line != null) {
	    	result.append(line);
	    	line = reader.readLine();
	    }
	    reader.close();
	    in.close();
	    conn.disconnect();
	    LogUtil.d(NetOperateUtil.class, "response:" + result);
		// A non-200 response returns null after its body has been read and logged.
		return responseCode == HttpURLConnection.HTTP_OK ? result.toString() : null;
	}
	
	public static String mapToString(Map<String, String> params) throws Exception{
		if(params != null && !params.isEmpty()){
			StringBuilder query = new StringBuilder();
			boolean isFirst = true;
			for(Map.Entry<String,String> entry : params.entrySet()){
				if(!isFirst){
					query.append("&");
				}
				query.append(URLEncoder.encode(entry.getKey(),"UTF-8"));
				query.append("=");
				// A null value encodes as empty, e.g. {a=null} gives "a="; a null key makes
				// URLEncoder throw.
				query.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(),"UTF-8"));
				isFirst = false;
			}
			return query.toString();
		}
		return null;
		
	}

	public static void newThreadWork(Runnable work) {
		new Thread(work).start();
	}
	
}
