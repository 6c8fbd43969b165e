package com.solsano.cpprhgj.time;

/**
 * Wheel changed listener interface.
 * 转轮改变监听接口类
 */
public interface OnWheelChangedListener {
	
	/**
	 * 函数说明：转轮改变所触发的事件
	 * @param wheel 触发转轮
	 * @param oldValue 改变的值
	 * @param newValue 新的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
