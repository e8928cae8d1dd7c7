/*
 * Mutable parameters for one page of a model search, with plain getters and setters. Nothing here
 * checks or combines the fields, so whichever caller reads them decides how the page index, page
 * size, search text and filters are used together.
 */
package com.galdarix.uhome.uplus.bind.protocol.model;

/**
 * A page of a model search: the page index and size, the search text and the category, brand or
 * type the search is limited to.
 */
public class ModelParameter {
    /**
     * Starts at 0, the Java default for int; this class does not define whether it counts pages or
     * items.
     */
    private int index;
    /**
     * Page size is 20 until setCount is called, and setCount accepts any int, including zero or
     * negative values, without checking.
     */
    private int count = 20;
    private String keys;
    private String typeId;
    private String appTypeCode;
    private String brandCode;
    private String brand;
    private String categoryGrouping;
    /**
     * The field is isSearch, but its accessors are isSearch() and setSearch(), so JavaBeans
     * introspection sees a property named search.
     */
    private boolean isSearch;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public void setAppTypeCode(String appTypeCode) {
        this.appTypeCode = appTypeCode;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategoryGrouping() {
        return categoryGrouping;
    }

    public void setCategoryGrouping(String categoryGrouping) {
        this.categoryGrouping = categoryGrouping;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }
}
