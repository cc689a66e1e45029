/*
 * Hosts the app's five bottom tabs in a FragmentTabHost and swaps the action bar to match each
 * tab. On creation it sends two GET requests, one for the version and one for the top menu, and
 * their responses come back through processData as request types 2 and 1. Changing tabs clears
 * entityId and from, except on the product tab, which keeps the values stored by initOrder so
 * setSelectedFragment can hand them to OrderFragment. The scan tab launches a separate page, and
 * onResume then jumps back to the first tab. Scan results that arrive in onActivityResult open the
 * search screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.BackHandledInterface;
import com.lz.beauty.compare.shop.support.model.ScanModel;
import com.lz.beauty.compare.shop.support.model.home.HomeRightMenuModel;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.EmptyFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.found.FoundFragment;
import com.lz.beauty.compare.shop.support.Config;
import com.lz.beauty.compare.shop.support.ui.fragment.order.OrderFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.profile.ProfileFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements BackHandledInterface, View.OnClickListener {

	private static final String HOME = "home";
	private static final String FOUND = "found";
	private static final String PROFILE = "profile";
	private static final String SCAN = "scan";
	private static final String CHANPIN = "chanpin";
	private FragmentTabHost tabHost;
	/**
	 * Holds one of the tab tag constants; onResume compares it by reference, which works because
	 * it is only ever assigned those constants.
	 */
	private String selTab = HOME;
	private BackHandledFragment mBackHandledFragment;
	private ImageView ivNotif;
	private String entityId = "";//点击商品跳转进入的商品id
	private int from = 0;//点击商品跳转进入的页面分类，0-初始页面
	private Dialog menu;
	/**
	 * Static flag set true on every onCreate; nothing in this class resets it.
	 */
	public static boolean newOnCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The last argument is the request type, which comes back to processData; 2 selects the
		// version-check branch.
		HttpRequestClient.doGet(this, "http://www.shop-api.example/10013/api/1.4/version", MainActivity.this, 2);
		newOnCreate = true;
		ivNotif = (ImageView) findViewById(R.id.ivNotif);
		initActionBar(0, false, R.drawable.xt_ico19, true, 0, false, R.string.home);
		actionRight.setOnClickListener(MainActivity.this);
		ivNotif.setVisibility(View.GONE);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.frame);
		initTab();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				switch (tabId) {
				case HOME:
					selTab = HOME;
					entityId = "";
					from = 0;
					actionRight.setOnClickListener(MainActivity.this);
					initActionBar(0, false, R.drawable.xt_ico19, true, 0, false, R.string.home);
					break;
				case FOUND:
					selTab = FOUND;
					entityId = "";
					from = 0;
					ivNotif.setVisibility(View.GONE);
					initActionBar(0, false, 0, false, 0, false, R.string.found);
					break;
				case PROFILE:
					selTab = PROFILE;
					entityId = "";
					from = 0;
					ivNotif.setVisibility(View.GONE);
					initActionBar(0, false, 0, false, 0, false, R.string.profile);
					break;
				// Unlike the other tabs, this one keeps entityId and from, so values stored by
				// initOrder survive until setSelectedFragment passes them on.
				case CHANPIN:
					selTab = CHANPIN;
					initActionBar(0, false, R.drawable.xt_ico21, true, R.drawable.xt_ico19, true, R.string.take_out);
					break;
				case SCAN:
					selTab = SCAN;
					entityId = "";
					from = 0;
					// The scan tab's own fragment is EmptyFragment; the actual scanning happens on
					// the page opened here, and onResume later leaves this tab.
					Jump2Page.startActivity("3-1-1", MainActivity.this, false, 0);
					break;
				default:
					break;
				}

			}
		});
		getMenuResponse();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// The back key finishes the activity directly and returns false without calling super;
		// back() is a separate path that checks the fragment and back stack first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * 初始化底部tab
	 */
	private void initTab() {
		// Tabs are added in this order, so setCurrentTab indices are 0 home, 1 product, 2 scan, 3
		// found and 4 profile.
		tabHost.addTab(tabHost.newTabSpec(HOME).setIndicator(initTabView(R.drawable.tab_home_icon_selector, R.string.home)), Config.getHomePage(), null);
		tabHost.addTab(tabHost.newTabSpec(CHANPIN).setIndicator(initTabView(R.drawable.tab_chanpin_icon_selector, R.string.chanpin)),
				OrderFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(SCAN).setIndicator(initTabView(R.drawable.mingmo_scan_unsel, R.string.scan)), EmptyFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(FOUND).setIndicator(initTabView(R.drawable.tab_found_icon_selector, R.string.found)), FoundFragment.class,
				null);
		tabHost.addTab(tabHost.newTabSpec(PROFILE).setIndicator(initTabView(R.drawable.tab_profile_icon_selector, R.string.profile)),
				ProfileFragment.class, null);

		tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

	}

	/**
	 * set current tab
	 * 
	 * @param index
	 */
	public void setCurrentTab(int index) {
		tabHost.setCurrentTab(index);
	}

	private View initTabView(int imageResId, int textResid) {
		View indicatorview = LayoutInflater.from(this).inflate(R.layout.tab, null);
		ImageView imageview = (ImageView) indicatorview.findViewById(R.id.tabIcon);
		imageview.setImageResource(imageResId);
		TextView textView = (TextView) indicatorview.findViewById(R.id.tabText);
		textView.setText(textResid);
		return indicatorview;
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandledFragment = selectedFragment;
		// Only an OrderFragment receives entityId and from; any other fragment fails the cast, and
		// the exception is caught and printed.
		try {
			((OrderFragment) mBackHandledFragment).initEntityIdFrom(entityId, from);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initOrder(String entityId, int from) {
		this.entityId = entityId;
		this.from = from;
	}
	
	public void back() {
		if (mBackHandledFragment == null || !mBackHandledFragment.onBackPressed()) {
			System.out.println("SupportBackStack ===>> " + getSupportFragmentManager().getBackStackEntryCount());
			// With one or fewer back-stack entries the activity finishes and the process exits;
			// otherwise only the top entry is popped.
			if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
				finish();
				System.exit(0);
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}
	/**
	 * 取得右侧menu图标
	 */
	private void getMenuResponse(){
		HttpRequestClient.doGet(MainActivity.this, "http://www.shop-api.example/10013/api/1.4/homepage-top-menu-items", MainActivity.this, 1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the scan page while selTab is still SCAN switches to tab 0, which fires
		// onTabChanged and resets selTab to HOME.
		if (selTab == SCAN) {
			setCurrentTab(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionRight:
			Intent intent = new Intent(this,SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 49374: 扫码界面的请求码
		if (resultCode == Activity.RESULT_OK && requestCode == ActivityIntegrator.REQUEST_CODE) {
			String urlData = data.getStringExtra("result");
			// The literal "000" opens code search with no code attached. For any other result, a
			// value without the API prefix that is exactly 13 characters long is passed on as a
			// code, and other lengths show an error toast.
			if (urlData.equals("000")) {
				Intent i = new Intent(MainActivity.this, SearchActivity.class);
				i.putExtra("codeSearch", true);
				startActivity(i);

			} else {
				if (!urlData.startsWith("http://www.shop-api.example/10013/api/1.4/")) {
					if (urlData.length() == 13) {// 扫描到商品id，跳转到搜索界面
						Intent i = new Intent(MainActivity.this, SearchActivity.class);
						i.putExtra("codeSearch", true);
						i.putExtra("code", urlData);
						startActivity(i);
					} else {
						Toast.makeText(MainActivity.this, "您扫描的二维码有误 :(", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void processData(T object, boolean success, int type) {
		// response stays null when object is null or is not valid JSON, and each branch below then
		// skips its work or shows an error toast.
		JSONObject response = null;
		if (object != null) {
			try {
				response = new JSONObject(object.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		switch (type) {
		case 0: // 处理扫描过后返回来的数据
			if (response != null) {
				ScanModel scanData = new Gson().fromJson(response.toString(), ScanModel.class);
				Intent intent = new Intent();
				intent.putExtra("data", scanData);
				Jump2Page.startActivity(scanData.getApp_page_id(), this, intent, false, 0);
			} else {
				Toast.makeText(this, "数据错误,请重试！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1://处理右侧menu图标接口返回数据
			if (response != null) {
				HomeRightMenuModel menuModel = new Gson().fromJson(response.toString(), HomeRightMenuModel.class);
				// The dialog is built from the menu items and kept in the field; it is not shown
				// here.
				menu = Utils.createMenuDialog(MainActivity.this, menuModel.getAddObj());
			}
			break;
		case 2://处理app版本更新接口返回数据
			if (response != null) {
				PackageManager pm = getPackageManager();
				 
				try {
					PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
					// An update prompt appears only when the installed versionCode is lower than
					// version_number. force_upgrade picks a one-button dialog over a two-button
					// one, and a missing key throws and is caught.
					if(pi.versionCode<response.getInt("version_number")){
						if(response.getBoolean("force_upgrade")){
							Utils.createOneBtnDiolog(MainActivity.this, "有新的版本可用").show();
						}else{
							Utils.createTwoBtnDiolog(MainActivity.this, "有新的版本可用", null,"更新").show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				
			}
			break;
		default:
			break;
		}

	}

}
