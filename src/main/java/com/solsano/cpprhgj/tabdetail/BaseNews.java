/*
 * Base for a page over a list of unit entries: the constructor builds the view through the
 * subclass's initViews before storing the list, so initViews cannot read it.
 */
package com.solsano.cpprhgj.tabdetail;

import android.app.Activity;
import android.view.View;

import com.solsano.cpprhgj.entity.InfoBean;

import java.util.List;

public abstract class BaseNews {
	public Activity mActivity;
	public View mRootView;
	public List<InfoBean.ReturnDataBean.UnitBean> unit;

	public BaseNews(Activity activity, List<InfoBean.ReturnDataBean.UnitBean> unit) {
		mActivity = activity;
		mRootView = initViews();

		this.unit = unit;
			}

	/**
	 * 初始化布局
	 */
	public abstract View initViews();

	/**
	 * 初始化数据
	 */
	public void initData() {
		
	}

}
