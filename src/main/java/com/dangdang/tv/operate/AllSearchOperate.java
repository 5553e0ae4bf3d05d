/*
 * Runs the all_search action. Once BaseOperate sees a successful response, it turns the products
 * and categories arrays into bean lists. Paging figures come from the page object of the same
 * response.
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

/**
 * 获取全部搜索
 */
public class AllSearchOperate extends BaseOperate {
	/**
	 * Both lists start empty and are replaced only when the matching array is present, so the
	 * getters never return null.
	 */
	private List<GoodsBean> beanList = Collections.emptyList();
	private List<CategoryBean> categoryBeanList = Collections.emptyList();

	public List<GoodsBean> getBeanList() {
		return beanList;
	}

	public List<CategoryBean> getCategoryBeanList() {
		return categoryBeanList;
	}

	public int getTotalNum() {
		return super.getTotalNum("page", "total");
	}

	@Override
	public int getNextPage() {
		// Example: pagecount 5 and pageindex 2 give 3; on the last page, or with no page object,
		// the result is -1.
		return super.getNextPage("page", "pageindex", "pagecount");
	}

	@Override
	public void request(Map<String, String> params) {
		params.put("action", "all_search");
		super.request(params);
	}

	@Override
	public void hanler(JSONObject jsonObject) {
		parseGoods(jsonObject.optJSONArray("products"));
		parseCategory(jsonObject.optJSONArray("categories"));
	}

	private void parseGoods(JSONArray jsonArray) {
		if (jsonArray != null) {
			beanList = new ArrayList<GoodsBean>(jsonArray.length());
			for (int index = 0; index < jsonArray.length(); index++) {
				JSONObject object = jsonArray.optJSONObject(index);
				GoodsBean bean = new GoodsBean();
				bean.setId(object.optString("id"));
				bean.setName(object.optString("name"));
				bean.setSale_price(object.optString("price"));
				String imageUrl = object.optString("image_url");
				if (imageUrl != null) {
					// Replaces the first _m, then the first _x, with _b, so a name like item_m.jpg
					// becomes item_b.jpg.
					imageUrl = imageUrl.replaceFirst("_m", "_b").replaceFirst(
							"_x", "_b");
					bean.setImage(imageUrl);
				}
				beanList.add(bean);
			}
		}
	}

	private void parseCategory(JSONArray jsonArray) {
		if (jsonArray != null) {
			categoryBeanList = new ArrayList<CategoryBean>(jsonArray.length());
			for (int index = 0; index < jsonArray.length(); index++) {
				CategoryBean bean = new CategoryBean();
				JSONObject object = jsonArray.optJSONObject(index);
				// Category objects use capitalised keys, unlike the lowercase keys of products.
				bean.setId(object.optString("ID"));
				bean.setName(object.optString("Name"));
				categoryBeanList.add(bean);
			}
		}
	}

}
