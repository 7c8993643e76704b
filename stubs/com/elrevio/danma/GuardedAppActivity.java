// Stand-in for the guarded app that a successful card-key login opens (the manifest's meta-data
// trueactivity). The real app is not part of this project; this screen only says where it would be.
package com.elrevio.danma;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GuardedAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Stand-in for the guarded app");
		setContentView(text);
	}
}
