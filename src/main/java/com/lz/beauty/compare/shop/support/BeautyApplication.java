/*
 * Sets up process-wide services when the app starts and keeps them in static fields that other
 * classes read through the static getters. onCreate installs the crash handler, stores the
 * application context, configures image loading, the database manager and push, creates the QQ and
 * WeChat API handles, then checks whether a stored login is still valid for its provider. A WeChat
 * login is checked asynchronously: the token refresh answers processData with type 0, while the
 * one-time download report answers with type 1. mContext must be set before initImageLoader or
 * getSQLHelper run, since both read it.
 */
package com.lz.beauty.compare.shop.support;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.service.LocationService;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.crash.CrashHandler;
import com.lz.beauty.compare.shop.support.utils.push.PushUtils;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.db.SQLHelper;
import com.lz.beauty.compare.shop.support.weibo.AccessTokenKeeper;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyApplication extends Application implements DataCallBack
{
	private static Tencent mTencent;
	private static Context mContext;
	private static IWXAPI mWeChat;
	/**
	 * Holds whatever activity last called setCurActivity; nothing in this class clears it.
	 */
	private static BaseActivity curActivity;
	/**
	 * Null until setPushChannelId is called; WXEntryActivity sends it as channel_id when logging
	 * in.
	 */
	private static String PushChannelId;
	/**
	 * Loaded from preferences in onCreate and updated in processData after a successful WeChat
	 * refresh; stays null when no account is stored.
	 */
	private LoginUserModel userInfo;

	private static LocationService locationService;
	private static SQLHelper sqlHelper;

	@Override
	public void onCreate()
	{
		super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// Must come before initImageLoader, which builds its configuration from mContext.
		mContext = getApplicationContext();

		initImageLoader();

		Utils.initializeDBManager(this);

		initPush();

		mTencent = Tencent.createInstance("QQ_APP_ID", getApplicationContext());

		// WXEntryActivity and WXPayEntryActivity route their callbacks through this same
		// registered instance via getIWXAPI.
		mWeChat = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
		mWeChat.registerApp("WECHAT_APP_ID");

		if (PrefController.getAccount() != null)
		{
			userInfo = PrefController.getAccount();
			// The stored type picks the check: QQ and Weibo are judged locally from saved tokens,
			// WeChat needs a network refresh.
			if (userInfo.getType().equals("QQ"))
			{
				mTencent.setOpenId(userInfo.getOpenid());
				// Restoring the open id and token lets isSessionValid judge the saved expiry; an
				// invalid session clears the account and shows the expiry toast.
				mTencent.setAccessToken(userInfo.getAccess_token(), userInfo.getExpires_in());
				if (!mTencent.isSessionValid())
				{
					PrefController.clearAccount();
					Toast.makeText(BeautyApplication.this, "授权已过期，请重新登陆！", Toast.LENGTH_SHORT).show();
				}
			}
			else if (userInfo.getType().equals("WeChat"))
			{
				// onCreate does not wait for this; the reply reaches processData as type 0, which
				// either saves new tokens or clears the account.
				HttpRequestClient.doGet(this, "https://api.weixin.qq.com/sns/oauth2/refresh_token?"
						+ "appid=" + "WECHAT_APP_ID"
						+ "&grant_type=refresh_token"
						+ "&refresh_token=" + userInfo.getRefresh_token(), this, 0);
			}
			else if (userInfo.getType().equals("Weibo"))
			{
				if (!AccessTokenKeeper.readAccessToken(this).isSessionValid())
				{
					PrefController.clearAccount();
					Toast.makeText(BeautyApplication.this, "授权已过期，请重新登陆！", Toast.LENGTH_SHORT).show();
				}
			}
		}

		// The Init flag is written only when the download report succeeds, so sendRequest repeats
		// on every start until then.
		if(!PrefController.sharedPref("Init").getBoolean("Init", false)){
			sendRequest();
		}

		locationService = new LocationService(getApplicationContext());
		SDKInitializer.initialize(getApplicationContext());
	}

	/**
	 * Reports the install with device_type 1; the reply is handled as type 1 in processData.
	 */
	private void sendRequest(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device_type", 1);
		HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/stats/downloads", params, this, 1);
	}

	public static void setCurActivity(BaseActivity activity)
	{
		curActivity = activity;
	}

	public static BaseActivity getCurActivity()
	{
		return curActivity;
	}

	public static void setPushChannelId(String channelId)
	{
		PushChannelId = channelId;
	}

	public static String getPushChannelId()
	{
		return PushChannelId;
	}

	public static Context getBeautyContext()
	{
		return mContext;
	}

	public static Tencent getTencent()
	{
		return mTencent;
	}

	public static IWXAPI getIWXAPI()
	{
		return mWeChat;
	}

	public static LocationService getLocationService()
	{
		return locationService;
	}

	/**
	 * Created lazily on the first call and reused afterwards; it is built from mContext, so a call
	 * before onCreate would pass null.
	 */
	public static SQLHelper getSQLHelper()
	{
		if (sqlHelper == null)
		{
			sqlHelper = new SQLHelper(mContext);
		}

		return sqlHelper;
	}



	@Override
	public void onTerminate()
	{
		// Closes only a helper that getSQLHelper actually created.
		if (sqlHelper != null)
		{
			sqlHelper.close();
		}
		super.onTerminate();
	}

	private void initImageLoader()
	{
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		// The disc cache limit is 50 * 1024 * 1024 = 52,428,800 bytes, with at most 100 files.
		config.discCacheSize(50 * 1024 * 1024);
		config.discCacheFileCount(100);

		File picPath = new File(Contants.PIC_CACHE);
		if (!picPath.exists())
		{
			picPath.mkdirs();
		}
		// Cached files live under Contants.PIC_CACHE, named by an MD5 hash of the image URI; the
		// directory is created above if missing.
		config.discCache(new TotalSizeLimitedDiscCache(picPath, new Md5FileNameGenerator(), 50 * 1024 * 1024));
		// LIFO runs the most recently queued display task first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Starts push with the api_key meta-data value and registers a custom notification builder
	 * under id 1; the layout, view ids and drawable are looked up by name, so a renamed resource
	 * gives getIdentifier a result of 0.
	 */
	private void initPush()
	{
		PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(this, "api_key"));
		String pkgName = getPackageName();
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(getResources()
				.getIdentifier("notification_custom_builder", "layout", pkgName),
				getResources()
						.getIdentifier("notification_icon", "id", pkgName),
				getResources().getIdentifier("notification_title", "id", pkgName),
				getResources().getIdentifier("notification_text", "id", pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(getResources().getIdentifier("simple_notification_icon", "drawable", pkgName));
		cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI
				, "6").toString());
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	@Override
	public void onHttpStart()
	{

	}

	@Override
	public <T> void processData(T object, boolean success, int type)
	{
		// Both replies share this callback: type 0 is the WeChat refresh, type 1 the download
		// report. The success flag is not read, and a null json skips handling.
		JSONObject json = Utils.toJson(object);
		switch (type)
		{
			case 0:
				if (json != null)
				{
					// Any errcode field is treated as a failed refresh: the account is cleared
					// instead of updated.
					if (json.has("errcode"))
					{
						PrefController.clearAccount();
						Toast.makeText(mContext, "授权已过期，请重新登陆！", Toast.LENGTH_SHORT).show();
						return;
					}
					try
					{
						// A missing key throws before storageAccount, so the stored copy stays as
						// it was.
						userInfo.setAccess_token(json.getString("access_token"));
						userInfo.setRefresh_token(json.getString("refresh_token"));
						userInfo.setOpenid(json.getString("openid"));

						PrefController.storageAccount(userInfo);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				break;
			case 1:
				// Until the server confirms the download, the next start reports it again
				try
				{
					if (json != null && json.getBoolean("success")){
						PrefController.sharedPref("Init").edit().putBoolean("Init", true).commit();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
		}

	}

	@Override
	public void onFinish(int type)
	{

	}

	@Override
	public void onFailed(int type)
	{

	}
}
