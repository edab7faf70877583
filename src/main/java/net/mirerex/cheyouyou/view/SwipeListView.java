/*
 * A ListView that lets the SwipeItemView under the finger claim each gesture first. On down it
 * finds the row at the touch point and keeps it for the rest of the gesture, then passes every
 * event to that row. While the row reports a horizontal slide, the list gets a cancel instead of
 * the real event, so it neither scrolls nor fires an item click.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 条目为 SwipeItemView 的列表：把触摸事件转交给按下的条目，条目横向滑动时列表不滚动也不触发点击
 */
public class SwipeListView extends ListView {

    private SwipeItemView mFocusedItemView;

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Cleared on every down, so a gesture on a header or on a row of another type never
            // reaches the row from the previous gesture.
            mFocusedItemView = null;
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into an index among the visible children.
                View child = getChildAt(position - getFirstVisiblePosition());
                if (child instanceof SwipeItemView) {
                    mFocusedItemView = (SwipeItemView) child;
                }
            }
        }
        if (mFocusedItemView != null) {
            // 条目只比较位移，列表坐标即可
            if (mFocusedItemView.onRequireTouchEvent(event)) {
                // A copy of the event with its action changed to cancel ends the list's own press
                // and scroll tracking. It is recycled after use because obtain took it from the
                // event pool.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
