/*
 * Requests a paged promotion listing and turns it into promotion types plus goods beans. hanler
 * first hands the reply to the base class, then parses all_promo_type, then product_list_info. The
 * type list is parsed before the product check, so it refreshes even when a page has no products.
 * Paging and the total count use the base helpers under the page_info keys current_page, pages_num
 * and total_num.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.PromoTypeBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListPromoOperate extends BaseOperate {

	private List<GoodsBean> goodsBeanList = Collections.emptyList();
	private List<PromoTypeBean> promoTypeBeanList = Collections.emptyList();

	public List<GoodsBean> getGoodsBeanList() {
		return goodsBeanList;
	}
	
	public List<PromoTypeBean> getPromoTypeBeanList() {
		return promoTypeBeanList;
	}
	
	public int getTotalNum() {
		return super.getTotalNum("page_info", "total_num");
	}
	
	@Override
	public int getNextPage() {
		return getNextPage("page_info", "current_page", "pages_num");
	}
	
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "list_promo");
		super.request(params);
	}
	
	@Override
	public void hanler(JSONObject response) {
		super.hanler(response);
		
		parsePromoType(response.optJSONArray("all_promo_type"));
		
		JSONArray product_list_info = response.optJSONArray("product_list_info");
		if(product_list_info==null || product_list_info.length()==0) {
			return ;
		}
		int length = product_list_info.length();
		// Replaced on each reply that has products; a missing or empty product array keeps the
		// previous list.
		goodsBeanList = new ArrayList<GoodsBean>(length);
		for(int i=0; i<length; i++) {
			GoodsBean bean = new GoodsBean();
			JSONObject obj = product_list_info.optJSONObject(i);
			bean.setId(obj.optString("product_id"));
			String url = obj.optString("img_url");
			if(url != null) {
				url = url.replaceFirst("_m", "_b");
				bean.setImage(url);
			}
			bean.setSale_price(obj.optString("ddprice"));
			bean.setName(obj.optString("name"));
			// The promotion text is nested as "word"."string" in each product that has one.
			JSONObject word = obj.optJSONObject("word");
			// Products without a word object keep whatever promotion text GoodsBean starts with.
			if(word != null) {
				bean.setPromotion_info(word.optString("string"));
			}
			
			goodsBeanList.add(bean);
		}
	}
	
	private void parsePromoType(JSONArray jsonArray) {
		// Only null is skipped; an empty array still replaces the list with a new empty one.
		if(jsonArray != null) {
			int length = jsonArray.length();
			promoTypeBeanList = new ArrayList<PromoTypeBean>(length);
			for(int i=0; i<length; i++) {
				PromoTypeBean bean = new PromoTypeBean();
				JSONObject obj = jsonArray.optJSONObject(i);
				bean.setId(obj.optString("promo_type"));
				bean.setName(obj.optString("name"));
				promoTypeBeanList.add(bean);
			}
		}
	}
	
}
