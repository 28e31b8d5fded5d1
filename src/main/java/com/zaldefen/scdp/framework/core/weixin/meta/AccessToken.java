package com.zaldefen.scdp.framework.core.weixin.meta;

/**
 * The token reply of the WeChat server, {"access_token":"...","expires_in":7200}. The property
 * names follow the JSON fields, because BeanUtil.map2Dto fills the bean by name.
 */
public class AccessToken {
	private String access_token;
	// lifetime of the token in seconds
	private Integer expires_in;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public Integer getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(Integer expires_in) {
		this.expires_in = expires_in;
	}
}
