/*
 * Requests the cart listing and turns the reply into shop and product beans. request adds the
 * list_cart action to the caller's parameter map and passes it to the base class. hanler stores
 * the two totals as raw strings, then walks each shop entry. It keeps a shop only when that shop
 * has products, and appends those products to one flat list. Both lists start as immutable empty
 * lists and are replaced only when the reply holds at least one shop.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.ShopBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCartOperate extends BaseOperate {
	/**
	 * Holds GoodsBean objects from every kept shop in reply order, with no per-shop grouping; a
	 * product's shop is known only from its own shop_id value.
	 */
	private List<Object> beanList = Collections.emptyList();
	private List<ShopBean> shopBeanList = Collections.emptyList();
	
	private String total_product_count;
	private String total_product_price;
	
	public List<ShopBean> getShopBeanList() {
		return shopBeanList;
	}
	
	public List<Object> getBeanList() {
		return beanList;
	}
	
	public String getTotal_product_count() {
		return total_product_count;
	}
	
	public String getTotal_product_price() {
		return total_product_price;
	}
	
	@Override
	public void request(Map<String, String> params) {
		// The map must be mutable, and any action value already in it is overwritten.
		params.put("action", "list_cart");
		super.request(params);
	}
	
	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);
		// Read before the cartinfo check, so the totals update even for an empty cart; optString
		// yields an empty string when a key is absent.
		total_product_count = response.optString("total_product_count");
		total_product_price = response.optString("total_product_price");
		
		JSONArray cartinfo = response.optJSONArray("cartinfo");
		if(cartinfo==null || cartinfo.length()==0) {
			return ;
		}
		// Fresh lists for each reply that has shops, so a later response replaces the earlier
		// contents instead of appending to them.
		beanList = new ArrayList<Object>();
		shopBeanList = new ArrayList<ShopBean>();
		for(int i=0; i<cartinfo.length(); i++) {
			JSONObject shopJson = cartinfo.optJSONObject(i);
			ShopBean shopBean = new ShopBean();
			shopBean.setPromo_msg(shopJson.optString("promo_msg"));
			shopBean.setShop_id(shopJson.optString("shop_id"));
			shopBean.setShop_name(shopJson.optString("shop_name"));
			shopBean.setShow_shop_id(shopJson.optString("show_shop_id"));
			
			// shops without products are skipped
			JSONArray goodsArray = shopJson.optJSONArray("products");
			if(goodsArray==null || goodsArray.length()==0) {
				continue;
			}
			// Added only after the products check, so every shop in shopBeanList contributes at
			// least one entry to beanList.
			shopBeanList.add(shopBean);

			for(int j=0, length=goodsArray.length(); j<length; j++) {
				GoodsBean goodsBean = new GoodsBean();
				JSONObject goodsJson = goodsArray.optJSONObject(j);
				goodsBean.setId(goodsJson.optString("product_id"));
				goodsBean.setCount(goodsJson.optString("product_count"));
				goodsBean.setName(goodsJson.optString("product_name"));
				goodsBean.setIs_direct_buy(goodsJson.optString("is_direct_buy"));
				goodsBean.setOriginal_price(goodsJson.optString("original_price"));
				goodsBean.setSale_price(goodsJson.optString("sale_price"));
				goodsBean.setShop_id(goodsJson.optString("shop_id"));
				goodsBean.setProduct_points(goodsJson.optString("productpoints"));
				goodsBean.setVip_price(goodsJson.optString("vip_price"));
				beanList.add(goodsBean);
			}
		}
	}

}
