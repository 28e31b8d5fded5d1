package com.zaldefen.scdp.framework.commonaction.crud;

import java.util.Map;

import com.zaldefen.scdp.framework.dto.ExpandFields;
import com.zaldefen.scdp.framework.dto.PojoMapping;
import com.zaldefen.scdp.framework.entity.ScdpExpandColumn;

/**
 * An application's DTO of expand columns that also carries the record's own expand fields (type
 * SCDP_EXPAND_COLUMN, the type of the JExpandForm in modules/actionhistory/layout/expandcolumn-edit.xml).
 */
@PojoMapping(PojoClass = "com.zaldefen.scdp.framework.entity.ScdpExpandColumn")
public class ExpandColumnExtDto extends ScdpExpandColumn {

	@ExpandFields(TYPE = "SCDP_EXPAND_COLUMN")
	private Map expandFields;

	public Map getExpandFields() {
		return expandFields;
	}

	public void setExpandFields(Map expandFields) {
		this.expandFields = expandFields;
	}
}
