package com.solsano.cpprhgj.bean;

/** Posted when a detail screen acted on an order: the row's position in its list and what was done (分派, 接单, 处理, 完成完工, …). */
public class EvenBusBean {
    private int pos;
    private String state;

    public EvenBusBean(int pos, String state) {
        this.pos = pos;
        this.state = state;
    }

    public int getPos() {
        return pos;
    }

    public String getState() {
        return state;
    }
}
