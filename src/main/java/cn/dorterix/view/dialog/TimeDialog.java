/*
 * Shows an untitled dialog with a 24-hour TimePicker that starts at 00:00 and settles only on
 * whole or half hours. onCreate inflates the layout, then registerView finds the views, then
 * initListener wires them; the listeners need the views that registerView found. OK passes the
 * chosen hour and minute to mListener and closes the dialog, while Cancel only closes it.
 */
package cn.dorterix.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import cn.dorterix.R;

public class TimeDialog extends Dialog {

    private TimePicker timePicker;
    private Button btnOK, btnCancel;

    public TimeDialog(Context context) {
        super(context);
    }

    public TimeDialog(Context context, int theme) {
        super(context, theme);
    }

    public TimeDialog(Context context, boolean flag,
                      OnCancelListener listener) {
        super(context, flag, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, because the window rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_time_picker);
        registerView();
        initListener();
    }

    private void registerView() {
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(0);
    }

    private void initListener() {
        btnOK.setOnClickListener(onOKClickListener);
        btnCancel.setOnClickListener(onCancelClickListener);
        timePicker.setOnTimeChangedListener(onTimeChgListener);
    }

    private View.OnClickListener onOKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Callers assign mListener before OK can be tapped. The values are read from the
            // picker at click time, so they have already been snapped.
            mListener.getTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            dismiss();
        }
    };
    private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /** Snaps the picked minute to either 0 or 30. */
    private TimePicker.OnTimeChangedListener onTimeChgListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker arg0, int hour, int min) {
            // The setters below fire this listener again with 0 or 30, which this guard skips, so
            // snapping does not loop.
            if (min != 0 && min != 30) {
                try {
                    // One step from a snapped value flips it to the other one: 0 stepped up gives
                    // 1, which becomes 30, and 30 stepped up gives 31, which becomes 0 with the
                    // hour unchanged. Minutes 2 to 29 go to 0, so 30 stepped down to 29 lands on
                    // 0. Minutes 32 to 59 go to 30, so 0 stepped down to 59 lands on 30.
                    if (min == 1) {
                        timePicker.setCurrentHour(hour);
                        timePicker.setCurrentMinute(30);
                    } else if (min == 31) {
                        timePicker.setCurrentHour(hour);
                        timePicker.setCurrentMinute(0);
                    } else if (min > 0 && min < 30) {
                        timePicker.setCurrentHour(hour);
                        timePicker.setCurrentMinute(0);
                    } else {
                        timePicker.setCurrentHour(hour);
                        timePicker.setCurrentMinute(30);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    public interface OnSureClickListener {
        void getTime(int hour, int miniute);
    }

    public OnSureClickListener mListener;

}
