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
 * Value of one expand field for one data row. expandId points to ScdpExpandColumn.uuid and
 * dataUuid to the row the value belongs to.
 * The management fields (tblVersion ... isVoid) are declared here, not in a superclass, because
 * queries test for isVoid among the class's own fields.
 */
@Entity
@Table(name = "SCDP_EXPAND_ROW")
public class ScdpExpandRow extends BasePojo {

	@Id
	@Column(name = "uuid", length = 32, nullable = false)
	private String uuid;

	@Column(name = "expand_id", length = 32)
	private String expandId;

	@Column(name = "expand_code", length = 100)
	private String expandCode;

	@Column(name = "data_uuid", length = 64)
	private String dataUuid;

	@Column(name = "expand_value", length = 4000)
	private String expandValue;

	@Column(name = "company_uuid", length = 64)
	private String companyUuid;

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

	public String getExpandId() {
		return expandId;
	}

	public void setExpandId(String expandId) {
		this.expandId = expandId;
	}

	public String getExpandCode() {
		return expandCode;
	}

	public void setExpandCode(String expandCode) {
		this.expandCode = expandCode;
	}

	public String getDataUuid() {
		return dataUuid;
	}

	public void setDataUuid(String dataUuid) {
		this.dataUuid = dataUuid;
	}

	public String getExpandValue() {
		return expandValue;
	}

	public void setExpandValue(String expandValue) {
		this.expandValue = expandValue;
	}

	public String getCompanyUuid() {
		return companyUuid;
	}

	public void setCompanyUuid(String companyUuid) {
		this.companyUuid = companyUuid;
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
