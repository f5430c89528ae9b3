/*
 * Wraps the three header views that an activity's layout shares, so callers can change the title,
 * the back action and the loading state without looking the views up themselves.
 */
package net.fenvelin.micross.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.fenvelin.micross.R;

/**
 * Binds the header bar of the activity's layout: its title, back button and progress.
 */
public class HeaderViewHelper {
	private final TextView mTitle;
	private final View mBackBtn;
	private final View mProgress;

	/**
	 * Looks the views up once, so call it after setContentView; a layout without these ids leaves
	 * null fields, and later calls then throw NullPointerException.
	 */
	public HeaderViewHelper(Activity activity) {
		mTitle = (TextView) activity.findViewById(R.id.ViewTitle);
		mBackBtn = activity.findViewById(R.id.BackBtn);
		mProgress = activity.findViewById(R.id.LoadingProg);
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mBackBtn.setOnClickListener(listener);
	}

	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		mProgress.setVisibility(View.GONE);
	}
}
