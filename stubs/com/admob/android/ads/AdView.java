/*
 * Stand-in for the ad SDK's banner view: it lays out as a plain view and shows no ads. The real
 * ad service is not part of this project.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows no ads, unlike the SDK's banner.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the seconds between ad requests; the stand-in requests none. */
	public void a(int seconds) {
	}
}
