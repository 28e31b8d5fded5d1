package com.zaldefen.scdp.framework.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Definition of an expand field: an extra field of a form, kept per expand type and company
 * (companyUuid "*" is shared by all companies). Its values are stored in ScdpExpandRow.
 * isVoid is declared here, not in BaseEntity, because queries test for it among the class's own
 * fields.
 */
@Entity
@Table(name = "SCDP_EXPAND_COLUMN")
public class ScdpExpandColumn extends BaseEntity {

	@Column(name = "expand_type", length = 100)
	private String expandType;

	@Column(name = "expand_code", length = 100)
	private String expandCode;

	@Column(name = "expand_name", length = 200)
	private String expandName;

	// cell range of the field in the form, e.g. "B5:C12"
	@Column(name = "expand_pos", length = 32)
	private String expandPos;

	// component config as JSON, or an HTML fragment
	@Lob
	@Column(name = "expand_config")
	private String expandConfig;

	// 1 hides the field; never null, callers unbox it
	@Column(name = "is_hidden", nullable = false)
	private Integer isHidden = 0;

	// 1 shows the field as a secret one-line field; never null
	@Column(name = "is_secret", nullable = false)
	private Integer isSecret = 0;

	@Column(name = "is_active")
	private Integer isActive;

	@Column(name = "seq_no")
	private Integer seqNo;

	@Column(name = "company_uuid", length = 64)
	private String companyUuid;

	@Column(name = "is_void")
	private Integer isVoid;

	public String getExpandType() {
		return expandType;
	}

	public void setExpandType(String expandType) {
		this.expandType = expandType;
	}

	public String getExpandCode() {
		return expandCode;
	}

	public void setExpandCode(String expandCode) {
		this.expandCode = expandCode;
	}

	public String getExpandName() {
		return expandName;
	}

	public void setExpandName(String expandName) {
		this.expandName = expandName;
	}

	public String getExpandPos() {
		return expandPos;
	}

	public void setExpandPos(String expandPos) {
		this.expandPos = expandPos;
	}

	public String getExpandConfig() {
		return expandConfig;
	}

	public void setExpandConfig(String expandConfig) {
		this.expandConfig = expandConfig;
	}

	public Integer getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(Integer isHidden) {
		this.isHidden = isHidden;
	}

	public Integer getIsSecret() {
		return isSecret;
	}

	public void setIsSecret(Integer isSecret) {
		this.isSecret = isSecret;
	}

	public Integer getIsActive() {
		return isActive;
	}

	public void setIsActive(Integer isActive) {
		this.isActive = isActive;
	}

	public Integer getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(Integer seqNo) {
		this.seqNo = seqNo;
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
