package com.solsano.cpprhgj.entity;

/** One chat line; x is 1 for the other side's (left) lines. */
public class Chat {
    private int x;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }
}
