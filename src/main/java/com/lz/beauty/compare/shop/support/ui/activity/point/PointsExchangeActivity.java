/*
 * Lists items that can be exchanged for points, under four category tab labels. Tapping a row
 * opens ExchangeDetailActivity, and tapping a tab only recolours the labels so that the chosen one
 * stands out.
 */
package com.lz.beauty.compare.shop.support.ui.activity.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.point.PointsExchangeAdapter;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

/**
 * 积分兑换
 * 
 */
public class PointsExchangeActivity extends BaseActivity {
	private TextView tvAll;
	private TextView tvGroupBuy;
	private TextView tvDishs;
	private TextView tvDiscountCoupon;

	private ListView lvCredits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits_exchange);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.points_exchange);		
		init();
	}

	private void init() {
		tvAll = (TextView) findViewById(R.id.tvAll);
		tvGroupBuy = (TextView) findViewById(R.id.tvGroupBuy);
		tvDishs = (TextView) findViewById(R.id.tvDishs);
		tvDiscountCoupon = (TextView) findViewById(R.id.tvDiscountCoupon);
		lvCredits = (ListView) findViewById(R.id.lvCredits);

		tvAll.setOnClickListener(this);
		tvGroupBuy.setOnClickListener(this);
		tvDishs.setOnClickListener(this);
		tvDiscountCoupon.setOnClickListener(this);

		lvCredits.setAdapter(new PointsExchangeAdapter(this));
		// The intent carries no extras, so the detail screen is not told which position or id was
		// tapped.
		lvCredits.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(PointsExchangeActivity.this,
						ExchangeDetailActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvAll:
			// Example: tapping the group-buy label calls setTab(B4, A1, B4, B4), giving it A1 and
			// the other three labels B4.
			setTab(R.color.A1, R.color.B4, R.color.B4, R.color.B4);
			break;
		case R.id.tvGroupBuy:
			setTab(R.color.B4, R.color.A1, R.color.B4, R.color.B4);
			break;
		case R.id.tvDishs:
			setTab(R.color.B4, R.color.B4, R.color.A1, R.color.B4);
			break;
		case R.id.tvDiscountCoupon:
			setTab(R.color.B4, R.color.B4, R.color.B4, R.color.A1);
			break;
		}
	}

	/**
	 * Ids are read by position in the order all, group buy, dishes, coupon; a call with fewer than
	 * four ids throws ArrayIndexOutOfBoundsException, and any extra ids are ignored.
	 */
	private void setTab(int... resIds) {
		tvAll.setTextColor(ResLoader.getColor(resIds[0]));
		tvGroupBuy.setTextColor(ResLoader.getColor(resIds[1]));
		tvDishs.setTextColor(ResLoader.getColor(resIds[2]));
		tvDiscountCoupon.setTextColor(ResLoader.getColor(resIds[3]));
	}
}
