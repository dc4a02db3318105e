/*
 * Sends JSON GET and POST requests carrying an HTTP Basic till credential, and keeps the latest
 * reply body in one static field that getResponse returns. Each call clears that field and applies
 * the configured proxy. If a request throws while a proxy is active, the call switches to the
 * other proxy and tries once more. setResponseFromStream then stores the body or a generated error
 * JSON and clears the proxy, so callers must read getResponse right after a call and before the
 * next one.
 */
package com.telverix.isg.pos.api;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

class CapillaryHelper {
	
	/**
	 * Overwritten by every doGet or doPost; it stays null after a blank URL, since those calls
	 * return before any reply is stored.
	 */
	private static String response = null;

	/**
	 * Copies the entries into a new map with lowercased keys; keys that differ only in case
	 * collapse to one entry. The map must not be null.
	 */
	static Map formatMap(Map map){
		Map newMap = new HashMap();

		Set keySet = map.keySet();
		Iterator iterator = keySet.iterator();
		while(iterator.hasNext()){
			String key = iterator.next().toString();
			Object value = map.get(key);
			newMap.put(key.toLowerCase(), value);
		}
		return newMap;
	}	
	
	static boolean doGet(String url, String tillId, String tillPwd){
		response = null;
		Config.setProxy();
		if(url == null || url.trim().length() == 0){
			return false;
		}

		String encodedAuth = new String(Base64.encodeBase64(new StringBuffer().append(tillId).append(":").append(tillPwd).toString().getBytes()));

		InputStream in = null;
		try{
			in = serveRequest(url,encodedAuth,"GET",null,"application/json");
		}
		catch(Exception exp){
			// Without a proxy there is no second attempt, and the null stream becomes the 403
			// error response.
			if(Config.IS_PROXY_SET){
				Config.switchProxy();
				try{
					in = serveRequest(url,encodedAuth,"GET",null,"application/json");
				}
				catch(Exception ex){
					in = null;
				}
			}
		}
		return setResponseFromStream(in);
	}

	static boolean doPost(String url, String tillId, String tillPwd, String jsonString){
		response = null;
		Config.setProxy();
		if(url == null || url.trim().length() == 0){
			return false;
		}

		String encodedAuth = new String(Base64.encodeBase64(new StringBuffer().append(tillId).append(":").append(tillPwd).toString().getBytes()));

		InputStream in = null;
		try{
			in = serveRequest(url,encodedAuth,"POST",jsonString,"application/json");
		}
		catch(Exception exp){
			exp.printStackTrace();
			if(Config.IS_PROXY_SET){
				Config.switchProxy();
				try{
					in = serveRequest(url,encodedAuth,"POST",jsonString,"application/json");
				}
				catch(Exception ex){
					ex.printStackTrace();
					in = null;
				}
			}
		}
		return setResponseFromStream(in);
	}

	/**
	 * Joins the body lines with no separators, since readLine drops line ends, and returns true
	 * only when a body was read. A null stream yields a 403 error JSON and a read failure a 500
	 * one; the proxy is reset on every path.
	 */
	private static boolean setResponseFromStream(InputStream in) {
		boolean status = true;
		if(in != null){
			BufferedReader br = null;
			try{
				br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				StringBuffer sb = new StringBuffer();
				String inputLine;
				while((inputLine = br.readLine()) != null){
					sb.append(inputLine);
				}
				br.close();
				in.close();
				response = sb.toString();
			}
			catch(Exception exp){
				response = JSONHelper.getErrorResponse("500","false","Error reading response.");
				status = false;
			}
		}
		else{
			response = JSONHelper.getErrorResponse("403","false","Error calling API. Check proxy settings.");
			status = false;
		}

		Config.resetProxy();
		return status;
	}

	static String getResponse(){
		return response;
	}

	private static InputStream serveRequest(String url,String encodedAuth,String method,String jsonString,String contentType) throws Exception{
		URL u = new URL(url);
		HttpURLConnection con = (HttpURLConnection) u.openConnection(); 

		con.setRequestProperty("Authorization", new StringBuffer().append("Basic ").append(encodedAuth).toString());
		con.setRequestProperty("User-Agent","Java/1.4.2_19");
		con.setRequestProperty("Content-Type",contentType);

		if(Config.IS_PROXY_SET){
			con.setRequestProperty("Proxy-Authorization", new StringBuffer().append("Basic ").append(Config.PROXY_AUTH).toString());
		}

		if(method.equalsIgnoreCase("GET")){
			con.setRequestMethod("GET");
		}
		else if(method.equalsIgnoreCase("POST")){
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			if(jsonString != null){
				// Content-Length counts UTF-8 bytes, not characters: a body of two e-acute
				// characters is 4 bytes.
				byte[] body = jsonString.getBytes("UTF-8");
				con.setRequestProperty("Content-Length",new StringBuffer().append("").append(body.length).toString());
				DataOutputStream out = new DataOutputStream(con.getOutputStream());
				out.write(body);
				out.flush();
				out.close();
			}
		}

		// HttpURLConnection throws here for error HTTP statuses, so those also reach the caller's
		// retry path.
		return con.getInputStream();
	}
}
