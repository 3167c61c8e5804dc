package com.talnetec.zytec.ui.teaching.model;

/**
 * A recommended column: the courses of one category in one order.
 */
public class TColumn {
    private long categoryId;
    /**
     * The order in which the column's courses are listed.
     */
    private String orderType;
    private String name;

    public long getCategoryId() {
        return categoryId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getName() {
        return name;
    }
}
