/*
 * Shows a splash screen that plays a short cat blink animation and then replaces itself with
 * MainActivity. onCreate loads the layout, starts AdMob initialization, sets the title font and
 * finds the cat layout before starting the animation. A background thread posts timed messages to
 * catHandler, which swaps drawables on the thread that created it. When the sequence ends, the
 * thread opens MainActivity unless the shared cancelled flag was set by onDestroy.
 */
package com.ralvatro.alinuxtools.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tools.core.util.DebugLog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ralvatro.alinuxtools.Constants;
import com.ralvatro.alinuxtools.R;

public class Intro extends Activity {

    /**
     * Reset to false by each playCatAnimation call and set to true by onDestroy; the animation
     * thread reads it once its sequence is over.
     */
    public Boolean cancelled = false;
    public Boolean launched;
    LinearLayout catLayout;
    public TextView catTextView;

    @SuppressLint("HandlerLeak")
    final Handler catHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                // Bundle.getInt returns 0 when the message carries no "gatito" entry.
                switch (msg.getData().getInt("gatito")) {
                    case Constants.HANDLE_ABRE:
                        catLayout.setBackgroundResource(R.drawable.cat_black);
                        break;
                    case Constants.HANDLE_CIERRA:
                        catLayout.setBackgroundResource(R.drawable.cat_black_guinya);
                        break;
                    // These codes, and any code not listed, leave the views unchanged.
                    case Constants.HANDLE_FINAL:
                    case 3:
                    default:
                        break;
                    case Constants.HANDLE_ABRE_BOCA:
                        catTextView.setBackgroundResource(R.drawable.gatonegroguinyoboca);
                        break;
                    case Constants.HANDLE_ABRE_BOCA_MAS:
                        catTextView.setBackgroundResource(R.drawable.gatonegroguinyobocamas);
                        break;
                }
            } catch (Exception e) {
                // Exceptions whose message mentions that class cast text are dropped; any other
                // exception is logged and then swallowed.
                if(!e.getMessage().contains("java.lang.ClassCastException"))
                    DebugLog.error("<Debug Ascrecorder>", "Exception: " + e.getMessage());
            }
        }
    };

    public void playCatAnimation() {

        cancelled = false;

        new Thread() {
            public void run() {
                try {

                    // Pause in milliseconds between frames. The four frames with pauses of 200,
                    // 200, 200 and 2000 ms give about 2.6 s before MainActivity opens.
                    int miau = 200;
                    DebugLog.debug("Aparted", "Thread cat continues playing");
                    Message msg = catHandler.obtainMessage();
                    // A fresh Bundle is built for each frame because an earlier message may not
                    // have been handled yet when the next one is filled.
                    Bundle bundle = new Bundle();
                    bundle.putInt("gatito", Constants.HANDLE_CIERRA);
                    msg.setData(bundle);
                    catHandler.sendMessage(msg);
                    Thread.sleep(miau);
                    msg = catHandler.obtainMessage();
                    bundle = new Bundle();
                    bundle.putInt("gatito", Constants.HANDLE_ABRE);
                    msg.setData(bundle);
                    catHandler.sendMessage(msg);
                    Thread.sleep(miau);
                    msg = catHandler.obtainMessage();
                    bundle = new Bundle();
                    bundle.putInt("gatito", Constants.HANDLE_CIERRA);
                    msg.setData(bundle);
                    catHandler.sendMessage(msg);
                    Thread.sleep(miau);
                    msg = catHandler.obtainMessage();
                    bundle = new Bundle();
                    bundle.putInt("gatito", Constants.HANDLE_ABRE);
                    msg.setData(bundle);
                    catHandler.sendMessage(msg);
                    Thread.sleep(miau * 10);
                } catch (Exception e) {

                }
                // The empty catch above falls through to this point, so an interrupted sequence
                // still opens MainActivity unless the activity was destroyed.
                if(!cancelled) {
                    launched = true;
                    openMainActivity();
                }
            }
        }.start();
    }

    public void measureScreen()
    {
        DisplayMetrics dm = new DisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
    }

    public void openMainActivity() {
        Intent intent = new Intent(Intro.this, MainActivity.class);
        // Clearing the task means Back from MainActivity cannot return to this splash, and
        // finish() ends it here as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A recreated splash plays its own animation, so this one's thread must not open MainActivity.
        cancelled = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Ends the whole process instead of only finishing the activity, so the pending animation
        // thread never gets to open MainActivity.
        System.exit(0);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splash);
            // Inicializar SDK de AdMob
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            TextView textViewTitle = (TextView) findViewById(R.id.textViewTitleSplash);
            // createFromAsset throws when the font asset cannot be loaded, and the catch below
            // then skips the splash.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/mr_robot.ttf");
            textViewTitle.setTypeface(font);

            catLayout = (LinearLayout) findViewById(R.id.linearLayoutGato);
            measureScreen();
            // Must come after catLayout is set, because the handler changes catLayout's background
            // on the first frame.
            playCatAnimation();
        }
        catch(Exception e)
        {
            // Any failure during setup goes straight to MainActivity without the animation.
            openMainActivity();
        }
	}

}
