/*
 * Fills the favourites list rows from GoodsBean items. Each row view is inflated once from
 * item_favorite and then reused through a ViewHolder kept in its tag. getView sets the name, the
 * price after a yuan sign, and a coloured stock label chosen from stock_status, then asks
 * ImageDownLoadUtil for the picture. The ImageView carries the row position as its tag, and the
 * callback draws only while that tag still matches, fading in images that were not loaded from
 * cache.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.dangdang.tv.util.ViewAnimationUtils;

import java.util.List;

public class FavoritesAdapter extends ArrayAdapter<GoodsBean> {
	/**
	 * Holds only the bean of the most recent getView call; the image callback reads the captured
	 * ImageView, not this field.
	 */
	private GoodsBean item; 
	public FavoritesAdapter(Context context, List<GoodsBean> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		item = getItem(position);
		ViewHolder viewHodler;
		// A null convertView means there is no view to recycle, so the layout is inflated and its
		// four child views are looked up once and cached in the holder.
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_favorite, null);
			viewHodler = new ViewHolder();
			viewHodler.image = (ImageView)convertView.findViewById(R.id.image);
			viewHodler.goodsName = (TextView)convertView.findViewById(R.id.goodsName);
			viewHodler.sprice = (TextView)convertView.findViewById(R.id.sprice);
			viewHodler.status = (TextView)convertView.findViewById(R.id.status);
			
			convertView.setTag(viewHodler);
		}else{
			viewHodler = (ViewHolder) convertView.getTag();
		}
		
		viewHodler.goodsName.setText(item.getName());
		viewHodler.sprice.setText("￥"+item.getSale_price());
		
		// The constant sits on the left of equals, so a null stock_status falls through to the
		// unknown label in black rather than throwing.
		if(GoodsBean.STOCK_NONE.equals(item.getStock_status())){
            viewHodler.status .setText("暂时缺货");
            viewHodler.status .setTextColor(Color.RED);
        }else if(GoodsBean.STOCK_AREA.equals(item.getStock_status())){
        	viewHodler.status .setText("区域购买");
        	viewHodler.status .setTextColor(Color.BLUE);
        }else if(GoodsBean.STOCK_NOMAL.equals(item.getStock_status())){
        	viewHodler.status .setText("现在有货");
        	viewHodler.status.setTextColor(Color.GREEN);
        }else{
        	viewHodler.status .setText("未知");
        	viewHodler.status.setTextColor(Color.BLACK);
        }
		
	        
		final ImageView imageView = viewHodler.image;
		// Example: a view bound at position 3 and then reused for position 12 has tag 12, so a
		// late callback carrying tag 3 is dropped.
		imageView.setTag(position);
		// The placeholder is set before the request so that a reused view does not keep showing
		// the previous product's picture while loading.
		imageView.setImageResource(R.drawable.image_smail_loading);
		ImageDownLoadUtil.loadDrawable(item.getImage(), new ImageDownLoadUtil.ImageCallback() {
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
		
		return convertView;
	}
	
	static class ViewHolder{
		ImageView image;
		TextView goodsName;
		TextView sprice;
		TextView status;
	}

}
