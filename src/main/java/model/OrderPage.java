/*
 * Holds one page of order history as plain fields set by whoever parses the reply; total, pageSize
 * and currentPage are stored as given, with no check against the size of records.
 */
package model;

import java.util.List;

/**
 * One page of the user's order history.
 */
public class OrderPage {
    private int total;
    private int pageSize;
    private int currentPage;
    /**
     * Stays null until setRecords is called, so callers must test for null before iterating.
     */
    private List<OrderItem> records;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /** Null when the page had no "records". */
    public List<OrderItem> getRecords() {
        return records;
    }

    public void setRecords(List<OrderItem> records) {
        this.records = records;
    }
}
