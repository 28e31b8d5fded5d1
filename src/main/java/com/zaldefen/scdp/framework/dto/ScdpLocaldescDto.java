/*
 * DTO mapped to the ScdpLocaldesc entity, adding nothing; ScdpExpandColumnDto reads its localeId
 * and codeDesc.
 */
package com.zaldefen.scdp.framework.dto;

import com.zaldefen.scdp.framework.entity.ScdpLocaldesc;

@PojoMapping(PojoClass = "com.zaldefen.scdp.framework.entity.ScdpLocaldesc")
public class ScdpLocaldescDto extends ScdpLocaldesc {

}
