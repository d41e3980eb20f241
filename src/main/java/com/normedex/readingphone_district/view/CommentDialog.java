/*
 * Dialog with one text field and a confirm button. Once the typed comment passes a length check,
 * it is handed to an OnCommentListener.
 */
package com.normedex.readingphone_district.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.normedex.readingphone_district.R;
import com.zalvarel.lutil.util.ToastUtil;

public class CommentDialog extends Dialog implements View.OnClickListener {

    EditText editText;

    OnCommentListener onCommentListener;

    public CommentDialog(Context context) {
        this(context, R.style.DefaultDialog);
    }

    public CommentDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_comment);
        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.dialog_comment_et);
        findViewById(R.id.dialog_comment_btnPositive).setOnClickListener(this);
    }

    public void setOnCommentListener(OnCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_comment_btnPositive:
                // Text of length 0 shows toast_say_something, and a length above 50 shows
                // toast_say_less; for example, 50 characters pass and 51 are refused. In every
                // case the dialog stays open, so closing it after a valid comment is left to the
                // listener.
                if (editText.getText().length() == 0) {
                    ToastUtil.show(R.string.toast_say_something);
                } else {
                    if (editText.getText().length() > 50) {
                        ToastUtil.show(R.string.toast_say_less);
                    } else {
                        // Expects setOnCommentListener to have been called before the button can
                        // be pressed.
                        onCommentListener.onCommentConfirm(editText.getText().toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 评论监听器
     */
    public interface OnCommentListener {
        void onCommentConfirm(String comment);
    }
}
