/*
 * Builds a reservation form: on creation it requests the shop list (request type 0), and
 * processData turns the reply into shopModel and the parallel name array shopArr. Tapping the shop
 * or arrival-time field opens a wheel dialog whose confirm writes the choice back into that
 * TextView, with the shop id kept in the view's tag. The confirm button checks the required fields
 * and the logged-in account, sending the user to login first if needed. goAppointment then posts
 * the reservation as type 1, and a successful reply opens the detail page for the returned
 * reservation_id and closes this one.
 */
package com.lz.beauty.compare.shop.support.ui.activity.appointment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.appointment.ShopModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.AbstractWheel;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.OnWheelChangedListener;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 预约页 */
public class AppointmentActivity extends BaseActivity {
	private Button btnConfirm;
	private EditText etContacts, etPhone, etArrivePersion, etLeaveMsg;
	private TextView tvChooseShop, tvArriveTime;
	private ShopModel shopModel;
	private Dialog shopDialog;
	/**
	 * Stays null until the shop list reply is parsed; entry i names the same shop as
	 * shopModel.getAddObj() entry i, which the shop confirm relies on.
	 */
	private String[] shopArr;
	// 时间选择
	private Dialog timeDialog;
	private ArrayWheelAdapter<String> dateAdapter,timeAdapter, todayAdapter;// 从今天算起30天=1个月
	/**
	 * Indexes from the last confirmed time choice, restored when the dialog reopens; when dateSel
	 * is 0, timeSel indexes today's shortened slot list, otherwise the full list.
	 */
	private int dateSel =0, timeSel = 0;
	/**
	 * Tells the time confirm which slot list timeSel indexes.
	 */
	private boolean isToday = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.appointment);
		init();
	}

	private void init() {
		shopDialog = Utils.createChooseDialog(this);
		timeDialog = Utils.createDoubleChooseDialog(this);
		etContacts = (EditText) findViewById(R.id.etContacts);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etArrivePersion = (EditText) findViewById(R.id.etArrivePersion);
		etLeaveMsg = (EditText) findViewById(R.id.etLeaveMsg);
		etContacts.setOnKeyListener(onKeyListener);
		etPhone.setOnKeyListener(onKeyListener);
		etArrivePersion.setOnKeyListener(onKeyListener);
		etLeaveMsg.setOnKeyListener(onKeyListener);
		tvChooseShop = (TextView) findViewById(R.id.tvChooseShop);
		tvArriveTime = (TextView) findViewById(R.id.tvArriveTime);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		tvChooseShop.setOnClickListener(this);
		tvArriveTime.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		// Request code 0 routes the reply to processData case 0; until it arrives, tapping the
		// shop field only shows a toast.
		HttpRequestClient.doGet(this, "http://www.shop.example/10013/api/1.4/options/shops", this, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvChooseShop:
			if (shopArr != null) {
				final ArrayWheelAdapter<String> shopAdapter = new ArrayWheelAdapter<String>(this, shopArr);
				final AbstractWheel shopWheel = (AbstractWheel) shopDialog.findViewById(R.id.wvvWheel);
				shopWheel.setViewAdapter(shopAdapter);
				shopDialog.findViewById(R.id.tvConfrim).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tvChooseShop.setText(shopArr[shopWheel.getCurrentItem()]);
						// The visible text is only the shop name; the id in the tag is what
						// validation and goAppointment read.
						tvChooseShop.setTag(shopModel.getAddObj().get(shopWheel.getCurrentItem()).shop_id);
						shopDialog.dismiss();
					}
				});
				shopDialog.show();
			} else {
				Toast.makeText(this, "未获取到分点信息！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tvArriveTime:
			// Every entry starts from now plus 30 minutes, so late in the evening entry 0 is
			// already tomorrow; at 23:40, for example, it becomes 00:10 on the next day.
			final String[] dateArr = new String[30];
			String[] weekArr = ResLoader.getStringArray(R.array.week_arr);
			for (int i = 0; i < 30; i++) {
				final Calendar cal = Calendar.getInstance();  
				cal.add(Calendar.MINUTE, 30);
				cal.add(Calendar.DAY_OF_YEAR, i);
				// Month and day are padded to two digits, so 5 March reads "03月05日  " plus the
				// week name; DAY_OF_WEEK runs 1 for Sunday to 7, so week_arr index 0 is used for
				// Sunday.
				String strDate = (cal.get(Calendar.MONTH) + 1 < 10 ? ("0" + (cal.get(Calendar.MONTH) + 1)) : (cal.get(Calendar.MONTH) + 1))
						+ "月" + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + cal.get(Calendar.DAY_OF_MONTH)) : cal.get(Calendar.DAY_OF_MONTH)) + "日  "
						+ weekArr[cal.get(Calendar.DAY_OF_WEEK) - 1];
				dateArr[i] = strDate;
			}
			final String[] timeArr = ResLoader.getStringArray(R.array.time_arr);
			// 计算剩余的可选时间: the first day is that of the next half-hour slot
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, 30);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			// num is the index of the half-hour slot that holds now plus 30 minutes; at 14:50 that
			// gives 15:20, so num = 15*2+0 = 30, and today's list drops the first 30 entries of
			// time_arr. The array size below stays non-negative only while time_arr has at least
			// num entries.
			int num = hour * 2 + (min >= 30 ? 1 : 0);
			final String[] todayArr = new String[timeArr.length - num];
			for (int i = num; i < timeArr.length; i++) {
				todayArr[i - num] = timeArr[i];
			}
			
			// the day and today's slot wheels show the lists computed now, which confirm indexes
			dateAdapter = new ArrayWheelAdapter<String>(this, dateArr);
			final AbstractWheel dateWheel = (AbstractWheel) timeDialog.findViewById(R.id.wvvWheel_one);
			dateWheel.setViewAdapter(dateAdapter);

			// timeArr does not depend on the current time, so one adapter is kept across openings,
			// while the date and today adapters are rebuilt every time.
			if(timeAdapter==null){
				timeAdapter = new ArrayWheelAdapter<String>(this, timeArr);
			}
			todayAdapter = new ArrayWheelAdapter<String>(this, todayArr);
			final AbstractWheel timeWheel = (AbstractWheel) timeDialog.findViewById(R.id.wvvWheel_two);

			// the text on confirm follows the day confirmed last, as the wheels shown do
			isToday = dateSel == 0;
			if (dateSel == 0) {
				timeWheel.setViewAdapter(todayAdapter);
			} else {
				timeWheel.setViewAdapter(timeAdapter);
			}
			// Restores the indexes from the last confirm; on the first opening both are 0.
			dateWheel.setCurrentItem(dateSel);
			timeWheel.setCurrentItem(timeSel);
			
			dateWheel.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
					// Picking day 0 always switches to today's list and resets to its first slot.
					// Other days switch only when coming from today's list, so moving between
					// later days keeps the chosen slot.
					if (newValue == 0) {
						isToday = true;
						timeWheel.setViewAdapter(todayAdapter);
						timeWheel.setCurrentItem(0);
					} else {
						if(timeAdapter!=timeWheel.getViewAdapter()){
							isToday = false;
							timeWheel.setCurrentItem(0);
							timeWheel.setViewAdapter(timeAdapter);
						}
					}
				}
			});
			
			timeDialog.findViewById(R.id.tvConfrim).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saved so the next opening restores this position and picks the matching slot
					// list.
					dateSel = dateWheel.getCurrentItem();
					timeSel = timeWheel.getCurrentItem();
					// This text is what is later posted as arrival_time, so its format is what the
					// server receives.
					tvArriveTime.setText(dateArr[dateWheel.getCurrentItem()] + "  "
							+ (isToday ? todayArr[timeWheel.getCurrentItem()] : timeArr[timeWheel.getCurrentItem()]));
					timeDialog.dismiss();
				}
			});
			timeDialog.show();
			break;
		case R.id.btnConfirm:
			String contact = etContacts.getText().toString();
			// The tag stays null until a shop is confirmed in the dialog, which the null check
			// below covers.
			String shopId = (String) tvChooseShop.getTag();
			String arrivalTime = tvArriveTime.getText().toString();
			String peopleCount = etArrivePersion.getText().toString();
			if (contact.isEmpty()) {
				Toast.makeText(this, "请填写联系人！", Toast.LENGTH_SHORT).show();
			} else if (shopId == null || shopId.isEmpty()) {
				Toast.makeText(this, "请选择分店！", Toast.LENGTH_SHORT).show();
			} else if (arrivalTime.isEmpty()) {
				Toast.makeText(this, "请填选择到达时间！", Toast.LENGTH_SHORT).show();
			} else if (peopleCount.isEmpty()) {
				Toast.makeText(this, "请填写到店人数！", Toast.LENGTH_SHORT).show();
			} else if (PrefController.getAccount() == null) {
				Toast.makeText(this, "请登录后继续预约！", Toast.LENGTH_SHORT).show();
				// If login returns RESULT_OK, onActivityResult submits straight away, because the
				// fields have already passed the checks above.
				startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			} else {
				goAppointment();
			}
			break;
		}
	}

	/**
	 * Reads the fields again at send time and posts them with request code 1. It runs only after
	 * the account check or a successful login, so getAccount() has been seen non-null.
	 */
	private void goAppointment() {
		String contact = etContacts.getText().toString();
		String phone = etPhone.getText().toString();
		String shopId = (String) tvChooseShop.getTag();
		String arrivalTime = tvArriveTime.getText().toString();
		String peopleCount = etArrivePersion.getText().toString();
		String comment = etLeaveMsg.getText().toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("contact", contact);
		params.put("phone", phone);
		params.put("shop_id", shopId);
		params.put("arrival_time", arrivalTime);
		params.put("people_count", peopleCount);
		params.put("comment", comment);
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/reservations", params, this, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK result triggers the submit; the request code is not checked.
		if (resultCode == RESULT_OK) {
			//立即预约结果
			goAppointment();
		}
	}

	@Override
	public <T> void processData(T obj, boolean success, int type) {
		// A missing reply or one that is not JSON leaves response null, and each case below treats
		// null as failure.
		JSONObject response = null;
		if (obj != null) {
			try {
				response = new JSONObject(obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// type is the request code passed to doGet or doPost: 0 for the shop list, 1 for the
		// reservation.
		switch (type) {
		case 0:
			if (response != null) {
				shopModel = new Gson().fromJson(response.toString(), ShopModel.class);
				shopArr = shopModel.getShopsNameArr();
			} else {
				Toast.makeText(this, "获取分店信息失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			if (response != null) {
				try {
					// success is compared as the string "true", so a missing key throws and ends
					// in the catch below without a toast.
					if (response.getString("success").equals("true")) {
						Toast.makeText(this, "预约提交成功，等待商家确认！", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(this, AppointmentDetailActivity.class).putExtra("reservation_id",response.getString("reservation_id")));// 成功后跳转至预约详情页
						finish();
					} else {
						Toast.makeText(this, "预约失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	
	
}
