/*
 * Lists the stored areas as shops and gives the default one its own colors. Tapping a row hides
 * the shop list in HomeFruitActivity. If the row is not already the default, the tap also makes it
 * the default, stores the area and asks the activity to refresh with it. The context must
 * therefore be a HomeFruitActivity.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.ui.activity.HomeFruitActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

public class ShopAdapter extends BaseAdapter{

	private Context context;
    private LayoutInflater inflater;
	private List<AreaModel.AreaInfo> list;
	
	public ShopAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The list is read once here, and getCount and getView use this same list from then on.
		this.list = PrefController.getArea().getAddObj();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shop_info_item, null);
			holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
			convertView.setTag(holder);
		} else {
			holder =(ViewHolder)convertView.getTag();
		}
		final AreaModel.AreaInfo info = list.get(position);
		holder.tvShopName.setText(info.name);
		
		// Both branches set text color and background, because a recycled row may still carry the
		// other state.
		if(info.isDefault) {
			holder.tvShopName.setTextColor(ResLoader.getColor(R.color.B5));
			holder.tvShopName.setBackgroundResource(R.color.B1);
		}else {
			holder.tvShopName.setTextColor(ResLoader.getColor(R.color.B3));
			holder.tvShopName.setBackgroundResource(R.color.E);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeFruitActivity)context).hideShops();
				// Tapping the current default only hides the list; nothing is stored and no
				// refresh happens.
				if (!info.isDefault) {
					PrefController.getArea().setDefault(info);
					PrefController.storageArea(PrefController.getArea());
					((HomeFruitActivity)context).refreshData(info);
				}
			}
		});
		
		return convertView;
	}
	private class ViewHolder {
		private TextView tvShopName;
	}

}
