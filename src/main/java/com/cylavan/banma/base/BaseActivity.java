/*
 * Common base of the app's screens. setView builds the content view from a layout, an optional
 * header bar and a hidden retry panel laid over the layout. Its clicks go to exit or to two empty
 * hooks that subclasses override. setView must run before the retry and header methods, which look
 * up the views it created. The class also offers two toast styles and start and finish calls with
 * slide animations.
 */
package com.cylavan.banma.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylavan.banma.R;

/**
 * Base of every screen: the header bar, the retry panel, toasts and the slide animations.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected BaseActivity mContext;
	private View processPage;
	private TextView tv_load_error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * mode 0: the layout alone; any other mode puts the header bar above it. The retry panel
	 * covers the layout, hidden, in every mode.
	 */
	public void setView(int layoutResID, int mode) {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Any mode other than 0 puts the header bar above the body, in a vertical root.
		if (mode != 0) {
			root.addView(inflater.inflate(R.layout.header_bar, root, false));
		}
		FrameLayout body = new FrameLayout(this);
		inflater.inflate(layoutResID, body, true);
		// Added to the FrameLayout after the screen's layout, so when shown it draws on top of it
		// and covers it.
		processPage = inflater.inflate(R.layout.process_page, body, false);
		processPage.setVisibility(View.GONE);
		body.addView(processPage);
		// Zero height with weight 1 lets the body fill whatever height the header bar leaves.
		root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		tv_load_error = (TextView) processPage.findViewById(R.id.tv_load_error);
		processPage.findViewById(R.id.btn_refresh).setOnClickListener(this);
		// btn_back and btn_right1 exist only when the header bar was inflated; in mode 0 these
		// lookups are skipped.
		if (mode != 0) {
			findViewById(R.id.btn_back).setOnClickListener(this);
			findViewById(R.id.btn_right1).setOnClickListener(this);
		}
	}

	/**
	 * Needs a setView with a mode other than 0, because tv_header is only in the header bar.
	 */
	public void setHeaderBar(String title) {
		((TextView) findViewById(R.id.tv_header)).setText(title);
	}

	public void setHeaderBar(String title, String rightButtonText) {
		setHeaderBar(title);
		Button right = (Button) findViewById(R.id.btn_right1);
		right.setText(rightButtonText);
		right.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			exit();
			break;
		// The right button is hidden until setHeaderBar with a button text shows it.
		case R.id.btn_right1:
			onHeaderRightButton1Click();
			break;
		case R.id.btn_refresh:
			onRefreshButtonClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Empty by default; screens with a right header button override it.
	 */
	protected void onHeaderRightButton1Click() {
	}

	/**
	 * Empty by default; screens that show the retry panel override it to reload.
	 */
	protected void onRefreshButtonClick() {
	}

	/**
	 * The retry panel exists only after setView, so this must not run before it.
	 */
	public void showRetryView(boolean show) {
		processPage.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setLoadErrorMessage(String message) {
		tv_load_error.setText(message);
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A centred toast with the custom toast layout. duration is passed to Toast.setDuration, such
	 * as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public void toast(String text, int duration) {
		View view = getLayoutInflater().inflate(R.layout.toast, null);
		((TextView) view.findViewById(R.id.tv_toast)).setText(text);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}

	public void startActivityForAnima(Intent intent) {
		startActivity(intent);
		// The transition applies only when called right after the start.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void startActivityForResultAndAnima(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void exit() {
		finish();
		// Called after finish so the closing screen slides out to the right, the reverse of the
		// opening slide.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The screen width in pixels, not density-independent units.
	 */
	public int getScreenWith() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
