/*
 * Loads one product's full detail with action get_product and builds a single GoodsBean from three
 * parts of the reply. product_info_new and product_desc describe the item, shop_info describes the
 * seller, and product_attr lists the colour and size variants. The constructor seeds empty variant
 * data so the bean is usable before any reply. hanler then fills the sections in order, and the
 * variant section, which may return early, comes last. Prices and the discount are normalised with
 * BigDecimal, and a parse failure is logged and turns the value into an empty string.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.GoodsParamBean;
import com.dangdang.tv.util.LogUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProductOperate extends BaseOperate {
    /**
     * The same bean is filled in place on every reply, so fields inside optional sections that a
     * later reply omits keep their earlier values.
     */
    private GoodsBean goodsBean = new GoodsBean();

    /**
     * Gives both variant arrays and the parameter list non-null empty values, so views can read
     * them even when product_attr is absent or empty.
     */
    public GetProductOperate() {
        //默认为空
        goodsBean.setAttr1(new String[0]);
        goodsBean.setAttr2(new String[0]);
        goodsBean.setGoodsParamBeanList(new Vector<GoodsParamBean>(0));
    }

    public GoodsBean getGoodsBean() {
        return goodsBean;
    }

    @Override
    public void request(Map<String, String> map) {
        map.put("action", "get_product");
        super.request(map);
    }

    @Override
    protected void hanler(JSONObject result) {
        super.hanler(result);

        // product_info_new
        {
            JSONObject product_info_new = result.optJSONObject("product_info_new");
            // Without it the fields read as empty and the sections below are still parsed.
            if (product_info_new == null) {
                product_info_new = new JSONObject();
            }
            goodsBean.setId(product_info_new.optString("product_id"));
            goodsBean.setName(product_info_new.optString("product_name"));
            goodsBean.setCategory_id(product_info_new.optString("category_id"));
            goodsBean.setPromotion_type(product_info_new.optString("promotion_type"));
            goodsBean.setProduct_points(product_info_new.optString("product_points"));
            goodsBean.setIs_direct_buy(product_info_new.optString("is_direct_buy"));
            goodsBean.setOriginal_price(product_info_new.optString("original_price"));
            goodsBean.setSale_price(product_info_new.optString("sale_price"));
            // opt returns the raw value, so this check matches when the reply carries the string
            // "1". The VIP price is then the sale price times 0.95, rounded up to two places:
            // 12.34 × 0.95 = 11.7230 becomes 11.73.
            if ("1".equals(product_info_new.opt("is_vip_discount"))) {
                try {
                    BigDecimal salePrice = new BigDecimal(goodsBean.getSale_price());
                    salePrice = salePrice.multiply(new BigDecimal("0.95"));
                    salePrice = salePrice.setScale(2, RoundingMode.CEILING);
                    goodsBean.setVip_price(salePrice.toString());
                } catch (Exception e) {
                    LogUtil.ex(getClass(), e);
                    goodsBean.setVip_price("");
                }
            }
            String discountStr = product_info_new.optString("discount");
            if (discountStr != null) {
                try {
                    BigDecimal discountBigDecimal = new BigDecimal(discountStr);
                    // Rounds the discount up to two decimals and then prints it as a double, so
                    // trailing zeros drop: "7.456" becomes 7.46, and "7.5" stays 7.5 rather than
                    // 7.50.
                    discountBigDecimal = discountBigDecimal.setScale(2, BigDecimal.ROUND_CEILING);
                    discountStr = discountBigDecimal.doubleValue() + "";
                } catch (Exception e) {
                    LogUtil.ex(getClass(), e);
                    discountStr = "";
                }
            } else {
                discountStr = "";
            }
            goodsBean.setDiscount(discountStr);

            String is_pub_product = product_info_new.optString("is_pub_product");
            // Only the exact string "1" marks a publication product; anything else, including an
            // absent key, gives false.
            if ("1".equals(is_pub_product)) {
                goodsBean.setIs_pub_product(true);
            } else {
                goodsBean.setIs_pub_product(false);
            }

            // A missing key gives false.
            goodsBean.setPromotion_expire(product_info_new.optBoolean("promotion_expire"));

            // product_desc is read from the top-level reply, not from product_info_new.
            JSONObject product_desc = result.optJSONObject("product_desc");
            if (product_desc != null) {
                goodsBean.setRecommend(product_desc.optString("abstract"));
                goodsBean.setGoodsDesc(product_desc.optString("content"));
                goodsBean.setAuthorintro(product_desc.optString("authorintro"));
            }
            JSONObject stock_info = product_info_new.optJSONObject("stock_info");
            if (stock_info != null) {
                //产品库存
                goodsBean.setStock_status(stock_info.optString("stock_status"));
                //库存省/市
                goodsBean.setProvincies_str(stock_info.optString("provincies_str"));
            }
            JSONObject stars = product_info_new.optJSONObject("stars");
            if (stars != null) {
                // optInt gives 0 when stars has no full_star.
                goodsBean.setFull_star(stars.optInt("full_star"));
                goodsBean.setHas_half_star(stars.optBoolean("has_half_star"));
            }

            JSONObject promotion_info = product_info_new.optJSONObject("promotion_info");
            if (promotion_info != null) {
                goodsBean.setLimit_time_left(promotion_info.optString("limit_time_left", ""));
                goodsBean.setPromotion_info(promotion_info.optString("promotion_word", ""));
                goodsBean.setPromo_css_class_type(promotion_info.optString("promo_css_class_type", ""));
                goodsBean.setIs_strike(promotion_info.optBoolean("is_strike", false));


                JSONArray redArray = promotion_info.optJSONArray("red");
                if (redArray != null) {
                    // The red array is copied into a String[] of the same length. When the array
                    // is absent, no new value is set on the bean.
                    String[] redArrayStr = new String[redArray.length()];
                    for (int i = 0; i < redArray.length(); i++) {
                        redArrayStr[i] = redArray.optString(i);
                    }
                    goodsBean.setRed(redArrayStr);
                }

            }
            JSONObject comm_info = product_info_new.optJSONObject("comm_info");
            if (comm_info != null) {
                goodsBean.setTotal_review_count(comm_info.optString("total_review_count", ""));
            }

            JSONArray images_big_array = product_info_new.optJSONArray("images_big");
            // A new list is created for every reply and handed to the bean before it is filled;
            // when images_big is absent the list stays empty.
            List<String> images_big_list = new ArrayList<String>();
            goodsBean.setImages(images_big_list);
            if (images_big_array != null) {
                for (int i = 0; i < images_big_array.length(); i++) {
                    images_big_list.add(images_big_array.optString(i));
                }
            }
            JSONObject publish_info = product_info_new.optJSONObject("publish_info");
            if (publish_info != null) {
                goodsBean.setPublisher(publish_info.optString("publisher"));
                goodsBean.setStandard_id(publish_info.optString("standard_id"));
                goodsBean.setAuthor_name(publish_info.optString("author_name"));
                goodsBean.setBinding(publish_info.optString("binding"));
                goodsBean.setPublish_date(publish_info.optString("publish_date"));
                goodsBean.setNumber_of_pages(publish_info.optString("number_of_pages"));
                goodsBean.setSinger(publish_info.optString("singer"));
                goodsBean.setDirector(publish_info.optString("director"));
                goodsBean.setActors(publish_info.optString("actors"));
                goodsBean.setProd_length(publish_info.optString("prod_length"));
                goodsBean.setEffective_period(publish_info.optString("effective_period"));
                goodsBean.setSubtitle_language(publish_info.optString("subtitle_language"));
                goodsBean.setManufacture_format(publish_info.optString("manufacture_format"));
            }
        }

        // shop_info
        {
            JSONObject shop_info = result.optJSONObject("shop_info");
            //默认店铺名
            goodsBean.setShop_name("当当网");

            if (shop_info != null) {
                goodsBean.setShop_id(shop_info.optString("shop_id"));
                goodsBean.setShop_name(shop_info.optString("shop_name"));

                // 货到付款
                goodsBean.setShop_is_cod(shop_info.optString("shop_is_cod"));
                goodsBean.setZip(shop_info.optString("zip"));
                goodsBean.setLocation(shop_info.optString("location"));
                goodsBean.setDomain(shop_info.optString("domain"));
                // The shop's contact field is stored as its description.
                goodsBean.setShopDesc(shop_info.optString("contact"));
                goodsBean.setDelivery(shop_info.optString("delivery"));
                goodsBean.setShop_promo_msg(shop_info.optString("promo_msg"));

                goodsBean.setTreasure(shop_info.optString("treasure"));
                goodsBean.setArea(shop_info.optString("area"));
                goodsBean.setFare(shop_info.optString("fare"));
            }
        }

        // product_attr
        {
            JSONObject product_attr = result.optJSONObject("product_attr");
            // Returning here skips only the variant parsing. The constructor's empty arrays, or
            // those from an earlier reply, remain.
            if (product_attr == null) {
                return;
            }

            JSONArray product_array = product_attr.optJSONArray("product");
            List<String> colorList = new ArrayList<String>();
            List<String> sizeList = new ArrayList<String>();
            if (product_array == null || product_array.length() == 0) {
                return;
            }
            int length = product_array.length();
            Vector<GoodsParamBean> products = new Vector<GoodsParamBean>(length);
            for (int i = 0; i < length; i++) {
                GoodsParamBean goodsParamBean = new GoodsParamBean();
                JSONObject obj = product_array.optJSONObject(i);

                goodsParamBean.setGoodsId(obj.optString("prdid"));
                goodsParamBean.setItemId(obj.optString("itemid"));
                goodsParamBean.setColor(obj.optString("color"));
                goodsParamBean.setSize(obj.optString("size"));
                goodsParamBean.setImage(obj.optString("image"));
                goodsParamBean.setSalePrice(obj.optString("salePrice"));
                goodsParamBean.setEconomy(obj.optString("economy"));
                goodsParamBean.setPoints(obj.optString("points"));

                // contains keeps each colour and size once, in the order first seen. For example,
                // the variants (red,S), (red,M) and (blue,S) give attr1 [red, blue] and attr2 [S,
                // M].
                if (!colorList.contains(goodsParamBean.getColor())) {
                    colorList.add(goodsParamBean.getColor());
                }
                if (!sizeList.contains(goodsParamBean.getSize())) {
                    sizeList.add(goodsParamBean.getSize());
                }

                products.add(goodsParamBean);
            }

            // The three results are set together after the loop, so a reply with variants replaces
            // all of them at once.
            goodsBean.setGoodsParamBeanList(products);
            goodsBean.setAttr1(colorList.toArray(new String[colorList.size()]));
            goodsBean.setAttr2(sizeList.toArray(new String[sizeList.size()]));

        }

    }
}
