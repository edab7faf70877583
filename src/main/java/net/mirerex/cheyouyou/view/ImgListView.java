/*
 * A ListView whose first row is a header inflated once in the constructor. getHeaderView hands out
 * that same View instance so callers can fill in its fields.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import net.mirerex.cheyouyou.R;

/**
 * 带头部图片的 ListView：头部布局由属性 headimage 指定（默认 top_img：背景图、头像、昵称、车型）
 */
public class ImgListView extends ListView {

    private View mHeaderView;

    public ImgListView(Context context) {
        this(context, null);
    }

    public ImgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImgListView);
        // Falls back to top_img when there are no attrs or headimage is not set.
        int headLayout = a.getResourceId(R.styleable.ImgListView_headimage, R.layout.top_img);
        // Recycled right after the single read, before any other work.
        a.recycle();
        // Inflated with no parent; the list supplies layout params when the view is added as a
        // header.
        mHeaderView = View.inflate(context, headLayout, null);
        addHeaderView(mHeaderView);
    }

    public View getHeaderView() {
        return mHeaderView;
    }
}
