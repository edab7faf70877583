/*
 * Picks the screen to open for a service-list id and returns an Intent for it, built on the
 * application context.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Intent;

import net.mirerex.cheyouyou.activity.MaintainAppointmentActivity;
import net.mirerex.cheyouyou.activity.MaintainRemindActivity;

/**
 * 服务列表中服务id对应的页面
 */
public class ServiceIntentFactory {
    /** 保养提醒 */
    public static final String SERVICE_MAINTAIN_REMIND = "1";
    /** 保养预约 */
    public static final String SERVICE_MAINTAIN_APPOINTMENT = "2";

    /**
     * Every id the service list serves maps to a screen the app holds; any other id gets the
     * reminder, the first service.
     */
    public static Intent getServiceIntent(String serviceId) {
        // equals is called on the constant, so a null or unknown serviceId never throws. It falls
        // through to the reminder screen. Only exactly "2" opens the appointment screen.
        Class<?> target = SERVICE_MAINTAIN_APPOINTMENT.equals(serviceId) ? MaintainAppointmentActivity.class
                : MaintainRemindActivity.class;
        return new Intent(UIUtils.getContext(), target);
    }
}
