/*
 * Stand-in for the Qihoo 360 game SDK (a sign-in and payment service that can't be had here):
 * only what QH360 calls. See Matrix for what it answers.
 */
package com.qihoo.gamecenter.sdk.payment;

public class QihooPayInfo {
	private String qihooUserId;
	private String moneyAmount;
	private String exchangeRate;
	private String productName;
	private String productId;
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	private String appExt1;
	private String appOrderId;

	public String getQihooUserId() { return qihooUserId; }
	public void setQihooUserId(String value) { qihooUserId = value; }
	public String getMoneyAmount() { return moneyAmount; }
	public void setMoneyAmount(String value) { moneyAmount = value; }
	public String getExchangeRate() { return exchangeRate; }
	public void setExchangeRate(String value) { exchangeRate = value; }
	public String getProductName() { return productName; }
	public void setProductName(String value) { productName = value; }
	public String getProductId() { return productId; }
	public void setProductId(String value) { productId = value; }
	public String getNotifyUri() { return notifyUri; }
	public void setNotifyUri(String value) { notifyUri = value; }
	public String getAppName() { return appName; }
	public void setAppName(String value) { appName = value; }
	public String getAppUserName() { return appUserName; }
	public void setAppUserName(String value) { appUserName = value; }
	public String getAppUserId() { return appUserId; }
	public void setAppUserId(String value) { appUserId = value; }
	public String getAppExt1() { return appExt1; }
	public void setAppExt1(String value) { appExt1 = value; }
	public String getAppOrderId() { return appOrderId; }
	public void setAppOrderId(String value) { appOrderId = value; }
}
