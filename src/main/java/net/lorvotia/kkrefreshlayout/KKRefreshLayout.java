/*
 * Wraps one content view and moves it, together with a header and a footer, by a shared offset
 * along the scroll axis. A touch is intercepted as a drag only when the content can no longer
 * scroll in the pulled direction. The drag moves the offset by half the finger distance, and
 * release either settles at a refresh or load-more offset and calls the listener, or animates back
 * to zero. finishRefresh and finishLoadMore clear the busy flags and animate back; while either
 * flag is set, no new drag is intercepted.
 */
package net.lorvotia.kkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新 / 上拉加载更多容器，包裹一个内容 View（如 RecyclerView）。
 * 内容滚动到顶部时继续下拉显示头部，松手超过 getMinRefreshSize() 触发 onRefresh；
 * 滚动到底部时继续上拉显示底部，松手超过 getMinLoadMoreSize() 触发 onLoadMore；
 * RecyclerView 滚动到距底部 autoLoadOnEndSize() 以内时自动加载更多。
 * 属性：rlOrientation（horizontal / vertical，默认 vertical），rlRefreshEnable（默认 true），rlLoadMoreEnable（默认 false）。
 */
public class KKRefreshLayout extends FrameLayout {

    /**
     * The offset moves half as far as the finger, so a 100 px pull gives a 50 px offset.
     */
    private static final float DRAG_RATE = 0.5f;

    private boolean vertical;
    private boolean refreshEnable;
    private boolean loadMoreEnable;
    private IHeaderView headerView;
    private IFooterView footerView;
    private View target;
    private KKRefreshListener refreshListener;

    private boolean refreshing;
    private boolean loadingMore;
    //正值：头部拉出的距离；负值：底部拉出的距离
    private float offset;
    private ValueAnimator animator;

    /**
     * Minimum finger travel before a move can count as a drag.
     */
    private int touchSlop;
    /**
     * "main" is the coordinate along the scroll axis (y when vertical) and "cross" the
     * perpendicular one; the down values come from ACTION_DOWN, and lastMain is the previous drag
     * position.
     */
    private float downMain;
    private float downCross;
    private float lastMain;
    /**
     * Set by onInterceptTouchEvent once a drag starts; onTouchEvent handles events itself only
     * while it is true.
     */
    private boolean dragging;
    //本次拖动是否为拉出头部（否则为拉出底部）
    private boolean pullHeader;

    public KKRefreshLayout(Context context) {
        this(context, null);
    }

    public KKRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KKRefreshLayout);
        // An orientation attribute value of 1 means vertical, and 1 is also the default.
        vertical = a.getInt(R.styleable.KKRefreshLayout_rlOrientation, 1) == 1;
        refreshEnable = a.getBoolean(R.styleable.KKRefreshLayout_rlRefreshEnable, true);
        loadMoreEnable = a.getBoolean(R.styleable.KKRefreshLayout_rlLoadMoreEnable, false);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The default header and footer are created here but only added as children in
        // onFinishInflate.
        headerView = new DefaultHeaderView(context);
        footerView = new DefaultFooterView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child becomes the content, so the header and footer are added after
        // it and are drawn on top of it.
        target = getChildAt(0);
        // The header and footer fill the cross axis and wrap along the scroll axis, so onLayout
        // can use their measured size on that axis to place them just outside the content.
        int w = vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        addView(headerView.getView(), new LayoutParams(w, h));
        addView(footerView.getView(), new LayoutParams(w, h));
        // Automatic load-more exists only for RecyclerView content; any other content loads more
        // only through a drag.
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int delta = vertical ? dy : dx;
                    // Only forward scrolling counts, and nothing starts while a refresh or load is
                    // running or when the footer reports a threshold of zero or less.
                    if (delta <= 0 || !loadMoreEnable || refreshing || loadingMore || footerView.autoLoadOnEndSize() <= 0) {
                        return;
                    }
                    // remain is the distance left to the end: range 2000, offset 1460 and extent
                    // 500 leave 40 px, which starts loading when the threshold is 50 px.
                    int remain = vertical
                            ? recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset() - recyclerView.computeVerticalScrollExtent()
                            : recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollOffset() - recyclerView.computeHorizontalScrollExtent();
                    if (remain <= footerView.autoLoadOnEndSize()) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        target.layout(0, 0, width, height);
        View header = headerView.getView();
        View footer = footerView.getView();
        //头部位于内容之前、底部位于内容之后，通过平移拉入可见区域
        if (vertical) {
            // A 50 px tall header spans -50 to 0, so an offset of 50 brings it fully into view
            // while the content moves down by the same 50.
            header.layout(0, -header.getMeasuredHeight(), width, 0);
            footer.layout(0, height, width, height + footer.getMeasuredHeight());
        } else {
            header.layout(-header.getMeasuredWidth(), 0, 0, height);
            footer.layout(width, 0, width + footer.getMeasuredWidth(), height);
        }
    }

    public void setRefreshListener(KKRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        // This flag controls both automatic loading and whether a footer drag shows the loading
        // text or the no-more text.
        this.loadMoreEnable = loadMoreEnable;
    }

    /**
     * 显示刷新头部并回调 onRefresh
     */
    public void startRefresh() {
        // A second call during a refresh neither animates again nor calls onRefresh again.
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerView.startRefresh();
        // The header animates to its resting size and stays there until finishRefresh.
        animateTo(headerView.getRefreshingSize());
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * 刷新结束，收起头部
     */
    public void finishRefresh() {
        // This can be called at any time; it always resets the header and animates the offset to
        // zero.
        refreshing = false;
        headerView.stopRefresh();
        animateTo(0);
    }

    /**
     * 加载更多结束，收起底部
     */
    public void finishLoadMore() {
        // The footer text is not reset here; the next drag or showLoading sets it.
        loadingMore = false;
        animateTo(0);
    }

    /**
     * Neither caller starts a load while loadingMore is set: the scroll listener checks the flag,
     * and onInterceptTouchEvent refuses new drags while it is set.
     */
    private void startLoadMore() {
        loadingMore = true;
        footerView.showLoading();
        // The negative offset pulls the footer up into view by its loading size.
        animateTo(-footerView.getLoadingSize());
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or loading more, touches go to the content and no drag can start.
        if (refreshing || loadingMore) {
            return false;
        }
        float main = vertical ? ev.getY() : ev.getX();
        float cross = vertical ? ev.getX() : ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downMain = main;
                downCross = cross;
                lastMain = main;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = main - downMain;
                // A move counts as a drag only once it passes touchSlop and runs further along the
                // scroll axis than across it.
                if (Math.abs(diff) > touchSlop && Math.abs(diff) > Math.abs(cross - downCross)) {
                    // Pulling toward the start needs refresh enabled and content already at its
                    // start; canTargetScroll(-1) returns false when the content cannot scroll back
                    // any further.
                    if (diff > 0 && refreshEnable && !canTargetScroll(-1)) {
                        dragging = true;
                        pullHeader = true;
                    } else if (diff < 0 && !canTargetScroll(1)) {
                        dragging = true;
                        pullHeader = false;
                        if (loadMoreEnable) {
                            footerView.showLoading();
                        } else {
                            footerView.showNoMore();
                        }
                    }
                    // lastMain is updated once the slop is passed, so the drag offset is measured
                    // from where the drag was recognised and the slop distance itself does not
                    // move it.
                    lastMain = main;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the gesture from the content, and later events arrive in
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // When no drag is active, the default FrameLayout handling applies.
            return super.onTouchEvent(ev);
        }
        float main = vertical ? ev.getY() : ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: with offset 40 and the finger 30 px further along, next becomes 55.
                float next = offset + (main - lastMain) * DRAG_RATE;
                lastMain = main;
                //下拉时不越过 0 变为上拉，反之亦然；上拉不超过 getMaxSize()
                if (pullHeader) {
                    next = Math.max(0, next);
                } else {
                    // A footer pull is kept between -getMaxSize() and 0.
                    next = Math.min(0, Math.max(-footerView.getMaxSize(), next));
                }
                setOffset(next);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With a 120 px threshold, release at 130 px starts a refresh and release at 100
                // px animates back to 0.
                if (offset > 0 && offset >= headerView.getMinRefreshSize()) {
                    startRefresh();
                } else if (offset < 0 && loadMoreEnable && -offset >= footerView.getMinLoadMoreSize()) {
                    startLoadMore();
                } else {
                    animateTo(0);
                }
                break;
        }
        return true;
    }

    private boolean canTargetScroll(int direction) {
        return vertical ? target.canScrollVertically(direction) : target.canScrollHorizontally(direction);
    }

    private void animateTo(float to) {
        // Cancelling the running animation stops two animators writing offset at once; the new one
        // starts from the current offset.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, to);
        // Each snap animation lasts 250 ms.
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        // All three views share one translation, so the header and footer stay attached to the
        // content's edges.
        View[] views = {target, headerView.getView(), footerView.getView()};
        for (View v : views) {
            if (vertical) {
                v.setTranslationY(value);
            } else {
                v.setTranslationX(value);
            }
        }
        // An offset of exactly 0 notifies neither the header nor the footer.
        if (value > 0) {
            headerView.onScroll(value);
        } else if (value < 0) {
            footerView.onScroll(-value);
        }
    }
}
