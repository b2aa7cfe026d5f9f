/*
 * Shows the battery percentage and offers two buttons that switch the device to power-saving
 * settings, a milder preset and a stricter one, alongside banner, interstitial and back-press ads.
 * onCreate starts a background fetch that decides whether a cross-promotion dialog replaces the
 * normal back action. It then attaches the button listeners, registers the battery receiver,
 * preloads an interstitial and shows a rating prompt until the user accepts it. The interstitial
 * is shown after either rating choice and after opening the Inform screen, and is reloaded each
 * time it closes. The receiver registered in onCreate must stay paired with the unregister in
 * onDestroy.
 */
package battery.saver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;

import java.lang.reflect.Method;

import org.nordalor.charge.master.profor.android.R;

public class MainActivity extends ActionBarActivity {
	AlertDialog rateDialog;
	Button buttona, buttonb;
	Context context;
	InterstitialAd mInterstitialAd;
	private StartAppAd startAppAd = new StartAppAd(this);
	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	private int progressBarStatus = 0;
	private Handler progressBarHandler = new Handler();
	/**
	 * Counter advanced by downloadFile; it is never reset, so each call resumes counting where the
	 * previous call returned.
	 */
	private long fileSize = 0;
	ProgressDialog progressBar;
	Vibrator vibe;
	boolean vibrationactive;
	/**
	 * Becomes 1 once the user taps Yes on the rating dialog and is persisted under key MEM2; any
	 * other value makes onCreate show the dialog again.
	 */
	int rateState = 0;
	String url1 = "http://promo.example/espanish.txt";
	String url2 = "http://promo.example/ingles.txt";
	String url3 = "http://promo.example/mostrar.txt";
	String url4 = "http://promo.example/url.txt";
	String imagen = "http://promo.example/1.jpg";
	

	/**
	 * Volatile because the background thread started in onCreate writes it and onBackPressed reads
	 * it on the UI thread; until that thread finishes it stays false, so back presses behave
	 * normally.
	 */
	volatile boolean showPromotion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// pillaurls makes blocking network reads, so it runs on its own thread instead of delaying
		// onCreate.
		new Thread(new Runnable() {
			public void run() {
				showPromotion = PromotionCross.pillaurls(url1, url2, url3);
			}
		}).start();
		
		addButtonListener();
		addButtonListener2();
		
		registerReceiver(mBatInfoReceiver, ifilter);
		
		// Assigned after the button listeners are attached, which works because the listeners read
		// it only when a button is clicked, after onCreate has returned.
		context = this;
		// Create an ad.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Requesting a new ad on close keeps one loaded for the next isLoaded check.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		// Load the interstitial ad.
		requestNewInterstitial();
		
		// LoadPreferences overwrites this with the stored value, which is 0 when MEM2 was never
		// saved.
		rateState = 0;
		LoadPreferences();
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Help Me. Give us 5 Stars")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							// Stores 1 before opening the store page, so the prompt never appears
							// again; the interstitial is shown only if it has already finished
							// loading.
							public void onClick(final DialogInterface dialog,
									final int id) {
								rateState = 1;
								SavePreferences("MEM2", rateState);
								dialog.cancel();
								if (mInterstitialAd.isLoaded()) {
									mInterstitialAd.show();
								}
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri
												.parse("market://details?id=org.nordalor.charge.master.profor.android")));
							}
						});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		});
		rateDialog = builder.create();

		// A dialog built with setCancelable(false) cannot be dismissed with back, so the user must
		// pick Yes or No.
		if (rateState != 1)
			rateDialog.show();
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		
		
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBatInfoReceiver);
		super.onDestroy();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void LoadPreferences() {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		rateState = sharedPreferences.getInt("MEM2", 0);
	}

	/**
	 * commit writes synchronously, so the value is stored before the Yes handler goes on to leave
	 * for the store page.
	 */
	private void SavePreferences(String key, Integer rate2) {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, rate2);
		editor.commit();
	}

	public void addButtonListener() {

		buttona = (Button) findViewById(R.id.button);
		buttona.setOnClickListener(new View.OnClickListener() {
			// Milder preset: brightness 60, Bluetooth off, silent ringer, account sync off,
			// auto-rotation off.
			public void onClick(final View arg0) {
				// MODIFY SETTINGS
				// Setting brightness to Manual

				android.provider.Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				// The brightness mode is set to manual first, so this fixed level on the 0–255
				// scale takes effect instead of automatic brightness.
				android.provider.Settings.System.putInt(
						getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS,
						60);

				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				// getDefaultAdapter returns null on devices without Bluetooth, so the null check
				// keeps the click from crashing there.
				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.disable();
				}

				AudioManager aManager;
				aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				aManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				// Turns off automatic sync for every account on the device, not just for this app.
				ContentResolver.setMasterSyncAutomatically(false);

				android.provider.Settings.System.putInt(
						context.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
			}
		});

	}

	public void addButtonListener2() {

		buttonb = (Button) findViewById(R.id.Button01);
		buttonb.setOnClickListener(new View.OnClickListener() {
			// Stricter preset: same as the first button, but brightness 10, a 15-second screen
			// timeout and Wi-Fi turned off as well.
			public void onClick(final View arg0) {

				// MODIFY SETTINGS
				// Setting brightness to Manual

				android.provider.Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				android.provider.Settings.System.putInt(getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS, 10);

				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.disable();
				}

				AudioManager aManager;
				aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				aManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				ContentResolver.setMasterSyncAutomatically(false);

				// SCREEN_OFF_TIMEOUT is in milliseconds, so 15000 means the screen turns off after
				// 15 seconds idle.
				android.provider.Settings.System.putInt(getContentResolver(),
						android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
						15000);

				android.provider.Settings.System.putInt(
						context.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);

				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				wifi.setWifiEnabled(false);

			}

		});

	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering in onCreate delivers the
	 * current level at once and later changes update the same TextView.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {

			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Example: level 1 and scale 3 give 0.333…, times 100 is 33.3, and ceil rounds it up
			// to 34. If both extras are missing, -1/-1 gives 100.
			float batteryPct = level / (float) scale;
			int percentage = (int) Math.ceil(100f * batteryPct);
			String cadena = String.valueOf(percentage);
			TextView textView2 = (TextView) findViewById(R.id.textView2);
			textView2.setText(cadena + "%");
		}

	};

	/**
	 * Looks up a method named freeStorage on the runtime PackageManager class by reflection and
	 * invokes it with 0 and null, ignoring any failure. It then returns the next step from the
	 * shared fileSize counter.
	 */
	public int downloadFile() {
		PackageManager pm = getPackageManager();
		Method[] methods = pm.getClass().getDeclaredMethods();
		for (Method m : methods) {
			if (m.getName().equals("freeStorage")) {
				try {
					long desiredFreeStorage = 0;
					m.invoke(pm, desiredFreeStorage, null);
				} catch (Exception e) {
					// method invocation failed
				}
				break;
			}
		}

		// Counts up and returns a progress value at fixed steps
		while (fileSize <= 1000000) {

			// Trace across calls: the first call stops at 100000 and returns 10. Later calls
			// return 20, 30, 40, 50, 70 and 80, then one run to 1000001 returns 100. After that
			// the loop no longer runs, so every further call returns 100.
			fileSize = fileSize + 1;
			if (fileSize == 100000) {
				return 10;
			}
			if (fileSize == 200000) {
				return 20;
			}
			if (fileSize == 300000) {
				return 30;
			}
			if (fileSize == 400000) {
				return 40;
			}
			if (fileSize == 500000) {
				return 50;
			}
			if (fileSize == 700000) {
				return 70;
			}
			if (fileSize == 800000) {
				return 80;
			}
		}

		return 100;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reads the default preference prefSendReport into vibrationactive, using true when it has
		// never been set.
		vibrationactive = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("prefSendReport", true);
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		 if (id == R.id.inform) {
			Intent i = new Intent(this, Inform.class);
			startActivity(i);
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// With a promotion to show, the dialog is opened with its close flag set to true, so its
		// No button finishes the activity. Otherwise the ad library handles back first and then
		// the activity closes as usual.
		if (showPromotion) {
			PromotionCross.showDialog(this, imagen, url4, true);
		} else {
			startAppAd.onBackPressed();
			super.onBackPressed();
		}

	}
}
