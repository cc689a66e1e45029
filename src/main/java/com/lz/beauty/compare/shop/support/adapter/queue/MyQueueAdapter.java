/*
 * Shows the user's queue entries as list rows and lets each still-active entry be cancelled from
 * its row. getView fills a recycled row from the list and attaches a click handler to the status
 * text. That handler posts a cancel request and passes the row's position as the request type.
 * processData reads the reply and, on success, sets that entry's cancelled field to "true" and
 * refreshes the list. The refresh re-binds the row through the "true" branch, so it turns greyed
 * out and unclickable.
 */
package com.lz.beauty.compare.shop.support.adapter.queue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.queue.MyQueueModel;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyQueueAdapter extends BaseAdapter implements DataCallBack {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The caller's list itself, not a copy, so the cancelled flag set in processData is visible to
     * the caller too; positions sent with requests index into it.
     */
    private List<MyQueueModel.MyQueue> list;

    public MyQueueAdapter(Context ctx, List<MyQueueModel.MyQueue> list) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from list in getView, so getItem and getItemId are never needed
        // here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_* attributes are not resolved
            // against the ListView.
            convertView = inflater.inflate(R.layout.my_queue_item, null);
            holder = new ViewHolder();
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvTableSize = (TextView) convertView.findViewById(R.id.tvTableSize);
            holder.tvTableSizeNum = (TextView) convertView.findViewById(R.id.tvTableSizeNum);
            holder.tvWaitTable = (TextView) convertView.findViewById(R.id.tvWaitTable);
            holder.tvProspectTime = (TextView) convertView.findViewById(R.id.tvProspectTime);
            // The holder rides on the view's tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyQueueModel.MyQueue queue = list.get(position);
        holder.tvShopName.setText(queue.shop_name);
        // cancelled must be non-null here; calling equals on null would throw before the row is
        // drawn.
        holder.tvStatus.setText(queue.cancelled.equals("true")? "已取消":"取消");
        holder.tvTableSizeNum.setText(queue.queue_number);
        holder.tvTableSize.setText(queue.table_type); 
        holder.tvWaitTable.setText(queue.waiting_number+"桌");
        holder.tvProspectTime.setText(queue.waiting_time);

        // A fresh listener is set on every bind, replacing the one from the row's previous use, so
        // a click always targets the entry now shown.
        holder.tvStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("queue_position_id", queue.queue_position_id);
                // the row's position comes back as the request type, so each reply marks its own row
                HttpRequestClient.doPost(context, "http://api.shop.example/10013/api/1.4/queue-positions/cancel", params, MyQueueAdapter.this, position);
            }
        });
        
        // Both branches set every color and the enabled state because recycled rows keep the
        // styling of whatever entry they last showed; a value other than "true" or "false" leaves
        // that old styling in place.
        switch (queue.cancelled) {
        case "true":
            holder.tvShopName.setTextColor(ResLoader.getColor(R.color.B3));
            holder.tvStatus.setBackgroundResource(0);
            holder.tvStatus.setTextColor(ResLoader.getColor(R.color.B3));
            // A disabled view doesn't fire its click listener, so an already-cancelled entry can't
            // send a second cancel request.
            holder.tvStatus.setEnabled(false);
            holder.tvTableSizeNum.setTextColor(ResLoader.getColor(R.color.B3));
            holder.tvWaitTable.setTextColor(ResLoader.getColor(R.color.B3));
            holder.tvProspectTime.setTextColor(ResLoader.getColor(R.color.B3));
            break;

        case "false":
            holder.tvShopName.setTextColor(ResLoader.getColor(R.color.B5));
            holder.tvStatus.setBackgroundResource(R.drawable.order_item_button_border);
            holder.tvStatus.setTextColor(ResLoader.getColor(R.color.E));
            // Re-enables explicitly in case this recycled row was last used for a cancelled entry.
            holder.tvStatus.setEnabled(true);
            holder.tvTableSizeNum.setTextColor(ResLoader.getColor(R.color.A2));
            holder.tvWaitTable.setTextColor(ResLoader.getColor(R.color.B5));
            holder.tvProspectTime.setTextColor(ResLoader.getColor(R.color.B5));
            break;

        default:
            break;
        }
        return convertView;
    }

    @Override
    public void onHttpStart() {
    }

    @Override
    public <T> void processData(T data, boolean success, int type) {
        JSONObject map = null;
        if (data != null) {
            try {
                map = new JSONObject(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (map != null) {
            try {
                // A reply without a cancelled key makes getString throw, which the catch below
                // swallows, so the user sees no message.
                if (map.getString("cancelled").equals("true")) {
                    Toast.makeText(context, "排队已取消！", Toast.LENGTH_SHORT).show();
                    list.get(type).cancelled="true";
                    // Re-runs getView, which now takes the "true" branch for this entry.
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "排队取消失败！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinish(int type) {
    }

    @Override
    public void onFailed(int type) {
    }
    
    
    class ViewHolder {
        public TextView tvShopName;
        public TextView tvStatus;
        public TextView tvTableSize;
        public TextView tvTableSizeNum;
        public TextView tvWaitTable;
        public TextView tvProspectTime;
    }

}
