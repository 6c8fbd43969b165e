package com.solsano.cpprhgj.bean;

/** Posted (sticky) when a repair report went up, so the order lists reload. */
public class BaoXiuBean {
}
