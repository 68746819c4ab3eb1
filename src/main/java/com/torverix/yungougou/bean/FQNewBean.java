package com.torverix.yungougou.bean;

import java.util.ArrayList;

/**
 * One market material as Gson reads it from MARKET: id, the text to copy and the picture
 * addresses.
 */
public class FQNewBean {
    private String id;
    private String content;
    private ArrayList<String> images;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getImages() {
        return images;
    }
}
