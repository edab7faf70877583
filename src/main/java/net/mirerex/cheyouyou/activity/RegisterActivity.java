/*
 * Runs a three-step registration wizard in one container. Step 1 is placed without a back-stack
 * entry, switchPage pushes steps 2 and 3 onto the back stack, and finishing step 3 opens
 * MainActivity and closes this screen. popBack walks the steps backwards and closes the activity
 * from step 1.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.fragment.RegisterStep1Fragment;
import net.mirerex.cheyouyou.fragment.RegisterStep2Fragment;
import net.mirerex.cheyouyou.fragment.RegisterStep3Fragment;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {
	// 注册向导：总共三个页面（RegisterStep1Fragment、RegisterStep2Fragment、RegisterStep3Fragment）
	private FragmentManager mFM;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_register, null);
		setContentView(view);
		mFM = getSupportFragmentManager();
		// A recreated activity gets its steps and back stack back from the saved state.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = mFM.beginTransaction();
			transaction.replace(R.id.register_container,new RegisterStep1Fragment());
			transaction.commit();
		}
	}

	// back out one step
	public void popBack() {
		// No entries means step 1 is showing, so backing out closes the activity.
		if(mFM.getBackStackEntryCount()==0){
			finish();
		}else {
			mFM.popBackStack();
		}
	}

	// 切换界面
	public void switchPage(int pageNum) {
		// pageNum is the step just finished; other values do nothing.
		switch (pageNum) {
		case 1:
			mFM.beginTransaction().replace(R.id.register_container, new RegisterStep2Fragment())
					.addToBackStack(null).commit();
			break;
		case 2:
			mFM.beginTransaction().replace(R.id.register_container, new RegisterStep3Fragment())
					.addToBackStack(null).commit();
			break;
		case 3:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
