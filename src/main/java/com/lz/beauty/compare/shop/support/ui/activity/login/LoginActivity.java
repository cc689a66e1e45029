/*
 * Signs a user in by username and password, by WeChat or by QQ, and finishes with RESULT_OK once
 * an account profile is stored through PrefController. Password and QQ logins both post to the
 * server with request type 0. processData parses the reply, saves or clears the pending meal
 * order, then fills and saves the shared userInfo model. WeChat login only sends an authorization
 * request and later checks on resume whether an account was stored meanwhile. Registration runs in
 * RegisterActivity for a result, and an account stored there also closes this screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 登录页面
 */
public class LoginActivity extends BaseActivity implements IUiListener {

	private EditText etAccount;
	private EditText etPassword;
	private TextView tvUserAgreement;
	private TextView tvRegister;
	/**
	 * Lets onResume skip its first run, which directly follows onCreate, so the WeChat check only
	 * happens when the user comes back to this screen.
	 */
	private boolean isOnCreate = true;
	private Button btnLogin;
	/**
	 * Set when a WeChat request is sent; the next onResume consumes it and decides success only
	 * from whether an account is stored.
	 */
	private boolean j2Login = false;
	/**
	 * Profile built up across callbacks: the QQ flow fills openid, token and profile fields, and
	 * the server reply in processData adds the rest.
	 */
	private LoginUserModel userInfo;
	public static final int LOGIN_REQUESTCODE = 11011;
	/**
	 * Either "Login" or "QQ", chosen when the request is sent and saved as the model's type when
	 * the reply arrives.
	 */
	private String loginType;
	private LinearLayout loginWX;
	private LinearLayout loginQQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.login);
		init();
	}

	private void init() {
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvUserAgreement = (TextView) findViewById(R.id.tvUserAgreement);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tvUserAgreement.getPaint().setAntiAlias(true);//抗锯齿  
		btnLogin.setOnClickListener(this);
		tvUserAgreement.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		loginWX = (LinearLayout) findViewById(R.id.loginWX);
		loginQQ = (LinearLayout) findViewById(R.id.loginQQ);
		loginWX.setOnClickListener(this);
		loginQQ.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isOnCreate) {
			isOnCreate = false;
		} else if (j2Login) {
			j2Login = false;
			// Success depends only on the stored preferences, not on any result passed back to
			// this activity.
			if (PrefController.getAccount() != null) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Action bar back button: leaves without an account and reports RESULT_CANCELED.
		case R.id.actionLeft:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// 微信登录
		case R.id.loginWX:
			WeChatLogin();
			break;
		// QQ登陆
		case R.id.loginQQ:
			QQLogin();
			break;
		// 登录
		case R.id.btnLogin:
			String account = etAccount.getText().toString();
			String password = etPassword.getText().toString();
			if (StringUtils.isEmpty(account)) {
				Toast.makeText(this, "请填写用户名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtils.isEmpty(password)) {
				Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// A fresh model per attempt, so fields from an earlier QQ attempt are not carried into
			// the saved profile.
			loginType = "Login";
			userInfo = new LoginUserModel();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_name", account);
			params.put("password", password);
			params.put("channel_id", BeautyApplication.getPushChannelId());
			params.put("device_type", "Android");
			// The trailing 0 is the type that comes back to processData, whose case 0 handles the
			// reply for both password and QQ logins.
			HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/auth/login", params, this, 0);
			break;
		// 用户服务协议
		case R.id.tvUserAgreement:
			startActivity(new Intent(this, UserAgreementActivity.class));
			break;
		// 注册账号
		case R.id.tvRegister:
			// Request code 101 is matched in onActivityResult, which closes this screen if
			// registration left an account stored.
			startActivityForResult(new Intent(this, RegisterActivity.class), 101);
			break;
		}
	}

	/**
	 * 微信登陆
	 */
	private void WeChatLogin() {
		// Set before sending so that onResume, after the WeChat app returns, checks for a stored
		// account.
		j2Login = true;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wx_login";
		BeautyApplication.getIWXAPI().sendReq(req);
	}

	/**
	 * QQ登陆
	 */
	private void QQLogin() {
		// 去获取登录授权.
		BeautyApplication.getTencent().login(this, "all", this);
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Object o) {
		// Reached when QQ authorization succeeds; the JSON needs openid, access_token and
		// expires_in, otherwise the catch below logs the error and nothing is sent.
		userInfo = new LoginUserModel();
		try {
			JSONObject jObject = new JSONObject(o.toString());
			String openid = jObject.getString("openid");
			String access_token = jObject.getString("access_token");
			String expires_in = jObject.getString("expires_in");
			userInfo.setOpenid(openid);
			userInfo.setAccess_token(access_token);
			userInfo.setExpires_in(expires_in);
			// Setting the token on the shared Tencent instance lets getQQToken below supply
			// credentials for the profile request.
			BeautyApplication.getTencent().setOpenId(openid);
			BeautyApplication.getTencent().setAccessToken(access_token, expires_in);
			// 获取用户信息
			QQToken qToken = BeautyApplication.getTencent().getQQToken();
			UserInfo info = new UserInfo(getApplicationContext(), qToken);
			info.getUserInfo(new IUiListener() {
				@Override
				public void onError(UiError uiError) {
				}

				@Override
				public void onComplete(Object o) {
					// The server request goes out only for a non-empty profile reply; if parsing
					// fails midway, the fields read so far are kept and the request is still sent.
					if (o != null && !o.toString().isEmpty()) {
						try {
							userInfo.setAvatar(new JSONObject(o.toString()).getString("figureurl_qq_2"));
							userInfo.setNickname(new JSONObject(o.toString()).getString("nickname"));
							userInfo.setGender(new JSONObject(o.toString()).getString("gender"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						loginType = "QQ";
						sendLoginRequest("1", userInfo.getOpenid(), userInfo.getNickname(), userInfo.getAvatar());
					}
				}

				@Override
				public void onCancel() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求登陆接口
	 */
	private void sendLoginRequest(String loginType, String uid, String nickName, String avatarUrl) {
		Map<String, Object> params = new HashMap<String, Object>();
		// This parameter shadows the loginType field; the QQ path passes "1", sends the openid as
		// username and takes gender from the model.
		params.put("login_type", loginType);
		params.put("username", uid);
		params.put("nickname", nickName);
		params.put("avatar", avatarUrl);
		params.put("gender", userInfo.getGender());
		params.put("channel_id", BeautyApplication.getPushChannelId());
		params.put("device_type", "Android");
		HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/customers/login", params, this, 0);
	}

	@Override
	public void onError(UiError uiError) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ登录授权回调
		if (requestCode == 11101) {
			try {
				Tencent.handleResultData(data, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 101) {
			// Checks the stored account rather than resultCode, so any return from registration
			// with an account saved counts as success.
			if (PrefController.getAccount() != null) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T data, boolean success, int type) {
		JSONObject response = null;
		// A null reply, or one that is not JSON, leaves response null, and case 0 then does
		// nothing.
		if (data != null) {
			try {
				response = new JSONObject(data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		switch (type) {
		// 登录账号
		case 0:
			if (response != null) {
				try {
					// getString throws on any missing key, which jumps to the catch and shows the
					// server's message instead.
					if (!StringUtils.isEmpty(response.getString("unpaid_meal_id"))) {
						// 有未支付的就餐单号
						PrefController.sharedPref("order_car").edit()
								.putString("meal_id", response.getString("unpaid_meal_id")).commit();
						// Each key is written and committed in its own edit on the "order_car"
						// preferences.
						PrefController.sharedPref("order_car").edit()
								.putString("table_id", response.getString("unpaid_meal_table_id")).commit();
						PrefController.sharedPref("order_car").edit()
								.putString("table_name", response.getString("unpaid_meal_table_name"))
								.commit();
						PrefController.sharedPref("order_car").edit()
								.putString("shop_name", response.getString("shop_name")).commit();
					} else {
						// 清空点单信息
						PrefController.sharedPref("order_car").edit().clear().commit();
					}
					userInfo.setCustomer_id(response.getString("customer_id"));
					userInfo.setAvatar(response.getString("avatar"));
					String nickName = response.getString("nickname");
					if (StringHelper.getInstance().isPhoneNumber(nickName, true)) { // 是否是手机号
						// Masks a phone-number nickname, keeping the first three characters and
						// everything from index 8: 12345678901 becomes 123*****901.
						nickName = nickName.substring(0, 3) + "*****" + nickName.substring(8);
					}
					userInfo.setNickname(nickName);
					userInfo.setAge(response.getString("age_range"));
					userInfo.setType(loginType);
					userInfo.setGender(response.getString("gender"));
					userInfo.setAge_range_id(response.getString("age_range_id"));
					userInfo.setHas_cell_phone_number(response.getBoolean("has_cell_phone_number"));
					if (response.getBoolean("is_member")) {
						userInfo.setVip("会员");
					}
					// Saved before RESULT_OK, so the account is already stored when this screen
					// finishes.
					PrefController.storageAccount(userInfo);
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					try {
						// Any missing field lands here; the server's message is shown if present,
						// else a generic failure toast.
						Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (Exception e2) {
						Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
						e2.printStackTrace();
					}
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
}
