/*
 * Pairs a room label with a resident count and a resident list, all set once in the constructor.
 */
package com.solsano.cpprhgj.entity;

import java.util.List;

/** A room with its residents (count 0: nobody has joined). */
public class MyElement {
    private String text;
    /**
     * count is stored as given rather than taken from els.size(), so the two can disagree.
     */
    private int count;
    private List<ChildElement> els;

    public MyElement(String text, int count, List<ChildElement> els) {
        this.text = text;
        this.count = count;
        this.els = els;
    }

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

    public List<ChildElement> getEls() {
        return els;
    }
}
