/*
 * Stand-in for the ad SDK's request settings: it takes the test devices and sends no requests.
 * The real ad service is not part of this project.
 */
package com.admob.android.ads;

public final class br {

	public static void a(String[] devices) {
	}
}
