/*
 * Requests the customer's saved shipping addresses with action get_address and turns the
 * cust_settings array of the reply into AddressBean objects. request tags the caller's parameter
 * map and passes it to the base class. The base class later calls hanler with the parsed JSON
 * object, and hanler replaces the list that getAddressBeanList returns.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.AddressBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAddressOperate extends BaseOperate {
    /**
     * Starts as an immutable empty list, so callers never get null before a reply arrives. It
     * stays that way when a reply holds no addresses.
     */
    private List<AddressBean> addressBeanList = Collections.emptyList();

    public List<AddressBean> getAddressBeanList() {
        return addressBeanList;
    }

    @Override
    public void request(Map<String, String> map) {
        map.put("action", "get_address");
        super.request(map);
    }

    @Override
    protected void hanler(JSONObject result) {
        super.hanler(result);
        JSONArray array = result.optJSONArray("cust_settings");
        if (array == null || array.length() == 0) {
            return;
        }
        int length = array.length();
        // A fresh list is built for each non-empty reply, sized to the array, so an earlier result
        // is replaced rather than appended to.
        addressBeanList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            JSONObject addressJson = array.optJSONObject(i);
            AddressBean addressBean = new AddressBean();
            addressBean.setAddr_id(addressJson.optString("addr_id"));
            addressBean.setCity_id(addressJson.optString("city_id"));
            addressBean.setCity_name(addressJson.optString("city_name", ""));
            addressBean.setCountry_name(addressJson.optString("country_name", ""));
            addressBean.setProvince_id(addressJson.optString("province_id"));
            addressBean.setProvince_name(addressJson.optString("province_name", ""));
            addressBean.setShip_address(addressJson.optString("ship_address", ""));
            addressBean.setShip_mb(addressJson.optString("ship_mb", ""));
            addressBean.setShip_name(addressJson.optString("ship_name", ""));
            addressBean.setShip_tel(addressJson.optString("ship_tel", ""));
            addressBean.setShip_zip(addressJson.optString("ship_zip", ""));
            addressBean.setTown_id(addressJson.optString("town_id"));
            addressBean.setTown_name(addressJson.optString("town_name", ""));
            addressBeanList.add(addressBean);
        }
    }
}
