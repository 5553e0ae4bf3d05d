/*
 * Fetches a category listing that carries both products and subcategories, with paging. request
 * adds the list_category action. hanler lets the base class see the reply first, then fills the
 * goods list from products and the category list from categories. Each parser keeps its previous
 * list when its array is missing or empty. Paging and the total count are looked up by base
 * helpers under the page object's pageindex, pagecount and total keys.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.CategoryBean;
import com.dangdang.tv.bean.GoodsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCategoryOperate extends BaseOperate {
	
	private List<CategoryBean> categoryBeanList = Collections.emptyList();
	private List<GoodsBean> goodsBeanList = Collections.emptyList();
	
	public List<CategoryBean> getCategoryBeanList() {
		return categoryBeanList;
	}
	
	public List<GoodsBean> getGoodsBeanList() {
		return goodsBeanList;
	}
	
	public int getTotalNum() {
		return super.getTotalNum("page", "total");
	}
	
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "list_category");
		super.request(params);
	}
	
	@Override
	public int getNextPage() {
		return getNextPage("page", "pageindex", "pagecount");
	}
	
	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);
		
		parseGoodsBeanList(response.optJSONArray("products"));
		parseCategoryBeanList(response.optJSONArray("categories"));
	}
	
	private void parseGoodsBeanList(JSONArray jsonArray) {
		if(jsonArray==null || jsonArray.length()==0) {
			return ;
		}
		int length = jsonArray.length();
		// Sized to the array length because each entry becomes exactly one bean.
		goodsBeanList = new ArrayList<GoodsBean>(length) ;
		for(int i=0; i<length; i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			GoodsBean bean = new GoodsBean();
			bean.setId(obj.optString("id"));
			bean.setName(obj.optString("name"));
			bean.setSale_price(obj.optString("price"));
			
			// use the "_b" image variant instead of "_m"
			String url = obj.optString("image_url");
			if(url != null) {
				// replaceFirst treats its first argument as a regular expression and changes only
				// the first match anywhere in the URL, e.g. x_m.jpg becomes x_b.jpg.
				url = url.replaceFirst("_m", "_b");
				bean.setImage(url);
			}
			
			goodsBeanList.add(bean);
		}
	}
	
	private void parseCategoryBeanList(JSONArray jsonArray) {
		if(jsonArray==null || jsonArray.length()==0) {
			return ;
		}
		int length = jsonArray.length();
		categoryBeanList = new ArrayList<CategoryBean>(length);
		for(int i=0; i<length; i++) {
			CategoryBean bean = new CategoryBean();
			JSONObject obj = jsonArray.optJSONObject(i);
			// Category keys are capitalised (ID, Name), unlike the lowercase product keys above.
			bean.setId(obj.optString("ID"));
			bean.setName(obj.optString("Name"));
			
			categoryBeanList.add(bean);
		}
	}

}
