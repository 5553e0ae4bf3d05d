/*
 * Supplies the account menu grid with a fixed list of five labels and icons. The public constants
 * MYORDERS through LOGOUT are positions in that list, so a click handler can compare the clicked
 * position with them.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.tv.R;

public class AccountAdapter extends BaseAdapter {
	/**
	 * 我的订单
	 */
	public static final int MYORDERS = 0;
	/**
	 * 我的收藏
	 */
	public static final int MYFAVORITE = 1;
	/**
	 * 我的收货地址薄
	 */
	public static final int MYADDRESS = 2;
	/**
	 * 猜你喜欢的商品
	 */
	public static final int GUESSLIKEGOODS = 3;
	/**
	 * 注销登录
	 */
	public static final int LOGOUT = 4;

	/**
	 * NAMES, images and the position constants must stay in the same order; adding an entry means
	 * extending all three.
	 */
	private static final String[] NAMES = new String[] { "我的订单", "我的收藏", "收货地址薄",
			"猜你可能喜欢", "注销登录" };

	private static final int[] images = new int[] { R.drawable.account_order,
			R.drawable.account_favorite,
			R.drawable.account_address, R.drawable.account_guess,
			R.drawable.account_logout };

	private Context context;

	public AccountAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must tell items apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call; convertView is never reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_account_gridview, null);
		((TextView) view.findViewById(R.id.name)).setText(NAMES[position]);
		((ImageView) view.findViewById(R.id.image))
				.setImageResource(images[position]);
		return view;
	}

}
