/*
 * Confirmation screen shown after an order, with three exits: open the order detail, return to the
 * caller, or go on to payment. The type extra decides whether the pay button is shown and which
 * detail route opens, and isBuy is only passed through to PayBillActivity.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.HomeFruitActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;

/**
 * 
 * <p>Description:通知提示</p>
 */
public class PayAlertActivity extends BaseActivity {

	private TextView tvJump2Detail;
	private Button btnConfirm;
	private Button btnPay;
	private int type = 0;
	private int from = 0;
	private boolean isBuy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_alert);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0,false,R.string.order_alert);
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		init();
	}
	
	private void init(){
		type = getIntent().getIntExtra("type",0);
		from = getIntent().getIntExtra("from",0);
		tvJump2Detail = (TextView)findViewById(R.id.tvJump2Detail);
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnPay = (Button)findViewById(R.id.btnPay);
		// Only type 0 makes btnPay visible; for other types it keeps the layout's own visibility.
		if( type==0 ){
			btnPay.setVisibility(View.VISIBLE);
		}
		tvJump2Detail.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);		
		btnPay.setOnClickListener(this);		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvJump2Detail:
			Intent intent = new Intent();
			intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
			
			// Types 0 and 2 open detail route 7-3-2; every other type opens 7-5-2-1.
			if( type==0 || type == 2 ){
				Jump2Page.startActivity("7-3-2",this,intent,false, 0);				
			}else{
				Jump2Page.startActivity("7-5-2-1",this,intent,false, 0);			
			}
			finish();
			break;
		case R.id.btnConfirm:
			// The static flag outlives this activity, so it is set before RESULT_OK is returned.
			HomeFruitActivity.RETURN_TOP = true;
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btnPay:
			// isBuy is forwarded because PayBillActivity keeps the order_car preferences after
			// payment only when it is true.
			startActivity(new Intent(this, PayBillActivity.class).putExtra("isBuy", isBuy));
			finish();
			break;
		default:
			break;
		}
	}
}
