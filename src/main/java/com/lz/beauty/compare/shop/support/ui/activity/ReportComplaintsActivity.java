/*
 * Lets a user pick one of six complaint categories for an article and submit it. A click on a
 * category stores an index from 0 to 5 in selType and moves the highlight. Submitting requires a
 * chosen category and a logged-in account; without them it shows a toast or opens the login
 * screen. Otherwise it posts the customer, article and category, and processData reads error_code
 * to confirm the report or show a failure message.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportComplaintsActivity extends BaseActivity {
	
	private TextView actionRightText, tvYinhui, tvGuanggao, tvMingan,
	tvChaoxi,tvBanquan,tvSaorao;
	/**
	 * -1 means no category has been chosen; submit refuses to proceed until a category click sets
	 * a value from 0 to 5.
	 */
	private int selType=-1;
	private String articleId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_complaints);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,R.string.report_complaints);
		// Taken from the "article_id" extra and posted unchanged with the complaint; it is null if
		// the extra is absent.
		articleId=getIntent().getStringExtra("article_id");
		init();
	}
	
	private void init(){
		actionRightText=(TextView)findViewById(R.id.actionRightText);
		actionRightText.setVisibility(View.VISIBLE);
		tvYinhui=(TextView)findViewById(R.id.tvYinhui);
		tvGuanggao=(TextView)findViewById(R.id.tvGuanggao);
		tvMingan=(TextView)findViewById(R.id.tvMingan);
		tvChaoxi=(TextView)findViewById(R.id.tvChaoxi);
		tvBanquan=(TextView)findViewById(R.id.tvBanquan);
		tvSaorao=(TextView)findViewById(R.id.tvSaorao);
		actionRightText.setText("提交");
		actionRightText.setOnClickListener(this);
		tvYinhui.setOnClickListener(this);
		tvGuanggao.setOnClickListener(this);
		tvMingan.setOnClickListener(this);
		tvChaoxi.setOnClickListener(this);
		tvBanquan.setOnClickListener(this);
		tvSaorao.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only a type click moves the highlight; submit keeps the chosen type shown.
		if (v.getId() != R.id.actionRightText) {
			changeStatus(v);
		}
		switch (v.getId()) {
		case R.id.actionRightText:
			if(selType==-1){
				Toast.makeText(this, "请选择举报类型", Toast.LENGTH_SHORT).show();
				return;
			}
			// Without an account the login screen opens; selType keeps its value, so the same
			// choice is still selected when the user returns.
			if (PrefController.getAccount() == null) {
				Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			}else{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount().getCustomer_id());
				params.put("article_id", articleId);
				params.put("complaint_type", selType);
				// Request code 0 comes back as type in processData.
				HttpRequestClient.doPost(this, "http://www.shop-api.example/10013/api/1.4/report/complaints",params, ReportComplaintsActivity.this, 0);
			}
			break;
		// Categories map to indices in field order; for example, tapping tvChaoxi stores 3 in
		// selType.
		case R.id.tvYinhui:
			selType=0;
			break;
		case R.id.tvGuanggao:
			selType=1;
			break;
		case R.id.tvMingan:
			selType=2;
			break;
		case R.id.tvChaoxi:
			selType=3;
			break;
		case R.id.tvBanquan:
			selType=4;
			break;
		case R.id.tvSaorao:
			selType=5;
			break;
		default:
			break;
		}

	}

	/**
	 * 更改举报类型的选中背景
	 * @param v
	 */
	private void changeStatus(View v){
		// Each view is compared by reference with the clicked one, so only the matching view gets
		// B1 and the other five get E; a view outside the six leaves all of them at E.
		tvYinhui.setBackgroundResource(v==tvYinhui?R.color.B1:R.color.E);
		tvGuanggao.setBackgroundResource(v==tvGuanggao?R.color.B1:R.color.E);
		tvMingan.setBackgroundResource(v==tvMingan?R.color.B1:R.color.E);
		tvChaoxi.setBackgroundResource(v==tvChaoxi?R.color.B1:R.color.E);
		tvBanquan.setBackgroundResource(v==tvBanquan?R.color.B1:R.color.E);
		tvSaorao.setBackgroundResource(v==tvSaorao?R.color.B1:R.color.E);
	}
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void processData(T object, boolean success, int type) {
		
		JSONObject response = null;
		if (object != null) {
			try {
				response = new JSONObject(object.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Success requires error_code to be 0. A missing error_code throws and shows the same
		// failure toast. type is not checked, because request code 0 is the only post made
		// here.
		try {
			if (response != null
					&& response.getInt("error_code") == 0) {// 信息提交成功
				Toast.makeText(ReportComplaintsActivity.this, "您的举报已提交",
						Toast.LENGTH_SHORT).show();
				// Closing after success returns the user to the previous screen, so the same
				// report cannot be posted twice from this instance.
				finish();
			} else {
				Toast.makeText(this, "举报提交失败",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "举报提交失败",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
	}


}
