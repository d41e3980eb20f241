/*
 * Dialog that shows an update's changelog. On confirm it opens the update's install URL through an
 * ACTION_VIEW intent and dismisses; cancel only dismisses. setUpdate must run before confirm is
 * pressed, because the click handler reads the stored update's installUrl.
 */
package com.normedex.readingphone_district.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.normedex.firimupdate.entity.Update;
import com.normedex.readingphone_district.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    TextView dialog_update_tv;
    Update update;

    public UpdateDialog(Context context) {
        this(context, R.style.DefaultDialog);
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_update);
        initView();
    }

    private void initView() {
        dialog_update_tv = (TextView) findViewById(R.id.dialog_update_tv);
        findViewById(R.id.dialog_update_btnPositive).setOnClickListener(this);
        findViewById(R.id.dialog_update_btnNegative).setOnClickListener(this);
    }

    public void setUpdate(Update update) {
        this.update = update;
        // The changelog is read at once, so a null update throws here rather than later at click
        // time.
        dialog_update_tv.setText(update.changelog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_update_btnPositive:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(update.installUrl));
                // The intent is started from the dialog's own context, and the dialog is dismissed
                // only after the launch call returns.
                getContext().startActivity(intent);
                dismiss();
                break;
            case R.id.dialog_update_btnNegative:
                dismiss();
                break;
        }
    }
}
