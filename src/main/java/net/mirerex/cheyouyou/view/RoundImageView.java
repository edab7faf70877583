/*
 * Clips an ImageView's normal drawing to a circle or a rounded rectangle. The shape type and
 * corner radius are read once from attributes in the constructor. Each onDraw rebuilds one reused
 * Path from the current size, clips the canvas to it, lets ImageView draw inside the clip, and
 * then restores the canvas.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import net.mirerex.cheyouyou.R;

/**
 * 圆形或圆角图片：属性 type（circle 0 / round 1）和 borderRadius（圆角半径）
 */
public class RoundImageView extends ImageView {

    private static final int TYPE_CIRCLE = 0;
    private int mType;
    private float mBorderRadius;
    private Path mPath = new Path();
    private RectF mRect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // A missing type means circle; any value other than 0 draws a rounded rectangle.
        mType = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
        // The default radius is 10dp converted to pixels, for example 30px at density 3.
        mBorderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPath.reset();
        if (mType == TYPE_CIRCLE) {
            // Uses the shorter side, so a 200x100 view gets a circle of radius 50 centred at (100,
            // 50). The left and right ends of the image are cut off.
            mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            mRect.set(0, 0, w, h);
            mPath.addRoundRect(mRect, mBorderRadius, mBorderRadius, Path.Direction.CW);
        }
        // save and restoreToCount keep the clip to this view's own drawing, so nothing drawn on
        // the canvas afterwards is clipped.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
