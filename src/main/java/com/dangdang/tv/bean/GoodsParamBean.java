/*
 * Serializable option of a product, such as one color and size, with its own item id, image, sale
 * price, economy and points. Only the item id, color and size can be read back; the other fields
 * are set only, and prices are strings.
 */
package com.dangdang.tv.bean;

import java.io.Serializable;

public class GoodsParamBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String goodsId;
	private String itemId;
	private String color;
	private String size;
	private String image;
	private String salePrice;
	private String economy;
	private String points;

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public void setEconomy(String economy) {
		this.economy = economy;
	}

	public void setPoints(String points) {
		this.points = points;
	}
}
