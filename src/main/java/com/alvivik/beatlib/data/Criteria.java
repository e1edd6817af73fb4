package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One filter of a DbCriteria query: the JSON property name, the operator ("=" or "!=") and the
 * value, always as a string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Criteria {

    private String field;
    private String operator;
    private String value;

    public Criteria() {
    }

    public Criteria(String field, String operator, String value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
