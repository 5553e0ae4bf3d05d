/*
 * Supplies 480×480 image views for a Gallery cover flow of goods. Each view starts with a loading
 * placeholder and is then filled with the image downloaded for the GoodsBean at that position.
 * Each view is tagged with its position, and the same position goes to the download call as its
 * tag, so the callback can tell whether the result still belongs to that view. A failed download
 * shows a failure image instead.
 */
package com.dangdang.tv.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dangdang.tv.R;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.util.ImageDownLoadUtil;

import java.util.List;

public class CoverFlowAdapter extends ArrayAdapter<GoodsBean> {
	/**
	 * The same list given to super; getView reads each item's image address from it by position.
	 */
	private List<GoodsBean> beanList;
	public static final int width = 480;
	public static final int height = 480;

	public CoverFlowAdapter(Context context, List<GoodsBean> objects) {
		super(context, 0, objects);
		this.beanList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = null;
		if (convertView != null) {
			image = (ImageView) convertView;
		}
		// A new ImageView is created on every call, using the application context.
		image = new ImageView(getContext().getApplicationContext());
		image.setBackgroundResource(R.drawable.selector_coverflower);
		image.setLayoutParams(new Gallery.LayoutParams(width, height));
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The cast that follows needs this placeholder to be a BitmapDrawable; a non-bitmap
		// resource here would throw ClassCastException.
		image.setImageDrawable(getContext().getResources().getDrawable(
				R.drawable.image_big_loading));
		((BitmapDrawable) image.getDrawable()).setAntiAlias(true);
		final ImageView finalImage = image;
		// The tag is the position, which is also passed as the last argument to loadDrawable and
		// comes back as tag in the callback.
		finalImage.setTag(position);
		ImageDownLoadUtil.loadDrawable(beanList.get(position).getImage(),
				new ImageDownLoadUtil.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl, boolean isFromCache, int tag) {
						// Ignore results that arrive after the view was bound to another position
						if ((Integer) (finalImage.getTag()) == tag) {
							// A null drawable means the download gave no image, so the failure
							// resource is shown instead.
							if (imageDrawable == null) {
								imageDrawable = getContext()
										.getResources()
										.getDrawable(
												R.drawable.image_big_loading_fail);
							}
							// As with the placeholder, the following cast requires the downloaded
							// drawable to be a BitmapDrawable.
							finalImage.setImageDrawable(imageDrawable);
							((BitmapDrawable) finalImage.getDrawable())
									.setAntiAlias(true);
						}
					}
				}, position);

		return image;
	}
}
