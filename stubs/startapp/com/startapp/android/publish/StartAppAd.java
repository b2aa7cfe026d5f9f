// Stand-in for StartApp's ad SDK, which is not served: the ad service is not rebuilt here,
// so Back shows no ad and goes on as the app goes on.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void onBackPressed() {
	}
}
