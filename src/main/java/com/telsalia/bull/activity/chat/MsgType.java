/*
 * Lists message kinds, each carrying a string from getValue; undef maps to "undefined" and every
 * other constant uses its own name.
 */
package com.telsalia.bull.activity.chat;

public enum MsgType {
    undef("undefined"),
    bind("bind"),
    p2p("p2p"),
    team("team"),

    text("text"),
    image("image"),
    file("file"),
    audio("audio"),
    video("video"),

    packet("packet"),
    task("task"),
    notification("notification"),
    tip("tip");

    private final String value;

    MsgType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
