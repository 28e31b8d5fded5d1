package com.zaldefen.scdp.framework.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Text of a record in one locale. puuid points to the record, e.g. an ScdpExpandColumn.
 * isVoid is declared here, not in BaseEntity, because queries test for it among the class's own
 * fields.
 */
@Entity
@Table(name = "SCDP_LOCALDESC")
public class ScdpLocaldesc extends BaseEntity {

	@Column(name = "puuid", length = 32)
	private String puuid;

	// locale such as "zh_CN"
	@Column(name = "locale_id", length = 20)
	private String localeId;

	@Column(name = "code_desc", length = 500)
	private String codeDesc;

	@Column(name = "is_void")
	private Integer isVoid;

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

	public Integer getIsVoid() {
		return isVoid;
	}

	public void setIsVoid(Integer isVoid) {
		this.isVoid = isVoid;
	}

}
