package com.torverix.yungougou.bean;

/**
 * EventBus message between screens: view_name says who it is for, flag the result or row index,
 * message and content carry text, index a scroll fraction.
 */
public class EventBusBean {
    private String view_name;
    private int flag;
    private String message;
    private String content;
    private float index;

    public String getView_name() {
        return view_name;
    }

    public void setView_name(String view_name) {
        this.view_name = view_name;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getIndex() {
        return index;
    }

    public void setIndex(float index) {
        this.index = index;
    }
}
