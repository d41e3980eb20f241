/*
 * Modal dialog that shows a rating bar with confirm and cancel buttons and reports the chosen
 * whole-number rating to a registered listener. The constructor inflates the layout and sends both
 * button clicks to onClick. Confirm forwards the rating only when a listener is set and the bar is
 * nonzero, and it leaves dismissal to the listener. Cancel just dismisses.
 */
package com.normedex.readingphone_district.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import com.normedex.readingphone_district.R;
import com.zalvarel.lutil.util.ToastUtil;

public class RateDialog extends Dialog implements View.OnClickListener {

    RatingBar dialog_rate_rb;
    OnRateSelectedListener onRateSelectedListener;

    public RateDialog(Context context) {
        this(context, R.style.DefaultDialog);
    }

    public RateDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_rate);
        initView();
    }

    public void setOnRateSelectedListener(OnRateSelectedListener onRateSelectedListener) {
        this.onRateSelectedListener = onRateSelectedListener;
    }

    // 初始化布局
    private void initView() {

        dialog_rate_rb = (RatingBar) findViewById(R.id.dialog_rate_rb);
        findViewById(R.id.dialog_rate_btnPositive).setOnClickListener(this);
        findViewById(R.id.dialog_rate_btnNegative).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_rate_btnPositive:
                if (onRateSelectedListener != null) {
                    // A progress of zero means no star was picked, so a toast is shown, the
                    // listener is skipped and the dialog stays open.
                    if (dialog_rate_rb.getProgress() == 0) {
                        ToastUtil.show(R.string.toast_rate_zero);
                        break;
                    }
                    // getRating is truncated to int, so a rating of 3.5 reaches the listener as 3.
                    onRateSelectedListener.onRateSelected(RateDialog.this, (int) dialog_rate_rb.getRating());
                }
                break;
            case R.id.dialog_rate_btnNegative:
                dismiss();
                break;
        }
    }

    public interface OnRateSelectedListener {
        void onRateSelected(RateDialog dialog, int rating);

    }
}
