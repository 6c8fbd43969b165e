package com.solsano.cpprhgj.time;

/**
 * Wheel scrolled listener interface.
 * 转轮滚动监听接口类
 */
public interface OnWheelScrollListener {
	
	/**
	 * 函数说明：转轮开始滚动触发的事件
	 * @param wheel
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 函数说明：转轮停止滚动触发的事件
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
