/*
 * Sends form-encoded POST requests to the app's server and returns the reply body as a string, and
 * also uploads file bytes as multipart data. The getHttpObject methods check the network first and
 * then go through getHttp to getHttp2. getHttp2 adds appkey, timestamp, digest, token and other
 * fields to the caller's map before posting. When the reply carries ResultCode "1009", getHttp2
 * calls loginBackground to store a new token in Contents.TOKEN and sends the request once more.
 * Most failures come back as null, and in the getHttpObject methods a null reply ends up as a
 * thrown GSException.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.chinamobile.yunnan.R;
import com.welretra.GSApplication;
import com.welretra.comm.Contents;
import com.welretra.util.VPLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Shared by every call. Within this class it is only ever cleared, and that happens just
	 * before the account is verified again.
	 */
	private static HashMap<String, Object> cookicsHashMap = new HashMap<String, Object>();

	/*
	 * 检查网络是否已连接
	 */
	public static boolean isWiFiActive(Context inContext) {
		// Returns true for any connected active network, not only Wi-Fi. Any exception, for
		// example a null manager, leaves the result false.
		boolean isactive = false;
		try{
			ConnectivityManager connectivity = (ConnectivityManager) inContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				isactive = true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return isactive;
	}

	

	/*
	 * 访问webservices服务器
	 */
	public static String getHttpObject1(String actionName,
			HashMap<String, Object> value, Context context) throws Exception {
		try {
			// This check comes before any request, so nothing is sent while offline. The
			// GSException it throws is caught below and thrown again.
			if(!HttpUtil.isWiFiActive(context)){
				throw new GSException(context.getString(R.string.HttpUtil_no_networkt));
			}
			
			String results=HttpUtil.getHttp(actionName, value);
			// If the reply contains the localized illegal-request text, the cookie map is cleared,
			// VerifyAccount is posted with the saved login values, and the original request is
			// repeated once. VerifyAccount itself is left out so it cannot loop. A null reply
			// makes contains throw, and the catch below turns that into GSException.
			if (results.contains(context.getString(R.string.HttpUtil_illegal_request))&&!actionName.equals("VerifyAccount")) {
				cookicsHashMap.clear();
				HttpUtil.getHttp("VerifyAccount",GSApplication.getLoginvalue(context));
				results = HttpUtil.getHttp(actionName, value);
			}
			
			return results;
		} catch (Exception e) {
			// GetCustomerList failures always get one fixed localized message. Every other action
			// keeps the message of the caught exception.
			if(actionName.equals("GetCustomerList")){
				throw new GSException(context.getString(R.string.layout_activitycustomer_list));
			}else{

				throw new GSException(e.getMessage());
			}
		}
	}
	
	
	/*
	 * 访问webservices服务器
	 */

	public static String getHttpObject(String actionName,
			HashMap<String, Object> value, Context context) throws Exception {
		try {
			System.out.println("getHttpObject actionName=" + actionName);
			System.out.println("getHttpObject network=" + HttpUtil.isWiFiActive(context));
			if (!HttpUtil.isWiFiActive(context)) {
				throw new GSException(context.getString(R.string.HttpUtil_no_networkt));
			}
			
			// Works the same way as getHttpObject1 apart from the console logging. getHttp1 only
			// forwards to getHttp, so both methods send identical requests.
			String results = HttpUtil.getHttp1(actionName, value);
			if (results.contains(context.getString(R.string.HttpUtil_illegal_request)) && !actionName.equals("VerifyAccount")) {
				cookicsHashMap.clear();
				HttpUtil.getHttp1("VerifyAccount", GSApplication.getLoginvalue(context));
				results = HttpUtil.getHttp1(actionName, value);
			}

			return results;
		} catch (Exception e) {
			if (actionName.equals("GetCustomerList")) {
				throw new GSException(context.getString(R.string.layout_activitycustomer_list));
			} else {
				throw new GSException(e.getMessage());
			}
		}
	}

	public static String getHttp1(String actionName,
			HashMap<String, Object> value) throws Exception {
		return getHttp(actionName, value);
	}

	public static String getHttp(String actionName,
			HashMap<String, Object> value) throws Exception {
		String results=null;
		// Always lets getHttp2 retry after a token renewal. Any exception is turned into null here
		// as well, so callers must check for null.
		try {
			results = getHttp2(actionName, value, true);
		} catch (Exception e) {
			e.printStackTrace();
			results = null;
		}
		
		return results;
	}

	public static String getHttp2(String actionName,
			HashMap<String, Object> value, boolean isTure) throws Exception {
		try {
			System.out.println("actionName=" + actionName);
			URL url = new URL(actionName.startsWith("http://")?actionName:(Contents.URL_HTTP + actionName));
			HttpURLConnection connect = (HttpURLConnection) url
					.openConnection();
			connect.setRequestMethod("POST");

			connect.setDoOutput(true);
			connect.setUseCaches(false);

			connect.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			connect.setConnectTimeout(15000);
			connect.setReadTimeout(15000);

			String params = "";
			// These fields are written into the caller's own map. On the 1009 retry the same map
			// is used again, and putTimestampAndDigest then replaces the old timestamp and digest
			// with fresh ones.
			value.put("appkey", "YOUR_APP_KEY");
			putTimestampAndDigest(value);
			value.put("token", Contents.TOKEN);
			value.put("v", Contents.VERSION_CODE);
			value.put("origin", "1");

			// Each entry becomes key=encodedValue followed by &. Keys are not encoded, and HashMap
			// gives no fixed order. A null value throws NullPointerException, which the catch
			// turns into a null result.
			Iterator iter = value.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				params += key.toString()
						+ "="
						+ URLEncoder.encode(value.get(key).toString(), "UTF8")
						+ "&";
			}

			// Removes the trailing &. The map is never empty at this point, because five fields
			// were just added.
			if (params.length() > 0) {
				params = params.substring(0, params.length() - 1);
			}
			VPLog.d("result", "" + connect.getURL());

			// getOutputStream already opens the connection, so the connect() call after writing
			// has no further effect.
			PrintWriter out = new PrintWriter(connect.getOutputStream());
			out.print(params);
			out.flush();
			out.close();

			connect.connect();

			// Only status 200 is read. Any other status returns null without reading the error
			// body.
			if (connect.getResponseCode() == 200) {
				InputStream is = connect.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				// Reads the body one byte at a time into memory. The String constructors below
				// decode it with the platform default charset.
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
				is.close();
				connect.disconnect();
				byte imgdata[] = bytestream.toByteArray();
				VPLog.d("result", "" + new String(imgdata));
				// 调用接口token失效，则重新登录
				if (new JSONObject(new String(imgdata)).getString("ResultCode").equals("1009")
						&& !actionName.equals("/StoreServer/Store/VerifyAccount") && isTure) {

					// Reached on a first attempt when ResultCode is "1009" and the action is not
					// the VerifyAccount path. After a successful background login the request is
					// sent again with isTure false, which stops further retries. If the login
					// fails, the 1009 body is returned unchanged. A body that is not a JSON object
					// with a ResultCode makes the parse throw, so the method returns null.
					boolean ischange=loginBackground();
					if(ischange){
						System.out.println("second actionName=" + actionName);
						return getHttp2(actionName, value, false);
					}
					
				}
				return new String(imgdata);
			} else {
				System.out.println("result code=" + connect.getResponseCode());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Works like getHttp2, except that the caller supplies the base URL and it is always
	 * concatenated with actionName. The v and origin fields are not added. A retry keeps the same
	 * base URL.
	 */
	public static String getHttpWithUrl(String url,String actionName,
			HashMap<String, Object> value, boolean isTure) throws Exception {
		try {
			System.out.println("actionName=" + actionName);
			URL urlAddress = new URL(url+actionName);
			HttpURLConnection connect = (HttpURLConnection) urlAddress
					.openConnection();
			connect.setRequestMethod("POST");

			connect.setDoOutput(true);
			connect.setUseCaches(false);

			connect.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			connect.setConnectTimeout(15000);
			connect.setReadTimeout(15000);

			String params = "";
			value.put("appkey", "YOUR_APP_KEY");
			putTimestampAndDigest(value);
			value.put("token", Contents.TOKEN);

			Iterator iter = value.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				params += key.toString()
						+ "="
						+ URLEncoder.encode(value.get(key).toString(), "UTF8")
						+ "&";
			}

			if (params.length() > 0) {
				params = params.substring(0, params.length() - 1);
			}

			PrintWriter out = new PrintWriter(connect.getOutputStream());
			out.print(params);
			out.flush();
			out.close();

			connect.connect();

			if (connect.getResponseCode() == 200) {
				InputStream is = connect.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
				is.close();
				connect.disconnect();
				byte imgdata[] = bytestream.toByteArray();
				VPLog.d("result", "" + new String(imgdata));
				// 调用接口token失效，则重新登录
				if (new JSONObject(new String(imgdata)).getString("ResultCode")
						.equals("1009")
						&& !actionName
								.equals("/StoreServer/Store/VerifyAccount")
						&& isTure) {

					boolean ischange=loginBackground();
					if(ischange){
						System.out.println("second actionName=" + actionName);
						return getHttpWithUrl(url, actionName, value, false);
					}
					
				}
				return new String(imgdata);
			} else {
				System.out.println("result code=" + connect.getResponseCode());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * 后台登录，修改token
	 */
	public static boolean loginBackground() throws Exception{
		// Reads the stored username and password, whose preference keys begin with a space. It
		// posts them to VerifyAccount with retry turned off, so it cannot call itself again. On
		// ResultCode "1000" the returned Data.token is written both to Contents.TOKEN and to
		// preferences. Any failure, including a null reply, leaves the result false.
		boolean ischange=false;
		try {
			SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper
					.getInstance(GSApplication.getInstance());
			String userName = preferencesHelper
					.getStringValue(" username");
			String password = preferencesHelper
					.getStringValue(" password");
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("username", userName);
			hm.put("password", password);

			String result = HttpUtil
					.getHttp2("/StoreServer/Store/VerifyAccount",
							hm, false);
			JSONObject jo = new JSONObject(result);

			if (jo.getString("ResultCode").equals("1000")) {
				JSONObject jsonObject = jo.getJSONObject("Data");
				Contents.TOKEN = jsonObject.getString("token");
				preferencesHelper.putStringValue("token", jsonObject.getString("token"));
				ischange=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ischange;
	}
	
	/**
	 * Always prefixes Contents.URL_HTTP and signs the request with appkey, timestamp and digest,
	 * but sends no token, v or origin. It returns the body without checking ResultCode and never
	 * logs in again.
	 */
	public static String getAreaHttp(String actionName,
			HashMap<String, Object> value) throws Exception {
		try {
			System.out.println("actionName=" + actionName);
			URL url = new URL(Contents.URL_HTTP + actionName);
			HttpURLConnection connect = (HttpURLConnection) url
					.openConnection();
			connect.setRequestMethod("POST");

			connect.setDoOutput(true);
			connect.setUseCaches(false);

			connect.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			connect.setConnectTimeout(15000);
			connect.setReadTimeout(15000);

			String params = "";
			value.put("appkey", "YOUR_APP_KEY");
			putTimestampAndDigest(value);

			Iterator iter = value.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				params += key.toString()
						+ "="
						+ URLEncoder.encode(value.get(key).toString(), "UTF8")
						+ "&";
			}

			if (params.length() > 0) {
				params = params.substring(0, params.length() - 1);
			}

			PrintWriter out = new PrintWriter(connect.getOutputStream());
			out.print(params);
			out.flush();
			out.close();

			connect.connect();

			if (connect.getResponseCode() == 200) {
				InputStream is = connect.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
				is.close();
				connect.disconnect();
				byte imgdata[] = bytestream.toByteArray();
				return new String(imgdata);
			} else {
				System.out.println("result code=" + connect.getResponseCode());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Puts the timestamp and the digest made from that same timestamp, so the two always match.
	 */
	public static void putTimestampAndDigest(Map<String, ? super String> value) {
		String timestamp = MUtil.getTimeStamp();
		value.put("timestamp", timestamp);
		value.put("digest", toDigest(timestamp));
	}

	private static String toDigest(String timestamp) {
		// Concatenates the word appkey, the key, the word timestamp, the timestamp and the secret
		// with no separators, then hashes the result with ZteUtil.stringToMD5. Changing the order
		// or any constant changes every digest.
		String digest = "appkey" + "YOUR_APP_KEY" + "timestamp" + timestamp
				+ "YOUR_DIGEST_SECRET";
		return ZteUtil.stringToMD5(digest);
	}
	
	
	/*
	 * POST提交参数
	 */
	public static String getHttpUpload(String actionName,HashMap<String, Object> params,String fileName,byte[] filebyte) throws Exception{
		String results = null;
		try {
			// UploadAttachment already catches its own exceptions, so in practice a null here
			// means the upload failed inside it.
			results = UploadAttachment(actionName,params,fileName,filebyte);
		} catch (Exception e) {
			e.printStackTrace();
			results = null;
		}
		return results;
	}
	
	/*
	 * POST提交参数
	 */
	public static String UploadAttachment(String actionName,HashMap<String, Object> params,String fileName,byte[] filecontent){
		
		String result = null;
		try {
			// These extra values are URL-encoded here because HttpPostUpload puts values into the
			// query string without encoding them. The caller's map is modified. The one-argument
			// encode used for fileName relies on the platform default charset.
			params.put("action",URLEncoder.encode("UpLoadImage", "utf-8"));
			params.put("from", URLEncoder.encode("1","utf-8"));
			params.put("appid", URLEncoder.encode("YOUR_APP_KEY","utf-8"));
			String temp = URLEncoder.encode(fileName);
			result = HttpPostUpload(Contents.PIC_URL_HTTP+actionName,params,temp,filecontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	
	}
	
	public static byte[] FileContent(String filename) {
		byte[] buffer = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(filename);
			// Sizes the array with available() and fills it with a single read call. Any exception
			// returns null, and the finally block closes the stream in every case.
			buffer = new byte[fin.available()];
			fin.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			buffer = null;
		}finally{
			try {
				if(fin!=null)
					fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer;
	} 
	
	/**
	 * Sends params in the query string and the file as one multipart part named filedata. On 200
	 * it returns the reply lines joined together. On any other status it returns a fixed Chinese
	 * failure text with the status code. On an exception it returns that exception's message.
	 */
	public static String HttpPostUpload(String urlStr,HashMap<String, Object> params,String fileName,byte[] filecontent){
		HttpURLConnection conn = null;
		String BOUNDARY = "******"; // 边界标识
		String PREFIX = "--", LINE_END = "\r\n";
		String urlParams=urlStr;
       
		String result="";
		try {
			// Keys and values are appended exactly as they are. Only the first entry gets ?, so
			// urlStr must not already contain a query.
			if(params!=null){
				Boolean isFirst=Boolean.valueOf(true);
				Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					String key = entry.getKey();
					String val = entry.getValue().toString();
					if(isFirst){
						urlParams+="?"+key+"="+val;
						isFirst=Boolean.valueOf(false);
					}else{
						urlParams+="&"+key+"="+val;
					}
				}
			}

			URL url = new URL(urlParams);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setReadTimeout(15 * 1000);
			conn.setConnectTimeout(15 * 1000);
			
			conn.setDoOutput(true); // 允许输出
			conn.setDoInput(true);
			conn.connect();
			
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// The body is written in this order: opening boundary line, part headers, blank line,
			// raw bytes, line break, then the closing boundary ending in --. The boundary must
			// match the one in the Content-Type header.
			dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
			dos.writeBytes("Content-Disposition: form-data; name=\"filedata\"; filename=\""
					+ fileName + "\"" + LINE_END);
			dos.writeBytes("Content-Type: application/octet-stream" + LINE_END);
			dos.writeBytes(LINE_END);
		    dos.write(filecontent);
			dos.writeBytes(LINE_END);
			dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			dos.writeBytes(LINE_END);
			
			dos.flush();
			dos.close();
			
			int resultCode = conn.getResponseCode();
			if(resultCode==HttpURLConnection.HTTP_OK){
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				// readLine strips line endings, so a reply with several lines comes back as a
				// single line. The reader decodes with the platform default charset.
				while(true){
					String line = reader.readLine();
					if(line==null){
						break;
					}
					result += line;
				}
				reader.close();
			}else{
				result = "访问失败，返回码："+resultCode;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = e.getMessage();
		}finally{
			try {
				if(conn!=null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Uses this package's Log, which prints only while Log.isprint is true.
		Log.i("zzzz", "result:"+result);
		return result;
		
	}
}
