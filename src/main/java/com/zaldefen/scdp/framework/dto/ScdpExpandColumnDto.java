/*
 * DTO over the ScdpExpandColumn entity that adds localized names, an expand-fields map and a
 * parsed form of the expandPos range. setExpandPos splits a range such as B2:D5 into row and
 * column pairs, checkPos narrows that range to one row for secret columns, and getLocaleValue
 * picks a display name by locale.
 */
package com.zaldefen.scdp.framework.dto;

import com.zaldefen.scdp.framework.entity.ScdpExpandColumn;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

@PojoMapping(PojoClass = "com.zaldefen.scdp.framework.entity.ScdpExpandColumn")
public class ScdpExpandColumnDto extends ScdpExpandColumn {

	@CascadeChilds(FK = "puuid|uuid")
	private List<ScdpLocaldescDto> localizationDto;

	@ExpandFields(TYPE = "SCDP_EXPAND_COLUMN")
	private Map expandFields;

	private Integer[] expandPosRow;
	private String[] expandPosCol;

	public void setExpandPosRow(Integer[] expandPosRow) {
		
	}

	public void setExpandPosCol(String[] expandPosCol) {
		
	}

	public String[] getExpandPosCol() {
		return expandPosCol;
	}

	public Integer[] getExpandPosRow() {
		return expandPosRow;
	}

	public List<ScdpLocaldescDto> getLocalizationDto() {
		return localizationDto;
	}

	public void setLocalizationDto(List<ScdpLocaldescDto> localizationDto) {
		this.localizationDto = localizationDto;
	}

	public Map getExpandFields() {
		return expandFields;
	}

	public void setExpandFields(Map expandFields) {
		this.expandFields = expandFields;
	}

	@Override
	public void setExpandPos(String expandPos) {
		// Only one letter and digits, a colon, then one letter and digits is parsed; any other
		// value is still stored but leaves the row and column arrays as they were.
		if(!StringUtil.isEmpty(expandPos) && Pattern.compile("^[A-Z][0-9]+:[A-Z][0-9]+$").matcher(expandPos).find()){
			String[] pos = expandPos.split(":");
			Integer startLine = Integer.parseInt(pos[0].substring(1));
			Integer endLine = Integer.parseInt(pos[1].substring(1));
			// Rows are put in ascending order but columns keep input order: C12:A3 gives rows [3,
			// 12] and columns [C, A].
			if(startLine > endLine){
				Integer swap = endLine;
				endLine = startLine;
				startLine = swap;
			}
			this.expandPosRow = new Integer[]{startLine, endLine};
			this.expandPosCol = new String[]{pos[0].substring(0, 1), pos[1].substring(0, 1)};
		}
		super.setExpandPos(expandPos);
	}
	public void checkPos(){
		// For a secret column the range ends on its start row: B2:D5 is rewritten as B2:D2 and the
		// rows become [2, 2].
		if (!StringUtil.isEmpty(this.getExpandPos()) && this.getIsSecret() == 1){
			if(!Objects.equals(expandPosRow[0], expandPosRow[1]))
				this.setExpandPos(String.format("%s%d:%s%d", expandPosCol[0], expandPosRow[0], expandPosCol[1], expandPosRow[0]));
			expandPosRow[1] = expandPosRow[0];
		}
	}
	public String getLocaleValue(String locale) {
		if(localizationDto == null)
			return getExpandName();
		ScdpLocaldescDto dummy = new ScdpLocaldescDto();
		dummy.setCodeDesc(getExpandName());
		// The first entry whose localeId equals locale wins; with no match the dummy supplies the
		// expand name.
		return localizationDto.stream()
				.filter(x -> x.getLocaleId().equals(locale))
				.findFirst()
				.orElse(dummy)
				.getCodeDesc();
	}

	@Override
	public String toString() {
		return "ScdpExpandColumnDto{" +
				"uuid=" + this.getUuid() +
				", expandType='" + this.getExpandType() + '\'' +
				", expandCode='" + this.getExpandCode() + '\'' +
				", expandConfig='" + this.getExpandConfig() + '\'' +
				'}';
	}
}
