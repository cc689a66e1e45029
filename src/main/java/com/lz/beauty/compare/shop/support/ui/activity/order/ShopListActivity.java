/*
 * Lists shops fetched by one GET request sent from onCreate. The isWaimai and isQueue flags and
 * the entity_id from the starting intent go to the adapter that builds the rows. processData
 * copies the reply's addObj list into the adapter's list, or hides the list view when there is
 * nothing to show. onActivityResult either closes this screen or passes the returned data on to
 * its own caller.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.ShopListAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.ShopListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopListActivity extends BaseActivity {
	private ListView lvShop;
	/**
	 * This is read from the intent before init runs, because init passes it to the adapter.
	 */
	private String entity_id;
	private ShopListAdapter adapter;
	private List<ShopListModel.ShopDetail> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_list);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_shop);
		entity_id = getIntent().getStringExtra("entity_id");
		init();
		getResponse();
	}

	private void init() {
		lvShop = (ListView) findViewById(R.id.lvShop);
		list = new ArrayList<ShopListModel.ShopDetail>();
		adapter = new ShopListAdapter(this, list, getIntent().getBooleanExtra("isWaimai", false),
				getIntent().getBooleanExtra("isQueue", false), entity_id);
		lvShop.setAdapter(adapter);
	}

	private void getResponse() {
		HttpRequestClient.doGet(this, "http://www.shop-api.example/10013/api/1.4/options/shops-with-more-details", this,
				0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This acts only on a RESULT_OK result with data for request code 10001. Status "finish"
		// closes just this screen, while "return" hands the same intent up to this screen's caller
		// before closing.
		if (resultCode == RESULT_OK && requestCode == 10001) {
			if (data != null) {
				if (data.getStringExtra("status").equals("finish")) {
					finish();
				} else if (data.getStringExtra("status").equals("return")) {
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}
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
	public <T> void processData(T obj, boolean success, int type) {
		JSONObject response = Utils.toJson(obj);
		if (response != null) {
			Gson gson = new Gson();
			ShopListModel model = gson.fromJson(response.toString(), ShopListModel.class);
			// A null or empty addObj hides the list but keeps its previous rows, the same as a
			// reply that could not be turned into JSON.
			if (model.getAddObj() != null && model.getAddObj().size() != 0) {
				lvShop.setVisibility(View.VISIBLE);
				list.clear();
				list.addAll(model.getAddObj());
				adapter.notifyDataSetChanged();
			} else {
				lvShop.setVisibility(View.GONE);
			}
		} else {
			lvShop.setVisibility(View.GONE);
		}
	}
}
