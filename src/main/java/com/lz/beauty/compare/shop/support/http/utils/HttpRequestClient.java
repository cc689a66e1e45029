/*
 * Static entry points for GET and POST calls. Each one builds a BaseHandler and an HttpUrlUtils
 * worker whose listener repackages the worker's action code and response text into a Message. The
 * worker thread sends that message, and the handler hands it to the DataCallBack: onHttpStart
 * fires on the caller before the request, the other callbacks after it. The type argument rides
 * untouched in the message data so one callback can tell several requests apart.
 */
package com.lz.beauty.compare.shop.support.http.utils;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

import java.util.Map;

public class HttpRequestClient {

	public static final int HTTP_GET = 1;
	public static final int HTTP_POST = 2;
	private static HttpUrlUtils httpUrlUtils;

	public static void doGet(Context context, String urlStr, DataCallBack dataCallBack, int type) {
		getDataFromServer(context, urlStr, null, null, HTTP_GET, dataCallBack, type);
	}

	public static void doPost(Context context, String urlStr, Map<String, Object> postDataParams, DataCallBack dataCallBack, int type) {
		getDataFromServer(context, urlStr, null, postDataParams, HTTP_POST, dataCallBack, type);
	}

	public static void doPost(Context context, String urlStr, String content_Type, Map<String, Object> postDataParams,
			DataCallBack dataCallBack, int type) {
		getDataFromServer(context, urlStr, content_Type, postDataParams, HTTP_POST, dataCallBack, type);
	}
	
	public static void getGlobal(Context context, Map<String, Object> postDataParams, DataCallBack dataCallBack, int type) {
        doPost(context, "http://www.shop.example/10013/api/1.4/global-configs", postDataParams, dataCallBack, type);
    }

	public static void getDataFromServer(final Context context, final String urlStr, final String content_Type, final Map<String, Object> postDataParams, int requestType, final DataCallBack dataCallBack, final int type) {

		// Built here on the calling thread, so results are delivered back to this thread's looper
		// rather than the worker thread.
		final BaseHandler handler = new BaseHandler(context, dataCallBack);

		httpUrlUtils = new HttpUrlUtils(context, urlStr, content_Type, new HttpListener() {

			@Override
			public void action(int actionCode, String object) {

				// Runs on the worker thread and always sends exactly one message; an unknown code
				// leaves what at 0, which the handler answers with onFinish only.
				Message msg = new Message();
				msg.getData().putInt("type", type);

				switch (actionCode) {
				case 257: // 无网络提示
					msg.what = 257;
					break;

				case 258: // 异常
					msg.what = 258;
					break;

				case 259:
					msg.what = 259;
					msg.obj = null;
					break;
				case 260: // 请求数据并返回成功的话
					try {
    					// A top-level JSON array is wrapped so callers always receive an object,
    					// e.g. [1,2] becomes {"addObj":[1,2]}.
    					if (object.startsWith("[")) {
    						object = "{\"addObj\":" + object + "}";
    					}
					} catch (Exception e) {
					    e.printStackTrace();
					}
					
					System.out.println("Response ===>> " + object);
					
					msg.obj = object;
					msg.what = 260;
					break;
				case 261:
					msg.what = 261;
					break;

				default:
					break;
				}
				handler.sendMessage(msg);
			}
		}, requestType);

		// Shown before the request starts and hidden again by BaseHandler when the result arrives;
		// contexts that are not a BaseActivity skip it through the caught exception.
		try {
			((BaseActivity) context).actionProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dataCallBack.onHttpStart();

		if (requestType == HTTP_GET) {
			httpUrlUtils.getRequest();
		} else if (requestType == HTTP_POST) {
			httpUrlUtils.postRequest(postDataParams);
		}
	}

}
