/*
 * Lists the user's exchanges: after layout and action bar setup, init binds the list view and
 * gives it a MyExchangeAdapter built from this activity alone, with no data passed in.
 */
package com.lz.beauty.compare.shop.support.ui.activity.point;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.point.MyExchangeAdapter;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 我的积分--我的兑换
 * 
 */
public class MyExchangeActivity extends BaseActivity {
	private ListView lvMyExchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_exchange);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.my_exchange);
		init();
	}

	private void init() {
		lvMyExchange = (ListView) findViewById(R.id.lvMyExchange);
		lvMyExchange.setAdapter(new MyExchangeAdapter(this));
	}

	/**
	 * Only defers to BaseActivity; no view in this screen sets this activity as its click
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
