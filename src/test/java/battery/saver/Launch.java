/*
 * Runs MainActivity once against a local PromoServer and prints what a user would see at each
 * step. A sticky battery broadcast is sent first. Then the start screen, the dialog shown at start
 * and the dialog Back brings are printed in that order. The start dialog is cancelled before Back
 * so that the later lookup of the latest dialog finds the one Back opened.
 */
package battery.saver;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordalor.charge.master.profor.android.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import promo.PromoServer;

/**
 * Starts the app as Android would, with Robolectric as its host, and prints what the screen shows.
 * Not a test: run it with {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		HttpServer server = PromoServer.start();
		// the device's battery state, which Android keeps as a sticky broadcast
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 81).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// The broadcast goes out before the activity exists because a receiver registered for a
		// sticky action gets the last sticky intent at once, so 81 of 100 shows without sending
		// again.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Battery: " + text(activity, R.id.textView2));
		System.out.println("Buttons: [" + text(activity, R.id.button) + "] [" + text(activity, R.id.Button01) + "]");
		show(ShadowAlertDialog.getLatestAlertDialog());
		activity.rateDialog.cancel();
		// This polls at most 250 times, 20 ms apart, which is about five seconds. Without a read
		// promotion, Back would finish the activity instead of opening a dialog.
		for (int i = 0; i < 250 && !activity.showPromotion; i++) {
			Thread.sleep(20); // the promotion is read in the background
		}
		System.out.println("Back:");
		activity.onBackPressed();
		show(ShadowAlertDialog.getLatestAlertDialog());
		server.stop(0);
	}

	private static void show(AlertDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			TextView text = (TextView) dialog.findViewById(R.id.textView);
			// The promotion dialog has its own layout with R.id.textView. A dialog without that
			// view, such as the start prompt, prints its plain message instead.
			System.out.println("Dialog: " + (text == null ? shadowOf(dialog).getMessage() : text.getText()) + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
					+ "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
