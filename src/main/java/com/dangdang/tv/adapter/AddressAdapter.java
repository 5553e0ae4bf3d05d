/*
 * Shows each AddressBean as one list row of seven fields joined by commas: name, province, city,
 * town, street address, zip and mobile.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dangdang.tv.R;
import com.dangdang.tv.bean.AddressBean;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<AddressBean> {

	/**
	 * Holds only the bean most recently bound by getView and is overwritten on each call.
	 */
	private AddressBean item;

	public AddressAdapter(Context context, List<AddressBean> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_address, null);
		// Fields are appended without checks, so a null field shows up as the text "null" between
		// the commas.
		StringBuilder sb = new StringBuilder();
		sb.append(item.getShip_name()).append(",");
		sb.append(item.getProvince_name()).append(",");
		sb.append(item.getCity_name()).append(",");
		sb.append(item.getTown_name()).append(",");
		sb.append(item.getShip_address()).append(",");
		sb.append(item.getShip_zip()).append(",");
		sb.append(item.getShip_mb());
		((TextView) view.findViewById(R.id.text)).setText(sb.toString());
		return view;
	}

}
