/*
 * Fills a dialog's menu rows, each with an icon looked up by resource name, a label and optionally
 * a count or a dot. Rows are told apart by their text. 外卖车 and 点餐车 show the summed chooseNum of
 * the shopping car and the order car. 买单 shows a dot when order_car holds a meal_id. A tap
 * dismisses the dialog, may add an extra or stop with a toast, and otherwise opens the row's
 * app_page_id through Jump2Page.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.home.HomeRightMenuModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

/**
 * 主页菜单列表。
 */
public class HomeRightMenuAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<HomeRightMenuModel.HomeMenu> list;
	private Dialog dialog;
	/**
	 * Set when the 14-1-1 row is tapped while a table_id is stored.
	 */
	private Dialog callAtt;
	
	public HomeRightMenuAdapter(Dialog dialog,Context context,List<HomeRightMenuModel.HomeMenu> list) {
		this.dialog = dialog;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final HomeRightMenuModel.HomeMenu hMenu = list.get(position);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_right_menu_item, null);
			holder = new ViewHolder();
			
			holder.llMenu = (LinearLayout) convertView.findViewById(R.id.llMenu);
			holder.ivMenuIcon = (ImageView) convertView.findViewById(R.id.ivMenuIcon);
			holder.ivPoint = (ImageView) convertView.findViewById(R.id.ivPoint);
			holder.tvMenuText = (TextView) convertView.findViewById(R.id.tvMenuText);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// For example, image_name "menu-cart.png" becomes "_menu_cart", which is then looked up as
		// a drawable.
		holder.ivMenuIcon.setImageResource(ResLoader.getIdentifier("_"+hMenu.image_name.replace("-", "_").replace(".png", ""), "drawable"));
		
		holder.tvMenuText.setText(hMenu.text);
		
		// Labels must match these texts exactly, and any other row hides both the dot and the
		// count; every branch sets both views because rows are recycled.
		if (hMenu.text.equals("外卖车")) {
			//外卖
			holder.ivPoint.setVisibility(View.GONE);
			refreshCarNum(PrefController.getShoppingCar(), holder.tvNum);
		} else if(hMenu.text.equals("点餐车")) {
			//点餐
			holder.ivPoint.setVisibility(View.GONE);
			refreshCarNum(PrefController.getOrderCar(), holder.tvNum);
		} else if(hMenu.text.equals("买单")) {
			//买单
			if(StringUtils.isEmpty(PrefController.loadParam("order_car", "meal_id"))) {
				holder.ivPoint.setVisibility(View.GONE);
			}else {
				holder.ivPoint.setVisibility(View.VISIBLE);
			}
			holder.tvNum.setVisibility(View.GONE);
		} else{
			holder.ivPoint.setVisibility(View.GONE);
			holder.tvNum.setVisibility(View.GONE);
		} 
		
		
		holder.llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before any check, so it is already gone even when a toast
				// stops the navigation.
				dialog.dismiss();
				Intent intent = new Intent();
				if (hMenu.text.equals("外卖车")){
					// Only this row sends isWaimai; the 点餐车 row sends no extra.
					intent.putExtra("isWaimai", true);
				}else if (hMenu.text.equals("买单")) {
					// meal_id is read again at tap time, so the check uses the stored value as it
					// is at that moment rather than when the row was bound.
					if(StringUtils.isEmpty(PrefController.loadParam("order_car", "meal_id"))) {
						Toast.makeText(context, "当前没有未支付的订单！", Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (hMenu.app_page_id.equals("14-1-1")) {
					String id = PrefController.loadParam("order_car", "table_id");
					if(StringUtils.isEmpty(id)) {
						Toast.makeText(context, "您没有在就餐，无法呼叫服务员！", Toast.LENGTH_SHORT).show();
						return;
					}
					// After the call dialog is shown, the code continues on and still opens the
					// page for 14-1-1.
					callAtt = Utils.createEditDiolog(context, id);
					callAtt.show();
				}
				Jump2Page.startActivity(hMenu.app_page_id, (BaseActivity) context, intent, false, 0);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Sums chooseNum over the given orders, so counts of 2 and 3 show "5"; a null or empty list,
	 * or counts that add to zero, hide the view.
	 */
	private void refreshCarNum(List<OrderListModel.Order> orders,TextView tv) {
		int num = 0;
		if(orders != null) {
			for (OrderListModel.Order order : orders) {
				num += order.chooseNum;
			}
		}
		if(num==0){
			tv.setVisibility(View.GONE);
		}else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(num+"");
		}
	}
	
	class ViewHolder{
		public LinearLayout llMenu;
		public ImageView ivMenuIcon;
		public ImageView ivPoint;
		public TextView tvMenuText;
		public TextView tvNum;
	}
}
