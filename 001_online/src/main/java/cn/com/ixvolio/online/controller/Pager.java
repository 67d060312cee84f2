/*
 * Mutable holder for one page of results, plus the counts needed to work out how many pages exist.
 * Callers fill it through setters, and readers take the list and counts back through getters.
 */
package cn.com.ixvolio.online.controller;

import java.util.List;

/**
 * One page of a list, put into the model as "pager". pageNumber is 1-based.
 */
public class Pager {

    private int pageNumber;

    private int pageSize;

    private int totalCount;

    private List<?> list;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<?> getList() {
        return list;
    }

    public void setList(List<?> list) {
        this.list = list;
    }

    /**
     * Ceiling division: totalCount 21 with pageSize 10 gives (21 + 9) / 10 = 3 pages. A pageSize
     * of zero or less returns 0 instead of dividing by zero.
     */
    public int getPageCount() {
        return pageSize <= 0 ? 0 : (totalCount + pageSize - 1) / pageSize;
    }
}
