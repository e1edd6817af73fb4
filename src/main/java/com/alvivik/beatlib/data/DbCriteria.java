package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * A query posted to the server: the requesting user (-1 for none), the filters, the sort and the
 * page window. The limits travel as strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DbCriteria {

    private int userId = -1;
    /**
     * Starts empty so callers can add filters straight after construction.
     */
    private ArrayList<Criteria> criteriaList = new ArrayList<>();
    private String sort;
    private String sortOrder;
    private String limitStart;
    private String limitRange;

    public DbCriteria() {
    }

    public DbCriteria(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ArrayList<Criteria> getCriteriaList() {
        return criteriaList;
    }

    public void setCriteriaList(ArrayList<Criteria> criteriaList) {
        this.criteriaList = criteriaList;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getLimitStart() {
        return limitStart;
    }

    public void setLimitStart(String limitStart) {
        this.limitStart = limitStart;
    }

    public String getLimitRange() {
        return limitRange;
    }

    public void setLimitRange(String limitRange) {
        this.limitRange = limitRange;
    }
}
