/*
 * Fills the product list rows. Each call takes the GoodsBean at the position, inflates an
 * item_goods view with a ViewHolder or reuses one, sets the name, price and promotion text, and
 * starts an image load through ImageDownLoadUtil. The image view is tagged with the row position,
 * so the callback can tell whether the view still shows the same row. The loading placeholder is
 * applied only when loadDrawable returns null.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.tv.R;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.util.ImageDownLoadUtil;
import com.dangdang.tv.util.StringUtil;
import com.dangdang.tv.util.ViewAnimationUtils;

import java.util.List;

public class GoodsAdapter extends ArrayAdapter<GoodsBean> {
	/**
	 * Overwritten on each getView call and read only within that call; the callback does not use
	 * it.
	 */
	private GoodsBean goods;
	public GoodsAdapter(Context context, List<GoodsBean> objects) {
		super(context, 0, objects);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		goods = getItem(position);
		ViewHolder viewHodler;
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_goods,null);
			viewHodler = new ViewHolder();
			viewHodler.name = (TextView) convertView.findViewById(R.id.name);
			viewHodler.price = (TextView)convertView.findViewById(R.id.sprice);
			viewHodler.tips = (TextView)convertView.findViewById(R.id.tips);
			viewHodler.image = (ImageView) convertView.findViewById(R.id.image); 
			
			convertView.setTag(viewHodler);
		}else{
			viewHodler = (ViewHolder) convertView.getTag();
		}
		
		viewHodler.name.setText(goods.getName());
		viewHodler.price.setText("￥"+goods.getSale_price());
		// A promotion that StringUtil.isBlank accepts clears the label, so a recycled row does not
		// keep the previous product's text.
		if(StringUtil.isBlank(goods.getPromotion_info())){
			viewHodler.tips.setText("");
		}else{
			viewHodler.tips.setText(goods.getPromotion_info());
			viewHodler.tips.setVisibility(View.VISIBLE);
		}
			
		final ImageView imageView = viewHodler.image;
		// The position tag is what the callback compares against: a view moved from row 5 to row
		// 20 ignores a result tagged 5.
		imageView.setTag(position);
		Drawable drawable = ImageDownLoadUtil.loadDrawable(goods.getImage(), new ImageDownLoadUtil.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean isLoadInCache, int tag) {
				// ignore results for a row that has since been recycled
				if ((Integer) imageView.getTag() == tag) {
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
						if (!isLoadInCache) {
							ViewAnimationUtils.fadeIn(getContext(), imageView);
						}
					} else {
						imageView.setImageResource(R.drawable.image_smail_loading_fail);
					}
				}
			}
		}, position);
		// Only a null return shows the loading image; a non-null return is not set on the view in
		// this method.
		if(null == drawable){
			imageView.setImageResource(R.drawable.image_smail_loading);
		}
		return convertView;
	}

	static class ViewHolder{
		TextView name;
		TextView price;
		TextView tips;
		ImageView image;
		
	}

}
