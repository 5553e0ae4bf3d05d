/*
 * Builds one row per order by inflating item_order afresh on every call and copying five order
 * fields into its text views. The status text is coloured by exact string match against four fixed
 * order states; any other state keeps the layout's colour.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dangdang.tv.R;
import com.dangdang.tv.bean.OrderBean;

import java.util.List;

public class OrdersAdapter extends ArrayAdapter<OrderBean> {
	private OrderBean item;
	
	public OrdersAdapter(Context context, List<OrderBean> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		// convertView is replaced rather than reused, so no holder or reset step is needed and
		// each row starts from the layout's defaults.
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order, null);
		
		((TextView)convertView.findViewById(R.id.orderDate)).setText(item.getOrderCreationDate());
		((TextView)convertView.findViewById(R.id.orderId)).setText(item.getOrderId());
		((TextView)convertView.findViewById(R.id.name)).setText(item.getShopName());
		((TextView)convertView.findViewById(R.id.sprice)).setText(item.getProductTotal());
		TextView status = ((TextView)convertView.findViewById(R.id.status));
		status.setText(item.getOrderStatus());
		// Red for awaiting review, blue for shipped, green for completed, black for delivered. The
		// literal comes first, so a null status is never dereferenced.
		if("等待审核".equals(item.getOrderStatus())){
			status.setTextColor(Color.RED);
		}else if("已发货".equals(item.getOrderStatus())){
			status.setTextColor(Color.BLUE);
		}else if("交易成功".equals(item.getOrderStatus())){
			status.setTextColor(Color.GREEN);
		}else if("已送达".equals(item.getOrderStatus())){
			status.setTextColor(Color.BLACK);
		}
		return convertView;
	}

}
