/*
 * Opens a date picker whose confirm button writes the picked date into the given TextView as
 * yyyy-MM-dd, while cancel leaves the text unchanged.
 */
package net.mirerex.cheyouyou.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalenderUtils {
  /**
   * Created once when the class loads, so every dialog starts on that day's date rather than
   * re-reading the clock per call.
   */
  private static final Calendar c = Calendar.getInstance();
  private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

  public static void showDatePickerDialog(Context context, final TextView tv) {
    // The date-set listener is null, so turning the picker alone never updates the TextView; only
    // the positive button below reads the picker.
    final DatePickerDialog datePickerDialog = new DatePickerDialog(context, null,
      c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    datePickerDialog.setCanceledOnTouchOutside(false);
    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
          DatePicker picker = datePickerDialog.getDatePicker();
          // The picker's month is 0-based, as GregorianCalendar expects, so month 2 and day 5
          // format as -03-05.
          tv.setText(format.format(new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()).getTime()));
        }
      }
    });
    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // do nothing
      }
    });

    datePickerDialog.show();
  }
}
