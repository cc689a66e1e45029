/*
 * Registers a username and password, then logs in automatically with the same fields and stores
 * the account, so the caller sees RESULT_OK. The register request uses type 0, and a successful
 * reply to it sends a login request with type 1; processData handles both replies. The login reply
 * is parsed as in LoginActivity: pending meal order fields are saved to the "order_car"
 * preferences or cleared, and a LoginUserModel of type "Login" is stored through PrefController.
 */
package com.lz.beauty.compare.shop.support.ui.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 注册页面
 */
public class RegisterActivity extends BaseActivity {

	private EditText etAccount;
	private EditText etPassword;
	private TextView tvUserAgreement;
	private CheckBox cbCheck;
	/**
	 * Starts true and changes only when the checkbox is toggled; registration is refused while it
	 * is false.
	 */
	private boolean isCheck = true;
	private Button btnLogin;
	private LoginUserModel userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.register);
		init();
	}

	private void init() {
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		cbCheck = (CheckBox) findViewById(R.id.cbCheck);
		tvUserAgreement = (TextView) findViewById(R.id.tvUserAgreement);
		tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tvUserAgreement.getPaint().setAntiAlias(true);//抗锯齿  
		btnLogin.setOnClickListener(this);
		tvUserAgreement.setOnClickListener(this);
		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCheck = isChecked;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Passes the click to BaseActivity first, then handles this screen's own views.
		super.onClick(v);
		switch (v.getId()) {
		// 注册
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
			if (!isCheck) {
				Toast.makeText(this, "请同意服务协议", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_name", account);
			params.put("password", password);
			// The trailing 0 routes the reply to case 0 of processData.
			HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/auth/register", params, this, 0);
			break;
		// 用户服务协议
		case R.id.tvUserAgreement:
			startActivity(new Intent(this, UserAgreementActivity.class));
			break;
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T data, boolean success, int type) {
		JSONObject response = null;
		if (data != null) {
			try {
				response = new JSONObject(data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		switch (type) {
		// 注册账号
		case 0:
			try {
				// errorCode 0 marks success. A null response falls to the else branch, where
				// response.getString throws and the catch shows the generic failure.
				if (response != null && response.getInt("errorCode") == 0) {
					Toast.makeText(this, "注册成功！正在自动登录...", Toast.LENGTH_SHORT).show();
					// Account and password are read again from the fields, so edits made while the
					// request was in flight change what logs in.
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
					userInfo = new LoginUserModel();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("user_name", account);
					params.put("password", password);
					params.put("channel_id", BeautyApplication.getPushChannelId());
					params.put("device_type", "Android");
					// Type 1 sends this login reply to case 1 below.
					HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/auth/login", params, this, 1);
				} else {
					if(!StringUtils.isEmpty(response.getString("message"))){
						// Strips a JSON array wrapper from the message, so ["Name taken"] is shown
						// as Name taken.
						Toast.makeText(this, response.getString("message").replace("[\"", "").replace("\"]", ""), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "注册失败！", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "注册失败！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		// 登录账号
		case 1:
			if (response != null) {
				try {
					// A missing key makes getString throw, which clears any stored account and
					// shows the failure toast.
					if (!StringUtils.isEmpty(response.getString("unpaid_meal_id"))) {
						// 有未支付的就餐单号
						PrefController.sharedPref("order_car").edit()
								.putString("meal_id", response.getString("unpaid_meal_id")).commit();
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
						// Same masking as LoginActivity: 12345678901 becomes 123*****901.
						nickName = nickName.substring(0, 3) + "*****" + nickName.substring(8);
					}
					userInfo.setNickname(nickName);
					userInfo.setAge(response.getString("age_range"));
					// Type is fixed to "Login" here, and age_range_id is not read on this path.
					userInfo.setType("Login");
					userInfo.setGender(response.getString("gender"));
					if (response.getBoolean("is_member")) {
						userInfo.setVip("会员");
					}
					userInfo.setHas_cell_phone_number(response.getBoolean("has_cell_phone_number"));
					PrefController.storageAccount(userInfo);
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					// Clears any stored account, so a failed parse leaves no account behind.
					PrefController.clearAccount();
					Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}else{
				Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
