/*
 * Renders each CommentBean as a list row: title, body and three prefixed lines built by string
 * concatenation, "发表于 " plus the creation date, " 回复 " plus the feedback count and "评分 " plus the
 * score.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dangdang.tv.R;
import com.dangdang.tv.bean.CommentBean;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<CommentBean> {

	/**
	 * Only holds the bean last bound by getView; it is overwritten on each call.
	 */
	private CommentBean bean;

	public CommentAdapter(Context context, List<CommentBean> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		bean = getItem(position);
		// Inflates a fresh row for every position without reusing convertView.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_comment, null);
		((TextView) view.findViewById(R.id.title)).setText(bean.getTitle());
		((TextView) view.findViewById(R.id.body)).setText(bean.getBody());
		((TextView) view.findViewById(R.id.datetime)).setText("发表于 "
				+ bean.getCreation_date());
		((TextView) view.findViewById(R.id.reply)).setText(" 回复 "
				+ bean.getTotal_feedback_num());
		((TextView) view.findViewById(R.id.grade)).setText("评分 "
				+ bean.getScore());
		return view;
	}

}
