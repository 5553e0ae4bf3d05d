/*
 * Requests a ranked product list with action list_bang_2nd and builds small GoodsBean objects
 * holding only the id, the name, ddprice as the sale price, and an image URL. A null or empty list
 * in the reply keeps the list that was there before.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.GoodsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListBang2ndOperate extends BaseOperate {
    private List<GoodsBean> goodsBeanList = Collections.emptyList();

    public List<GoodsBean> getGoodsBeanList() {
        return goodsBeanList;
    }

    @Override
    public void request(Map<String, String> map) {
        map.put("action", "list_bang_2nd");
        super.request(map);
    }

    @Override
    protected void hanler(JSONObject result) {
        super.hanler(result);
        JSONArray list = result.optJSONArray("list");
        if (list == null || list.length() == 0) {
            return;
        }
        int length = list.length();
        goodsBeanList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            GoodsBean goodsBean = new GoodsBean();
            JSONObject obj = list.optJSONObject(i);
            goodsBean.setId(obj.optString("product_id"));
            goodsBean.setName(obj.optString("name"));
            goodsBean.setSale_price(obj.optString("ddprice"));
            String img_url = obj.optString("img_url");
            if (img_url != null) {
                // replaceFirst treats its first argument as a regex and changes only the first
                // match anywhere in the URL. The two calls run in turn, so "a_x.jpg" becomes
                // "a_b.jpg", and "p_x_m.jpg" becomes "p_b_m.jpg" and then "p_b_b.jpg".
                img_url = img_url.replaceFirst("_x", "_b")
                        .replaceFirst("_m", "_b");
                goodsBean.setImage(img_url);
            }
            goodsBeanList.add(goodsBean);
        }
    }
}
