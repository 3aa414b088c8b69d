/*
 * Stand-in for the ad SDK's request settings: it keeps the test devices it is given. The real ad
 * service is not part of this project.
 */
package com.admob.android.ads;

public final class br {

	private static String[] testDevices = new String[0];

	public static void a(String[] devices) {
		testDevices = devices;
	}
}
