// Stand-in for BGARefreshLayout's cn.bingoogolapple.refreshlayout.BGARefreshViewHolder: the header and footer views a BGARefreshLayout shows, told of each state change.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class BGARefreshViewHolder {
    protected final Context mContext;
    private final boolean mIsLoadingMoreEnabled;
    private View mLoadMoreFooterView;

    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    /** The header shown above the content while pulling down and refreshing; the same view on every call. */
    public abstract View getRefreshHeaderView();

    /** Pulled down, but not yet far enough to refresh on release. */
    public abstract void changeToPullDown();

    /** Pulled far enough: releasing starts a refresh. */
    public abstract void changeToReleaseRefresh();

    public abstract void changeToRefreshing();

    /** Back to hidden, after a refresh ended or a pull was let go too early. */
    public abstract void changeToIdle();

    public boolean isLoadingMoreEnabled() {
        return mIsLoadingMoreEnabled;
    }

    /** The footer shown below the content while loading more; null when loading more is off. */
    public View getLoadMoreFooterView() {
        if (mIsLoadingMoreEnabled && mLoadMoreFooterView == null) {
            LinearLayout footer = new LinearLayout(mContext);
            footer.setGravity(Gravity.CENTER);
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            footer.addView(new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall));
            TextView text = new TextView(mContext);
            text.setText("加载中...");
            text.setPadding(pad, 0, 0, 0);
            footer.addView(text);
            mLoadMoreFooterView = footer;
        }
        return mLoadMoreFooterView;
    }
}
