/*
 * Lets the user pick a dining table of one shop and returns the choice to the caller. onCreate
 * reads shop_id from the intent and posts it to the dining-tables endpoint. processData fills the
 * shop header and the table rows from the Gson-parsed reply. Tapping a row returns the table id,
 * table name, shop_id and status "return" as a RESULT_OK result, then finishes.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.TableChooseAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.TableChooseModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TableChooseActivity extends BaseActivity {
	private TextView tvTitle, tvLocation, tvPhone;
	private ListView lvTable;
	/**
	 * This is set in onCreate before the request and the click listener use it. It is sent to the
	 * server and copied back into the result.
	 */
	private String shopId;
	private List<TableChooseModel.Table> list;
	private TableChooseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table_choose);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_table);
		shopId = getIntent().getStringExtra("shop_id");
		init();
		getResponse();
	}

	private void init() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		lvTable = (ListView) findViewById(R.id.lvTable);
		list = new ArrayList<TableChooseModel.Table>();
		adapter = new TableChooseAdapter(this, list);
		lvTable.setAdapter(adapter);
		lvTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The id comes from the tag on the row's tvTableName view, not from list at
				// position. It relies on the adapter setting that tag to a String, and a tag of
				// another type makes the cast throw.
				intent.putExtra("table_id", (String) view.findViewById(R.id.tvTableName).getTag());
				// The name is taken from the text the row shows, so it matches what the user
				// tapped.
				intent.putExtra("table_name", ((TextView) view.findViewById(R.id.tvTableName)).getText().toString());
				intent.putExtra("shop_id", shopId);
				intent.putExtra("status", "return");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getResponse() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", shopId);
		HttpRequestClient.doPost(this, "http://www.shop-api.example/10013/api/1.4/options/shops/dining-tables", params,
				this, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		setResult(RESULT_OK);
		super.onDestroy();
	}
	
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T obj, boolean success, int type) {
		JSONObject response = Utils.toJson(obj);
		if (response != null) {
			Gson gson = new Gson();
			TableChooseModel model = gson.fromJson(response.toString(), TableChooseModel.class);
			// A reply without a shop or a tables list (an error, a shop with no tables) leaves
			// that part empty. The header fields are filled before the table rows.
			TableChooseModel.Shop shop = model.getShop();
			if (shop != null) {
				tvTitle.setText(shop.name);
				tvLocation.setText(shop.address);
				tvPhone.setText(shop.phone);
			}
			// The adapter keeps a reference to this list, so it is refilled in place. Assigning a
			// new list would leave the adapter showing the old rows.
			list.clear();
			if (model.getTables() != null) {
				list.addAll(model.getTables());
			}
			adapter.notifyDataSetChanged();
		}
	}
}
