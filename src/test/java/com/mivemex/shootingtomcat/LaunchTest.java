/*
 * Checks that the menu shows Start at launch and shows Resume only after CAN_RESUME has been saved
 * as true.
 */
package com.mivemex.shootingtomcat;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Only button visibility is checked, so the surface shadow from Device is not registered here.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void menuShowsStartAndResumeOnlyWhenSaved() {
		ShootingTomCat activity = Robolectric.buildActivity(ShootingTomCat.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startbutton).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.resumebutton).getVisibility());

		// commit() writes before the second activity is built, so that activity reads the flag
		// during setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("CAN_RESUME", true).commit();
		activity = Robolectric.buildActivity(ShootingTomCat.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.resumebutton).getVisibility());
	}
}
