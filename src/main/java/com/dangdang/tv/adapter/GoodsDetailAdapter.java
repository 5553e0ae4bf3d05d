/*
 * Feeds the product detail gallery: each position is one image URL, drawn into a freshly inflated
 * 300 by 300 item. The item first shows a loading picture. ImageDownLoadUtil.loadDrawable then
 * gets the URL, a callback and the position as tag, and the callback swaps in the downloaded
 * image, or a failure picture when the result is null. The view's tag holds the same position so
 * that the callback can check it before drawing.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dangdang.tv.R;
import com.dangdang.tv.util.ImageDownLoadUtil;

import java.util.List;

/**
 * 商品详情页的图片浏览，每项是一个图片地址
 */
public class GoodsDetailAdapter extends BaseAdapter {
	private Context context;
	private List<String> images;
	/**
	 * 每张图片的格子大小
	 */
	public static final int width = 300;
	/**
	 * Both sizes are pixels, applied to each item as Gallery layout parameters in getView.
	 */
	public static final int height = 300;

	public GoodsDetailAdapter(Context context, List<String> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new item view rather than reusing one.
		View view = LayoutInflater.from(context).inflate(R.layout.goodsdetail_item, null);
		view.setLayoutParams(new Gallery.LayoutParams(width, height));
		final ImageView image = (ImageView) view.findViewById(R.id.imageView);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_big_loading));
		((BitmapDrawable) image.getDrawable()).setAntiAlias(true);
		image.setTag(position);
		// Passing the position as the tag lets the callback compare it with the view tag set just
		// above.
		ImageDownLoadUtil.loadDrawable(images.get(position), new ImageDownLoadUtil.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean isFromCache,
					int tag) {
				// 视图已换成别的位置时不再设置
				if ((Integer) (image.getTag()) == tag) {
					// 下载失败显示失败图片
					if (imageDrawable == null) {
						imageDrawable = context.getResources().getDrawable(
								R.drawable.image_big_loading_fail);
					}
					image.setImageDrawable(imageDrawable);
					((BitmapDrawable) image.getDrawable()).setAntiAlias(true);
				}
			}
		}, position);

		return view;
	}
}
