/*
 * Lists takeaway orders and lets the user delete removable ones through a server call. A delete
 * tap queues the order in removes and posts its id along with the account's customer id, naming
 * this adapter as the callback. When the reply's "success" value is "true", processData drops
 * every queued order from the shown list, and onFinish then empties the queue. The queue is the
 * only state shared between the click and the callback, so the code expects processData to run
 * before onFinish for the same request.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderModel;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderModel.FoodOrder;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodOrderAdapter extends BaseAdapter implements DataCallBack{
	private LayoutInflater inflater;
	private List<FoodOrder> list;
	/**
	 * Orders whose delete request has been sent; the delete click fills it and processData removes
	 * its entries from the list.
	 */
	private List<FoodOrder> removes;
	private Context context;

	public FoodOrderAdapter(Context c, List<FoodOrder> list,boolean isWaimai) {
		this.context=c;
		inflater = LayoutInflater.from(c);
		this.list = list;
		removes= new ArrayList<FoodOrderModel.FoodOrder>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.food_order_item,
					null);
			holder = new ViewHolder();
			holder.tvOrderNum = (TextView) convertView
					.findViewById(R.id.tvOrderNum);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			holder.tvOrderDate = (TextView) convertView
					.findViewById(R.id.tvOrderDate);
			holder.tvOrderAmount = (TextView) convertView
					.findViewById(R.id.tvOrderAmount);
			holder.ivDelete = (ImageView) convertView
					.findViewById(R.id.ivDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final FoodOrder order=list.get(position);
		holder.tvOrderNum.setText(order.order_id);
		holder.tvStatus.setText(order.status);
		holder.tvOrderDate.setText(order.order_date);
		holder.tvOrderAmount.setText(order.total);
		// Every row gets the same status color, whatever the status text is.
		holder.tvStatus.setTextColor(ResLoader.getColor(R.color.B3));
		// Only removable orders show the delete icon, and hiding it otherwise keeps a recycled row
		// from showing another order's icon.
		if(order.removable){
			holder.ivDelete.setVisibility(View.VISIBLE);
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order is queued before the request goes out, so the reply handler knows
					// what to remove when the answer arrives.
					removes.add(order);
					Map<String, Object> params=new HashMap<String, Object>();
					params.put("customer_id", PrefController.getAccount().getCustomer_id());
					params.put("order_id", order.order_id);
					HttpRequestClient.doPost(context, "http://api.example/10013/api/1.4/customers/takeaway-orders/remove", params, FoodOrderAdapter.this, 0);
				}
			});
		}else{
			holder.ivDelete.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvOrderNum;
		public ImageView ivDelete;
		public TextView tvStatus;
		public TextView tvOrderDate;
		public TextView tvOrderAmount;
	}

	@Override
	public void onHttpStart() {
		
	}

	@Override
	public <T> void processData(T t, boolean isSuccess, int type) {
		// The reply is parsed from its string form; a null reply or text that is not JSON leaves
		// json null and shows the failure toast.
		JSONObject json=null;
		if(t!=null){
			try{
				json=new JSONObject(t.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(json!=null){
			try {
				// A reply without a "success" key throws JSONException, which is only printed, so
				// no toast appears in that case.
				if(json.getString("success").equals("true")){
					// A success reply with an empty queue changes nothing and shows no message.
					if(removes.size()!=0){
						list.removeAll(removes);
						// The redraw is needed so the list view drops the rows of the removed
						// orders.
						notifyDataSetChanged();
						Toast.makeText(context, "删除订单成功！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "删除订单失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(context, "删除订单失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFinish(int type) {
		removes.clear();// 这次删除已有结果，删不成的不再留在队列里
	}

	@Override
	public void onFailed(int type) {
		
	}

}
