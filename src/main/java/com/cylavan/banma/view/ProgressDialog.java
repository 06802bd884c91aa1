/*
 * Wraps an Android Dialog whose content is the progress_dialog layout, holding its progress bar
 * and message text. The static show overloads build one, set its message, cancel behaviour and
 * cancel listener, then show it in a single call. Each shorter overload fills in an empty message,
 * false or a null listener and defers to the four-argument form. The instance methods forward to
 * the inner dialog or the message view.
 */
package com.cylavan.banma.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylavan.banma.R;

public class ProgressDialog {
	private TextView mMessageView;
	private Dialog dialog;
	private Context mContext;
	private LayoutInflater inflater;
	private ProgressBar mProgress;
	
	
	
	/**
	 * The layout is inflated with no parent, and the dialog is only built here; it stays hidden
	 * until show is called.
	 */
	public ProgressDialog(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.progress_dialog, null);
		dialog = new Dialog(mContext, R.style.loading_dialog);
		mProgress = (ProgressBar) view.findViewById(R.id.progress_dialog_progress);
		mMessageView = (TextView) view.findViewById(R.id.progress_dialog_message);
		dialog.setContentView(view);
	}
	
	/**
	 * An empty message leaves the layout's own message text in place.
	 */
	public static ProgressDialog show(Context context) {
		return show(context, "", false);
	}
	
	public static ProgressDialog show(Context context, CharSequence message) {
		return show(context, message, false, null);
	}
	
	public static ProgressDialog show(Context context, CharSequence message,
			boolean cancelable) {
		return show(context, message, cancelable, null);
	}
	
	public static ProgressDialog show(Context context, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		// The message must not be null; an empty one skips setMessage.
		if(!message.equals(""))
			dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The inner dialog is shown directly, after all settings are applied.
		dialog.dialog.show();
		return dialog;
	}
	
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
		dialog.setOnCancelListener(cancelListener);
	}
	
	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}
	
	public void setCanceledOnTouchOutside(boolean cancelable) {
		dialog.setCanceledOnTouchOutside(cancelable);
	}
	
	public void setMessage(CharSequence message) {
		mMessageView.setText(message);
	}
	
	public boolean isShowing() { return dialog.isShowing();	}

	public void show() {
		dialog.show();
	}
	
	public void cancel() {
		dialog.cancel();
	}
}
