/*
 * Gallery subclass that adds no behaviour; its two constructors let it be built from code or from
 * layout XML.
 */
package com.dangdang.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页的商品图片浏览
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
