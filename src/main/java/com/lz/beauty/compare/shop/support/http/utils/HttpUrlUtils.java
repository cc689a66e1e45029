/*
 * Performs one HTTP request on its own thread with HttpURLConnection and reports the outcome to an
 * HttpListener as an action code plus response text. A caller constructs it, then calls
 * postRequest or getRequest. These set the method, prepare the data and start a thread that enters
 * run, which checks connectivity and dispatches to the GET or POST sender. Both senders add the
 * stored customer id, when an account exists, and a device token. They map success to 260 and
 * failures to 258, 259 or 261, while 257 means no active network.
 */
package com.lz.beauty.compare.shop.support.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUrlUtils implements Runnable {

	private String url;
	private String postData = "";
	private String contentType = "application/x-www-form-urlencoded";
	private Context context;
	private Thread currentRequest = null;
	/**
	 * Package-private and written by the worker thread, then read from the caller's thread by
	 * cancelHttpRequest to tear the request down.
	 */
	HttpURLConnection conn = null;
	InputStream input = null;
	private HttpListener listener;

	private static final String ENCODING = "UTF-8";// 字符集
	private static final int TIME = 60 * 1000;// 请求时间
	public static final int POST_METHOD = 2;
	public static final int GET_METHOD = 1;
	/**
	 * Overwritten by postRequest and getRequest before the thread starts, so the constructor value
	 * only matters when run is called directly.
	 */
	private int requestStatus = GET_METHOD;

	public HttpUrlUtils(Context mContext, String urlStr, HttpListener requestListener, int mRequeststatus) {
		context = mContext;
		url = urlStr;
		requestStatus = mRequeststatus;
		listener = requestListener;
	}

	public HttpUrlUtils(Context mContext, String urlStr, String content_Type, HttpListener requestListener, int mRequeststatus) {
		context = mContext;
		url = urlStr;
		if (content_Type != null) {
			contentType = content_Type;
		}
		requestStatus = mRequeststatus;
		listener = requestListener;
	}

	/**
	 * Builds a form-encoded body in postData: the optional customer id, the device token, then
	 * each entry URL-encoded. For example, {q=a b} with token T and no account gives
	 * device_token=T&q=a+b. With null params only the id and token are sent.
	 */
	public void postRequest(Map<String, Object> postDataParams) {

		requestStatus = POST_METHOD;
		if (postDataParams != null) {
			if (PrefController.getAccount() != null) {
				postData += "counter_customer_id=" + PrefController.getAccount().getCustomer_id() + "&";
			}
			postData += "device_token=" + Utils.getUniqueIdentification() + "&";
			
			for (Map.Entry<String, Object> entry : postDataParams.entrySet()) {
				// Values whose string form is empty are written as key= with nothing after the
				// equals sign and skip encoding.
				if (StringUtils.isEmpty(entry.getValue() + "")) {
					postData += entry.getKey() + "=&";
				} else
					try {
						postData += entry.getKey() + "=" + requestEncodeStr(entry.getValue() + "") + "&";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			}
			if (postData.length() > 0) {
				// Every pair was appended with a trailing ampersand, so cutting at the last one
				// removes only that final separator.
				postData = postData.substring(0, postData.lastIndexOf("&"));
			}
		} else {
			
			if (PrefController.getAccount() != null) {
				postData = "counter_customer_id=" + PrefController.getAccount().getCustomer_id() + "&";
			}
			else
				postData = "";
			postData += "device_token=" + Utils.getUniqueIdentification();
		}

		System.out.println("POST_DATA ==>> " + postData);

		// A fresh thread per call; run reads this instance's fields on that thread.
		currentRequest = new Thread(this);
		currentRequest.start();
	}

	public void getRequest() {

		requestStatus = GET_METHOD;

		currentRequest = new Thread(this);
		currentRequest.start();
	}

	/**
	 * 对请求字符串进行URL编码
	 */
	public static String requestEncodeStr(String requestStr) throws UnsupportedEncodingException {

		// Form encoding turns spaces into plus signs and escapes reserved characters as UTF-8
		// percent sequences.
		return URLEncoder.encode(requestStr, ENCODING);
	}

	/**
	 * GET请求数据
	 */
	private void sendGetRequest() {
		try {

			// URLs with this access-token prefix are sent unchanged; all others get the id and
			// token appended, joined with & when a query already exists, e.g. x?a=1 becomes
			// x?a=1&device_token=T.
			if (!url.startsWith("https://api.weixin.qq.com/sns/oauth2/access_token")) {
				url += url.contains("?") ? "&" : "?";
				if (PrefController.getAccount() != null) {
					url += "counter_customer_id=" + PrefController.getAccount().getCustomer_id() + "&";
				}
				url += "device_token=" + Utils.getUniqueIdentification();
			}
			
			URL url1 = new URL(url);

			conn = (HttpURLConnection) url1.openConnection();

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIME);
			conn.setReadTimeout(TIME);

			// Any status other than 200 is reported as 258 without reading the body.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				input = conn.getInputStream();
				if (input != null) {
					String str = readStream(input);
					listener.action(260, str);
				}
			} else {
				listener.action(258, null);
			}

		} catch (SocketException e) { // 连接中断
			// SocketException and SocketTimeoutException are caught ahead of their superclass
			// IOException so they get codes 261 and 258; other IOExceptions become 259 and non-IO
			// failures 258.
			e.printStackTrace();
			listener.action(261, null);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			listener.action(258, null);
		} catch (IOException e) {
			e.printStackTrace();
			listener.action(259, null);
		} catch (Exception e) {
			e.printStackTrace();
			listener.action(258, null);
		}
	}

	/**
	 * POST请求数据
	 */
	private void sendPostRequest() {
		try {
			String data = postData;
			if (data == null) {
				data = "";
			}

			URL url1 = new URL(url);
			conn = (HttpURLConnection) url1.openConnection();
			conn.setConnectTimeout(TIME);
			conn.setReadTimeout(TIME);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", ENCODING);
			// The length is taken from the same getBytes call that produces the bytes written
			// below, so header and body agree.
			conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
			conn.setRequestProperty("Content-Type", contentType);
			conn.setRequestMethod("POST");

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(data.getBytes());
			dos.flush();
			dos.close();

			if (conn != null) {
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					input = conn.getInputStream();
					if (input != null) {
						String str = readStream(input);
						listener.action(260, str);
					}
				} else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					input = conn.getErrorStream();
					if (input != null) {
						String str = readStream(input);
						listener.action(260, str);
					} else
						listener.action(258, null);
				} else
					listener.action(258, null);
			}
		} catch (SocketException e) {
			e.printStackTrace();
			listener.action(261, null);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			listener.action(258, null);
		} catch (IOException e) {
			e.printStackTrace();
			listener.action(259, null);
		} catch (Exception e) {
			e.printStackTrace();
			listener.action(258, null);
		}
	}

	public boolean isRunning() {
		// True only while the started thread is alive and cancelHttpRequest has not cleared the
		// reference.
		return currentRequest != null && currentRequest.isAlive();
	}

	/**
	 * 读取输入流
	 * 
	 * @param inStream
	 * @return 字符串
	 * @throws Exception
	 */
	private String readStream(InputStream inStream) throws Exception {
		// All bytes are collected before decoding, so a multi-byte UTF-8 character split across
		// two 1024-byte reads still decodes whole. The input stream is closed even if a read
		// throws.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		String result = new String(outStream.toByteArray(), ENCODING);
		outStream.close();
		return result;
	}

	/**
	 * 停止线程
	 */
	public void cancelHttpRequest() {

		// Acts only while the worker is alive. The thread is never interrupted; closing its stream
		// and disconnecting its connection are the only steps taken against its I/O.
		if (currentRequest != null && currentRequest.isAlive()) {

			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			input = null;

			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			conn = null;
			currentRequest = null;

			System.gc();
		}
	}

	/**
	 * 线程执行入口
	 */
	@Override
	public void run() {
		// Connectivity is checked on the worker thread at the start of each request; with no
		// active network only 257 is reported and nothing is sent.
		boolean connected = isNetworkConnected(context);
		if (connected) {

			if (requestStatus == GET_METHOD) {
				sendGetRequest();

			} else if (requestStatus == POST_METHOD) {
				sendPostRequest();
			}
		} else {
			listener.action(257, null);
		}
	}

	// 检查网络连接
	public static boolean isNetworkConnected(Context context) {

		// No active network yields a null NetworkInfo and so false; otherwise that network's
		// availability decides.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
}
