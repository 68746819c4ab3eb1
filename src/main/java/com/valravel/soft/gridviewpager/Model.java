package com.valravel.soft.gridviewpager;

/**
 * One grid entry: its name, description, image URL and an object of the caller's (e.g. a link).
 */
public class Model<T> {

    public String name;
    public String desc;
    public String imageUrl;
    public T obj;

    public Model(String name, String desc, String imageUrl) {
        this.name = name;
        this.desc = desc;
        this.imageUrl = imageUrl;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }
}
