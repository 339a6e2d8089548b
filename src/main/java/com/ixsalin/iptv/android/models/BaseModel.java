package com.ixsalin.iptv.android.models;

/** A row item: a channel, movie, series or menu, with the category it is listed under. */
public class BaseModel {

    /**
     * All three fields start null. Queries fill all three, while the "All" entry and menus set
     * only some of them.
     */
    private String name;
    private String category_id;
    private String category_name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
}
