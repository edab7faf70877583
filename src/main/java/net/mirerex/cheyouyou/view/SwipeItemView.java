/*
 * A list row that lays out its content at full width and places the menu just past the right edge.
 * It reveals the menu by scrolling the whole group horizontally. The parent list forwards touch
 * events to onRequireTouchEvent, which decides whether the gesture is a horizontal slide and drags
 * the scroll between 0 and the menu width. On release it snaps open or shut, and each change goes
 * to the OnSlideListener. The merge layout must hold a ViewGroup view_content and a holder view.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import net.mirerex.cheyouyou.R;

/**
 * 可左滑的列表条目：内容（view_content）占满整行，菜单（holder）排在其右侧，左滑时滑出菜单。
 * 菜单布局为 merge 布局，包含 view_content 和 holder。滑动由 SwipeListView 转交的触摸事件驱动。
 */
public class SwipeItemView extends ViewGroup {

    /** 已收起 */
    public static final int SLIDE_STATUS_OFF = 0;
    /** 开始滑动 */
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    /** 已滑开 */
    public static final int SLIDE_STATUS_ON = 2;

    private ViewGroup mViewContent;
    private View mHolder;
    private OnSlideListener mOnSlideListener;
    /**
     * Minimum travel, in pixels scaled for the screen, before a move may count as a slide.
     */
    private final int mTouchSlop;
    private int mDownX;
    private int mDownY;
    /**
     * X of the previous event; each move scrolls by the change since that event.
     */
    private int mLastX;
    /**
     * True from the move that starts a slide until the up or cancel that ends it.
     */
    private boolean mSliding;

    public SwipeItemView(Context context, int mergeLayoutId) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // attachToRoot makes the merge layout's children direct children of this group, so
        // findViewById below finds both.
        LayoutInflater.from(context).inflate(mergeLayoutId, this, true);
        mViewContent = (ViewGroup) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        // Added inside view_content rather than to this group, so onMeasure and onLayout keep
        // dealing with exactly two children.
        mViewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * 收起菜单
     */
    public void shrink() {
        // Jumps back without animation and sends no listener notification.
        if (getScrollX() != 0) {
            scrollTo(0, 0);
        }
    }

    /**
     * 处理 SwipeListView 转交的触摸事件；横向滑动时返回 true，列表此时不再处理该手势
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The menu's measured width is the scroll limit. Before the first measure it is 0, which
        // pins the scroll at 0.
        int holderWidth = mHolder.getMeasuredWidth();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = x;
            mDownY = y;
            mSliding = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mSliding) {
                int dx = Math.abs(x - mDownX);
                // A slide starts only when horizontal travel exceeds the touch slop and more than
                // twice the vertical travel. With a slop of 16, dx 40 and dy 15 start one, while
                // dx 40 and dy 25 do not. Once started, the gesture stays a slide until release.
                if (dx > mTouchSlop && dx > Math.abs(y - mDownY) * 2) {
                    mSliding = true;
                    notifySlide(SLIDE_STATUS_START_SCROLL);
                }
            }
            if (mSliding) {
                // A finger moving left lowers x and raises scrollX, clamped to 0..holderWidth. For
                // example, holderWidth 200 and scrollX 150 with an 80px move left gives 230, held
                // at 200.
                int newScrollX = Math.max(0, Math.min(holderWidth, getScrollX() - (x - mLastX)));
                scrollTo(newScrollX, 0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSliding) {
                // 滑过菜单一半宽度即展开，否则收起
                boolean open = getScrollX() > holderWidth / 2;
                scrollTo(open ? holderWidth : 0, 0);
                notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                mSliding = false;
                mLastX = x;
                // Returning true on the release that ends a slide lets the list cancel the press
                // instead of treating it as a click.
                return true;
            }
            break;
        }
        // Set on every event, including down, so the first move measures its delta from the down
        // point.
        mLastX = x;
        // False for a down and for any gesture that has not become a slide, so the list handles
        // those normally.
        return mSliding;
    }

    private void notifySlide(int status) {
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(this, status);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec. Height is whatever the content measures to at that
        // width, and the menu is then forced to the same height.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        LayoutParams lp = mViewContent.getLayoutParams();
        mViewContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
        int height = mViewContent.getMeasuredHeight();
        LayoutParams holderLp = mHolder.getLayoutParams();
        // A positive fixed width in the holder's params is used exactly. MATCH_PARENT and
        // WRAP_CONTENT are negative, so they measure the holder unconstrained at its natural
        // width.
        int holderWidthSpec = holderLp.width > 0
                ? MeasureSpec.makeMeasureSpec(holderLp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHolder.measure(holderWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mViewContent.layout(0, 0, width, height);
        // The menu starts at the right edge of the visible area, so it stays off-screen until
        // scrollX grows.
        mHolder.layout(width, 0, width + mHolder.getMeasuredWidth(), height);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    public interface OnSlideListener {
        /**
         * @param status SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL 或 SLIDE_STATUS_ON（2：已滑开）
         */
        void onSlide(View view, int status);
    }
}
