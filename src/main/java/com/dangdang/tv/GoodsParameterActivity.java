/*
 * Shows a color and size picker for one product passed in the launch extras, then adds the chosen
 * variant to the shopping cart. onCreate checks for the product, fills in the header, and builds
 * the option rows through showColorAndSize. Clicking a color or size disables the options on the
 * other axis that have no matching pairing in the product's parameter list. The submit button
 * turns the chosen pair into a product id and sends it through AddCartOperate. The fields
 * lastSelectColorView and lastSelectSizeView hold the current selection between these steps.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.GoodsParamBean;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.operate.AddCartOperate;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GoodsParameterActivity extends NavigationActivity implements OnClickListener {
	public final static String EXTERNAL_GOODS = "goods";
	/**
	 * Row width limit used for wrapping, compared against the estimates from getViewWidth;
	 * onCreate replaces the 1500 default before any row is built.
	 */
	public int LIMIT_LENGTH = 1500;// 限制的最大长度尺寸
	/**
	 * Serves as both the real minimum width of each option view and the smallest width
	 * getViewWidth will estimate.
	 */
	public int minWidth = 100;
	private LinearLayout colorContain, sizeContain;
	private AddCartOperate addCartOperate;
	private GoodsBean goodsBean;
	private TextView colorSelected, sizeSelected;
	/**
	 * Hold the option views in the order they were added, so click handlers can scan one whole
	 * axis and change its state.
	 */
	private List<View> colorViews, sizeViews;
	/**
	 * The currently selected option on each axis, or null when none is chosen; requestAddCart
	 * needs both to be set.
	 */
	private View lastSelectColorView, lastSelectSizeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			goodsBean = (GoodsBean) bundle.getSerializable(EXTERNAL_GOODS);
		// A missing extras bundle and a missing "goods" entry both reach this branch, which closes
		// the screen before any layout is set.
		if (goodsBean == null) {
			DialogUtil.showToastMsg(this, "缺少商品信息");
			finish();
		} else {
			// Leaves a 400-pixel margin, so a 1920 client width gives a 1520 limit; a zero or
			// negative result falls back to 1000.
			LIMIT_LENGTH = DangDangSetting.CLIENT_WIDTH - 400;
			if (LIMIT_LENGTH <= 0) {
				LIMIT_LENGTH = 1000;
			}
			setContentView(R.layout.goodsparameter);
			colorSelected = (TextView) findViewById(R.id.colorSelected);
			sizeSelected = (TextView) findViewById(R.id.sizeSelected);
			colorContain = (LinearLayout) findViewById(R.id.colorContain);
			sizeContain = (LinearLayout) findViewById(R.id.sizeContain);
			findViewById(R.id.submit).setOnClickListener(this);
			((TextView) findViewById(R.id.goodsName)).setText(goodsBean.getName());
			if (!StringUtil.isBlank(goodsBean.getArea())) {
				((TextView) findViewById(R.id.area)).setText("所在地：" + goodsBean.getArea());
			} else {
				findViewById(R.id.area).setVisibility(View.GONE);
			}
			// For this shop name the freight row is hidden; any other shop gets a freight link
			// that opens FreightActivity.
			if ("当当网".equals(goodsBean.getShop_name()))
				findViewById(R.id.freight).setVisibility(View.GONE);
			else
				findViewById(R.id.freight).setOnClickListener(this);
			// The picker is built only when both attribute arrays exist, so a product without them
			// shows no options.
			if (goodsBean.getAttr1() != null && goodsBean.getAttr2() != null) {
				showColorAndSize();
			}
		}
	}

	/**
	 * Set as the tag of each option view; value is the text that is matched against GoodsParamBean
	 * colors and sizes, and isSelected marks the current choice.
	 */
	class TextViewHolder {
		public String value = "";
		public boolean isSelected = false;// 是否被选中
	}

	private void showColorAndSize() {
		TextView valueView;
		LinearLayout rowLayout = null;
		LinearLayout.LayoutParams params;
		int layoutWidth = 0;
		// 首先添加颜色
		String[] colorValues = goodsBean.getAttr1();
		colorViews = new ArrayList<View>(colorValues.length);
		// Packs options into horizontal rows, starting a new row whenever the estimated width of
		// the current row reaches LIMIT_LENGTH.
		for (int i = 0; i < colorValues.length; i++) {
			if (rowLayout == null) {
				rowLayout = new LinearLayout(this);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				rowLayout.setPadding(0, 5, 0, 5);
				// The first view in a row gets no extra params, while each later view gets a
				// 10-pixel left margin.
				params = null;
			} else {
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;
			}
			valueView = initNewTextView(colorValues[i], params);
			layoutWidth += getViewWidth(valueView);
			// The childCount check means an option wider than the limit still fits on an empty
			// row, so no option is dropped and the loop cannot stall.
			if (layoutWidth >= LIMIT_LENGTH && rowLayout.getChildCount() > 0) {
				colorContain.addView(rowLayout);
				rowLayout = null;
				layoutWidth = 0;
				// Commits the full row and steps back, so the same value is tried again as the
				// first view of a fresh row; the view built for the failed try is not kept.
				i--;
				continue;
			} else {
				TextViewHolder hodler = new TextViewHolder();
				hodler.value = colorValues[i];
				valueView.setTag(hodler);
				rowLayout.addView(valueView);
				colorViews.add(valueView);
			}
		}
		// Adds the last, partly filled row, which the loop never commits on its own.
		if (rowLayout != null)// 如果还有东西
			colorContain.addView(rowLayout);
		rowLayout = null;
		layoutWidth = 0;

		String[] sizeValues = goodsBean.getAttr2();
		sizeViews = new ArrayList<View>(sizeValues.length);
		for (int i = 0; i < sizeValues.length; i++) {
			if (rowLayout == null) {
				rowLayout = new LinearLayout(this);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				rowLayout.setPadding(0, 5, 0, 5);
				params = null;
			} else {
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;
			}
			valueView = initNewTextView(sizeValues[i], params);
			layoutWidth += getViewWidth(valueView);
			if (layoutWidth >= LIMIT_LENGTH && rowLayout.getChildCount() > 0) {
				sizeContain.addView(rowLayout);
				rowLayout = null;
				layoutWidth = 0;
				i--;
				continue;
			} else {
				TextViewHolder hodler = new TextViewHolder();
				hodler.value = sizeValues[i];
				valueView.setTag(hodler);
				rowLayout.addView(valueView);
				sizeViews.add(valueView);
			}
		}
		if (rowLayout != null)// 如果还有东西
			sizeContain.addView(rowLayout);

		// Listeners are set only after both axes exist, because each handler scans the other
		// axis's view list.
		for (final View colorView : colorViews) {
			colorView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bindColorViewClick(colorView);
				}
			});
		}
		for (final View sizeView : sizeViews) {
			sizeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bindSizeViewClick(sizeView);
				}
			});
		}

	}

	/**
	 * Estimates width as text size times character count, plus padding. With a 30-pixel text size,
	 * two characters give 60, which is at most 90, so the result is minWidth 100. Four characters
	 * give 120, which is above 90, so the result is 130.
	 */
	private int getViewWidth(TextView valueView) {
		int paddingWidth = 10;
		int textSize = (int) valueView.getTextSize();
		int textLength = valueView.getText().length();
		int estimatedWidth = textSize * textLength;
		if (estimatedWidth > (minWidth - paddingWidth))
			estimatedWidth += paddingWidth;
		else
			estimatedWidth = minWidth;
		return estimatedWidth;
	}

	private TextView initNewTextView(String value, LinearLayout.LayoutParams params) {
		TextView valueView = new TextView(this);
		valueView.setText(value);
		valueView.setTextColor(Color.BLACK);
		// The size is given in scaled pixels, so getTextSize, and with it the row estimate,
		// changes with screen density.
		valueView.setTextSize(30);
		valueView.setFocusable(true);
		valueView.setMinWidth(minWidth);
		valueView.setMinHeight(100);
		valueView.setGravity(Gravity.CENTER);
		valueView.setBackgroundResource(R.drawable.selector_goods_params);
		if (params != null)
			valueView.setLayoutParams(params);
		return valueView;
	}

	/**
	 * Handles a color click. The previous choice is first reset to normal. A repeat click on the
	 * same color clears the choice; any other click selects the color and limits the sizes.
	 */
	private void bindColorViewClick(View view) {
		if (lastSelectColorView != null) {// 之前选择的唯一改不可选，没被选中的恢复可点击，选中的不做处理
			lastSelectColorView.setClickable(true);
			lastSelectColorView.setBackgroundResource(R.drawable.selector_goods_params);
			TextViewHolder hodler = (TextViewHolder) lastSelectColorView.getTag();
			hodler.isSelected = false;
		}
		// Deselecting frees only the sizes that are currently disabled, which is shown by
		// focusable being false, and not selected.
		if (lastSelectColorView == view) {// 如果此颜色已被选中
			lastSelectColorView.setClickable(true);
			for (View sizeView : sizeViews) {
				TextViewHolder hodler = (TextViewHolder) sizeView.getTag();
				if (!hodler.isSelected && sizeView.isFocusable() == false) {
					sizeView.setFocusable(true);
					sizeView.setClickable(true);
					sizeView.setBackgroundResource(R.drawable.selector_goods_params);
					hodler.isSelected = false;
				}
			}
			lastSelectColorView.setClickable(true);
			lastSelectColorView = null;
			colorSelected.setText("颜色：无");
			return;
		}
		// The new color gets the selected background, and its label is shown through
		// StringUtil.convertRedColor.
		view.setBackgroundResource(R.drawable.selector_goods_params_selected);
		TextViewHolder hodler = (TextViewHolder) view.getTag();
		hodler.isSelected = true;
		lastSelectColorView = view;
		colorSelected.setText(StringUtil.convertRedColor("颜色：", hodler.value));
		// 查看完所选可对应的其他参数，使其他参数不可用
		Vector<GoodsParamBean> goodsParamBeanList = goodsBean.getGoodsParamBeanList();
		List<String> canSelectValue = new ArrayList<String>();
		// Collects every size that has a parameter entry with this color; duplicates do no harm
		// because the list is used only for contains.
		for (int i = 0; i < goodsParamBeanList.size(); i++) {
			if (hodler.value.equals(goodsParamBeanList.get(i).getColor())) {
				canSelectValue.add(goodsParamBeanList.get(i).getSize());
			}
		}

		// The selected size is never changed here. Any other size is turned back on if it was
		// disabled and listed, or grayed out and made unfocusable if it is not listed.
		for (View sizeView : sizeViews) {
			hodler = (TextViewHolder) sizeView.getTag();
			if (!hodler.isSelected) {
				if (canSelectValue.contains(hodler.value)) {
					if (sizeView.isFocusable() == false) {
						sizeView.setFocusable(true);
						sizeView.setClickable(true);
						sizeView.setBackgroundResource(R.drawable.selector_goods_params);
						hodler.isSelected = false;
					}
				} else {
					sizeView.setFocusable(false);
					sizeView.setClickable(false);
					sizeView.setBackgroundResource(R.drawable.shape_goods_gray_bg);
					hodler.isSelected = false;
				}
			}
		}
	}

	/**
	 * Handles a size click in the same way as bindColorViewClick, with colors and sizes swapped.
	 */
	private void bindSizeViewClick(View view) {
		if (lastSelectSizeView != null) {// 之前选择的唯一改不可选，没被选中的恢复可点击，选中的不做处理
			lastSelectSizeView.setClickable(true);
			lastSelectSizeView.setBackgroundResource(R.drawable.selector_goods_params);
			TextViewHolder hodler = (TextViewHolder) lastSelectSizeView.getTag();
			hodler.isSelected = false;
		}
		// Unlike the color case, deselecting here resets every color that is not selected, whether
		// it was disabled or not.
		if (lastSelectSizeView == view) {// 如果此尺码已被选中
			lastSelectSizeView.setClickable(false);
			for (View colorView : colorViews) {
				TextViewHolder hodler = (TextViewHolder) colorView.getTag();
				if (!hodler.isSelected) {
					colorView.setFocusable(true);
					colorView.setClickable(true);
					colorView.setBackgroundResource(R.drawable.selector_goods_params);
					hodler.isSelected = false;
				}
			}
			lastSelectSizeView.setClickable(true);
			lastSelectSizeView = null;
			sizeSelected.setText("尺码：无");
			return;
		}
		view.setBackgroundResource(R.drawable.selector_goods_params_selected);
		TextViewHolder hodler = (TextViewHolder) view.getTag();
		hodler.isSelected = true;
		lastSelectSizeView = view;
		sizeSelected.setText(StringUtil.convertRedColor("尺码：", hodler.value));
		// 查看完所选可对应的其他参数，使其他参数不可用
		Vector<GoodsParamBean> goodsParamBeanList = goodsBean.getGoodsParamBeanList();
		List<String> canSelectValue = new ArrayList<String>();
		for (int i = 0; i < goodsParamBeanList.size(); i++) {
			if (hodler.value.equals(goodsParamBeanList.get(i).getSize())) {
				canSelectValue.add(goodsParamBeanList.get(i).getColor());
			}
		}

		for (View colorView : colorViews) {
			hodler = (TextViewHolder) colorView.getTag();
			if (!hodler.isSelected) {
				if (canSelectValue.contains(hodler.value)) {
					if (colorView.isFocusable() == false) {
						colorView.setFocusable(true);
						colorView.setClickable(true);
						colorView.setBackgroundResource(R.drawable.selector_goods_params);
						hodler.isSelected = false;
					}
				} else {
					colorView.setFocusable(false);
					colorView.setClickable(false);
					colorView.setBackgroundResource(R.drawable.shape_goods_gray_bg);
					hodler.isSelected = false;
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			requestAddCart();
			break;
		case R.id.freight:
			startOtherActivity(FreightActivity.class, getIntent().getExtras(), false);
			break;
		}
	}

	private void requestAddCart() {
		// Both axes must have a choice before a product id can be looked up.
		if (lastSelectColorView == null || lastSelectSizeView == null) {
			DialogUtil.showToastMsg(this, "请选择颜色和尺码");
			return;
		}
		String color = ((TextViewHolder) lastSelectColorView.getTag()).value;
		String size = ((TextViewHolder) lastSelectSizeView.getTag()).value;

		Vector<GoodsParamBean> goodsParamBeanList = goodsBean.getGoodsParamBeanList();
		String product_id = null;
		// Scans the whole list, so if more than one entry matches the pair, the last match's item
		// id is used.
		for (GoodsParamBean bean : goodsParamBeanList) {
			if (color.equals(bean.getColor()) && size.equals(bean.getSize())) {
				product_id = bean.getItemId();
			}
		}
		// With no parameter entries, the product's own id is used in place of a variant id.
		if (goodsParamBeanList == null || goodsParamBeanList.size() == 0) {
			product_id = goodsBean.getId();
		}
		if (StringUtil.isBlank(product_id)) {
			DialogUtil.showToastMsg(this, "未找到对应颜色和尺码的商品");
			return;
		}
		showProgressDialog(null);
		Map<String, String> param = new HashMap<String, String>();
		param.put("product_id", product_id);
		addCartOperate = new AddCartOperate();
		// The callback closes the progress dialog first, and calls addCartSuccess only when
		// checkResponseAndShowMsg accepts the response.
		addCartOperate.asyncRequest(param, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				closeCurrentProgressDialog();
				if (addCartOperate.checkResponseAndShowMsg(GoodsParameterActivity.this)) {
					addCartSuccess();
				}
			}
		}, false);
	}

	/**
	 * 加入购物车成功
	 */
	private void addCartSuccess() {
		// 加入购物车数量加1
		updateShopCartNum(shopCartNum + 1);
		// 提示加入购物车成功，后续操作
		DialogUtil.showAlertMsg(this, "成功添加到购物车", "是否到购物车进行结算结算？", "查看购物车",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "查看购物车" moves to the shopping section and closes this screen; the "继续购物"
						// button has no listener, so it only dismisses the dialog.
						changeToNext(SHOPPING);
						finish();
					}
				}, "继续购物", null);
	}
}
