/*
 * Shows appointment records as one of two fragments swapped inside R.id.container, chosen by the
 * radio group. The listener is attached before the first showRecords call. That first call uses
 * whichever button the layout already checks, so the screen opens with a list even though no
 * change event fires. Any button id other than R.id.appointment_change falls back to the
 * maintenance list.
 */
package net.mirerex.cheyouyou.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.fragment.AppointmentChangeFragment;
import net.mirerex.cheyouyou.fragment.AppointmentMaintainFragment;

/**
 * 预约记录：预约保养（status 1）和预约换油（status 2）两个列表
 */
public class MaintainAppointmentRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_record);
        ((TextView) findViewById(R.id.title_text)).setText("预约记录");
        ((ImageView) findViewById(R.id.title_left_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showRecords(checkedId);
            }
        });
        // No check-change event fires for the preset selection, so the first fragment must be
        // shown by hand here.
        showRecords(radioGroup.getCheckedRadioButtonId());
    }

    /**
     * Both fragments take their rows from the same EventCenter event type, so only one of them may
     * exist at a time: the shown one is replaced, never hidden.
     */
    private void showRecords(int checkedId) {
        Fragment fragment = checkedId == R.id.appointment_change ? new AppointmentChangeFragment()
                : new AppointmentMaintainFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
