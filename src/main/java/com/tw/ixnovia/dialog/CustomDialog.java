/*
 * Builds a title-less dialog from the dialog_custom layout. Callers fill in the title, the message
 * and up to two buttons through chained setters, and each setter returns the same dialog. A button
 * becomes visible only when its setter runs, and a click runs the caller's listener before
 * dismissing the dialog.
 */
package com.tw.ixnovia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tw.ixnovia.R;

public class CustomDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnPositive;
    private Button btnNegative;

    public CustomDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);

        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        btnPositive = findViewById(R.id.btnPositive);
        btnNegative = findViewById(R.id.btnNegative);
    }

    public CustomDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public CustomDialog setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public CustomDialog setPositiveButton(String text, View.OnClickListener listener) {
        btnPositive.setVisibility(View.VISIBLE);
        btnPositive.setText(text);
        btnPositive.setOnClickListener(v -> {
            // The listener must not be null: a null one throws on click, and dismiss is then not
            // reached.
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    public CustomDialog setNegativeButton(String text, View.OnClickListener listener) {
        btnNegative.setVisibility(View.VISIBLE);
        btnNegative.setText(text);
        btnNegative.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }
}
