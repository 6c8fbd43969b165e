package com.solsano.cpprhgj.lingling.interfaceutil;

/** BleOper's report of a door opening: state 8 opened, 6 in progress, others failed; data is a readable message. */
public interface OpenCallBack {
    void onOpenState(int state, String data);
}
