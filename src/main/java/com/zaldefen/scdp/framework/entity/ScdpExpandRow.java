package com.zaldefen.scdp.framework.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Value of one expand field for one data row. expandId points to ScdpExpandColumn.uuid and
 * dataUuid to the row the value belongs to.
 * isVoid is declared here, not in BaseEntity, because queries test for it among the class's own
 * fields.
 */
@Entity
@Table(name = "SCDP_EXPAND_ROW")
public class ScdpExpandRow extends BaseEntity {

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

	@Column(name = "is_void")
	private Integer isVoid;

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

	public Integer getIsVoid() {
		return isVoid;
	}

	public void setIsVoid(Integer isVoid) {
		this.isVoid = isVoid;
	}

}
