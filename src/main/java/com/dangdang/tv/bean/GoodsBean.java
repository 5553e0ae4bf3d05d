/*
 * Holds one product's data as string, boolean, int, list and array properties, each read and
 * written through a matching getter and setter with no checks or conversion. The list adapters
 * read name, sale_price, stock_status, promotion_info and image from it, and the cart adapter
 * reads name, vip_price and count. Stock status and the direct-buy flag are strings compared
 * against the public constants declared here. The class is Serializable, so writing a bean out
 * also writes every non-null object it references.
 */
package com.dangdang.tv.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class GoodsBean implements Serializable {
    /**
     * Kept fixed so that serialized beans stay readable after compatible field changes; changing
     * it makes beans written earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    //商品id
    private String id;
    //商品名称
    private String name;
    //商品分类id
    private String category_id;

    //促销类型
    private String promotion_type;

    //商品积分
    private String product_points;
    /**
     * Marks is_direct_buy as yes. The field is a string, so compare with
     * IS_DIRECT_BUY_TRUE.equals(value), which also gives false when the field is null.
     */
    public static final String IS_DIRECT_BUY_TRUE = "1";
    //是否和制造商直接交易
    private String is_direct_buy;
    //库存数量
    private String stock_num;
    //库存状态
    private String stock_status;//为0时表示库存为0, 为1时表示库存不为0, 为2时指定一区域可购买
    /**
     * The three known stock_status codes. FavoritesAdapter maps 0, 2 and 1 to red, blue and green
     * labels, and any other value, including null, to an unknown label in black.
     */
    public static final String STOCK_NONE = "0";
    public static final String STOCK_NOMAL = "1";
    public static final String STOCK_AREA="2";
    //可购买区域
    private String provincies_str;
    //评论总数
    private String total_review_count;
    //满星数
    private int full_star;
    //是否有半星
    private boolean has_half_star;
    //促销是否过期
    private boolean promotion_expire;
    //限时介绍剩余打折时间
    private String limit_time_left;
    //不同促销的文本颜色
    private String promo_css_class_type;
    //促销信息
    private String promotion_info;
    //商品图片数组
    private List<String> images;
    //大图片
    private String image;
    //商户id
    private String shop_id;
    //商户名称
    private String shop_name;
    //是否支持货到付款
    private String shop_is_cod;

    //邮政编码
    private String zip;
    //发货地点
    private String location;
    //商户域名
    private String domain;
    //配送方式
    private String delivery;
    //店铺的促销信息
    private String shop_promo_msg;

    //独家商品
    private String treasure;

    private String area;
    private String fare;
    //是否为出版社商品
    private boolean is_pub_product;

    private String publisher; 	//出版社
    private String standard_id; //ISBN编码
    private String author_name; //作者
    private String binding;		//装订
    private String publish_date;//出版时间
    private String number_of_pages;//页码
    private String authorintro; 	//出版说明
    private String recommend;		   //推荐搭配
    /**
     * All prices are strings, so nothing here parses or validates them. The adapters print
     * sale_price right after a yuan sign, so an unset price shows as the text null.
     */
    private String original_price; //市场价
    private String discount;		   //折扣
    private String sale_price;		   //优惠价

    private String goodsDesc;       //商品详情描述
    private String shopDesc;        //店铺信息描述

    private String singer;          //歌手；
    private String director;        //导演
    private String actors;          //演员
    private String prod_length;     //时间长度
    private String effective_period;        //有效期
    private String subtitle_language;       //音轨
    private String manufacture_format;      //格式

    /**
     * Kept as a string, not a number. ShopCartAdapter passes it straight to
     * StringUtil.convertRedColor after a label, so any arithmetic on it needs parsing first.
     */
    private String count;//数量

    private String vip_price;//单价

    /**
     * A Vector, so its own add and get calls are synchronized. Serializing a bean whose list holds
     * elements requires GoodsParamBean to be Serializable, or writing throws
     * NotSerializableException.
     */
    private Vector<GoodsParamBean> goodsParamBeanList ;//商品规格

    /**
     * The arrays are stored and returned as given, not copied, so a caller that edits a returned
     * array edits this bean as well.
     */
    private String[] attr1 ;//商品规格组合

    private String[] attr2 ;//商品规格组合

    private boolean is_strike ;

    private String[] red ;//商品规格组合

    /**
     * Read by both product list adapters and by the cart adapter for the name label; it returns
     * null until set.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getPromotion_type() {
        return promotion_type;
    }

    public void setPromotion_type(String promotion_type) {
        this.promotion_type = promotion_type;
    }

    public String getProduct_points() {
        return product_points;
    }

    public void setProduct_points(String product_points) {
        this.product_points = product_points;
    }

    public String getIs_direct_buy() {
        return is_direct_buy;
    }

    public void setIs_direct_buy(String is_direct_buy) {
        this.is_direct_buy = is_direct_buy;
    }

    public String getStock_num() {
        return stock_num;
    }

    public void setStock_num(String stock_num) {
        this.stock_num = stock_num;
    }

    /**
     * Compare the result with the STOCK_ constants using the constant's equals, since this returns
     * null until a status is set.
     */
    public String getStock_status() {
        return stock_status;
    }

    public void setStock_status(String stock_status) {
        this.stock_status = stock_status;
    }

    public String getProvincies_str() {
        return provincies_str;
    }

    public void setProvincies_str(String provincies_str) {
        this.provincies_str = provincies_str;
    }

    public String getTotal_review_count() {
        return total_review_count;
    }

    public void setTotal_review_count(String total_review_count) {
        this.total_review_count = total_review_count;
    }

    /**
     * Defaults to 0, and the two booleans below default to false, while the reference fields
     * default to null until set.
     */
    public int getFull_star() {
        return full_star;
    }

    public void setFull_star(int full_star) {
        this.full_star = full_star;
    }

    /**
     * Together with getFull_star this describes the rating: a count of full stars, plus a flag for
     * one half star.
     */
    public boolean isHas_half_star() {
        return has_half_star;
    }

    public void setHas_half_star(boolean has_half_star) {
        this.has_half_star = has_half_star;
    }

    public boolean isPromotion_expire() {
        return promotion_expire;
    }

    public void setPromotion_expire(boolean promotion_expire) {
        this.promotion_expire = promotion_expire;
    }

    public String getLimit_time_left() {
        return limit_time_left;
    }

    public void setLimit_time_left(String limit_time_left) {
        this.limit_time_left = limit_time_left;
    }

    public String getPromo_css_class_type() {
        return promo_css_class_type;
    }

    public void setPromo_css_class_type(String promo_css_class_type) {
        this.promo_css_class_type = promo_css_class_type;
    }

    /**
     * GoodsAdapter shows this text only when StringUtil.isBlank rejects it; otherwise it clears
     * the tips label.
     */
    public String getPromotion_info() {
        return promotion_info;
    }

    public void setPromotion_info(String promotion_info) {
        this.promotion_info = promotion_info;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by this bean.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * The address both list adapters hand to ImageDownLoadUtil.loadDrawable for the row picture;
     * the images list is kept separately.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_is_cod() {
        return shop_is_cod;
    }

    public void setShop_is_cod(String shop_is_cod) {
        this.shop_is_cod = shop_is_cod;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getShop_promo_msg() {
        return shop_promo_msg;
    }

    public void setShop_promo_msg(String shop_promo_msg) {
        this.shop_promo_msg = shop_promo_msg;
    }

    public String getTreasure() {
        return treasure;
    }

    public void setTreasure(String treasure) {
        this.treasure = treasure;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public boolean isIs_pub_product() {
        return is_pub_product;
    }

    public void setIs_pub_product(boolean is_pub_product) {
        this.is_pub_product = is_pub_product;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getStandard_id() {
        return standard_id;
    }

    public void setStandard_id(String standard_id) {
        this.standard_id = standard_id;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public String getNumber_of_pages() {
        return number_of_pages;
    }

    public void setNumber_of_pages(String number_of_pages) {
        this.number_of_pages = number_of_pages;
    }

    public String getAuthorintro() {
        return authorintro;
    }

    public void setAuthorintro(String authorintro) {
        this.authorintro = authorintro;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * The price the product and favourites rows show after a yuan sign, without any formatting.
     */
    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getProd_length() {
        return prod_length;
    }

    public void setProd_length(String prod_length) {
        this.prod_length = prod_length;
    }

    public String getEffective_period() {
        return effective_period;
    }

    public void setEffective_period(String effective_period) {
        this.effective_period = effective_period;
    }

    public String getSubtitle_language() {
        return subtitle_language;
    }

    public void setSubtitle_language(String subtitle_language) {
        this.subtitle_language = subtitle_language;
    }

    public String getManufacture_format() {
        return manufacture_format;
    }

    public void setManufacture_format(String manufacture_format) {
        this.manufacture_format = manufacture_format;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * The unit price the cart row shows after a yuan sign and a label.
     */
    public String getVip_price() {
        return vip_price;
    }

    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }


    /**
     * Returns the same Vector that is held here, not a copy.
     */
    public Vector<GoodsParamBean> getGoodsParamBeanList() {
        return goodsParamBeanList;
    }

    public void setGoodsParamBeanList(Vector<GoodsParamBean> goodsParamBeanList) {
        this.goodsParamBeanList = goodsParamBeanList;
    }

    /**
     * Returns the stored array itself, so writes through it change this bean.
     */
    public String[] getAttr1() {
        return attr1;
    }

    public void setAttr1(String[] attr1) {
        this.attr1 = attr1;
    }

    public String[] getAttr2() {
        return attr2;
    }

    public void setAttr2(String[] attr2) {
        this.attr2 = attr2;
    }

    public boolean isIs_strike() {
        return is_strike;
    }

    public void setIs_strike(boolean is_strike) {
        this.is_strike = is_strike;
    }

    /**
     * Like the attr arrays, this returns the held reference, and it may be null if never set.
     */
    public String[] getRed() {
        return red;
    }

    public void setRed(String[] red) {
        this.red = red;
    }
}
