/*
 * Edits, creates or deletes one delivery address of the signed-in customer. An existing address
 * arrives as the serializable "address" extra and pre-fills the form; without it the delete action
 * is hidden and the save request carries no address_id. The community is picked on
 * ChooseAddressActivity and kept as the AreaInfo tag on tvDetailAddr, and save reads community_id
 * from that tag. Save and delete post under tags 0 and 1, and processData closes the screen when
 * the reply's success field is true.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailActivity extends BaseActivity {
    private EditText etName;
    private EditText etPhone;
    private EditText etDetailAddr;
    private LinearLayout llChooseCommunity;
    private TextView tvDetailAddr;
    private Button btnSave;

    /**
     * Null when adding an address. It also decides whether the delete action is available and
     * whether address_id is sent on save.
     */
    private MyAddressModel.MyAddress address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        initActionBar(R.drawable.xt_ico44,true,R.drawable.xt_ico31a,true,0,false,R.string.my_address);
        address = (MyAddressModel.MyAddress)getIntent().getSerializableExtra("address");
        if(address == null){
            // With nothing to delete, the right action is hidden and gets no click listener.
            actionRight.setVisibility(View.GONE);
        }else{
            actionRight.setOnClickListener(this);
        }
        init();
    }

    private void init() {
        etName = (EditText)findViewById(R.id.etName);
        etPhone = (EditText)findViewById(R.id.etPhone);
        etDetailAddr = (EditText)findViewById(R.id.etDetailAddr);
        llChooseCommunity = (LinearLayout)findViewById(R.id.llChooseCommunity);
        tvDetailAddr = (TextView)findViewById(R.id.tvDetailAddr);
        etName.setOnKeyListener(onKeyListener);
        etPhone.setOnKeyListener(onKeyListener);
        etDetailAddr.setOnKeyListener(onKeyListener);
        btnSave = (Button)findViewById(R.id.btnSave);
        if(address != null){
            etName.setText(address.contact_name);
            etPhone.setText(address.phone);
            etDetailAddr.setText(address.address);
            // The stored community is looked up by community_id in the cached area list. If no
            // cached entry matches, the tag stays null and save is refused until the user picks
            // one.
            if(PrefController.getArea() != null && PrefController.getArea().getAddObj().size() != 0){
                for (AreaModel.AreaInfo info:PrefController.getArea().getAddObj()) {
                    if(info.community_id.equals(address.community_id)){
                        tvDetailAddr.setText(info.name);
                        // The tag, not the shown text, carries the chosen community to the save
                        // request.
                        tvDetailAddr.setTag(info);
                        break;
                    }
                }
            }
        }
        llChooseCommunity.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.actionRight:
                // Delete and save open login as a plain activity, not for a result, so the user
                // has to tap again after signing in.
                if(PrefController.getAccount() == null){
                    startActivity(new Intent(this, LoginActivity.class));
                }else{
                    Map<String, Object> params = new HashMap<>();
                    params.put("customer_id",PrefController.getAccount().getCustomer_id());
                    // address is non-null here, because the action only has a listener when an
                    // address was passed in.
                    params.put("address_id", address.address_id);
                    HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/customers/addresses/remove", params, this, 1);
                }
                break;
            case R.id.llChooseCommunity:
                // Request code 10 is matched in onActivityResult to read the picked community.
                startActivityForResult(new Intent(this, ChooseAddressActivity.class),10);
                break;
            case R.id.btnSave:
                if(PrefController.getAccount() == null){
                    startActivity(new Intent(this, LoginActivity.class));
                }else{
                    // The phone number is checked first and the community second; either failure
                    // shows a toast and sends nothing.
                    if(!StringHelper.getInstance().isPhoneNumber(etPhone.getText().toString(),true)){
                        Toast.makeText(this,"请正确填写手机号码！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 尚未选择小区时不提交
                    if(tvDetailAddr.getTag() == null){
                        Toast.makeText(this,"请选择收货地址！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("customer_id",PrefController.getAccount().getCustomer_id());
                    if(address != null){
                        // address_id is added only when editing an existing address.
                        params.put("address_id", address.address_id);
                    }
                    params.put("contact_name", etName.getText().toString());
                    params.put("phone", etPhone.getText().toString());
                    params.put("address", etDetailAddr.getText().toString());
                    // Every save marks the address as the default.
                    params.put("is_default", true);
                    // The cast holds because this tag is only ever set to AreaInfo objects.
                    params.put("community_id", ((AreaModel.AreaInfo)tvDetailAddr.getTag()).community_id);
                    HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/customers/addresses/save", params, this, 0);
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 10){
                // An OK result must carry an "addr" extra. The text gets a label prefix here that
                // the prefill in init does not add.
                AreaModel.AreaInfo info = (AreaModel.AreaInfo) data.getSerializableExtra("addr");
                tvDetailAddr.setText("收货地址  "+info.name);
                tvDetailAddr.setTag(info);
            }
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T object, boolean success, int type) {
        JSONObject obj = Utils.toJson(object);
        switch (type){
            case 0:
                // A null reply, or one without a boolean success field, shows no toast and leaves
                // the screen open.
                if(obj != null){
                    try {
                        // Only success true closes the screen; false shows the failure toast and
                        // keeps the form for another try.
                        if (obj.getBoolean("success")) {
                            Toast.makeText(this,"保存成功！",Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(this,"保存失败！",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Tag 1 is the delete reply, handled the same way as save but with delete messages.
            case 1:
                if(obj != null){
                    try {
                        if (obj.getBoolean("success")) {
                            Toast.makeText(this,"删除成功！",Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(this,"删除失败！",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:break;
        }
    }

}
