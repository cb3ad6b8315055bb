package com.talratra.ionut.bizzy.billing;

/**
 * One entry of the DETAILS_LIST returned by the billing service, read with Gson. The field name
 * is the Play JSON key; other keys of the JSON are ignored.
 */
public class PurchaseInfoModel {

	private String productId;

	public PurchaseInfoModel() {
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return "PurchaseInfoModel{productId='" + productId + "'}";
	}
}
