package com.zaldefen.scdp.framework.entity;

import com.zaldefen.scdp.framework.dto.BasePojo;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Access token of one WeChat account (appid and secret). The token is valid for expiresIn
 * seconds from validFrom (epoch milliseconds).
 * The management fields (tblVersion ... isVoid) are declared here, not in a superclass, because
 * queries test for isVoid among the class's own fields.
 */
@Entity
@Table(name = "SCDP_WEIXIN_ACCESS_TOKEN")
public class ScdpWeixinAccessToken extends BasePojo {

	@Id
	@Column(name = "uuid", length = 32, nullable = false)
	private String uuid;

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

	@Column(name = "tbl_version", length = 32)
	private String tblVersion;

	@Column(name = "create_by", length = 100)
	private String createBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "create_time")
	private Date createTime;

	@Column(name = "loc_timezone", length = 32)
	private String locTimezone;

	@Column(name = "update_by", length = 100)
	private String updateBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "update_time")
	private Date updateTime;

	@Column(name = "is_void")
	private Integer isVoid;
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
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

	public String getTblVersion() {
		return tblVersion;
	}

	public void setTblVersion(String tblVersion) {
		this.tblVersion = tblVersion;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getLocTimezone() {
		return locTimezone;
	}

	public void setLocTimezone(String locTimezone) {
		this.locTimezone = locTimezone;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getIsVoid() {
		return isVoid;
	}

	public void setIsVoid(Integer isVoid) {
		this.isVoid = isVoid;
	}

}
