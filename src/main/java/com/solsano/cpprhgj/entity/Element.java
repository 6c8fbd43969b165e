/*
 * Holds a unit tab's label and selection flag, both fixed at construction because the class has no
 * setters.
 */
package com.solsano.cpprhgj.entity;

/** A unit tab: x 1 when selected. */
public class Element {
    private int x;
    private String text;

    public Element(int x, String text) {
        this.x = x;
        this.text = text;
    }

    public int getX() {
        return x;
    }

    public String getText() {
        return text;
    }
}
