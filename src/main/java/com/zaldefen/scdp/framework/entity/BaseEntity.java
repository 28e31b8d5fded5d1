/*
 * Holds the key and audit columns shared by all entities that extend it, as plain mapped fields
 * with accessors.
 */
package com.zaldefen.scdp.framework.entity;

import com.zaldefen.scdp.framework.dto.BasePojo;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The assigned uuid key and the management columns that HibernateCrudManagerImpl writes on
 * every entity: the row version of the optimistic check, who created and last updated the row
 * and when, and the time zone of those times.
 */
@MappedSuperclass
public abstract class BaseEntity extends BasePojo {

	/**
	 * No generator is declared, so the key is assigned and must be set before the row is inserted;
	 * it is at most 32 characters.
	 */
	@Id
	@Column(name = "uuid", length = 32, nullable = false)
	private String uuid;

	@Column(name = "tbl_version", length = 32)
	private String tblVersion;

	/**
	 * User names here and in update_by are limited to 100 characters.
	 */
	@Column(name = "create_by", length = 100)
	private String createBy;

	/**
	 * TIMESTAMP keeps the time of day, not only the date, here and in update_time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "create_time")
	private Date createTime;

	/**
	 * Time zone id of up to 32 characters.
	 */
	@Column(name = "loc_timezone", length = 32)
	private String locTimezone;

	@Column(name = "update_by", length = 100)
	private String updateBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "update_time")
	private Date updateTime;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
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
}
