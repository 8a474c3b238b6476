/*
 * Builds a simple dialog in code: a title, a message and a button, all hidden at first in one
 * vertical layout. Each with- or set- call fills one view, makes it visible and returns the same
 * dialog. Callers can therefore chain the whole setup from getInstance and then show it.
 */
package garlavel.snowplayerhd.customwidget.messagedialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and one button, its views built in code.
 */
public class MessageDialog extends Dialog {

    private TextView mTitleTextView;
    private TextView mMessageTextView;
    private Button mPositiveButton;

    private MessageDialog(Context context, int theme) {
        super(context, theme);
        // The title bar is turned off before setContentView, because the platform accepts window
        // features only before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Converts 16 dp to pixels; at a density of 2.0 this is 32 px. It is used as the outer
        // padding and as the space above and below the message.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        mTitleTextView = new TextView(getContext());
        mTitleTextView.setTextSize(18);
        mTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        // GONE takes no space, so a dialog without withTitle has no empty gap at the top; the
        // message and the button work the same way.
        mTitleTextView.setVisibility(View.GONE);
        layout.addView(mTitleTextView);

        mMessageTextView = new TextView(getContext());
        mMessageTextView.setTextSize(16);
        mMessageTextView.setPadding(0, padding, 0, padding);
        mMessageTextView.setVisibility(View.GONE);
        layout.addView(mMessageTextView);

        mPositiveButton = new Button(getContext());
        mPositiveButton.setVisibility(View.GONE);
        layout.addView(mPositiveButton);

        setContentView(layout);
    }

    /**
     * theme: a style resource for the dialog; any other value (such as 1) takes the platform's
     * dialog theme.
     */
    public static MessageDialog getInstance(Context context, int theme) {
        // Resource ids carry their package in the top byte, so a nonzero top byte marks a real
        // style. A value like 1 shifts to 0 and falls back to the device default dialog theme.
        return new MessageDialog(context, (theme >>> 24) != 0 ? theme : android.R.style.Theme_DeviceDefault_Dialog);
    }

    public MessageDialog isCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public MessageDialog isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public MessageDialog withTitle(CharSequence title) {
        mTitleTextView.setText(title);
        mTitleTextView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog withMessage(CharSequence message) {
        mMessageTextView.setText(message);
        mMessageTextView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The button runs listener and leaves the dialog open.
     */
    public MessageDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        mPositiveButton.setText(text);
        // This listener replaces any earlier one, and the dialog closes only if the listener
        // dismisses it.
        mPositiveButton.setOnClickListener(listener);
        mPositiveButton.setVisibility(View.VISIBLE);
        return this;
    }
}
