package com.solsano.cpprhgj.entity;

/** A resident of a room; sender marks the one who invited. */
public class ChildElement {
    private String text;
    private boolean sender;

    public ChildElement(String text, boolean sender) {
        this.text = text;
        this.sender = sender;
    }

    public String getText() {
        return text;
    }

    public boolean isSender() {
        return sender;
    }
}
