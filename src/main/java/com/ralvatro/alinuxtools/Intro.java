/*
 * Shows a splash screen: a white vertical layout with two GIF views and a cat image, each sized to
 * about a third of the screen height. A Timer thread posts timed messages to a Handler on the main
 * thread, which swaps the cat drawable and, on the last message, starts MainActivity in a fresh
 * task. ThreadGetAdvConf is started alongside and is not waited for. Any exception during setup
 * skips the splash and opens MainActivity at once.
 */
package com.ralvatro.alinuxtools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import com.ralvatro.alinuxtools.presenter.MainActivity;

public class Intro extends Activity {

	public TextView gatoAnimation;
	public boolean gatito_finish = false;
	int width;
	int height;
	Utils utils;
	ProgressDialog progDialog;
	Alert alert;

	@Override
	public void onBackPressed() {
		// System.exit ends the whole process rather than just this activity, so pending timer
		// messages never arrive.
		System.exit(0);
	}

	// ////////////////Handler para la animación del gato//////////////////////
	final Handler handlerCat = new Handler() {
		// The Handler is created while the activity is constructed on the main thread, so messages
		// sent from the Timer thread run on the UI thread, where views may be changed.
		@Override
		public void handleMessage(Message msg) {
			try {
				// Recogemos el mensaje enviado
				Bundle bundle = msg.getData();
				// getInt returns 0 when the key is absent, which equals HANDLE_ABRE, so a message
				// without "gatito" shows the open-eyed cat.
				int gatito = bundle.getInt("gatito");

				switch (gatito) {

				case Constants.HANDLE_ABRE_BOCA:
					gatoAnimation
							.setBackgroundResource(R.drawable.gatonegroguinyoboca);
					break;
				case Constants.HANDLE_ABRE_BOCA_MAS:
					gatoAnimation
							.setBackgroundResource(R.drawable.gatonegroguinyobocamas);

					break;
				case Constants.HANDLE_FINAL:
					// NEW_TASK together with CLEAR_TASK replaces this task, so Back in
					// MainActivity cannot return to the splash.
					Intent i = new Intent(Intro.this, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();

					break;
				case Constants.HANDLE_ABRE:
					gatoAnimation.setBackgroundResource(R.drawable.gatonegro);

					break;
				case Constants.HANDLE_CIERRA:
					gatoAnimation
							.setBackgroundResource(R.drawable.gatonegroguinyo);
					break;
				default:
					break;
				}

			} catch (Exception ex) {
				// Exceptions whose message mentions ClassCastException are silently dropped; all
				// others are logged.
				if (!ex.getMessage().contains("java.lang.ClassCastException"))
					Log.e("<Debug Ascrecorder>", "Exception: " + ex.getMessage());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);


			// Runs in parallel with the animation; its result is not read here.
			ThreadGetAdvConf th= new ThreadGetAdvConf();
			th.start();

			getResolution();
			// Example: a screen height of 1920 px gives 1920 / 3 - 20 = 620 px as the minimum
			// width and height of each of the three views.
			int sizeButtonAnim = (height / 3) - 20;
			InputStream stream = null;
			try {
				// If the asset cannot be opened, stream stays null and is passed to GifDecoderView
				// as is.
				stream = getAssets().open("ralvatro_tools.gif");
			} catch (IOException e) {
				e.printStackTrace();
			}
			GifDecoderView viewTitle = new GifDecoderView(this, stream);
			// Resetting to null keeps a failed second open from reusing the first GIF's stream.
			stream = null;
			try {
				stream = getAssets().open("progressanim.gif");
			} catch (IOException e) {
				e.printStackTrace();
			}
			GifDecoderView viewProgress = new GifDecoderView(this, stream);

			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setBackgroundColor(Color.WHITE);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			gatoAnimation = new TextView(this);
			gatoAnimation.setBackgroundResource(R.drawable.gatonegro);


			viewTitle.setPadding(0, 20, 0, 0);
			viewTitle.setMinimumHeight(sizeButtonAnim);
			viewTitle.setMinimumWidth(sizeButtonAnim);

			viewProgress.setPadding(0, 20, 0, 0);
			viewProgress.setMinimumHeight(sizeButtonAnim);
			viewProgress.setMinimumWidth(sizeButtonAnim);

			gatoAnimation.setPadding(0, 20, 0, 0);
			gatoAnimation.setMinimumHeight(sizeButtonAnim);
			gatoAnimation.setMinimumWidth(sizeButtonAnim);

			linearLayout.addView(viewTitle);
			linearLayout.addView(viewProgress);
			linearLayout.addView(gatoAnimation);
			setContentView(linearLayout);

			// The animation starts only after the content view exists, so the handler has a view
			// to change.
			gatitoGuinya();

		} catch (Exception ex) {
			// Any failure during setup goes straight to MainActivity with the same task flags the
			// animation uses.
			Intent i = new Intent(Intro.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Schedules frames at 400 ms (close), 600 (open), 800 (close) and 900 (open), plus the
	 * hand-off to MainActivity, which is also set for 900 ms.
	 */
	public void gatitoGuinya() {

		// One Timer owns a single background thread on which all five tasks run, which is why they
		// post to handlerCat instead of touching views.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				Message msg = handlerCat.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("gatito", Constants.HANDLE_CIERRA);
				msg.setData(b);
				handlerCat.sendMessage(msg);
			}

		}, 400);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = handlerCat.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("gatito", Constants.HANDLE_ABRE);
				msg.setData(b);
				handlerCat.sendMessage(msg);
			}

		}, 600);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = handlerCat.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("gatito", Constants.HANDLE_CIERRA);
				msg.setData(b);
				handlerCat.sendMessage(msg);
			}

		}, 800);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = handlerCat.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("gatito", Constants.HANDLE_ABRE);
				msg.setData(b);
				handlerCat.sendMessage(msg);
			}

		}, 900);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = handlerCat.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("gatito", Constants.HANDLE_FINAL);
				msg.setData(b);
				handlerCat.sendMessage(msg);
				// The last frame is sent: the timer's thread ends.
				timer.cancel();
			}

		}, 900);

	}

	/**
	 * Fills width and height in pixels from the default display; it must run before sizeButtonAnim
	 * is computed in onCreate.
	 */
	public void getResolution() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

}
