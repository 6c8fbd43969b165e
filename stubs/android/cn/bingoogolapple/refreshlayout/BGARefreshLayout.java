// Stand-in for BGARefreshLayout's cn.bingoogolapple.refreshlayout.BGARefreshLayout: pull down on the list to refresh, reach its end to load more.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** Wraps one content view (from XML); the first RecyclerView in it decides "at the top" and "at the end". */
public class BGARefreshLayout extends LinearLayout {
    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** Returns whether a load started; false hides the footer again at once. */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private static final float PULL_RATIO = 1.8f;

    private final int touchSlop;
    private final LinearLayout headerWrapper;
    private BGARefreshLayoutDelegate delegate;
    private BGARefreshViewHolder holder;
    private View list;
    private View footer;
    private int headerHeight;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerWrapper = new LinearLayout(context);
        headerWrapper.setOrientation(VERTICAL);
        addView(headerWrapper, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    /** Call once the content view is in place (after inflating). */
    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        holder = refreshViewHolder;
        View header = holder.getRefreshHeaderView();
        headerWrapper.removeAllViews();
        headerWrapper.addView(header);
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        headerWrapper.setPadding(0, -headerHeight, 0, 0);
        // The content is taken as child 1 here with no check, where the library's layout rejects
        // anything but one content child when it is inflated.
        View content = getChildAt(1);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        content.setLayoutParams(lp);
        list = findList(content);
        // Here only a RecyclerView starts loading more by being scrolled to its end; other content
        // starts it only by an upward drag at the end, while the library's layout also watches
        // list and scroll views.
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        beginLoadingMore();
                    }
                }
            });
        }
        footer = holder.getLoadMoreFooterView();
        if (footer != null) {
            footer.setVisibility(GONE);
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void beginRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerWrapper.setPadding(0, 0, 0, 0);
        holder.changeToRefreshing();
        if (delegate != null) {
            delegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        if (refreshing) {
            refreshing = false;
            hideHeader();
        }
    }

    public void endLoadingMore() {
        if (loadingMore) {
            loadingMore = false;
            footer.setVisibility(GONE);
        }
    }

    private void beginLoadingMore() {
        if (loadingMore || refreshing || footer == null || delegate == null) {
            return;
        }
        loadingMore = true;
        footer.setVisibility(VISIBLE);
        if (!delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            endLoadingMore();
        }
    }

    private void hideHeader() {
        // The header snaps shut at once here, while the library's layout animates it back.
        headerWrapper.setPadding(0, -headerHeight, 0, 0);
        holder.changeToIdle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (holder != null && !refreshing) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !list.canScrollVertically(-1)) {
                    return true;
                }
                if (dy < -touchSlop && !loadingMore && !list.canScrollVertically(1)) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (holder == null || refreshing) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dy > 0) {
                    int top = (int) Math.min(dy / PULL_RATIO - headerHeight, headerHeight);
                    headerWrapper.setPadding(0, top, 0, 0);
                    if (top >= 0) {
                        holder.changeToReleaseRefresh();
                    } else {
                        holder.changeToPullDown();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dy > 0) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerWrapper.getPaddingTop() >= 0) {
                        beginRefreshing();
                    } else {
                        hideHeader();
                    }
                } else if (dy < -touchSlop && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    beginLoadingMore();
                }
                return true;
            default:
                return true;
        }
    }

    private static View findList(View view) {
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findList(group.getChildAt(i));
                if (found instanceof RecyclerView) {
                    return found;
                }
            }
        }
        return view;
    }
}
