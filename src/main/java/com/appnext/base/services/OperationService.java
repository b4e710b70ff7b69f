/*
 * Handles each intent on IntentService's worker thread and sends it down one of two paths.
 * Activity-recognition intents are unpacked and their probable activities are rebroadcast inside
 * the app. Every other intent first initializes the settings, context and database singletons. If
 * limit ad tracking is on, it only records a "lat" flag. Otherwise it looks up a ConfigDataModel
 * from the intent's "config_data_obj" string and asks OperationsManager to start that operation,
 * unless an interval-cycle run happened less than 4000 ms ago.
 */
package com.appnext.base.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.appnext.base.Wrapper;
import com.appnext.base.database.manager.DatabaseManager;
import com.appnext.base.database.models.ConfigDataModel;
import com.appnext.base.operations.OperationsManager;
import com.appnext.base.utils.ContextUtil;
import com.appnext.base.utils.DataLayerManager;
import com.appnext.base.utils.LibrarySettings;
import com.appnext.base.utils.SdkHelper;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;

public class OperationService extends IntentService {

    private static final String TAG = OperationService.class.getSimpleName();

    /**
     * IntentService needs a public no-argument constructor so the system can create it; the name
     * passed to super is used to name the worker thread.
     */
    public OperationService() {
        super(OperationService.class.getName());
    }

    /**
     * Intents are processed one at a time on a single background thread, and the intent may be
     * null, which both handlers accept.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (isActivityRecognitionApiIntent(intent)) {
            // Activity recognition api intent types
            activityRecognitionApiIntentHandler(intent);
        } else {
            // Operation intent
            operationIntentHandler(intent);
        }
    }

    /**
     * Check if intent provided it is activity recognition api intent
     *
     * @param intent intent to check
     * @return true if provided intent it activity recognition api intent, false if not
     */
    private boolean isActivityRecognitionApiIntent(@Nullable Intent intent) {
        // Returns true only when the extras hold a string under the key
        // "com.appnext.sdk.DETECTED_ACTIVITIES" whose value equals that same key. A null intent,
        // missing extras or an absent key all return false and go down the operation path.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String s = bundle.getString("com.appnext.sdk.DETECTED_ACTIVITIES");
                if (s != null) {
                    if (s.equals("com.appnext.sdk.DETECTED_ACTIVITIES"))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles when sdk operational intent received
     *
     * @param intent intent to handle
     */
    private void operationIntentHandler(@Nullable Intent intent) {
        // The singletons are initialized on every intent, before LibrarySettings is read below.
        // Any Throwable, Errors included, is logged and swallowed so that the intent still
        // completes.
        try {
            LibrarySettings.getInstance().init(getApplicationContext());
            ContextUtil.init(getApplicationContext());
            DatabaseManager.initializeInstance(getApplicationContext());

            // check if user disable sdk for ad center measurement
            if (SdkHelper.checkLimitAdTrackingEnabled(getApplicationContext())) {
                // With limit ad tracking on, only the flag is stored and no operation is started
                // for this intent.
                LibrarySettings.getInstance().putBoolean("lat", true);
            } else {
                ConfigDataModel configDataModel = null;
                String operationKey = null;
                Bundle extras = null;

                // get operation key
                if (intent != null) {
                    // The string is only used as a lookup key for DataLayerManager; it is not
                    // parsed here.
                    String configString = intent.getStringExtra("config_data_obj");

                    // A non-null "action" extra takes precedence over the model's own key when the
                    // operation is started.
                    operationKey = intent.getStringExtra("action");

                    extras = intent.getExtras();

                    // get operation by key
                    configDataModel = DataLayerManager.getInstance().getConfigDataModelByKey(configString);
                }

                // A null intent or a failed lookup leaves the model null, so nothing runs.
                if (configDataModel != null) {

                    boolean isOnceInCycle = false;

                    if ("interval".equalsIgnoreCase(configDataModel.getCycleType())) {
                        // Reads the time stored under the model key plus "_lastupdate"; the empty
                        // string adds nothing. The default of 0 makes diff huge, so a first run is
                        // never treated as recent.
                        long time = LibrarySettings.getInstance().getLong(configDataModel.getKey() + "" + "_lastupdate", 0);
                        long diff = System.currentTimeMillis() - time;

                        // Example: a stored time of 10,000 ms and a current time of 12,500 ms give
                        // a diff of 2,500, which is below 4000, so the run counts as already done
                        // this cycle. A clock set backwards gives a negative diff and counts too.
                        if (diff < 4000) {
                            isOnceInCycle = true;
                        }
                    }

                    String sampleType = configDataModel.getSampleType();

                    // The operation is skipped only when all three hold: it ran within the window,
                    // the sample type is non-null, and that type is not "monitoring"
                    // (case-insensitive). Cycle types other than "interval" are never throttled.
                    if (!isOnceInCycle || sampleType == null || sampleType.equalsIgnoreCase("monitoring")) {
                        OperationsManager operationsManager = OperationsManager.getInstance();
                        // The full extras bundle is passed on, including the "config_data_obj" and
                        // "action" entries.
                        operationsManager.startOperation(operationKey != null ? operationKey : configDataModel.getKey(), configDataModel, extras);
                    }
                }
            }
        } catch (Throwable ex) {
            Wrapper.logException(ex);
        }
    }

    /**
     * Handle activity recognition api intent types
     *
     * @param intent intent to handle
     */
    private void activityRecognitionApiIntentHandler(@Nullable Intent intent) {
        // extract activities recognition api intent
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // A null result means the intent carried no recognition data, so no broadcast is sent.
        if (result != null) {
            // get activities from activity recognition api intent
            List<DetectedActivity> detectedActivities = result.getProbableActivities();
            if (detectedActivities != null) {
                // update broadcast with new detected activities list
                Intent localIntent = new Intent("com.appnext.sdk.ACTIVITIES_BROADCAST_ACTION");
                localIntent.putExtra("com.appnext.sdk.ACTIVITIES_EXTRA",
                        (ArrayList) detectedActivities);

                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            }
        }
    }

}
