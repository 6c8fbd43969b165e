/*
 * Base for a page: construction builds the view through the subclass's initViews and keeps the
 * activity, a preference helper and a feedback list.
 */
package com.solsano.cpprhgj.tabdetail;

import android.app.Activity;
import android.view.View;

import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.entity.FeedbackBean;

import java.util.List;

public abstract class BaseHomeNews {
	public Activity mActivity;
	public View mRootView;
	public SharePreferenceUtil SpUtil;
	public List<FeedbackBean.ReturnDataBean.FeedbackListBean> unit;

	public BaseHomeNews(Activity activity, List<FeedbackBean.ReturnDataBean.FeedbackListBean> unit) {
		mActivity = activity;
		// This call runs before any subclass field initializers, so initViews should only assign
		// views, not read subclass fields.
		mRootView = initViews();

		SpUtil = new SharePreferenceUtil(mActivity);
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
