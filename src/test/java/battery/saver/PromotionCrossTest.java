/*
 * Runs MainActivity against a fresh PromoServer for each test and checks the promotion that Back
 * shows: its text per locale, its image, where each button leads, and that a slow server does not
 * hold up start. Each test first waits for the background read to set showPromotion, then presses
 * Back and takes the latest dialog. After each test the server is stopped and the proxy properties
 * it set are cleared, so no later test sends HTTP to a closed port.
 */
package battery.saver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordalor.charge.master.profor.android.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionCrossTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = PromoServer.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static boolean promotionRead(MainActivity activity) throws Exception {
		// Gives up after 250 sleeps of 20 ms, about five seconds, and then returns false.
		for (int i = 0; i < 250 && !activity.showPromotion; i++) {
			Thread.sleep(20);
		}
		return activity.showPromotion;
	}

	private static AlertDialog backOnStartedApp(MainActivity activity) throws Exception {
		// Without a read promotion, Back finishes the activity instead of showing a dialog.
		assertTrue(promotionRead(activity));
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void backShowsPromotionAndYesOpensItsAddress() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = backOnStartedApp(activity);
		assertEquals("Try our other app: it keeps your phone cool.",
				((TextView) dialog.findViewById(R.id.textView)).getText().toString());
		ImageView image = (ImageView) dialog.findViewById(R.id.imageView);
		// The image arrives after the dialog. Each round advances the main looper by 50 ms of
		// simulated time and sleeps 20 ms of real time, so a background load can post its result.
		for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertNotNull(image.getDrawable());
		// Yes sits on the negative button and No on the positive one. Swapping them breaks both
		// tests.
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://promo.example/app", opened.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "es")
	public void spanishPromotionAndNoCloses() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = backOnStartedApp(activity);
		assertEquals("Prueba nuestra otra app: mantiene tu móvil fresco.",
				((TextView) dialog.findViewById(R.id.textView)).getText().toString());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void slowServerDoesNotHoldStart() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		// This context path is longer than "/", so HttpServer routes requests for it here instead
		// of to the file handler. It answers 404 once the latch opens or after 30 s.
		server.createContext("/espanish.txt", exchange -> {
			try {
				answer.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(activity.showPromotion);
		answer.countDown();
		assertTrue(promotionRead(activity));
	}
}
