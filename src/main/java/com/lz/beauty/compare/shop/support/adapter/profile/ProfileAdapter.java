/*
 * Renders the profile menu from a list of ProfileItems: each row gets the item's name, an icon
 * looked up by drawable name, and its app_page_id as a tag. Badges depend on the item name and on
 * values read from PrefController. The messages row shows a dot when any of five notification
 * counters is positive, and the two cart rows show their summed quantity. The pay row shows a dot
 * while a meal_id is stored. Every branch sets both badge views, so a recycled row never keeps the
 * previous row's badge.
 */
package com.lz.beauty.compare.shop.support.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.profile.ProfileModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<ProfileModel.ProfileItem> list;

    public ProfileAdapter(Context c, List<ProfileModel.ProfileItem> list) {
        inflater = LayoutInflater.from(c);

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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_item, null);
            holder = new ViewHolder();
            holder.vTop = convertView.findViewById(R.id.vTop);
            holder.vBottom = convertView.findViewById(R.id.vBottom);
            holder.ivItemIcon = (ImageView) convertView.findViewById(R.id.ivItemIcon);
            holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
            holder.tvItemNotify = (TextView) convertView.findViewById(R.id.tvItemNotify);
            holder.rlSmallNotify = (RelativeLayout) convertView.findViewById(R.id.rlSmallNotify);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The top divider shows on positions 0, 4, 8 and so on, marking groups of four rows. The
        // bottom divider stays hidden on every row.
        if(position%4==0){
            holder.vTop.setVisibility(View.VISIBLE);
            holder.vBottom.setVisibility(View.GONE);
        }else {
            holder.vTop.setVisibility(View.GONE);
            holder.vBottom.setVisibility(View.GONE);
        }

        ProfileModel.ProfileItem item = list.get(position);
        holder.tvItemName.setText(item.name);
        // The icon's resource id is resolved at runtime from the name returned by getImageName.
        holder.ivItemIcon.setImageResource(ResLoader.getIdentifier(item.getImageName(), "drawable"));

        // The page id is stored on the name view so a click handler can read it back from the tag.
        holder.tvItemName.setTag(item.app_page_id);

        if(item.name.equals("消息")){
            // Checks the counters stored under keys "0" to "4" of the notification preferences;
            // one positive value is enough to show the dot.
            if(PrefController.loadIntParam("notification","0")>0||
                    PrefController.loadIntParam("notification","1")>0||
                    PrefController.loadIntParam("notification","2")>0||
                    PrefController.loadIntParam("notification","3")>0||
                    PrefController.loadIntParam("notification","4")>0){
                holder.tvItemNotify.setVisibility(View.GONE);
                holder.rlSmallNotify.setVisibility(View.VISIBLE);

            }else{
                holder.tvItemNotify.setVisibility(View.GONE);
                holder.rlSmallNotify.setVisibility(View.GONE);
            }
        }else if(item.name.equals("点餐车")){
            holder.tvItemNotify.setVisibility(View.VISIBLE);
            holder.rlSmallNotify.setVisibility(View.GONE);

           // The order car and the shopping car share refreshCarNum but read different stored
           // lists.
           refreshCarNum(PrefController.getOrderCar(),holder.tvItemNotify);
        }else if(item.name.equals("购物车")){
            holder.tvItemNotify.setVisibility(View.VISIBLE);
            holder.rlSmallNotify.setVisibility(View.GONE);

            refreshCarNum(PrefController.getShoppingCar(),holder.tvItemNotify);
        }else if(item.name.equals("买单")){
            // The dot shows when a meal_id is stored under order_car; the number badge never does.
            holder.tvItemNotify.setVisibility(View.GONE);
            String meal_id = PrefController.loadParam("order_car","meal_id");
            if(StringUtils.isEmpty(meal_id)){
                holder.rlSmallNotify.setVisibility(View.GONE);

            }else{
                holder.rlSmallNotify.setVisibility(View.VISIBLE);
            }

        }else {
            holder.tvItemNotify.setVisibility(View.GONE);
            holder.rlSmallNotify.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public View vTop;
        public View vBottom;
        public ImageView ivItemIcon;
        public TextView tvItemName;
        public TextView tvItemNotify;
        public RelativeLayout rlSmallNotify;
    }

    /**
     * Sums chooseNum over the orders, and a null list counts as 0. For example, two orders with
     * chooseNum 2 and 3 show "5". A zero total hides the badge with INVISIBLE, which keeps its
     * space in the layout.
     */
    private void refreshCarNum(List<OrderListModel.Order> list,TextView tView){
        int count=0;

        if(list!=null){
            for(OrderListModel.Order order:list){
                count+=order.chooseNum;
            }
        }

        if(count==0){
            tView.setVisibility(View.INVISIBLE);
        }else{
            tView.setVisibility(View.VISIBLE);
            tView.setText(count+"");
        }
    }
}
