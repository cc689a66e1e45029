/*
 * Shows one reservation, chosen by the reservation_id extra. onCreate binds the views and posts a
 * details request as type 0, and processData fills the fields and sets the main button's mode from
 * the deletable and orderable flags. The buttons post cancel (type 1) or delete (type 2), and
 * either one closes the page when it succeeds. onResume recounts the saved order cart for the
 * badge, and the right action-bar button dials the shop phone from the loaded detail.
 */
package com.lz.beauty.compare.shop.support.ui.activity.appointment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.appointment.AppointmentDetailModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预约详情页
 */
public class AppointmentDetailActivity extends BaseActivity {
	private TextView tvAppointmentStatus, tvAppointmentTime, tvAppointmentNum, tvAppointmentShop, tvArriveTime,
			tvEstimatedNum, tvContacts, tvContactsPhone, tvLeaveMsg, tvOrderNum;
	private Button btnConfirm, btnGetOrder, btnHasOrder, btnCancelAppointment;
	private LinearLayout llAppointmentSucc;
	private AppointmentDetailModel model;
	private List<OrderListModel.Order> saveOrders;
	/**
	 * Recomputed from the saved cart on every resume, so the badge reflects changes made on other
	 * pages.
	 */
	private int numInCar = 0;
	/**
	 * Taken from the launching intent and sent as reservation_id with the details, cancel and
	 * delete requests.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_detail);
		initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico22b, true, 0, false, R.string.appointment_detail);
		id = getIntent().getStringExtra("reservation_id");
		init();
		getResponse();
	}

	private void getResponse() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("reservation_id", id);
		HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/reservations/details", params, this, 0);
	}

	private void init() {
		tvAppointmentStatus = (TextView) findViewById(R.id.tvAppointmentStatus);
		tvAppointmentTime = (TextView) findViewById(R.id.tvAppointmentTime);
		tvAppointmentNum = (TextView) findViewById(R.id.tvAppointmentNum);
		tvAppointmentShop = (TextView) findViewById(R.id.tvAppointmentShop);
		tvArriveTime = (TextView) findViewById(R.id.tvArriveTime);
		tvEstimatedNum = (TextView) findViewById(R.id.tvEstimatedNum);
		tvContacts = (TextView) findViewById(R.id.tvContacts);
		tvContactsPhone = (TextView) findViewById(R.id.tvContactsPhone);
		tvLeaveMsg = (TextView) findViewById(R.id.tvLeaveMsg);
		tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnGetOrder = (Button) findViewById(R.id.btnGetOrder);
		btnHasOrder = (Button) findViewById(R.id.btnHasOrder);
		btnCancelAppointment = (Button) findViewById(R.id.btnCancelAppointment);
		llAppointmentSucc = (LinearLayout) findViewById(R.id.llAppointmentSucc);

		actionRight.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnGetOrder.setOnClickListener(this);
		btnHasOrder.setOnClickListener(this);
		btnCancelAppointment.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reset before summing so repeated resumes do not add up; orders with chooseNum 2 and 3
		// give a badge of "5".
		numInCar = 0;
		saveOrders = PrefController.getOrderCar();
		if (saveOrders == null) {
			saveOrders = new ArrayList<OrderListModel.Order>();
		}
		if (saveOrders != null) {
			for (OrderListModel.Order order : saveOrders) {
				numInCar += order.chooseNum;
			}
		}
		// The badge is hidden rather than showing 0.
		if (numInCar == 0) {
			tvOrderNum.setVisibility(View.INVISIBLE);
		} else {
			tvOrderNum.setVisibility(View.VISIBLE);
			tvOrderNum.setText(numInCar + "");
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionRight:
			// the shop's phone comes with the detail
			if (model != null) {
				Uri telUri = Uri.parse("tel:" + model.getShop_phone());
				// ACTION_DIAL opens the dialer with the number filled in and needs no call
				// permission.
				Intent tel = new Intent(Intent.ACTION_DIAL, telUri);// ACTION_CALL需要直接拨打
				startActivity(tel);
			}
			break;
		case R.id.btnConfirm:
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("reservation_id", id);
			// until the detail has set the tag, the button cancels, as its first label says
			if (Boolean.TRUE.equals(btnConfirm.getTag())) {
				HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/reservations/delete", params, this, 2);
			} else {
				HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/reservations/cancel", params, this, 1);
			}
			break;
		case R.id.btnGetOrder:
			Intent intent = new Intent();
			// from=1 and the shop id go to the page opened through the "5-2-1" key.
			intent.putExtra("shop_id", model.getShop_id());
			intent.putExtra("from", 1);
			Jump2Page.startActivity("5-2-1", this, intent, false, 0);
			break;
		case R.id.btnHasOrder:
			Jump2Page.startActivity("7-4-1", this, false, 0);
			break;
		case R.id.btnCancelAppointment:
			Map<String, Object> rParams = new HashMap<String, Object>();
			rParams.put("reservation_id", id);
			// Uses the same cancel request and code as btnConfirm's cancel branch, so both are
			// handled by case 1.
			HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/reservations/cancel", rParams, this, 1);
			break;
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	
	@Override
	public <T> void processData(T obj, boolean success, int type) {
		JSONObject response = null;
		if (obj != null) {
			try {
				response = new JSONObject(obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		switch (type) {
		case 0:
			if (response != null) {
				model = new Gson().fromJson(response.toString(), AppointmentDetailModel.class);
				tvAppointmentStatus.setText(model.getStatus());
				tvAppointmentTime.setText(model.getReserve_time());
				tvAppointmentNum.setText(model.getReservation_id());
				tvAppointmentShop.setText(model.getShop_name());
				tvArriveTime.setText(model.getArrival_time());
				tvEstimatedNum.setText(model.getPeople_count());
				tvContacts.setText(model.getContact());
				tvContactsPhone.setText(model.getPhone());
				tvLeaveMsg.setText(model.getComment());
				// deletable wins over orderable. An orderable reservation hides btnConfirm and
				// shows llAppointmentSucc instead, and any other one gets a cancel button. Both
				// flags are compared as the string "true".
				if (model.getDeletable().equals("true")) {
					btnConfirm.setText(ResLoader.getString(R.string.delete));
					btnConfirm.setTag(true);
				} else {
					if (model.getOrderable().equals("true")) {
						btnConfirm.setVisibility(View.GONE);
						llAppointmentSucc.setVisibility(View.VISIBLE);
					} else {
						btnConfirm.setText(ResLoader.getString(R.string.cancel_appointment));
						btnConfirm.setTag(false);
					}
				}
			}
			break;
		case 1:
			if (response != null) {
				try {
					// cancelled is read as a string; finish returns to the previous page after the
					// toast.
					if (response.getString("cancelled").equals("true")) {
						Toast.makeText(this, "预约已取消！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(this, "系统错误，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (response != null) {
				try {
					// deleted is read as a string; any value other than "true" shows the generic
					// error toast and keeps the page open.
					if (response.getString("deleted").equals("true")) {
						Toast.makeText(this, "预约已删除！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(this, "系统错误，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
