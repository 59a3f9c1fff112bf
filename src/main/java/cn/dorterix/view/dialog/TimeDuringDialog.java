/*
 * Shows an untitled dialog with a wheel of 48 half-hour durations and reports the chosen one as an
 * index. onCreate inflates the layout, registerView builds the wheel's labels and attaches them,
 * and initListener wires the buttons. OK passes the wheel's current item index to mListener and
 * closes the dialog, while Cancel only closes it.
 */
package cn.dorterix.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.dorterix.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class TimeDuringDialog extends Dialog {

    private WheelView timePicker;
    private Button btnOK, btnCancel;

    public TimeDuringDialog(Context context) {
        super(context);
    }

    public TimeDuringDialog(Context context, int theme) {
        super(context, theme);
    }

    public TimeDuringDialog(Context context, boolean flag,
                            OnCancelListener listener) {
        super(context, flag, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_time_during_picker);
        registerView();
        initListener();
    }

    private void registerView() {
        timePicker = (WheelView) findViewById(R.id.timePicker);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        // Durations from 0.5 to 24 in half steps
        String[] strArray = new String[48];
        for (int i = 1; i<=48; i++){
            // String.valueOf(float) formats the value, so i=1 gives "0.5" and i=2 gives "1.0",
            // each followed by two spaces. Entry i-1 holds i half-hours.
            strArray[i-1] = String.valueOf(i*0.5F)+"  ";
            Log.d("TimeDuringDialog", strArray[i-1]);
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(this.getContext(), strArray);
        adapter.setTextSize(18);
        timePicker.setViewAdapter(adapter);
        // The wheel starts on index 0, which is the 0.5 entry.
        timePicker.setCurrentItem(0);

    }

    private void initListener() {
        btnOK.setOnClickListener(onOKClickListener);
        btnCancel.setOnClickListener(onCancelClickListener);
    }

    private View.OnClickListener onOKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This sends the index, not hours. Index k stands for (k+1)*0.5, so index 3 means 2.0.
            mListener.getTime(timePicker.getCurrentItem());
            dismiss();
        }
    };
    private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public interface OnSureClickListener {
        void getTime(int duringTime);
    }

    public OnSureClickListener mListener;

}
