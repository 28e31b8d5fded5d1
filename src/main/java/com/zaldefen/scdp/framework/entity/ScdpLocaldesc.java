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
 * Text of a record in one locale. puuid points to the record, e.g. an ScdpExpandColumn.
 * The management fields (tblVersion ... isVoid) are declared here, not in a superclass, because
 * queries test for isVoid among the class's own fields.
 */
@Entity
@Table(name = "SCDP_LOCALDESC")
public class ScdpLocaldesc extends BasePojo {

	@Id
	@Column(name = "uuid", length = 32, nullable = false)
	private String uuid;

	@Column(name = "puuid", length = 32)
	private String puuid;

	// locale such as "zh_CN"
	@Column(name = "locale_id", length = 20)
	private String localeId;

	@Column(name = "code_desc", length = 500)
	private String codeDesc;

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

	public String getPuuid() {
		return puuid;
	}

	public void setPuuid(String puuid) {
		this.puuid = puuid;
	}

	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	public String getCodeDesc() {
		return codeDesc;
	}

	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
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
