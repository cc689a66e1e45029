/*
 * Lists the signed-in customer's saved delivery addresses and returns the chosen one to the
 * caller. Each onResume calls getResponse, which either starts login or posts a list request of
 * type 0. processData refills the shared list and stores the entry flagged default in myAddress.
 * upDateData posts a save (type 1) for a given row with is_default set. The back action returns
 * myAddress as the "address" extra with RESULT_OK.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.MyAddressAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel.MyAddress;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity { 
	private ListView lvMyAddress;
	private LinearLayout llAddAddress;
	private View headerView;
	/**
	 * Owned by this activity and handed to the adapter by reference; it is cleared and refilled in
	 * place, so the adapter only sees changes after notifyDataSetChanged.
	 */
	private List<MyAddress> list;
	private MyAddressAdapter adapter;
	
	private MyAddressModel addressModel;
	/**
	 * Null until a list load finds a default entry or upDateData picks a row; while null, back
	 * finishes without setting a result.
	 */
	private MyAddress myAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.msg_detail);
		init();
	}
	private void init(){
		lvMyAddress = (ListView)findViewById(R.id.lvMyAddress);
		headerView = LayoutInflater.from(this).inflate(R.layout.my_address_header, null);
		llAddAddress = (LinearLayout)headerView.findViewById(R.id.llAddAddress);
		llAddAddress.setOnClickListener(this);
		list = new ArrayList<MyAddressModel.MyAddress>();
		adapter = new MyAddressAdapter(this,list);
		// addHeaderView comes before setAdapter, which older Android versions require.
		lvMyAddress.addHeaderView(headerView);
		lvMyAddress.setAdapter(adapter);
	}
	
	private void getResponse(){
		// With no stored account, login is started for result; onActivityResult then retries the
		// request or closes the screen.
		if( PrefController.getAccount()==null ){
			startActivityForResult(new Intent(this,LoginActivity.class),LoginActivity.LOGIN_REQUESTCODE);
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id() );
			params.put("shop_id", PrefController.getArea().getDefaultArea().shop_id );
			HttpRequestClient.doPost(this, "http://shop.example/10013/api/1.4/customers/addresses", params, this, 0);			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// requestCode is not checked, so any result other than RESULT_OK closes this screen.
		if( resultCode==RESULT_OK ){
			getResponse();			
		}else{
			finish();
		}
	}
	
	@Override
	public void upDateData(Object obj) {	
		// obj must be an Integer index into list; another type throws ClassCastException and an
		// out-of-range value throws IndexOutOfBoundsException.
		int position = (Integer)obj;
		myAddress = list.get( position );
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customer_id", PrefController.getAccount().getCustomer_id() );
		params.put("address_id", myAddress.address_id );
		params.put("contact_name", myAddress.contact_name );
		params.put("phone", myAddress.phone );
		params.put("address", myAddress.address );
		// is_default is always sent as true, so saving makes this address the default; on success
		// the list is not reloaded here.
		params.put("is_default", true );
		params.put("community_id", myAddress.community_id );
		HttpRequestClient.doPost(this, "http://shop.example/10013/api/1.4/customers/addresses/save", params, this, 1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getResponse();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionLeft:
			if( myAddress==null ){
				finish();
			}else{
				Intent i = new Intent();
				i.putExtra("address", myAddress);
				setResult(RESULT_OK, i);
				finish();
			}
			break;
		case R.id.llAddAddress:
			// The new address shows up because onResume reloads the list when this screen returns.
			Jump2Page.startActivity("7-10-2", this, false, 0);
			break;
		default:
			break;
		}
	}
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	@Override
	public <T> void processData(T result, boolean success, int type) {
		
		JSONObject obj = Utils.toJson(result);
		switch (type) {
		case 0:
			if(obj!=null){
				addressModel = new Gson().fromJson(obj.toString(), MyAddressModel.class);
				// An empty or missing address array clears the rows instead of leaving old ones
				// shown.
				if( addressModel.getAddObj()==null || addressModel.getAddObj().size()==0){
					list.clear();
					adapter.notifyDataSetChanged();
				}else{	
					list.clear();
					list.addAll(addressModel.getAddObj());
					adapter.notifyDataSetChanged();
					// select the default address
					for( MyAddress add : list ){
						if( add.is_default ){
							myAddress = add;
							break;
						}
					}				
				}
			}
			break;
		case 1:
			if(obj!=null){
				try {
					if(obj.getBoolean("success")){
						Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
						// After a failed save the list is fetched again so the rows match the
						// server.
						getResponse();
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
