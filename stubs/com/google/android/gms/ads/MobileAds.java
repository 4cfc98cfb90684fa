// Stand-in for the ad network's SDK, which is not rebuilt here: starting it and muting ad sound
// have nothing to do, since its banner and interstitial are plain placeholders with no sound.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
