package com.torverix.yungougou.bean;

/**
 * One picture of a circle material: its address and, for goods pictures, the goods' item id,
 * price and platform type.
 */
public class ImageBean {
    private String img;
    private String id;
    private String price;
    private String type;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
