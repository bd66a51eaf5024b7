/*
 * Holds one search-history keyword, stored as a row of the table named in its @Table annotation
 * and keyed by an int id.
 */
package com.qualelor.mall.bean;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 搜索历史记录
 */

@Table(name = "search_history_bean")
public class SearchBean {
    private int id;
    private String search_Key;
    /**
     * Leaves id at 0 and search_Key null.
     */
    public SearchBean() { }
    public SearchBean(String search_Key) {
        this.search_Key =search_Key;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getSearch_Key() {
            return search_Key;
        }
    public void setSearch_Key(String search_Key) {
            this.search_Key = search_Key;
        }

}
