/*
 * Shows one product's details and lets the user add it to the cart or to the wishlist. The product
 * id comes in as the "id" intent extra. requestGetProduct runs GetProductOperate on a worker
 * thread, then sends a message so that handleMessage reads the result into goodsBean and
 * showGoodsBeanInfo fills the views. Click handling, the cart and wishlist requests and onDestroy
 * all read goodsBean, which stays null until a load succeeds. Books get an extra detail section
 * through addTuShuContent, while other goods get addBaiHuoContent and a link to the full
 * description page.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dangdang.tv.adapter.GoodsDetailAdapter;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.operate.AddCartOperate;
import com.dangdang.tv.operate.AddWishlistOperate;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.GetProductOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.ImageDownLoadUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends NavigationActivity implements
		View.OnClickListener {

	/** 外部传入的商品编号KEY */
	public static final String EXTERNAL_GOODS_KEY = "id";

	/** 记录商品 */
	private GoodsBean goodsBean;
	/**
	 * Kept in a field so the async callback in doFavorite can read the response of the request it
	 * started.
	 */
	private AddWishlistOperate addWishlistOperate;
	/**
	 * Assigned on the worker thread in requestGetProduct and read later in handleMessage, after
	 * the message sent on that thread arrives.
	 */
	private GetProductOperate getProductOperate;
	/** 伸缩内容 */
	private LinearLayout content;
	/** 查看评论 */
	private TextView showComments;
	/** 购买 */
	private Button buy;
	/** 商品编号 */
	private String goodsId;
	/**
	 * Replaced on each add-to-cart request, so the callback checks the response of the latest
	 * request.
	 */
	private AddCartOperate addCartOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id may be missing in two ways: there are no extras at all, or the key is absent.
		// Either way goodsId stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			goodsId = bundle.getString(EXTERNAL_GOODS_KEY);
		}

		// Finishes before setContentView, so no view is looked up and no request is sent for a
		// page without a product.
		if (StringUtil.isBlank(goodsId)) {// 无法获取商品编号报错返回
			DialogUtil.showToastMsg(this, "缺少商品编号");
			finish();
			return;
		}
		setContentView(R.layout.goodsdetail);

		buy = (Button) findViewById(R.id.buy);
		content = (LinearLayout) findViewById(R.id.content);
		showComments = (TextView) findViewById(R.id.showComments);

		// 为收藏新事件监听器
		findViewById(R.id.favorite).setOnClickListener(this);
		
		buy.setOnClickListener(this);

		showComments.setOnClickListener(this);

		// 显示商品信息
		requestGetProduct();
	}

	/**
	 * Runs after the worker thread in requestGetProduct posts its message. The progress dialog is
	 * closed before the result is checked, so it goes away on both the error path and the success
	 * path.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		closeCurrentProgressDialog();

		// A failed load closes the page, so goodsBean stays null and onDestroy skips clearing the
		// image cache.
		if (!getProductOperate.checkResponseAndShowMsg(this)) {// 检查响应结果，有错误记录提示并结束本页
			// 退出本页面
			finish();
			return;
		}

		goodsBean = getProductOperate.getGoodsBean();// 获取商品信息
		// 显示商品信息
		showGoodsBeanInfo();
	}

	@Override
	public void onClick(View v) {
		// A fresh Bundle is made for each click, so the clear() calls below run on an empty
		// bundle.
		Bundle extras = new Bundle();
		switch (v.getId()) {
		case R.id.favorite:
			doFavorite();// 执行添加到收藏夹
			break;
		case R.id.buy:
			// A product with no parameter list (null or empty) goes straight to the cart.
			// Otherwise the whole bean is passed under "goods" so GoodsParameterActivity can show
			// the options to choose from.
			if (goodsBean.getGoodsParamBeanList()==null || goodsBean.getGoodsParamBeanList().size()==0) {
				//直接添加
				requestAddCart();
			}else{
				//弹出选购信息
				extras.clear();
				extras.putSerializable("goods", goodsBean);
				startOtherActivity(GoodsParameterActivity.class, extras, false);
			}
			break;
		// The listener for moreDesText is only set in addBaiHuoContent, so this case only fires
		// for non-book products.
		case R.id.moreDesText:// 显示更多商品描述信息
			extras.clear();
			extras.putSerializable("goodsbean", goodsBean);
			startOtherActivity(
					WebViewShowActivity.class,
					extras, false);
			break;
		case R.id.showComments:// 显示评论
			extras.clear();
			extras.putString("id", goodsBean.getId());
			extras.putString("name", goodsBean.getName());
			startOtherActivity(
					GoodsCommentActivity.class,
					extras, false);
			break;

		}
	}

	/**
	 * 执行收藏
	 */
	private void doFavorite() {
		// 登录校验,验证并显示登录页面
		if (checkLogin(true)) {
			// A new operate object is made for each wishlist request. The callback reads
			// addWishlistOperate, so it sees the response of the latest request.
			addWishlistOperate = new AddWishlistOperate();
			Map<String, String> param = new HashMap<String, String>();
			param.put("product_id", goodsBean.getId());
			showProgressDialog(null);
			// 异步请求并显示请求进度
			addWishlistOperate.asyncRequest(param,
					new BaseOperate.AsyncRequestCallBack() {// 回调

						@Override
						public void callBack() {
							closeCurrentProgressDialog();
							// The success toast is shown only when the response check passes.
							if (addWishlistOperate.checkResponseAndShowMsg(GoodsDetailActivity.this)) {
								DialogUtil.showToastMsg(GoodsDetailActivity.this, "收藏成功！");
							}
						}
					}, false);
		}
	}


	/**
	 * 将商品信息显示出来
	 */
	private void showGoodsBeanInfo() {

		// The scroll view is made visible only here, once product data exists.
		findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
		// 显示名称
		TextView goodsName = (TextView) findViewById(R.id.goodsName);
		goodsName.setText(goodsBean.getName());
		goodsName.setVisibility(View.VISIBLE);

		// 显示店名
		((TextView) findViewById(R.id.shopName)).setText(goodsBean
				.getShop_name());

		// 显示原价
		((TextView) findViewById(R.id.originalSprice)).setText(StringUtil
				.convertStrikethrough("￥" + goodsBean.getOriginal_price()));

		// 显示当当价格
		((TextView) findViewById(R.id.dangdangSprice))
				.setText("￥" + goodsBean.getSale_price());

		// 处理促销信息
		boolean setColor = true;
		SpannableStringBuilder promaotion = null;
		if (!StringUtil.isBlank(goodsBean.getPromotion_info())) {
			if ("zhijian".equalsIgnoreCase(goodsBean
					.getPromo_css_class_type())) {// 直减类型
				promaotion = new SpannableStringBuilder(
						goodsBean.getPromotion_info());
			} else if ("qianggou".equalsIgnoreCase(goodsBean
					.getPromo_css_class_type())) {// 抢购类型
				promaotion = new SpannableStringBuilder(
						goodsBean.getPromotion_info());
				// The span offsets assume promotion_info is "抢购价：" + red[0] + ",还剩" + red[1] +
				// .... Example: red[0]="99" and red[1]="5" give spans 4..6 ("99") and 9..10 ("5").
				promaotion
						.setSpan(
								new ForegroundColorSpan(Color.RED),
								"抢购价：".length(),
								("抢购价：" + goodsBean.getRed()[0]).length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				promaotion.setSpan(
						new ForegroundColorSpan(Color.RED),
						("抢购价：" + goodsBean.getRed()[0] + ",还剩").length(),
						("抢购价：" + goodsBean.getRed()[0] + ",还剩" + goodsBean
								.getRed()[1]).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// When is_strike is set, the sale price is shown grey and struck through, so the
				// rush price in the promotion line stands out.
				if (goodsBean.isIs_strike()) {
					TextView dangdangSprice = (TextView) findViewById(R.id.dangdangSprice);
					dangdangSprice.setTextColor(getResources().getColor(
							R.color.gray));
					dangdangSprice.setText(StringUtil
							.convertStrikethrough("￥"
									+ goodsBean.getSale_price()));
				}
				setColor = false;
			} else if ("zengpin".equalsIgnoreCase(goodsBean
					.getPromo_css_class_type())) {// 赠品类型
				// The promotion text gets a "送赠品：" prefix; the line stays red because setColor is
				// still true.
				promaotion = new SpannableStringBuilder("送赠品："
						+ goodsBean.getPromotion_info());
			} else if ("duomaiduozhe".equalsIgnoreCase(goodsBean
					.getPromo_css_class_type())) {// 多买多折类型
				promaotion = new SpannableStringBuilder(
						goodsBean.getPromotion_info());
				// Colours the last red[0].length() characters, so promotion_info is expected to
				// end with red[0]. Example: info length 12 and red[0]="8折" give span 10..12.
				promaotion.setSpan(new ForegroundColorSpan(Color.RED),
						goodsBean.getPromotion_info().length()
								- goodsBean.getRed()[0].length(),
						goodsBean.getPromotion_info().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				setColor = false;
			} else if ("xianlianggou".equalsIgnoreCase(goodsBean
					.getPromo_css_class_type())) {// 限量购类型
				promaotion = new SpannableStringBuilder("限量："
						+ goodsBean.getPromotion_info());
			} else if ("vip".equalsIgnoreCase(goodsBean
					.getPromo_css_class_type())) {
				promaotion = new SpannableStringBuilder(
						goodsBean.getPromotion_info());
			}

		}
		// For an unknown or blank promotion type, promaotion stays null and the promotion view
		// keeps its layout state.
		if (promaotion != null) {// 显示促销信息
			TextView promotionInfo = (TextView) findViewById(R.id.promotionInfo);
			promotionInfo.setVisibility(View.VISIBLE);
			promotionInfo.setText(promaotion);
			if (setColor) {
				promotionInfo.setTextColor(Color.RED);
			}
		}
		// 显示五星级定额
		float starCount = goodsBean.getFull_star();
		if (goodsBean.isHas_half_star()) {
			starCount += 0.5;
		}
		((RatingBar) findViewById(R.id.ratingBar)).setRating(starCount);
		
		//显示评论数量
		if (StringUtil.isBlank(goodsBean.getTotal_review_count())
				|| "0".equals(goodsBean.getTotal_review_count())) {// 无评论
			showComments.setClickable(false);
			showComments.setText("暂无评论");
		} else {
			showComments.setText("查看评论("
									+ goodsBean.getTotal_review_count()
									+ ")>>");
		}
		
		// 显示图片浏览
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		gallery.setSpacing(50);
		gallery.setAdapter(new GoodsDetailAdapter(this, goodsBean.getImages()));
		// By default, D-pad down from the gallery goes to the buy button. Each block below that
		// disables buying sends it to favorite instead, since buy is then not focusable.
		gallery.setNextFocusDownId(R.id.buy);
		// These stock, direct-buy, shop and price checks run in order, so the last one that
		// matches sets the button text. Example: stock "2" from another shop ends as "暂不能购买", not
		// "区域购买".
		if ("2".equals(goodsBean.getStock_status())){
			buy.setText("区域购买");
		}
		// The area line appears only for stock status "2" when a province list is present.
		if ("2".equals(goodsBean.getStock_status()) && goodsBean.getProvincies_str() != null) {// 区域购买
			TextView area = (TextView) findViewById(R.id.area);
			area.setText("可购买区域：" + goodsBean.getProvincies_str());
			area.setVisibility(View.VISIBLE);
		}
		// 缺货
		if ("0".equals(goodsBean.getStock_status())) {
			buy.setText("暂时缺货");
			buy.setClickable(false);
			buy.setFocusable(false);
			buy.setBackgroundResource(R.drawable.bg_circle_corner_gray);
			gallery.setNextFocusDownId(R.id.favorite);
		}
		
		//不可购买
		if ("1".equals(goodsBean.getIs_direct_buy())) {
			buy.setText("不可购买");
			buy.setClickable(false);
			buy.setFocusable(false);
			buy.setBackgroundResource(R.drawable.bg_circle_corner_gray);
			gallery.setNextFocusDownId(R.id.favorite);
		}
		
		// Any shop name other than exactly "当当网" disables buying and shows the canNotBuy notice.
		if (!"当当网".equals(goodsBean.getShop_name())){
			buy.setText("暂不能购买");
			buy.setClickable(false);
			buy.setFocusable(false);
			buy.setBackgroundResource(R.drawable.bg_circle_corner_gray);
			findViewById(R.id.canNotBuy).setVisibility(View.VISIBLE);			
			gallery.setNextFocusDownId(R.id.favorite);
		}
		
		//当当价格不大于0时不可购买
		float price = 0;
		try {
			price = Float.parseFloat(goodsBean.getSale_price());
		} catch (Exception e) {
			//ignore
		}
		if (price <= 0) {
			buy.setText("不可购买");
			buy.setClickable(false);
			buy.setFocusable(false);
			buy.setBackgroundResource(R.drawable.bg_circle_corner_gray);
			
			gallery.setNextFocusDownId(R.id.favorite);
		}
		// Focus is requested only after the down-focus target has been settled by the checks
		// above.
		gallery.requestFocus();		

		// 显示内容部分
		if (goodsBean.isIs_pub_product()) {// 是图书
			addTuShuContent();
		} else {// 否
			addBaiHuoContent();
		}
	}

	/**
	 * 添加百货类容
	 */
	private void addBaiHuoContent() {
		// Builds a "其他信息" section and a "商品简述" section and appends them to content, then shows the
		// link to the full description.
		View sectionView = LayoutInflater.from(this).inflate(R.layout.item_goods_section,
				null);
		
		// 添加分类信息
		((TextView) sectionView.findViewById(R.id.name)).setText("其他信息");
		TextView text = ((TextView) sectionView.findViewById(R.id.text));
		StringBuilder sb = new StringBuilder();// 内容构建
		sb.append("购买送积分：").append(goodsBean.getProduct_points()).append("\n");
		if (!StringUtil.isBlank(goodsBean.getArea())){
			// The non-greedy pattern removes each tag on its own. Example: "<b>满59</b>元" becomes
			// "满59元".
			String area = goodsBean.getArea().replaceAll("<.*?>", "");
			sb.append(area).append("\n");
		}
		if (!StringUtil.isBlank(goodsBean.getFare())){
			// After stripping tags, only the first "详情请见" is removed.
			String fare = goodsBean.getFare().replaceAll("<.*?>", "").replaceFirst("详情请见", "");
			sb.append(fare).append("\n");
		}
		text.setText(sb.toString());
		content.addView(sectionView);
		
		sectionView = LayoutInflater.from(this).inflate(R.layout.item_goods_section,
				null);
		// 添加商品简述
		((TextView) sectionView.findViewById(R.id.name)).setText("商品简述");
		text = ((TextView) sectionView.findViewById(R.id.text));
		// A null description shows as empty text. Otherwise it is trimmed.
		text.setText(goodsBean.getGoodsDesc()==null ? "" : goodsBean.getGoodsDesc().trim());
		content.addView(sectionView);
		
		LinearLayout moreDesc = (LinearLayout) findViewById(R.id.moreDes);
		moreDesc.setVisibility(View.VISIBLE);
		moreDesc.findViewById(R.id.moreDesText).setOnClickListener(this);
		// D-pad up from the comments link moves to the more-description link, which is only
		// visible in this branch.
		showComments.setNextFocusUpId(R.id.moreDesText);
	}

	/**
	 * 添加图书内容
	 */
	private void addTuShuContent() {
		// Builds one "商品信息" section line by line, adding each field only when it is not blank.
		// Then up to three optional sections follow, in this order: 简介, 编辑推荐, 作者简介.
		View sectionView = LayoutInflater.from(this).inflate(R.layout.item_goods_section,
				null);
		// 添加商品信息
		((TextView) sectionView.findViewById(R.id.name)).setText("商品信息");
		TextView text = ((TextView) sectionView.findViewById(R.id.text));
		StringBuilder sb = new StringBuilder();// 内容构建
		sb.append("折扣：").append(goodsBean.getDiscount()).append("折")
				.append("\n");
		if (!StringUtil.isBlank(goodsBean.getVip_price())){
			
			sb.append("钻石vip价：￥").append(goodsBean.getVip_price()).append("\n");
		}
		sb.append("购买送积分：").append(goodsBean.getProduct_points()).append("\n");
		if (!StringUtil.isBlank(goodsBean.getArea())){
			String area = goodsBean.getArea().replaceAll("<.*?>", "");
			sb.append(area).append("\n");
		}
		if (!StringUtil.isBlank(goodsBean.getFare())){
			String fare = goodsBean.getFare().replaceAll("<.*?>", "");
			sb.append(fare).append("\n");
		}
		
		// A blank line separates the price and shipping lines from the book or media fields.
		sb.append("\n");
		//添加书籍
		if (!StringUtil.isBlank(goodsBean.getAuthor_name())){
			sb.append("作者：").append(goodsBean.getAuthor_name()).append("\n");
			
			if (!StringUtil.isBlank(goodsBean.getPublisher())){
				sb.append("出版社：").append(goodsBean.getPublisher()).append("\n");
			}
			
			if (!StringUtil.isBlank(goodsBean.getPublish_date())){
				sb.append("出版时间：").append(goodsBean.getPublish_date()).append("\n");
			}
			
			if (!StringUtil.isBlank(goodsBean.getNumber_of_pages())){
				sb.append("页数：").append(goodsBean.getNumber_of_pages()).append("\n");
			}
		}
		
		//添加音像
		if (!StringUtil.isBlank(goodsBean.getSinger())){
			sb.append("歌手/演唱者：").append(goodsBean.getSinger()).append("\n");
		}
		
		// Actors, length, subtitles and language are listed only when a director is present.
		if (!StringUtil.isBlank(goodsBean.getDirector())){
			sb.append("导演：").append(goodsBean.getDirector()).append("\n");
			
			if (!StringUtil.isBlank(goodsBean.getActors())){
				sb.append("主演：").append(goodsBean.getActors()).append("\n");
			}
			
			if (!StringUtil.isBlank(goodsBean.getProd_length())){
				sb.append("片长：").append(goodsBean.getProd_length()).append("\n");
			}
			
			if (!StringUtil.isBlank(goodsBean.getEffective_period())){
				sb.append("字幕：").append(goodsBean.getEffective_period()).append("\n");
			}
			
			if (!StringUtil.isBlank(goodsBean.getSubtitle_language())){
				sb.append("语言：").append(goodsBean.getSubtitle_language()).append("\n");
			}
			
		}
		
		if (!StringUtil.isBlank(goodsBean.getManufacture_format())){
			sb.append("碟片数：").append(goodsBean.getManufacture_format()).append("\n");
		}
		
		//添加包装
		if (!StringUtil.isBlank(goodsBean.getBinding())){
			// Binding ends with tabs instead of a newline, so the ISBN or ISRC that follows stays
			// on the same line.
			sb.append("包装：").append(goodsBean.getBinding()).append("\t\t\t\t\t");
		}

		// The same standard_id is labelled ISBN when an author exists and ISRC otherwise.
		if (!StringUtil.isBlank(goodsBean.getStandard_id())){
			if (!StringUtil.isBlank(goodsBean.getAuthor_name())){
				sb.append("ISBN：").append(goodsBean.getStandard_id()).append("\n");
			}else{
				sb.append("ISRC：").append(goodsBean.getStandard_id()).append("\n");
			}
		}	
		
		text.setText(sb.toString());
		content.addView(sectionView);
		
		 //添加简介
		if (!StringUtil.isBlank(goodsBean.getGoodsDesc())){
			sectionView = LayoutInflater.from(this).inflate(R.layout.item_goods_section,
					null);
			((TextView) sectionView.findViewById(R.id.name)).setText("简介");
			text = ((TextView) sectionView.findViewById(R.id.text));
			text.setText(goodsBean.getGoodsDesc());
			content.addView(sectionView);
		}
		if (!StringUtil.isBlank(goodsBean.getRecommend())) {
			// 添加编辑推荐
			sectionView = LayoutInflater.from(this).inflate(R.layout.item_goods_section, null);
			((TextView) sectionView.findViewById(R.id.name)).setText("编辑推荐");
			text = ((TextView) sectionView.findViewById(R.id.text));
			text.setText(goodsBean.getRecommend());
			content.addView(sectionView);
		}
		
		//作者简介
		if (!StringUtil.isBlank(goodsBean.getAuthorintro())) {
			sectionView = LayoutInflater.from(this).inflate(R.layout.item_goods_section, null);
			((TextView) sectionView.findViewById(R.id.name)).setText("作者简介");
			text = ((TextView) sectionView.findViewById(R.id.text));
			text.setText(goodsBean.getAuthorintro());
			// 添加
			content.addView(sectionView);
		}
	}

	/**
	 * 请求GetProduct服务
	 */
	private void requestGetProduct() {
		// 显示等待
		showWaitingProgressDialog();
		// 开启新异步线程
		NetOperateUtil.newThreadWork(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				// The product id is sent as "pid", whereas the cart and wishlist requests use
				// "product_id".
				param.put("pid", goodsId);

				// 请求商品信息
				getProductOperate = new GetProductOperate();
				// request runs on the worker thread. The message is sent only after it returns, so
				// handleMessage sees the finished response.
				getProductOperate.request(param);
				sendMessage(getHandler().obtainMessage());
			}
		});
	}
	
	/**
	 * 请求购物车服务
	 */
	private void requestAddCart() {
		// Unlike the product load, this uses asyncRequest with a callback instead of a worker
		// thread and a handler message.
		showProgressDialog(null);
		Map<String, String> param = new HashMap<String, String>();
		param.put("product_id", goodsBean.getId());
		// 请求服务观察结果
		addCartOperate = new AddCartOperate();
		addCartOperate.asyncRequest(param, new BaseOperate.AsyncRequestCallBack() {
			
			@Override
			public void callBack() {
				
				closeCurrentProgressDialog();
				if (addCartOperate.checkResponseAndShowMsg(GoodsDetailActivity.this)) {// 操作成功
					addCartSuccess();					
				}
			}
		},false);
	}
	
	private void addCartSuccess() {
		// The cart count is raised by one locally, without asking the server for the new total.
		updateShopCartNum(shopCartNum+1);
		// The first button opens the shopping page through changeToNext(SHOPPING). The second
		// button, "继续购物", has a null listener.
		DialogUtil.showAlertMsg(this, "成功添加到购物车", "是否到购物车进行结算？", "查看购物车", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeToNext(SHOPPING);				
			}
		}, "继续购物", null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除图片cache
		List<String> imges = goodsBean == null ? null : goodsBean.getImages();
		if (imges!=null){
			for(String img : imges){
				ImageDownLoadUtil.clearUrlCache(img);				
			}
		}
	}

}
