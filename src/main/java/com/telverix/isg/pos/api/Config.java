/*
 * Loads settings from a config.properties file beside the code's own location and derives a till
 * password from the configured OU code. It also drives the JVM-wide HTTP proxy system properties
 * used for outbound calls. setProxy chooses the primary proxy when all four of its keys are
 * non-blank, else the secondary, and records the choice in static flags with a Base64 proxy
 * credential. switchProxy flips to the other proxy for a retry, and resetProxy clears the host and
 * port.
 */
package com.telverix.isg.pos.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;

class Config {

	/**
	 * Stays empty when the file cannot be read, so every get then returns null and no proxy or
	 * till password is set up.
	 */
	private static Properties properties = null;

	/**
	 * Holds at most one entry: the lowercased OU code mapped to its derived password.
	 */
	private static Map pwdMap = new HashMap();

	static{

		// Read configuration file.
		properties = new Properties();
		String PROPERTIES_FILE = "config.properties";
		try{
			String basePath = Config.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			// Keeps the path up to and including the last slash: a code source at /app/lib/pos.jar
			// gives /app/lib/, and config.properties is read from there.
			basePath = basePath.substring(0, basePath.lastIndexOf("/")+1);
			File configFile = new File(new StringBuffer().append(basePath).append(PROPERTIES_FILE).toString());
			InputStream stream = new FileInputStream(configFile);
			properties.load(stream);
		}
		catch(Exception exp){

		}

		// Derive the till password from the configured OU code.
		String ouCode = null;
		if(properties.get("ou_code") != null && properties.get("ou_code").toString().trim().length() > 0){
			ouCode = properties.get("ou_code").toString().trim().toLowerCase();
			// The password is the MD5 hex of the trimmed, lowercased OU code followed by a fixed
			// suffix.
			String pwd = getMD5String(new StringBuffer().append(ouCode).append("123").toString());
			pwdMap.put(ouCode, pwd);
		}
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset. It returns null for null input or when MD5 is unavailable.
	 */
	private static String getMD5String(String str)
	{ 
		MessageDigest md;
		if(str != null)
		{
			try {
				md = MessageDigest.getInstance("MD5");
				md.update(str.getBytes());
				byte[] digest = md.digest();
				StringBuffer sb = new StringBuffer();
				for(int i = 0; i < digest.length; i++) {
					// OR-ing 0x100 forces three hex digits, so substring(1,3) keeps a zero-padded
					// pair: byte 0x0A becomes 10a then 0a, and byte -1 becomes 1ff then ff.
					sb.append(Integer.toHexString((digest[i] & 0xFF ) | 0x100).substring( 1,3));
				}
				str = sb.toString();
			} catch (NoSuchAlgorithmException nsa) {
				str = null;

			}
		}
		return str;
	} 

	static String get(String key){
		return properties.getProperty(key);
	}   

	/**
	 * Matching is case-insensitive because both sides are lowercased, and only the configured OU
	 * code returns a password. The key must not be null.
	 */
	static String getAuth(String key){
		key = key.toLowerCase();
		if(pwdMap.get(key) != null)
			return pwdMap.get(key).toString();
		return null;
	}

	/**
	 * Shared with the request helper. IS_PROXY_SET decides whether a retry and a
	 * Proxy-Authorization header happen, IS_PRIMARY_PROXY tells switchProxy which proxy is active,
	 * and PROXY_AUTH holds the Base64 user:password for it.
	 */
	static boolean IS_PROXY_SET = false;
	static boolean IS_PRIMARY_PROXY = true;
	static String PROXY_AUTH = "";

	static void switchProxy(){
		// From the primary, it moves to the secondary only when all four secondary keys are
		// non-blank; otherwise nothing changes and the retry uses the same proxy. Any other state,
		// including no proxy enabled, goes back to the primary under the same rule.
		if(IS_PROXY_SET && IS_PRIMARY_PROXY){

			if(properties.get("secondary_proxy_host") != null && properties.get("secondary_proxy_host").toString().trim().length()>0 && properties.get("secondary_proxy_port") != null && properties.get("secondary_proxy_port").toString().trim().length()>0 && properties.get("secondary_proxy_user") != null && properties.get("secondary_proxy_user").toString().trim().length()>0 && properties.get("secondary_proxy_password") != null && properties.get("secondary_proxy_password").toString().trim().length()>0){
				System.setProperty("http.proxyHost",properties.get("secondary_proxy_host").toString());
				System.setProperty("http.proxyPort",properties.get("secondary_proxy_port").toString());
				PROXY_AUTH = new String(Base64.encodeBase64(new StringBuffer().append(properties.get("secondary_proxy_user").toString().trim()).append(":").append(properties.get("secondary_proxy_password").toString().trim()).toString().getBytes()));
				IS_PRIMARY_PROXY = false;
			}
		}
		else{
			if(properties.get("primary_proxy_host") != null && properties.get("primary_proxy_host").toString().trim().length()>0  && properties.get("primary_proxy_port") != null && properties.get("primary_proxy_port").toString().trim().length()>0 && properties.get("primary_proxy_user") != null && properties.get("primary_proxy_user").toString().trim().length()>0 && properties.get("primary_proxy_password") != null && properties.get("primary_proxy_password").toString().trim().length()>0){
				System.setProperty("http.proxyHost",properties.get("primary_proxy_host").toString().trim());
				System.setProperty("http.proxyPort",properties.get("primary_proxy_port").toString().trim());
				PROXY_AUTH = new String(Base64.encodeBase64(new StringBuffer().append(properties.get("primary_proxy_user").toString().trim()).append(":").append(properties.get("primary_proxy_password").toString().trim()).toString().getBytes()));
				IS_PRIMARY_PROXY = true;
			}
		}
	}

	static void setProxy(){
		// Only the text true, in any case, enables the proxy.
		IS_PROXY_SET = properties.get("proxy") != null  && properties.get("proxy").toString().equalsIgnoreCase("true");
		if(IS_PROXY_SET){
			if(properties.get("primary_proxy_host") != null && properties.get("primary_proxy_host").toString().trim().length()>0 && properties.get("primary_proxy_port") != null && properties.get("primary_proxy_port").toString().trim().length()>0 && properties.get("primary_proxy_user") != null && properties.get("primary_proxy_user").toString().trim().length()>0 && properties.get("primary_proxy_password") != null && properties.get("primary_proxy_password").toString().trim().length()>0){
				System.setProperty("http.proxyHost",properties.get("primary_proxy_host").toString().trim());
				System.setProperty("http.proxyPort",properties.get("primary_proxy_port").toString().trim());
				PROXY_AUTH = new String(Base64.encodeBase64(new StringBuffer().append(properties.get("primary_proxy_user").toString().trim()).append(":").append(properties.get("primary_proxy_password").toString().trim()).toString().getBytes()));
				IS_PRIMARY_PROXY = true;
			}
			else if(properties.get("secondary_proxy_host") != null && properties.get("secondary_proxy_host").toString().trim().length()>0 && properties.get("secondary_proxy_port") != null && properties.get("secondary_proxy_port").toString().trim().length()>0 && properties.get("secondary_proxy_user") != null && properties.get("secondary_proxy_user").toString().trim().length()>0 && properties.get("secondary_proxy_password") != null && properties.get("secondary_proxy_password").toString().trim().length()>0){
				System.setProperty("http.proxyHost",properties.get("secondary_proxy_host").toString());
				System.setProperty("http.proxyPort",properties.get("secondary_proxy_port").toString());
				PROXY_AUTH = new String(Base64.encodeBase64(new StringBuffer().append(properties.get("secondary_proxy_user").toString().trim()).append(":").append(properties.get("secondary_proxy_password").toString().trim()).toString().getBytes()));
				IS_PRIMARY_PROXY = false;
			}
		}

		// These JDK defaults are in milliseconds and give HttpURLConnection a 10 second connect
		// and 60 second read timeout. They are set whether or not a proxy is used.
		System.setProperty("sun.net.client.defaultConnectTimeout","10000");
		System.setProperty("sun.net.client.defaultReadTimeout","60000");
	}

	static void resetProxy(){
		// IS_PRIMARY_PROXY and PROXY_AUTH keep their values; the next setProxy overwrites them
		// when a proxy is configured.
		if(IS_PROXY_SET){
			System.setProperty("http.proxyHost","");
			System.setProperty("http.proxyPort","");
			IS_PROXY_SET = false;
		}
	}
}
