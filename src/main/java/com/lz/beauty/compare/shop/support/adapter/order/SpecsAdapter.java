/*
 * Shows one specification group's options as selectable labels and keeps at most one of them
 * selected. getView paints each option from its selected and available flags and records the
 * selected row in sArr. A click on an available option flips the selection, reports it to the
 * hosting activity through showDialog and redraws the list. The context passed in must be a
 * BaseActivity, because the click handler casts it to one.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

/**
 * 规格
 */
public class SpecsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The Option objects are shared with the caller, and their selected flags are changed here in
     * place.
     */
    private List<SpecificationModel.Specs.Option> list;

    /**
     * Passed back as the first element of every array sent to showDialog.
     */
    private int item;

    /**
     * Key 0 holds the position of the selected row, or -1 when no row is selected.
     */
    private SparseIntArray sArr;

    public SpecsAdapter(Context context, List<SpecificationModel.Specs.Option> list, int item) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.item = item;

        sArr = new SparseIntArray();
        // Starts with no selection; getView overwrites it when it draws an option already marked
        // selected.
        sArr.put(0, -1);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.specs_item, null);
            holder = new ViewHolder();
            holder.tvSpecsName = (TextView) convertView.findViewById(R.id.tvSpecsName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SpecificationModel.Specs.Option opt = list.get(position);

        if (opt.selected) {
            // Keeps sArr in line with selection state set elsewhere, so a later click on this row
            // is treated as a deselect.
            sArr.put(0, position);

            holder.tvSpecsName.setBackgroundResource(R.drawable.order_item_button_border);
            holder.tvSpecsName.setTextColor(ResLoader.getColor(R.color.E));
        } else {
            holder.tvSpecsName.setBackgroundResource(R.drawable.edit_gray);
            holder.tvSpecsName.setTextColor(ResLoader.getColor(R.color.black));
        }

        holder.tvSpecsName.setText(opt.name);
        holder.tvSpecsName.setTag(opt.option_id);

        if (opt.available) {
            holder.tvSpecsName.setEnabled(true);
            holder.tvSpecsName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A second click on the selected row deselects it and sends -1 in place of an
                    // option id.
                    if (sArr.get(0) == position) {
                        sArr.put(0, -1);

                        ((BaseActivity) context).showDialog(new int[]{SpecsAdapter.this.item, -1}, null);
                        opt.selected = false;
                    } else {
                        // The group's other options are cleared, so only this one is selected;
                        // the array carries the group index and the chosen option_id.
                        for (SpecificationModel.Specs.Option other : list) other.selected = false;
                        sArr.put(0, position);

                        ((BaseActivity) context).showDialog(new int[]{SpecsAdapter.this.item, opt.option_id}, null);
                        opt.selected = true;
                    }

                    // Redraws the list so options cleared by the loop lose their highlight and the
                    // new choice gains it.
                    notifyDataSetChanged();
                }
            });
        } else {
            // Unavailable options are left disabled and greyed with B3, so they cannot become the
            // group's choice.
            holder.tvSpecsName.setEnabled(false);
            holder.tvSpecsName.setTextColor(ResLoader.getColor(R.color.B3));
        }

        return convertView;
    }

    class ViewHolder {
        public TextView tvSpecsName;
    }
}
