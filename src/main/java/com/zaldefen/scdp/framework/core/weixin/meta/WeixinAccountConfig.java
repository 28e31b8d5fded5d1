/*
 * Holds one WeChat account's type, app id and secret, and derives a single string key from all
 * three.
 */
package com.zaldefen.scdp.framework.core.weixin.meta;

import com.zaldefen.scdp.framework.core.weixin.attribute.WeixinAccountType;

public class WeixinAccountConfig {
	private WeixinAccountType accountType;
	private String appid;
	private String secret;
	
	public WeixinAccountConfig(){}
	public WeixinAccountConfig(String accountType, String appid, String secret){
		// Only text equal to QI_YE's toString selects QI_YE; any other text, null included, falls
		// back to GONG_ZHONG.
		if(WeixinAccountType.QI_YE.toString().equals(accountType)){
			this.accountType = WeixinAccountType.QI_YE;
		}else{
			this.accountType = WeixinAccountType.GONG_ZHONG;
		}
		this.appid = appid;
		this.secret = secret;
	}
	
	public WeixinAccountConfig(WeixinAccountType accountType, String appid, String secret){
		this.accountType = accountType;
		this.appid = appid;
		this.secret = secret;
	}
	
	public WeixinAccountType getAccountType() {
		return accountType;
	}
	public void setAccountType(WeixinAccountType accountType) {
		this.accountType = accountType;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	
	public String buildCacheKey(){
		// Joins type, appid and secret with |, so configs differing in any one give different
		// keys; a null appid appears as null in the text, while a null accountType throws
		// NullPointerException here.
		return accountType.toString() + "|" + appid + "|" + secret;
	}

}
