/*
 * Holds one order's summary, delivery and payment details as string properties, each stored and
 * returned unchanged by its accessor pair. OrdersAdapter reads the creation date, order id, shop
 * name, product total and status into each row, and colours the status by matching its exact text.
 */
package com.dangdang.tv.bean;

public class OrderBean{
		private String orderId;//订单编号
		private String orderCreationDate;//下单日期
		private String orderSendDate;//发货日期
		/**
		 * The field name starts with a capital letter, unlike the others, but its accessors are
		 * still getOrderStatus and setOrderStatus, so code should go through them.
		 */
		private String OrderStatus;//交易状态
		private String payTypeName;//支付方式
		/**
		 * Shown as is by OrdersAdapter, with no currency sign added, unlike the price labels in
		 * the goods adapters.
		 */
		private String productTotal;//订单总价
		private String receiverAddress;//收货人地址
		private String receiverMobilePhone;//收货人手机
		private String receiverName;//收货人
		private String receiverTel;//收货人电话
		private String sendCompany;//快递公司
		private String sendCompanyTel;//快递公司电话
		private String shipType;//送货方式
		private String shopName;//店铺名称
		private String rcv_zpi;//邮政编码
		private String warehouse;//配送仓库
		/**
		 * Amounts are strings, so any sum of payable and shippingFee needs parsing first, and
		 * either may be null.
		 */
		private String payable;//应付金额
		private String shippingFee;//应付运费
				

		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		public String getOrderCreationDate() {
			return orderCreationDate;
		}
		public void setOrderCreationDate(String orderCreationDate) {
			this.orderCreationDate = orderCreationDate;
		}
		public String getOrderSendDate() {
			return orderSendDate;
		}
		public void setOrderSendDate(String orderSendDate) {
			this.orderSendDate = orderSendDate;
		}
		/**
		 * OrdersAdapter matches this against four fixed status texts. Any other value, including
		 * null, keeps the label's layout colour.
		 */
		public String getOrderStatus() {
			return OrderStatus;
		}
		/**
		 * Assigns without this., which works because the parameter differs from the field only in
		 * the case of its first letter.
		 */
		public void setOrderStatus(String orderStatus) {
			OrderStatus = orderStatus;
		}
		public String getPayTypeName() {
			return payTypeName;
		}
		public void setPayTypeName(String payTypeName) {
			this.payTypeName = payTypeName;
		}
		/**
		 * Returned as stored, so any currency sign or decimal format comes from whatever set it.
		 */
		public String getProductTotal() {
			return productTotal;
		}
		public void setProductTotal(String productTotal) {
			this.productTotal = productTotal;
		}
		public String getReceiverAddress() {
			return receiverAddress;
		}
		public void setReceiverAddress(String receiverAddress) {
			this.receiverAddress = receiverAddress;
		}
		public String getReceiverMobilePhone() {
			return receiverMobilePhone;
		}
		public void setReceiverMobilePhone(String receiverMobilePhone) {
			this.receiverMobilePhone = receiverMobilePhone;
		}
		public String getReceiverName() {
			return receiverName;
		}
		public void setReceiverName(String receiverName) {
			this.receiverName = receiverName;
		}
		public String getReceiverTel() {
			return receiverTel;
		}
		public void setReceiverTel(String receiverTel) {
			this.receiverTel = receiverTel;
		}
		public String getSendCompany() {
			return sendCompany;
		}
		public void setSendCompany(String sendCompany) {
			this.sendCompany = sendCompany;
		}
		public String getSendCompanyTel() {
			return sendCompanyTel;
		}
		public void setSendCompanyTel(String sendCompanyTel) {
			this.sendCompanyTel = sendCompanyTel;
		}
		public String getShipType() {
			return shipType;
		}
		public void setShipType(String shipType) {
			this.shipType = shipType;
		}
		public String getShopName() {
			return shopName;
		}
		public void setShopName(String shopName) {
			this.shopName = shopName;
		}
		public String getRcv_zpi() {
			return rcv_zpi;
		}
		public void setRcv_zpi(String rcv_zpi) {
			this.rcv_zpi = rcv_zpi;
		}
		public String getWarehouse() {
			return warehouse;
		}
		public void setWarehouse(String warehouse) {
			this.warehouse = warehouse;
		}
		public String getPayable() {
			return payable;
		}
		public void setPayable(String payable) {
			this.payable = payable;
		}
		/**
		 * Returns null until set, like every other accessor here.
		 */
		public String getShippingFee() {
			return shippingFee;
		}
		public void setShippingFee(String shippingFee) {
			this.shippingFee = shippingFee;
		}
}
