/*
 * Shows the tracking entries of one order in a list and refetches them each time the screen
 * resumes. With no stored account, getResponse opens the login screen for a result, and
 * onActivityResult retries after a successful login or closes the screen otherwise. processData
 * parses the reply with Gson and refills the list that init handed to the adapter.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.ScheduleInfoAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.ScheduleInfoModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ScheduleInfoActivity extends BaseActivity {

	private ListView lvScheduleInfo;
	private ScheduleInfoAdapter adapter;
	/**
	 * The adapter holds this same object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<ScheduleInfoModel.ScheduleInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_info);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.schedule_info);
		init();
	}

	private void init() {
		lvScheduleInfo = (ListView) findViewById(R.id.lvScheduleInfo);
		list = new ArrayList<ScheduleInfoModel.ScheduleInfo>();
		adapter = new ScheduleInfoAdapter(this, list);
		lvScheduleInfo.setAdapter(adapter);
	}

	/**
	 * With no account this only starts login, and the request waits for the login result.
	 */
	private void getResponse() {
		if (PrefController.getAccount() == null) {
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			params.put("order_id", getIntent().getStringExtra("order_id"));
			// Passing this as the callback routes the reply to processData, with the trailing 0
			// handed back as type.
			HttpRequestClient.doPost(this, "http://www.shop-api.example/10013/api/1.4/customers/takeaway-orders/track",
					params, this, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
			if (resultCode == RESULT_OK) {
				getResponse();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getResponse();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T object, boolean success, int type) {
		JSONObject response = Utils.toJson(object);
		if (response != null) {
			Gson gson = new Gson();
			ScheduleInfoModel model = gson.fromJson(response.toString(), ScheduleInfoModel.class);
			// Old rows are dropped first, so a reply whose row list fails to load leaves the list
			// empty rather than stale.
			list.clear();
			try {
				list.addAll(model.getAddObj());
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
	}
}
