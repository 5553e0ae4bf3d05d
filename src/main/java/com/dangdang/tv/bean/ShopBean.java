/*
 * Shop record whose id can be read; shop_name, show_shop_id and promo_msg can only be set.
 */
package com.dangdang.tv.bean;

public class ShopBean {
	private String shop_id;
	private String shop_name;
	private String show_shop_id;
	private String promo_msg;

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public void setShow_shop_id(String show_shop_id) {
		this.show_shop_id = show_shop_id;
	}

	public void setPromo_msg(String promo_msg) {
		this.promo_msg = promo_msg;
	}
}
