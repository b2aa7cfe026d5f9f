/*
 * Shows the inform layout as a screen of its own, which the main screen's options menu opens.
 */
package battery.saver;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.nordalor.charge.master.profor.android.R;

public class Inform extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform);
	}
}
