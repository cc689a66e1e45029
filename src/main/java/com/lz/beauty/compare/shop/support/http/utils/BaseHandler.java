/*
 * Turns worker-thread results into DataCallBack calls on the looper thread that created the
 * handler. The what code picks the success or failure path and a toast. The BaseActivity progress
 * view is then hidden, and onFinish always runs last with the request type read from the message
 * data.
 */
package com.lz.beauty.compare.shop.support.http.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

class BaseHandler extends Handler {
	
	private DataCallBack callBack;
	
	private Context context;
    
    public BaseHandler(Context context, DataCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

	@Override
	public void handleMessage(Message msg) {
		
		// Only 260 with a non-null payload counts as success; a null payload there is handled like
		// a failed fetch.
		if (msg.what == 260) {
            if (msg.obj == null) {
                callBack.onFailed(msg.getData().getInt("type"));
                Toast.makeText(context, "获取网络数据失败！", Toast.LENGTH_SHORT).show();
            } else {
                callBack.processData(msg.obj, true, msg.getData().getInt("type"));
            }
        } else if (msg.what == 257) {
            callBack.onFailed(msg.getData().getInt("type"));
            Toast.makeText(context, "当前无网络！", Toast.LENGTH_SHORT).show();
        } else if (msg.what == 258) {
            callBack.onFailed(msg.getData().getInt("type"));
            Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
        } else if (msg.what == 259) {
            callBack.onFailed(msg.getData().getInt("type"));
            Toast.makeText(context, "获取网络数据失败！", Toast.LENGTH_SHORT).show();
        } else if (msg.what == 261) {
            Toast.makeText(context, "链接断开！", Toast.LENGTH_SHORT).show();
        }
        
        // A context that is not a BaseActivity throws on the cast, and the exception is caught, so
        // only this step is skipped.
        try {
            ((BaseActivity) context).actionProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        callBack.onFinish(msg.getData().getInt("type"));
	}
}
