package com.torverix.yungougou.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A search word shown as a label: a hot word from the server, or a past search that SearchActivity
 * keeps in Realm, keyed by the search text.
 */
public class GuessLikeBean extends RealmObject {
    @PrimaryKey
    private String text;
    private String name;
    private String strId;
    private int is_choose;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public int getIs_choose() {
        return is_choose;
    }

    public void setIs_choose(int is_choose) {
        this.is_choose = is_choose;
    }
}
