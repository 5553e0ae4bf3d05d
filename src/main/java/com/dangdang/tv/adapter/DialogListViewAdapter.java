/*
 * Backs a list dialog with a string array. The count is the array length, and a row's item and id
 * are its string and its position. Each row is a new white text view.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 列表对话框的选项，第i行显示contents[i]
 */
public class DialogListViewAdapter extends BaseAdapter {
	private Context context;
	private String[] contents;

	public DialogListViewAdapter(Context context, String[] contents) {
		this.context = context;
		this.contents = contents;
	}

	@Override
	public int getCount() {
		return contents.length;
	}

	@Override
	public Object getItem(int position) {
		return contents[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call builds a fresh TextView. Padding is in
		// pixels; the text size of 30 is in scaled pixels.
		TextView textView = new TextView(context);
		textView.setPadding(20, 15, 20, 15);
		textView.setTextSize(30);
		textView.setTextColor(Color.WHITE);
		textView.setText(contents[position]);
		return textView;
	}
}
