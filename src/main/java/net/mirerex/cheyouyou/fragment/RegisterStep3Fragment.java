/*
 * Shows the final registration page and leaves it on its own after a short countdown, or at once
 * when the button is pressed; both paths call RegisterActivity.switchPage with page 3. The timer
 * starts in onResume and is cancelled in onPause, so leaving the page and returning restarts the
 * countdown.
 */
package net.mirerex.cheyouyou.fragment;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.RegisterActivity;

public class RegisterStep3Fragment extends BaseFragment {

    private static final int PAGE_NUM = 3;
    private TextView mTitle;
    private ImageView mBack;
    private TextView mCountTime;
    private Button mToMainPage;
    private CountDownTimer timer;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_register_step_3, null);

        mTitle = (TextView) v.findViewById(R.id.title_text);
        mTitle.setText("注册");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) v.findViewById(R.id.title_left_btn);
        mBack.setVisibility(View.INVISIBLE);
        mCountTime = (TextView) v.findViewById(R.id.tv_count_time);
        mToMainPage = (Button) v.findViewById(R.id.to_main_page);

        mToMainPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // timer is set in onResume before the button can be pressed; cancelling it stops
                // the countdown from switching pages a second time.
                timer.cancel();
                ((RegisterActivity) getActivity()).switchPage(PAGE_NUM);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开启定时器,开始倒计时
        timer = new CountDownTimer(4 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if ((millisUntilFinished / 1000) - 1 == 0) {
                    ((RegisterActivity) getActivity()).switchPage(PAGE_NUM);
                } else {
                    mCountTime.setText((millisUntilFinished / 1000) - 1 + "s后跳转到主页");
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 离开时停止倒计时，回来时 onResume 重新开始
        timer.cancel();
    }
}
