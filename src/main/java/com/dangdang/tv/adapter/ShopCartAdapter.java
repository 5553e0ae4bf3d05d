/*
 * Shows cart entries, inflating item_shopcart for every row and filling the name, unit price and
 * quantity from a GoodsBean. The price and count labels are built by StringUtil.convertRedColor
 * from a fixed label and the value.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dangdang.tv.R;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.util.StringUtil;

import java.util.List;

public class ShopCartAdapter extends ArrayAdapter<Object> {
	private GoodsBean goodsBean;
	public ShopCartAdapter(Context context, List<Object> objects) {
		super(context, 0, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list is typed Object, so every element must be a GoodsBean or this cast throws
		// ClassCastException.
		goodsBean = (GoodsBean) getItem(position);
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shopcart,null);
		
		((TextView)convertView.findViewById(R.id.name)).setText(goodsBean.getName());
		((TextView)convertView.findViewById(R.id.sprice)).setText(StringUtil.convertRedColor("单价：", "￥"+goodsBean.getVip_price()));
		((TextView)convertView.findViewById(R.id.count)).setText(StringUtil.convertRedColor("数量：", goodsBean.getCount()));
		
		return convertView;
	}
}
