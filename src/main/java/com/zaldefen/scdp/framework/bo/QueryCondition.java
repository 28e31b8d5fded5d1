/*
 * Models one query filter as a field name, an operator string and a list of values. The static
 * factories turn each map entry into a condition. A List value becomes an "in" condition; any
 * other value, null included, becomes an "=" condition holding that single value.
 */
package com.zaldefen.scdp.framework.bo;

import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class QueryCondition {

    private String field;
    private String operator;
    private List<Object> valueList;

    public QueryCondition() {
        this.field = "";
        this.operator = "";
        this.valueList = new ArrayList<>();
    }

    public QueryCondition(String field, String operator, Object value) {
        this.field = field;
        this.operator = operator;
        this.valueList = new ArrayList<>();
        this.addValue(value);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public List<Object> getValueList() {
        return valueList;
    }

    public void setValueList(List<Object> valueList) {
        this.valueList = valueList;
    }

    public void addValue(Object value) {
        this.valueList.add(value);
    }

    public boolean isSingleValue() {
        return this.valueList.size() == 1;
    }

    public boolean isNullValue() {
        // A condition counts as null when it has no values, or exactly one value that is null. For
        // example, a map entry "status" -> null gives operator "=" with valueList [null], so this
        // returns true.
        return this.valueList.size() == 0 || (this.valueList.size() == 1 && this.valueList.get(0) == null);
    }

    /**
     * Only the field and operator are checked here, so a condition with no values can still be
     * valid.
     */
    public boolean isValid() {
        return StringUtil.isNotEmpty(this.field) && StringUtil.isNotEmpty(this.operator);
    }

    public static QueryCondition getConditionFromMapEntry(Map.Entry<String, Object> item) {
        QueryCondition condition = new QueryCondition();
        condition.setField(item.getKey());
        // The null check has to come first because getClass would fail on a null value. A null
        // value falls through to the "=" branch.
        if (item.getValue() != null && List.class.isAssignableFrom(item.getValue().getClass())) {
            condition.setOperator("in");
            // The caller's list is stored by reference rather than copied. Later calls to addValue
            // therefore change the map's own list.
            condition.setValueList((List<Object>) item.getValue());
        } else {
            condition.setOperator("=");
            condition.addValue(item.getValue());
        }

        return condition;
    }

    /**
     * Produces one condition per map entry, in the map's iteration order. An empty map gives an
     * empty list.
     */
    public static List<QueryCondition> getConditionsFromMap(Map<String, Object> map) {
        return map.entrySet().stream().map(QueryCondition::getConditionFromMapEntry).collect(Collectors.toList());
    }
}
