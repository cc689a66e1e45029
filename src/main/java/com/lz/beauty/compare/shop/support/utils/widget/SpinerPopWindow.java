/*
 * Shows a list of strings in a popup window and reports the tapped index. The constructor builds
 * an anonymous AbstractSpinerAdapter that renders each row and colors the selected one
 * differently. refreshData swaps the items and the selected index, and onItemClick dismisses the
 * popup before calling the listener with the position.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torverio.baabd.R;

import java.util.List;

/**
 * 筛选用的下拉选择框：一列选项，点一项就收起并把它的下标告诉 IOnItemSelectListener；点列表下面的灰色区域或返回键只收起。
 * 默认和屏幕一样宽、高度随内容；调用方可以 setWidth/setHeight 后 showAsDropDown。
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private AbstractSpinerAdapter.IOnItemSelectListener itemListener;
    private final AbstractSpinerAdapter<String> adapter;

    public SpinerPopWindow(final Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.widgets_spiner_window, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, together with a non-null background, lets a back
        // press or a touch outside dismiss the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        adapter = new AbstractSpinerAdapter<String>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.widgets_spiner_item, parent, false);
                }
                TextView tvSpinerItem = (TextView) convertView.findViewById(R.id.tvSpinerItem);
                tvSpinerItem.setText(getItem(position));
                // Rows equal to getSelectItem() use color A1 and all others B5; the color is reset
                // on every bind, so recycled rows never keep a stale highlight.
                tvSpinerItem.setTextColor(context.getResources().getColor(
                        position == getSelectItem() ? R.color.A1 : R.color.B5));
                return convertView;
            }
        };
        ListView lvSpiner = (ListView) view.findViewById(R.id.lvSpiner);
        lvSpiner.setAdapter(adapter);
        lvSpiner.setOnItemClickListener(this);
        view.findViewById(R.id.vSpinerEmpty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        itemListener = listener;
    }

    /**
     * 换成新的选项，selIndex 为标成选中的那一项
     */
    public void refreshData(List<String> list, int selIndex) {
        adapter.refreshData(list, selIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissal happens before the callback, so the listener sees the popup already closed and
        // may show it again.
        dismiss();
        if (itemListener != null) {
            itemListener.onItemClick(position);
        }
    }
}
