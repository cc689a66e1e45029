/*
 * Shows the service agreement by loading a fixed web page into a WebView under the standard action
 * bar.
 */
package com.lz.beauty.compare.shop.support.ui.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * @Description 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

	private WebView wvAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.user_agreement);
		wvAgreement = (WebView) findViewById(R.id.wvAgreement);
		wvAgreement.loadUrl("http://api.shop-api.example/c10002/service_agreement");
		// 屏蔽长按
		wvAgreement.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView shows no selection or
				// context menu.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
