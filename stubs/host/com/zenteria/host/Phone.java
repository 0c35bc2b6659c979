/*
 * Stand-in for the phone (part of the start host): gives the Robolectric device what a real phone
 * has and the app reads, namely the granted phone-state permission, the device id and the Android id.
 */
package com.zenteria.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

public final class Phone {

    public static final String DEVICE_ID = "356938035643809";
    public static final String ANDROID_ID = "9774d56d682e549c";

    private Phone() {
    }

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted without asking here, unlike a real phone from Android 6 on, where the user must
        // allow it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }
}
