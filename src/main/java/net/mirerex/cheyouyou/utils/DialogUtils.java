/*
 * Shows the app's dialogs. One is a forced-logout notice that clears stored user data and sends
 * the user to LoginActivity. Another is a non-cancelable notice whose confirm closes the current
 * screen. The last is a loading dialog kept in a static field so that later calls can dismiss it
 * or check it. Both confirm handlers cast the Context to BaseActivity, so callers must pass a
 * BaseActivity.
 */
package net.mirerex.cheyouyou.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.view.TransDialog;

/**
 * 对话框工具类
 */
public class DialogUtils {

    /**
     * Holds only the most recently shown loading dialog; dismissProcessDialog and isShowing act on
     * that one alone.
     */
    private static AlertDialog processDialog;

    /**
     * 显示账号在另一台设备登录的下线提示框
     */
    public static void showConfrimDialog(final Context context) {
        // 定义一个对话框提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Both notice variants reuse the dialog_remind layout and differ only in text and in what
        // confirm does.
        View v = View.inflate(context, R.layout.dialog_remind, null);
        TextView remindContent = (TextView) v.findViewById(R.id.remind_content);
        remindContent.setText("您的车油优账号在另一台设备上登录，您已被迫下线");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored user fields are removed before the login screen starts, so it opens with
                // no saved token or profile.
                clearUserRelatedCache();
                Intent intent = new Intent(context, LoginActivity.class);
                // 登录后回到的界面需要它原来的参数
                intent.putExtras(((BaseActivity) context).getIntent());
                // Stores the calling screen's fully qualified class name under intent_activity
                // next to the copied extras.
                intent.putExtra("intent_activity", context.getClass().getName());
                context.startActivity(intent);
                ((BaseActivity) context).finish();
            }
        });
        builder.setView(v);
        builder.create().show();
    }

    /**
     * Shows caller-supplied text; confirming finishes the current activity.
     */
    public static void showConfrimDialog(final Context context, String hintContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.dialog_remind, null);
        TextView remindContent = (TextView) v.findViewById(R.id.remind_content);
        remindContent.setText(hintContent);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity) context).finish();
            }
        });

        // Back and outside taps cannot close this dialog, so confirm, which also finishes the
        // activity, is the only way out.
        builder.setCancelable(false);
        builder.setNegativeButton(null, null);
        builder.setView(v);
        builder.create().show();
    }

    /**
     * 显示加载框*
     */
    public static void showProcessDialog(Activity activity, String hintText) {
        View v = View.inflate(activity, R.layout.dialog_loading, null);
        TextView hint = (TextView) v.findViewById(R.id.text_hint);
        hint.setText(hintText);
        // A new TransDialog replaces the field on every call; an earlier dialog still showing is
        // no longer reachable through dismissProcessDialog.
        processDialog = new TransDialog(activity, -1, v);
        processDialog.setCanceledOnTouchOutside(false);// 在dialog以外的区域触摸无效，无法取消dialog
        processDialog.show();
    }

    /**
     * 隐藏加载框*
     */
    public static void dismissProcessDialog() {
        // Guards the case where dismiss is called before any loading dialog was ever shown.
        if (processDialog != null) {
            processDialog.dismiss();
        }
    }

    public static boolean isShowing() {
        return processDialog != null && processDialog.isShowing();
    }

    /**
     * Removes the user-related keys from SPUtils storage; a new user field saved there must be
     * added here to be wiped on forced logout.
     */
    public static void clearUserRelatedCache() {
            SPUtils.remove(UIUtils.getContext(), "token");
            SPUtils.remove(UIUtils.getContext(), "car_num");
            SPUtils.remove(UIUtils.getContext(), "name");
            SPUtils.remove(UIUtils.getContext(), "uub");
            SPUtils.remove(UIUtils.getContext(), "car_model");
            SPUtils.remove(UIUtils.getContext(), "car_model_id");
            SPUtils.remove(UIUtils.getContext(), "gender");
            SPUtils.remove(UIUtils.getContext(), "buy_car_date");
            SPUtils.remove(UIUtils.getContext(), "invit_code");
            SPUtils.remove(UIUtils.getContext(), "mobile");
            SPUtils.remove(UIUtils.getContext(), "head_url");
            SPUtils.remove(UIUtils.getContext(), "save_money");
            SPUtils.remove(UIUtils.getContext(), "money");
            SPUtils.remove(UIUtils.getContext(), "coupans");
            SPUtils.remove(UIUtils.getContext(), "num");
            SPUtils.remove(UIUtils.getContext(), "num_id");
            SPUtils.remove(UIUtils.getContext(), "car_brand");
            SPUtils.remove(UIUtils.getContext(), "car_pailiang");
    }
}
