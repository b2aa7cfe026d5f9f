/*
 * Fetches cross-promotion text over the network and shows a promotion dialog built from it.
 * pillaurls runs off the UI thread. It stores the first line of a Spanish and an English text URL
 * in static fields and returns whether a third URL's first line is exactly "si". showDialog later
 * reads those shared static fields to choose the text for the device language, so it shows
 * whatever pillaurls had stored by then.
 */
package battery.saver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

import org.nordalor.charge.master.profor.android.R;

public class PromotionCross extends ListFragment {	
	/**
	 * Shared between pillaurls, which fills line2 and line3, and showDialog, which reads them and
	 * fills line; a fetch that fails leaves the previous value in place.
	 */
	static String line, line2 ,line3, mostrar;
	
	// METODO QUE DEVUELVE FALSE O TRUE EN FUNCION DE SI MOSTRARA EL CROS-PROMOTION O NO
		public static boolean pillaurls(String spanish, String english, String mostrar) {
				// Allows network calls on whatever thread runs this, including the main thread, by
				// replacing that thread's StrictMode policy.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);

				// SPANISH TEXT
				try {
					URL url = new URL(spanish);
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							url.openStream()));

					// Only the first line of each response is kept.
					line3 = reader.readLine();
					reader.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// ENGLISH TEXT
				try {
					URL url = new URL(english);
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							url.openStream()));

					line2 = reader.readLine();
					reader.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// SHOW FLAG; stays the URL itself if it cannot be read
				try {
					URL url = new URL(mostrar);
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							url.openStream()));

					// This assigns the parameter, which hides the static field of the same name.
					// On failure it still holds the URL string, which is not "si", so the method
					// returns false.
					mostrar = reader.readLine();
					reader.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				
				// readLine returns null for an empty response, and comparing from the literal side
				// makes that give false rather than throw.
				return "si".equals(mostrar);
				
				
			}

	public static void showDialog(final Context ca, String imagen, final String urltxt,
			final Boolean chapar) {
		// custom dialog
		AlertDialog.Builder alertadd;

		alertadd = new AlertDialog.Builder(ca);
		// Picasso loads the image in the background and fills the ImageView after the dialog is
		// already showing.
		final View view = LayoutInflater.from(ca).inflate(R.layout.alertdialog, null);
		ImageView image = (ImageView) view.findViewById(R.id.imageView);
		Picasso.with(ca).load(imagen).into(image);

		String idioma;
		idioma = Locale.getDefault().getLanguage();

		// text
		TextView text = (TextView) view.findViewById(R.id.textView);
		String si, no;
		// Only the language code is compared, so any Spanish locale such as es-MX gets the Spanish
		// text and button label.
		if (idioma.equals("es")) {
			no = "No";
			si = "Si ";
			text.setText(line3);
		} else {
			no = "No";
			si = "Yes";
			text.setText(line2);
		}

		// Setting Dialog View
		alertadd.setView(view);
		// Set to cancelable false
		alertadd.setCancelable(false);

	
		// Setting No Button

		alertadd.setPositiveButton(no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dlg, int sumthin) {
				// The positive slot carries the "No" label. ca must be an Activity here, because
				// the cast is not guarded.
				if (chapar) {
				((Activity) ca).finish();
				}
			}

		});


		
		
		// Yes fetches a target address from urltxt, opens it in a viewer and then finishes the
		// activity.
		alertadd.setNegativeButton(si,new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, int which) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);

				try {
					URL url = new URL(urltxt);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(url.openStream()));

					// The first line of the response is used directly as the URI to view; any
					// failure to start a viewer is ignored.
					line = reader.readLine();
					reader.close();
					try {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							ca.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri.parse(line)));

						}
						else {
							ca.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri.parse(line)));
						}
					} catch (Exception e) {
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Finishes the activity even when fetching or opening the address failed; the
				// catch covers a ca that is not an Activity.
				try {
					((Activity) ca).finish();
				} catch (Exception e) {
				}
			}
			

		});
		// Showing Alert Message
		alertadd.show();

	}
	}
