package com.torverix.yungougou.bean;

/**
 * EventBus message asking the screens that show the user to reload ("updata_user").
 */
public class UpDataEventBus {
    private final String message;

    public UpDataEventBus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
