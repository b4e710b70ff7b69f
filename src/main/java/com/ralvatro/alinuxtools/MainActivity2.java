/*
 * Activity that only shows the maintab layout and does nothing else.
 */
package com.ralvatro.alinuxtools;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.maintab);
	}
}
