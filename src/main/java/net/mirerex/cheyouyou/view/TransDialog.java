/*
 * An AlertDialog that shows a caller-supplied View. The view is attached only in onCreate, on the
 * first show, and the window background is then made transparent so only the view's own drawing
 * appears. Any theme other than -1 is passed through unchanged.
 */
package net.mirerex.cheyouyou.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

/**
 * 透明背景的对话框，内容为传入的 View（如加载框）；theme 为 -1 时用传统主题：加载框不随提示框的最小宽度变宽
 */
public class TransDialog extends AlertDialog {

    private View mView;

    public TransDialog(Context context, int theme, View view) {
        super(context, theme == -1 ? THEME_TRADITIONAL : theme);
        mView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
