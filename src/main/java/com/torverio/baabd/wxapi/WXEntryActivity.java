/*
 * Receives WeChat callbacks through the shared IWXAPI and turns a successful login authorization
 * into a stored account. Login runs as three chained requests, each answered in processData by its
 * type: 0 exchanges the auth code for tokens, 1 fetches the WeChat profile, 2 logs in to the shop
 * server. userInfo gathers fields across all three and is saved only at the last step. Share
 * results only show a toast. The activity finishes after a share result, a denied or cancelled
 * request, any null or unparsable reply, and after the final login step.
 */
package com.torverio.baabd.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, DataCallBack
{
	private Context context = this;
	/**
	 * A fresh model per activity instance, so a new login never carries fields over from an
	 * earlier account.
	 */
	private LoginUserModel userInfo = new LoginUserModel();

	private void handleIntent(Intent intent)
	{
		BeautyApplication.getIWXAPI().handleIntent(intent, this);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx);
		((TextView) findViewById(R.id.title)).setText("微信授权");

		handleIntent(getIntent());
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when WeChat delivers a new callback to an already
		// running instance.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Incoming requests from WeChat are not handled; the activity just closes.
	 */
	public void onReq(BaseReq req)
	{
		finish();
	}

	public void onResp(BaseResp resp)
	{
		System.out.println("RespType ==>> " + resp.getType());

		switch (resp.errCode)
		{
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if (2 == resp.getType())
				{
					Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
				}
				finish();
				break;

			case BaseResp.ErrCode.ERR_OK:
				// Type 2 is a share response; anything else is a login authorization
				if (2 == resp.getType())
				{
					Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
					finish();
					break;
				}

				// The one-time code from the authorization is exchanged for tokens; the reply
				// returns as type 0.
				String code = ((SendAuth.Resp) resp).code;

				HttpRequestClient.doGet(this, "https://api.weixin.qq.com/sns/oauth2/access_token"
						+ "?appid=" + "WECHAT_APP_ID"
						+ "&secret=" + "WECHAT_APP_SECRET"
						+ "&code=" + code
						+ "&grant_type=authorization_code", this, 0);

				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (2 == resp.getType())
				{
					Toast.makeText(context, "分享已取消", Toast.LENGTH_LONG).show();
				}
				finish();
		}
	}

	@Override
	public void onHttpStart()
	{
	}

	@Override
	public <T> void processData(T object, boolean success, int type)
	{
		// The parsed reply, not the success flag, decides each step; a null result ends the
		// activity without saving.
		JSONObject json = Utils.toJson(object);
		switch (type)
		{
			case 0:
				if (json != null)
				{
					try
					{
						// Any missing key, unionid included, throws and ends the flow before the
						// profile request.
						userInfo.setOpenid(json.getString("openid"));
						userInfo.setExpires_in(json.getString("expires_in"));
						userInfo.setAccess_token(json.getString("access_token"));
						userInfo.setRefresh_token(json.getString("refresh_token"));
						userInfo.setUnionid(json.getString("unionid"));

						HttpRequestClient.doGet(this, "https://api.weixin.qq.com/sns/userinfo"
								+ "?access_token=" + userInfo.getAccess_token()
								+ "&openid=" + userInfo.getOpenid(), this, 1);
					} catch (JSONException e)
					{
						e.printStackTrace();
						finish();
					}
					break;
				}
				finish();
				break;
			case 1:
				if (json != null)
				{
					try
					{
						userInfo.setAvatar(json.getString("headimgurl"));
						String gender = json.getString("sex");
						// sex is compared as a string: "1" maps to the male label, every other
						// value to the female label.
						userInfo.setGender(gender.equals("1") ? "男" : "女");
						userInfo.setNickname(json.getString("nickname"));

						Map<String, Object> params = new HashMap<String, Object>();

						params.put("login_type", "0");
						// The shop account is keyed by the WeChat openid; channel_id is null if
						// the push channel was never set.
						params.put("username", userInfo.getOpenid());
						params.put("nickname", userInfo.getNickname());
						params.put("avatar", userInfo.getAvatar());
						params.put("gender", userInfo.getGender());
						params.put("channel_id",  BeautyApplication.getPushChannelId());
						params.put("device_type", "Android");

						HttpRequestClient.doPost(this, "https://api.shop.example/10013/api/1.4/customers/login", params, this, 2);
					} catch (JSONException e)
					{
						e.printStackTrace();
						finish();
					}
					break;
				}
				finish();
				break;
			case 2:
				if (json != null)
				{
					try
					{
						// A non-empty unpaid_meal_id restores the pending order into the order_car
						// file; otherwise that file is emptied. Each key is committed through its
						// own editor.
						if (!StringUtils.isEmpty(json.getString("unpaid_meal_id")))
						{
							PrefController.sharedPref("order_car").edit()
									.putString("meal_id", json.getString("unpaid_meal_id")).commit();
							PrefController.sharedPref("order_car").edit()
									.putString("table_id", json.getString("unpaid_meal_table_id")).commit();
							PrefController.sharedPref("order_car").edit()
									.putString("table_name", json.getString("unpaid_meal_table_name")).commit();
							PrefController.sharedPref("order_car").edit()
									.putString("shop_name", json.getString("shop_name")).commit();
						}
						else
						{
							PrefController.sharedPref("order_car").edit().clear().commit();
						}
						userInfo.setCustomer_id(json.getString("customer_id"));
						userInfo.setAvatar(json.getString("avatar"));
						String nickname = json.getString("nickname");
						// Mask the middle digits when the nickname is a phone number
						if (StringHelper.getInstance().isPhoneNumber(nickname, true))
						{
							// For example 13812345678 becomes 138*****678: the first 3 characters,
							// five asterisks, then everything from index 8.
							nickname = nickname.substring(0, 3) + "*****" + nickname.substring(8);
						}
						userInfo.setNickname(nickname);
						userInfo.setAge(json.getString("age_range"));
						// vip is set only for members; non-members keep the model's default.
						if (json.getBoolean("is_member"))
						{
							userInfo.setVip("会员");
						}
						// With type WeChat, BeautyApplication refreshes this login on the next
						// start.
						userInfo.setType("WeChat");
						userInfo.setHas_cell_phone_number(json.getBoolean("has_cell_phone_number"));
						PrefController.storageAccount(userInfo);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				// Runs whether or not parsing succeeded; a failed reply never reaches
				// storageAccount, so whatever account was saved before stays.
				finish();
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
