/*
 * Lists profile entries by name and appends one extra footer row. Rows below list.size() come from
 * profile_home_item, with the whole ProfileItem as the tag of the name view. The last position
 * returns a TextView built on each call in place of the inflated row.
 */
package com.lz.beauty.compare.shop.support.adapter.profile;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.profile.ProfileModel;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

public class ProfileHomeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<ProfileModel.ProfileItem> list;

    public ProfileHomeAdapter(Context context, List<ProfileModel.ProfileItem> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // One more than the list, to make room for the footer; an empty list yields just the
        // footer.
        return list.size()+1;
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

        // The footer TextView carries no tag, so when it comes back as convertView it is replaced
        // by a fresh inflated row rather than cast to a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.profile_home_item, null);
            holder = new ViewHolder();
            holder.tvProfileItemName = (TextView) convertView.findViewById(R.id.tvProfileItemName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last position is the footer; the holder prepared above goes unused for it.
        if(position==list.size()){
            // footer with the support line
            TextView tView=new TextView(context);
            // The height is 50dp converted to pixels, set through AbsListView.LayoutParams, the
            // params type a list row takes.
            tView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(50)));
            tView.setGravity(Gravity.CENTER);
            tView.setTextColor(ResLoader.getColor(R.color.B4));
            tView.setTextSize(15);
            tView.setText("示例公司提供支持  4000000000");

            return tView;
        }else {
            ProfileModel.ProfileItem item = list.get(position);
            holder.tvProfileItemName.setText(item.name);
            // Storing the item itself lets a click handler get the whole entry from the view.
            holder.tvProfileItemName.setTag(item);
        }

        return convertView;
    }

    private class ViewHolder{
        private TextView tvProfileItemName;
    }
}
