/*
 * Shows the user's points summary above a list: init binds the total, used and unused point views
 * and the rule link, underlines the rule link's text and attaches a MyPointsAdapter to the list.
 */
package com.lz.beauty.compare.shop.support.ui.activity.point;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.point.MyPointsAdapter;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 我的积分--我的积分
 * 
 */
public class MyPointsActivity extends BaseActivity {
	private TextView tvAllPoints;
	private TextView tvCheckRule;
	private TextView tvUsedPoints;
	private TextView tvUnusedPoints;
	private ListView lvMyPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_points);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.my_points);
		init();
	}

	private void init() {
		tvAllPoints = (TextView) findViewById(R.id.tvAllPoints);
		tvCheckRule = (TextView) findViewById(R.id.tvCheckRule);
		tvUsedPoints = (TextView) findViewById(R.id.tvUsedPoints);
		tvUnusedPoints = (TextView) findViewById(R.id.tvUnusedPoints);
		lvMyPoints = (ListView) findViewById(R.id.lvMyPoints);

		// setFlags replaces all paint flags with the underline flag alone, which also clears
		// anti-aliasing, so the next line has to turn it back on; swapping the two lines would
		// lose it again.
		tvCheckRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvCheckRule.getPaint().setAntiAlias(true);

		lvMyPoints.setAdapter(new MyPointsAdapter(this));
	}

	/**
	 * Only defers to BaseActivity, since no view here sets this activity as its listener.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
