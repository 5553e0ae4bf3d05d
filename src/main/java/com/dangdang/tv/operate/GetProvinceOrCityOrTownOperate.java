/*
 * Turns a JSON array of places into PlaceBean objects holding id, name and is_cod, one per
 * element, in the order of the reply. It overrides the base class's JSONArray handler, so the
 * reply it handles is a bare array rather than an object.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.PlaceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProvinceOrCityOrTownOperate extends BaseOperate {
    private List<PlaceBean> placeBeanList = Collections.emptyList();

    public List<PlaceBean> getPlaceBeanList() {
        return placeBeanList;
    }

    @Override
    protected void hanler(JSONArray result) {
        super.hanler(result);
        // A null array keeps the previous list. An empty array replaces it with a new empty list.
        if (result != null) {
            int length = result.length();
            placeBeanList = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject placeJson = result.optJSONObject(i);
                PlaceBean placeBean = new PlaceBean();
                placeBean.setId(placeJson.optString("id"));
                placeBean.setIs_cod(placeJson.optString("is_cod"));
                placeBean.setName(placeJson.optString("name"));
                placeBeanList.add(placeBean);
            }
        }
    }
}
