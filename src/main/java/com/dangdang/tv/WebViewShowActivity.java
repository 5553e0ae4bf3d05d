/*
 * Shows a product's detailed description in a WebView. onCreate takes the GoodsBean extra and
 * starts the request. A worker thread builds the request with the product id, stores the operate
 * object in a field and then sends a message. handleMessage reads that field, so the field has to
 * be assigned before the message goes out. If no usable HTML comes back, the page shows the bean's
 * own description, or stays empty when that is null.
 */
package com.dangdang.tv;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.operate.GetProductContenthtmlOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示商品的详细描述
 */
public class WebViewShowActivity extends NavigationActivity {

	public static final String EXTERNAL_GOODS_BEAN = "goodsbean";

	private GoodsBean goodsBean;
	private WebView webView;
	private GetProductContenthtmlOperate getProductContenthtmlOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			goodsBean = (GoodsBean) bundle.getSerializable(EXTERNAL_GOODS_BEAN);
		}
		// Returning before the request is started also means handleMessage never runs without a
		// bean.
		if (goodsBean == null) {
			DialogUtil.showToastMsg(this, "缺少商品信息");
			finish();
			return;
		}

		setContentView(R.layout.webviewshow);
		((TextView) findViewById(R.id.text)).setText(goodsBean.getName());
		webView = (WebView) findViewById(R.id.webView);

		requestGetProductContenthtml();
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Closes the waiting dialog opened in requestGetProductContenthtml, whatever the response.
		closeCurrentProgressDialog();

		String html = null;
		if (getProductContenthtmlOperate.checkResponseAndShowMsg(this)) {
			html = getProductContenthtmlOperate.getHtml();
		}
		// 取不到时显示商品信息中的描述
		if (StringUtil.isBlank(html)) {
			html = goodsBean.getGoodsDesc() == null ? "" : goodsBean.getGoodsDesc();
		}
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webView.requestFocus();
	}

	/**
	 * 请求商品描述
	 */
	private void requestGetProductContenthtml() {
		showWaitingProgressDialog();
		NetOperateUtil.newThreadWork(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("pid", goodsBean.getId());
				// The field is assigned here, before sendMessage below, so handleMessage finds the
				// finished response.
				getProductContenthtmlOperate = new GetProductContenthtmlOperate();
				getProductContenthtmlOperate.request(param);
				sendMessage(getHandler().obtainMessage());
			}
		});
	}
}
