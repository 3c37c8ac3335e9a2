/*
 * Holds the candidate strip together with left and right scroll arrows and an optional buy button.
 * initViews must run after the children are inflated. It caches them, makes this container the
 * arrows' touch listener, and shows or hides the buy button based on ApNexus.isBannerAdsEnabled().
 * Each requestLayout reads the candidate view's scroll state and shows only the arrows that can
 * still move, and onTouch scrolls on press. toggleAdPopup builds a popup lazily and switches it
 * between shown and dismissed.
 */
package com.nordetia.android.ike.full;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nordetia.android.ike.nexus.ApNexus;

public class CandidateViewContainer extends LinearLayout implements View.OnTouchListener {
	
	private static final String TAG = null;
	
	private CandidateView mCandidates;
	private View mButtonLeftLayout;
	private View mButtonRightLayout;
	private View mButtonLeft;
	private View mButtonRight;
	private ImageButton buyButton;
	
	public CandidateViewContainer(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}

	public void initViews() {
		// mCandidates doubles as the "already initialised" flag. If the candidates view is not
		// found, every later call repeats all the lookups.
		if(mCandidates == null) {
			mButtonLeftLayout = findViewById(R.id.candidate_left_parent);
			mButtonLeft = findViewById(R.id.candidate_left);
			if(mButtonLeft != null) {
				mButtonLeft.setOnTouchListener(this);
			}
			mButtonRightLayout = findViewById(R.id.candidate_right_parent);
			mButtonRight = findViewById(R.id.candidate_right);
			if(mButtonRight != null) {
				mButtonRight.setOnTouchListener(this);
			}
			mCandidates = ((CandidateView)findViewById(R.id.candidates));
			buyButton = (ImageButton)findViewById(R.id.candidate_buyfull);
			if(ApNexus.isBannerAdsEnabled()) {
				if(buyButton != null) { 
					buyButton.setVisibility(View.VISIBLE);
					buyButton.setHapticFeedbackEnabled(true);
					buyButton.setSoundEffectsEnabled(true);
					buyButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							final Intent settingsIntent = new Intent(getContext(), IPhoneIMESettings.class);
					        // NEW_TASK is required when starting an activity from a Context that
					        // is not an Activity, which the view's context may be.
					        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        getContext().startActivity(settingsIntent);
						}
					});
				}
			} else {
				if(buyButton != null) {
					buyButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private PopupWindow adPopupWindow;
	public void toggleAdPopup(boolean showEvenIfDisabled) {
		Log.d(TAG, "PopupWindow toggle.");
		// The popup is built on the first toggle and then reused. Its size is 320 by 50 dp
		// converted to pixels for the display density, for example 640 by 100 px at density 2.0.
		// The final true makes it focusable.
		if(adPopupWindow == null) {
			Log.d(TAG, "Creating PopupWindow...");
			final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View adLayout = inflater.inflate(R.layout.ad_popup, null, false);
			adPopupWindow = new PopupWindow(adLayout, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320F, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F, getResources().getDisplayMetrics()), true);
			adPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.admob_banner_320x50));
			Log.d(TAG, "PopupWindow created.");
		}
		if(adPopupWindow.isShowing()) {
			Log.d(TAG, "PopupWindow being dismissed...");
			adPopupWindow.dismiss();
		} else if(showEvenIfDisabled || buyButton.getVisibility() == View.VISIBLE) {
			Log.d(TAG, "PopupWindow being shown...");
        	adPopupWindow.showAtLocation(this, Gravity.TOP, 0, 0);
		}
	}
	
	@Override
    public void requestLayout() {
		// Until initViews has set mCandidates, this method only passes the request on to super.
		if(mCandidates != null) {
			final int availWidth = mCandidates.getWidth();
			final int neededWidth = mCandidates.computeHorizontalScrollRange();
			final int scrollPos = mCandidates.getScrollX();
			// Example: width 300, scroll range 800. At scrollX 0 the left arrow is hidden and the
			// right is shown, since 0+300 < 800. At scrollX 500 the sum 800 is not below 800, so
			// the right arrow hides and the left shows.
			final boolean canScrollPos = scrollPos > 0;
			final boolean canScrollNeg = scrollPos + availWidth < neededWidth;
			
			
			if(mButtonLeftLayout != null) {
				mButtonLeftLayout.setVisibility(canScrollPos ? View.VISIBLE : View.GONE);
			}
			if(mButtonRightLayout != null) {
				mButtonRightLayout.setVisibility(canScrollNeg ? View.VISIBLE : View.GONE);
			}
		}
		super.requestLayout();
	}

	/**
	 * Acting only on ACTION_DOWN scrolls once per press. Returning false leaves the event to the
	 * button's own handling, such as its pressed state.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(v == mButtonRight) {
				mCandidates.scrollNext();
			} else if(v == mButtonLeft) {
				mCandidates.scrollPrev();
			}
		}
		return false;
	}
	
}
