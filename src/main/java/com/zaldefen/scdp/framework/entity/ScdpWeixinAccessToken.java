package com.zaldefen.scdp.framework.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Access token of one WeChat account (appid and secret). The token is valid for expiresIn
 * seconds from validFrom (epoch milliseconds).
 * isVoid is declared here, not in BaseEntity, because queries test for it among the class's own
 * fields.
 */
@Entity
@Table(name = "SCDP_WEIXIN_ACCESS_TOKEN")
public class ScdpWeixinAccessToken extends BaseEntity {

	@Column(name = "appid", length = 100)
	private String appid;

	@Column(name = "secret", length = 200)
	private String secret;

	@Column(name = "access_token", length = 512)
	private String accessToken;

	@Column(name = "expires_in")
	private Integer expiresIn;

	@Column(name = "valid_from")
	private Long validFrom;

	@Column(name = "is_void")
	private Integer isVoid;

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

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Integer getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(Integer expiresIn) {
		this.expiresIn = expiresIn;
	}

	public Long getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Long validFrom) {
		this.validFrom = validFrom;
	}

	public Integer getIsVoid() {
		return isVoid;
	}

	public void setIsVoid(Integer isVoid) {
		this.isVoid = isVoid;
	}

}
