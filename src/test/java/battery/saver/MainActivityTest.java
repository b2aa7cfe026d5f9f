/*
 * Checks MainActivity under Robolectric with no promotion server started: the main screen's
 * labels, the battery percentage, the rating prompt, both saving buttons, the options menu, Back,
 * the download steps and the ads. Each test builds its own activity through start(), which runs
 * the full create-to-resume cycle, so the rating prompt shows unless a stored rating says
 * otherwise. Before a saving button is pressed, settings, Bluetooth, ringer, sync and Wi-Fi are
 * set to their power-hungry states, so every assertion proves the button changed something.
 */
package battery.saver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordalor.charge.master.profor.android.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsMainScreen() {
		MainActivity activity = start();
		assertEquals("Saving mode", ((Button) activity.findViewById(R.id.button)).getText().toString());
		assertEquals("Extreme saving mode", ((Button) activity.findViewById(R.id.Button01)).getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void batteryBroadcastShowsPercentage() {
		MainActivity activity = start();
		// 37 of 50 gives 74%, which checks that the level is scaled by EXTRA_SCALE rather than
		// shown as it is. Idling the main looper lets the registered receiver run.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
		ShadowLooper.idleMainLooper();
		assertEquals("74%", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void ratePromptYesStoresRatingOpensMarketAndIsNotShownAgain() {
		MainActivity activity = start();
		assertTrue(activity.rateDialog.isShowing());
		assertEquals("Help Me. Give us 5 Stars", shadowOf(activity.rateDialog).getMessage().toString());
		activity.rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.rateDialog.isShowing());
		assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("MEM2", 0));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=org.nordalor.charge.master.profor.android", market.getDataString());
		// getPreferences keys its file by the activity's class name, so a second MainActivity
		// reads the MEM2 value stored above and skips the prompt.
		assertFalse(start().rateDialog.isShowing());
	}

	@Test
	public void ratePromptNoClosesWithoutRating() {
		MainActivity activity = start();
		activity.rateDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.rateDialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// 0 is also getInt's default here, so this passes both when No writes nothing and when it
		// writes 0.
		assertEquals(0, activity.getPreferences(Context.MODE_PRIVATE).getInt("MEM2", 0));
	}

	@Test
	public void savingModeButton() throws Exception {
		MainActivity activity = start();
		turnEverythingOn(activity);
		activity.findViewById(R.id.button).performClick();
		// Saving mode is expected to drop brightness from 200 to 60. Its screen timeout and Wi-Fi
		// are not checked.
		assertSaved(activity, 60);
	}

	@Test
	public void extremeSavingModeButton() throws Exception {
		MainActivity activity = start();
		turnEverythingOn(activity);
		activity.findViewById(R.id.Button01).performClick();
		assertSaved(activity, 10);
		// Beyond the shared checks, extreme mode is expected to cut the timeout from 60000 to
		// 15000 ms and to turn Wi-Fi off.
		assertEquals(15000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertFalse(wifi(activity).isWifiEnabled());
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	private static void turnEverythingOn(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
		BluetoothAdapter.getDefaultAdapter().enable();
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ContentResolver.setMasterSyncAutomatically(true);
		wifi(context).setWifiEnabled(true);
	}

	/**
	 * These are the checks both modes share. Settings.System.getInt throws
	 * SettingNotFoundException for a key that was never written, so the method declares Exception.
	 */
	private static void assertSaved(Context context, int brightness) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(brightness, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(AudioManager.RINGER_MODE_SILENT,
				((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
	}

	@Test
	public void menuItemInformOpensInformScreen() {
		MainActivity activity = start();
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into. Its
		// anchor button plays no other part.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.button)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.inform)));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Inform.class.getName(), intent.getComponent().getClassName());
		Inform inform = Robolectric.buildActivity(Inform.class, intent).setup().get();
		// The first child of the content frame is the root of the inform layout, so this cast
		// fails if that root is no longer a TextView.
		TextView text = (TextView) ((ViewGroup) inform.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(inform.getString(R.string.inform_text), text.getText().toString());
	}

	@Test
	public void backWithoutPromotionCloses() {
		MainActivity activity = start();
		// No PromoServer runs in this class, so showPromotion stays false and Back is expected to
		// finish the activity.
		assertFalse(activity.showPromotion);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadFileReturnsSteppedProgress() {
		MainActivity activity = start();
		// Successive calls on one activity step through this sequence, skipping 60 and 90, so the
		// order of calls matters.
		int[] expected = {10, 20, 30, 40, 50, 70, 80, 100};
		for (int step : expected) {
			assertEquals(step, activity.downloadFile());
		}
	}

	@Test
	public void adsLoadAndInterstitialReloadsWhenClosed() {
		MainActivity activity = start();
		assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
		assertTrue(activity.mInterstitialAd.isLoading());
		// Calls the listener's closed callback directly, then checks that the interstitial is
		// loading afterwards.
		activity.mInterstitialAd.getAdListener().onAdClosed();
		assertTrue(activity.mInterstitialAd.isLoading());
	}
}
