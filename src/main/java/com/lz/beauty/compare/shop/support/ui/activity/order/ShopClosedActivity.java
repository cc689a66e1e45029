/*
 * Shows the delivery time ranges on a closed-shop screen. init writes a fixed label, and the one
 * request sent from onCreate appends each time_range from the reply's addObj array after it.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopClosedActivity extends BaseActivity {
	
	private TextView tvOpenTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_closed);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.take_out);
		init();
		getResponse();
	}

	private void init() {
		tvOpenTime = (TextView) findViewById(R.id.tvOpenTime);
		// processData only appends, so the ranges always follow this label.
		tvOpenTime.setText("配送时间：");
	}
	
	private void getResponse() {
		HttpRequestClient.doPost(this, "http://www.shop-api.example/10013/api/1.4/takeaways/shipment/time-ranges", null,
				this, 0);
	}
	
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	
	@Override
	public <T> void processData(T obj, boolean success, int type) {
		JSONObject response = Utils.toJson(obj);
		// A parsing error stops the loop but keeps the ranges already appended.
		try {
			if (response != null) {
				JSONArray dataArr = response.getJSONArray("addObj");
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject item = dataArr.getJSONObject(i);
					tvOpenTime.append(item.getString("time_range"));
					// Separators go only between items, so three ranges give A, two spaces, B, two
					// spaces, C, and an empty array leaves just the label.
					if (i < dataArr.length() - 1) {
						tvOpenTime.append("  ");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
