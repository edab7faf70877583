/*
 * A toggle drawn entirely in code: onDraw paints a rounded track and a white knob at the left or
 * right end according to mChecked. A click goes through performClick, which flips the state, calls
 * the listener, then runs the normal click handling. setChecked on its own only redraws and never
 * notifies.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击切换开关状态并通知 OnChangedListener；setClickable(false) 时不响应点击
 */
public class WiperSwitch extends View {

    private boolean mChecked;
    private OnChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public WiperSwitch(Context context) {
        this(context, null);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable by default so touches reach performClick. setClickable(false) also changes the
        // track color used while unchecked.
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        if (!isClickable()) {
            // When not clickable, the click is swallowed: no state change, no callback and no
            // OnClickListener.
            return false;
        }
        setChecked(!mChecked);
        if (mListener != null) {
            // The listener is given the state after the flip.
            mListener.OnChanged(this, mChecked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 52x30 dp, for example 156x90 px at density 3. resolveSize lets an
        // exact or smaller parent size override it.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height makes both track ends semicircles. The knob uses the
        // same centre height with a radius 2px smaller, so a thin rim of track shows around it.
        float r = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mChecked ? 0xFF4CD964 : (isClickable() ? 0xFFDDDDDD : 0xFFEEEEEE));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // The knob's centre sits at x = r when unchecked and at w - r when checked.
        canvas.drawCircle(mChecked ? w - r : r, r, r - 2, mPaint);
    }

    public interface OnChangedListener {
        void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
    }
}
