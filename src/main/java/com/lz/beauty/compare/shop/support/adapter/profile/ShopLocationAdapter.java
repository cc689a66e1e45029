/*
 * Lists shop locations with image, name, phone, address and distance, and opens ShopMapActivity
 * when a row's buy button is tapped. The user's own position comes from setLocation and is read
 * only when that button is clicked, so it can be updated after the rows are drawn. Both positions
 * travel to the map as longitude and latitude strings joined by "&beauty&".
 */
package com.lz.beauty.compare.shop.support.adapter.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.profile.ShopLocationModel;
import com.lz.beauty.compare.shop.support.ui.activity.profile.ShopMapActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 门店信息adapter
 */
public class ShopLocationAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<ShopLocationModel.ShopLocation> list;

    /**
     * Null until setLocation is called; string concatenation then puts the text "null" into the
     * extra.
     */
    private String myLongitude;
    private String myLatitude;

    public ShopLocationAdapter(Context context, List<ShopLocationModel.ShopLocation> list) {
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
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_location_item, null);
            holder = new ViewHolder();
            holder.ivShopIcon = (ImageView) convertView.findViewById(R.id.ivShopIcon);
            holder.tvShopTitle = (TextView) convertView.findViewById(R.id.tvShopTitle);
            holder.tvShopTel = (TextView) convertView.findViewById(R.id.tvShopTel);
            holder.tvShopDesc = (TextView) convertView.findViewById(R.id.tvShopDesc);
            holder.tvBuy = (TextView) convertView.findViewById(R.id.tvBuy);
            holder.tvMeter = (TextView) convertView.findViewById(R.id.tvMeter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ShopLocationModel.ShopLocation shopLocation = list.get(position);

        // The shop's image_url is loaded by ImageLoader with the options that
        // Utils.getImageOptions builds around default300.
        ImageLoader.getInstance().displayImage(shopLocation.image_url, holder.ivShopIcon,
                Utils.getImageOptions(R.drawable.default300));
        holder.tvShopTitle.setText(shopLocation.name);
        holder.tvShopTel.setText(shopLocation.phone);
        holder.tvShopDesc.setText(shopLocation.address);
        // Distance is shown with an M suffix, so 350 becomes "350M".
        holder.tvMeter.setText(shopLocation.distance+"M");

        // A new listener is set on every bind, so a recycled row opens the map for the shop it
        // currently shows.
        holder.tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShopMapActivity.class);
                // Longitude comes first: with longitude 121.5 and latitude 31.2 the extra is
                // "121.5&beauty&31.2".
                intent.putExtra("my",myLongitude+"&beauty&"+myLatitude);
                intent.putExtra("shop",shopLocation.longitude+"&beauty&"+shopLocation.latitude);
                intent.putExtra("title",shopLocation.name);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        public ImageView ivShopIcon;

        public TextView tvShopTitle;
        public TextView tvShopTel;
        public TextView tvShopDesc;
        public TextView tvBuy;
        public TextView tvMeter;
    }

    /**
     * Stores the user's coordinates for later clicks; calling it again replaces them without
     * redrawing any row.
     */
    public void setLocation(String longitude,String latitude){
        this.myLongitude=longitude;
        this.myLatitude=latitude;
    }
}
