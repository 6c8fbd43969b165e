// Stand-in for BGARefreshLayout's cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder: a text header with a spinner while refreshing.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {
    private LinearLayout mHeader;
    private ProgressBar mProgress;
    private TextView mText;

    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    @Override
    public View getRefreshHeaderView() {
        if (mHeader == null) {
            mHeader = new LinearLayout(mContext);
            mHeader.setGravity(Gravity.CENTER);
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            mHeader.setPadding(pad, pad, pad, pad);
            mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
            mHeader.addView(mProgress);
            mText = new TextView(mContext);
            mText.setPadding(pad / 2, 0, 0, 0);
            mHeader.addView(mText);
            changeToIdle();
        }
        return mHeader;
    }

    @Override
    public void changeToPullDown() {
        show(false, "下拉刷新");
    }

    @Override
    public void changeToReleaseRefresh() {
        show(false, "释放更新");
    }

    @Override
    public void changeToRefreshing() {
        show(true, "加载中...");
    }

    @Override
    public void changeToIdle() {
        show(false, "下拉刷新");
    }

    /**
     * The texts are fixed here, while the library's holder lets them be changed through setters
     * such as setPullDownRefreshText.
     */
    private void show(boolean busy, String text) {
        getRefreshHeaderView();
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        mText.setText(text);
    }
}
