/*
 * Shows the details of one points-exchange item: onCreate sets the layout and action bar, then
 * init binds the text and picture views and sends the exchange button's clicks to this activity's
 * onClick.
 */
package com.lz.beauty.compare.shop.support.ui.activity.point;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 兑换详情
 * 
 */
public class ExchangeDetailActivity extends BaseActivity {
	private TextView tvTitle;
	private TextView tvAmount;
	private TextView tvPart;
	private TextView tvSurplusNum;
	private TextView tvFinishTime;
	private TextView tvAlreadyExchange;
	private TextView tvDetail;
	private ImageView ivPic;
	private Button btnExchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_detail);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.exchange_detail);
		init();
	}

	private void init() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvPart = (TextView) findViewById(R.id.tvPart);
		tvSurplusNum = (TextView) findViewById(R.id.tvSurplusNum);
		tvFinishTime = (TextView) findViewById(R.id.tvFinishTime);
		tvAlreadyExchange = (TextView) findViewById(R.id.tvAlreadyExchange);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		ivPic = (ImageView) findViewById(R.id.ivPic);
		btnExchange = (Button) findViewById(R.id.btnExchange);
		// The activity is the button's listener, so its clicks arrive in onClick below.
		btnExchange.setOnClickListener(this);
	}

	/**
	 * Hands every click to BaseActivity first, then matches the exchange button by its view id.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnExchange:

			break;
		}
	}

}
