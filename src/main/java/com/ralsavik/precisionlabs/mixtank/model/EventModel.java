/*
 * Carries a payload, extra info, an identifying name and the sender in one object posted on the
 * event bus.
 */
package com.ralsavik.precisionlabs.mixtank.model;

/**
 * EventBus event. Subscribers tell events apart by notificationName.
 */
public class EventModel {
    public Object data;
    public Object userInfo;
    public String notificationName;
    public Object sender;

    /**
     * Every argument is stored as given, with null allowed.
     */
    public EventModel(Object data, Object userInfo, String notificationName, Object sender) {
        this.data = data;
        this.userInfo = userInfo;
        this.notificationName = notificationName;
        this.sender = sender;
    }
}
