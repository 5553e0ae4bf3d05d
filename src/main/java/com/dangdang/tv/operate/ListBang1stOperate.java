/*
 * Converts a bare JSON array of key/value pairs into CategoryBean objects, taking each element's k
 * as the id and v as the name. It overrides the JSONArray handler, and a null or empty array
 * leaves the previous list, which starts as an immutable empty list.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.CategoryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListBang1stOperate extends BaseOperate {
    private List<CategoryBean> categoryBeanList = Collections.emptyList();

    public List<CategoryBean> getCategoryBeanList() {
        return categoryBeanList;
    }

    @Override
    protected void hanler(JSONArray result) {
        super.hanler(result);
        if (result == null || result.length() == 0) {
            return;
        }
        int length = result.length();
        // Each non-empty reply builds a fresh list, so an earlier list is replaced, not extended.
        categoryBeanList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            CategoryBean categoryBean = new CategoryBean();
            JSONObject obj = result.optJSONObject(i);
            categoryBean.setId(obj.optString("k"));
            categoryBean.setName(obj.optString("v"));
            categoryBeanList.add(categoryBean);
        }
    }
}
