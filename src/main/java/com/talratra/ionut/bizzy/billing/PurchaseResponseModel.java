package com.talratra.ionut.bizzy.billing;

/**
 * The INAPP_PURCHASE_DATA JSON returned after a purchase, read with Gson. The field names are the
 * Play JSON keys; other keys are ignored. purchaseState is a number in the JSON (0 = purchased),
 * kept here as its text, e.g. "0".
 */
public class PurchaseResponseModel {

	private String productId;

	private String purchaseState;

	private String developerPayload;

	public PurchaseResponseModel() {
	}

	public String getProductId() {
		return productId;
	}

	public String getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "PurchaseResponseModel{productId='" + productId + "', purchaseState='" + purchaseState
				+ "', developerPayload='" + developerPayload + "'}";
	}
}
