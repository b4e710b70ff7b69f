/*
 * Runs the main screen of a system monitor that shows RAM, swap, internal and external storage,
 * Linux processes or Android apps, and network listings, and offers swap creation and memory
 * cleaning. Worker threads started from onCreate and onResume share state with the activity
 * through its public fields and flags, then send Message objects whose Bundle holds an int code.
 * The four handlers built in the constructor match that code and update views, dialogs and click
 * listeners on the main thread. Lifecycle methods pause, resume or stop the workers only by
 * flipping the shared Boolean flags, and the click handlers open dialogs built by Alert or start
 * scans whose results come back through appsHandler.
 */
package com.ralvatro.alinuxtools.presenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.avocarrot.androidsdk.AvocarrotInterstitial;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvatro.alinuxtools.R;
import com.ralvatro.alinuxtools.ThreadNetwork;

import app.tools.core.actions.BootTasks;
import com.ralvatro.alinuxtools.Alert;
import com.ralvatro.alinuxtools.Constants;
import app.tools.core.helpers.CleanupHelper;
import app.tools.core.helpers.CommandHelper;
import app.tools.core.helpers.ServiceHelper;
import app.tools.core.helpers.SetupHelper;
import app.tools.core.helpers.StartupHelper;
import com.ralvatro.alinuxtools.Storage;
import com.ralvatro.alinuxtools.Partition;
import com.ralvatro.alinuxtools.ThreadAndroidTasks;
import com.ralvatro.alinuxtools.ThreadMemory;
import app.tools.core.tasks.PermissionChecker;
import com.ralvatro.alinuxtools.ThreadProcessUtils;
import com.ralvatro.alinuxtools.ThreadStorage;
import app.tools.core.util.DebugLog;
import com.ralvatro.alinuxtools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Most state is public because worker threads, Alert and the helper classes read and write it
 * directly. The screen therefore depends on field values, not on method calls, to pass data
 * between threads.
 */
public class MainActivity extends Activity {

	// Set by the root check thread
	public static Boolean rootAvailable = false;
	/**
	 * Static, so it outlives any one activity instance. It is copied into the Partition record
	 * built for the swap details dialog and may still be null when that record is built.
	 */
	public static String SWAP_DEV_PARTITION = null;
	/**
	 * Static flag that onPause clears and onResume sets again. It is readable from any class
	 * without a reference to the activity.
	 */
	public static Boolean inForeground = true;

	// Preferences and Testing
	public SharedPreferences prefs;

	/**
	 * Each handler is created in the constructor, which runs on the main thread, so each is bound
	 * to the main Looper and its handleMessage can touch views. Messages that worker threads send
	 * are therefore handled one at a time, and only after the current lifecycle method returns.
	 */
	@SuppressLint("HandlerLeak")
	public Handler appsHandler;
	@SuppressLint("HandlerLeak")
	public Handler handlerMemory;
	/**
	 * Receives the storage codes under MSG_HANDLER_REFRESH_STORAGE_INT. The ThreadStorage started
	 * in startBackgroundTasks is given this handler.
	 */
	public Handler storageHandler;
	/**
	 * Receives network refresh messages and redraws the listening ports and connection lists
	 * through showNetworkInfo.
	 */
	public Handler networkHandler;

	LinearLayout firstNetworkLayout;
	LinearLayout secondNetworkLayout;

	LinearLayout appListLayout;

	public LinearLayout processListLayout;

	LinearLayout ramLayout;

	LinearLayout swapLayout;

	LinearLayout internalLayout;

	LinearLayout externalLayout;
	LinearLayout externalStorageLayout;

	public ProgressDialog memoryProgressDialog;
	public ProgressDialog storageProgressDialog;

	public ProgressDialog linuxProgressDialog;
	public ProgressDialog androidProgressDialog;
	public ProgressDialog swapProgressDialog;

	TextView ramTotalLabel;
	TextView ramUsedLabel;
	TextView ramFreeLabel;
	TextView ramUsedFreeLabel;

	TextView swapTotalLabel;
	TextView swapUsedLabel;
	TextView swapFreeLabel;
	TextView swapUsedFreeLabel;

	TextView internalTotalLabel;
	TextView internalUsedLabel;
	TextView internalFreeLabel;
	TextView internalUsedFreeLabel;

	TextView externalTotalLabel;
	TextView externalUsedLabel;
	TextView externalFreeLabel;
	TextView externalUsedFreeLabel;
	TextView externalStorageUsedLabel;
	TextView externalStorageFreeLabel;
	TextView externalTotalStorageLabel;
	TextView externalStorageUsedFreeLabel;

	public Button cleanMemoryButton;
	public Button swapButton;

	/**
	 * Rows that showAndroidApps and showLinuxProcs put on screen. Each of those methods copies
	 * this list into its own cache before adding the rows to the layout.
	 */
	public List processViews = new ArrayList();
	/**
	 * Stays null until showLinuxProcs has run once. onClickLinuxProc uses null to choose between
	 * starting a new scan and rebuilding the list from this cache.
	 */
	public List linuxProcViews = null;
	/**
	 * Android-apps counterpart of linuxProcViews. While null, every tap on the Android radio
	 * starts another ThreadAndroidTasks.
	 */
	List androidAppViews;

	public List listProcess;
	public List listProcessAndroid;

	/**
	 * Cleared in onResume and not set anywhere in this class.
	 */
	public boolean pendingResume = false;

	Utils deviceProbe;
	public Storage externalStorage;
	public Storage internalStorage;

	public Boolean memoryLoaded;
	public Boolean storageLoaded;
	public Boolean FILTER_USER = false;
	public Boolean FILTER_PROCESS = false;

	public String FILTER_TEXT = "";
	public Boolean FILTER_CPU = false;
	public Boolean SWAP_FILE_DELETE = false;
	public Boolean SWAP_NOT_SHOW_TEXT = false;

	// Interstitial ads and their countdown, made by StartupHelper and read by Alert
	public static int TIME_LEFT_ENABLE_ADV = 0;
	public static Boolean STOP_ADVERTISSING_COUNTER = false;
	public static Boolean THREAD_ADV_COUNTER_RUNNING = false;
	public static InterstitialAd mInterstitialAdTime;
	public static com.facebook.ads.InterstitialAd facebookInterstitialAd;
	public static Interstitial appNextInterstitial_Ad;
	public static AvocarrotInterstitial avocarrotInterstitial;

	AlertDialog.Builder dialogBuilder;
	AlertDialog enableSwapDialog;

	// Variables to save threads objects for resume
	ThreadAndroidTasks appScanTask = null;
	ThreadProcessUtils procScanTask = null;

	public SetupHelper setupHelper;
	public CommandHelper commandHelper;
	public ServiceHelper serviceHelper;
	public StartupHelper startupHelper;
	public CleanupHelper cleanupHelper;

	// Variables for widths of screen
	public Boolean xhdpiLayout = false;
	public Boolean hdpiLayout = false;
	public Boolean mdpiLayout = false;

	public Boolean exitRequested = false;

	public LinearLayout adContainer;

	public Integer layoutExtUsedPercStorage;
	public Integer layoutExtFreePercStorage;

	public RadioButton androidAppRadio;
	public RadioButton linuxProcRadio;

	/**
	 * Tracks the swap switch image. It is set true by the show-swap and swap-file-success cases
	 * and false by the hidden-swap and swap-error cases.
	 */
	Boolean swapOn;
	/**
	 * Height in pixels of the separator row added after each list entry. configureLayoutForScreen
	 * sets it to 4 on densities of 3 or more and to 2 otherwise.
	 */
	int rowMinHeight;

	/**
	 * Picks the suffix for the swap labels. "Bytes" gives B suffixes and any other value gives M.
	 */
	String sizeUnit = "M";
	public Integer totalSwap;
	public Integer usedSwap;
	public Integer freeSwap;

	/**
	 * Each holds the pixel width given to its bar layout by the matching set-layouts case, which
	 * is screen width minus 110dp.
	 */
	public Integer sizeLinearPercentageStorage;
	public Integer sizeLinearPercentageMemory;

	public String internalTotal;
	public String internalUsed;
	public String internalFree;

	public String SWAP_FILE_SIZE = "354M";

	public Integer internalUsedMinWidth;
	public Integer internalFreeMinWidth;

	public Integer usedRam;
	public Integer totalRam;
	public Integer freeRam;

	/**
	 * Pixel widths applied to the used and free swap labels by HANDLE_REFRESH_SWAP_PERCENTAGES. A
	 * used width of 0 hides the used label altogether.
	 */
	public Integer swapUsedMinWidth;
	public Integer swapFreeMinWidth;

	public Integer ramFreeMinWidth;

	public Integer ramUsedMinWidth;

	/**
	 * Set false by both buttons of the clean-memory confirmation and never set true in this class.
	 */
	public boolean cleanupInProgress;

	/**
	 * Mirrors the isFirstRun preference from the "localPreferences" file. onCreate and onStart
	 * both refresh it.
	 */
	private boolean firstRun = false;

	// Controls of visual activation for all threads
	public Boolean THREAD_STORAGE_RUNNING = false;
	public Boolean THREAD_MEMORY_RUNNING = false;

	/**
	 * Read by the swap progress cases. A worker must store these values before it sends the
	 * matching code, because the message carries only the code.
	 */
	public Integer swapMaxProgress = 0;
	public Integer swapProgress = 0;

	public Boolean networkEnabled = true;

	/**
	 * Filled outside this class and drawn by showNetworkInfo. The first list goes into
	 * firstNetworkLayout and the other three all go into secondNetworkLayout.
	 */
	public List firstNetworkViews = new ArrayList();
	public List secondNetworkViews = new ArrayList();
	public List thirdNetworkViews = new ArrayList();
	public List fourthNetworkViews = new ArrayList();

	// Main control booleans for Threads and OS main operations
	public Boolean PAUSE_MEMORY = true; // If true memory polling slows down
	public Boolean PAUSE_PROC_LINUX = false; // If true Linux procs scan paused
	public Boolean linuxProcsMode = true; // If true linux procs, if false android apps
	public Boolean PAUSE_STORAGE = true; // If true storage scan paused.
	public Boolean STOP_STORAGE = false; // If true storage thread ends.
	public Boolean STOP_MEMORY = false;
	public Boolean exitWithoutAlert = false; // If true, quit without asking

	/**
	 * Only builds the handlers, because views are not bound until onCreate calls bindViews. A
	 * message that reaches a view before then throws, and the handler's catch block logs the
	 * exception.
	 */
	public MainActivity() {

		appsHandler = new Handler() {

			@Override
			public void handleMessage(Message message) {

				try {
					// Bundle.getInt returns 0 when the key is absent, so a message without this
					// key matches neither refresh code and does nothing.
					int refresh = message.getData().getInt(Constants.MSG_HANDLER_REFRESH_INT);

					// A process scan result is drawn only while its own radio button is checked.
					// If the user switched tabs during a scan, the result is ignored rather than
					// overwriting the other list.
					if (refresh == Constants.HANDLE_REFRESH_TOP) {
						if (linuxProcRadio.isChecked()) {
							showLinuxProcs();
						}
					} else if (refresh == Constants.HANDLE_REFRESH_ANDROID && androidAppRadio.isChecked()) {
						showAndroidApps();
					}
				} catch (Exception e) {
					DebugLog.log("<Debug ALinuxTools>", "Exception: " + e.toString());
				}

				try {
					message.getData().getString(Constants.MSG_HANDLER_REFRESH_STR);
				} catch (Exception e) {
				}
			}
		};

		handlerMemory = new Handler() {

			@Override
			public void handleMessage(Message message) {

				try {
					int refresh = message.getData().getInt(Constants.MSG_HANDLER_REFRESH_MEMORY_INT);

					switch (refresh) {
						case Constants.HANDLE_REFRESH_RAM: {
							// Values are whole megabytes. Each one switches to gigabytes with two
							// decimals only when it is strictly above 1024.
							String totalText = totalRam + "M";
							String usedText = usedRam + "M";
							String freeText = freeRam + "M";

							// Show gigabytes for values above 1024M
							if (totalRam.intValue() > 1024) {
								// Example: a totalRam of 2048 gives 2048 / 1024.0 = 2.0 and the
								// label "2.00G", while 1024 stays "1024M". String.format uses the
								// default locale, so the decimal mark may be a comma.
								totalText = String.format("%.02f", totalRam.intValue() / 1024.0F) + "G";
							}
							if (usedRam.intValue() > 1024) {
								usedText = String.format("%.02f", usedRam.intValue() / 1024.0F) + "G";
							}
							if (freeRam.intValue() > 1024) {
								freeText = String.format("%.02f", freeRam.intValue() / 1024.0F) + "G";
							}

							ramTotalLabel.setText("Ram\n" + totalText);
							ramUsedFreeLabel.setText(usedText + "/" + freeText);
							ramUsedLabel.setText("");
							ramFreeLabel.setText("");
							// The memory spinner closes on the first RAM figures. It is also
							// dismissed by the swap and RAM-percentage cases, whichever arrives
							// first.
							memoryProgressDialog.dismiss();
							break;
						}
						case Constants.HANDLE_REFRESH_INTERNAL: {
							internalTotalLabel.setText("Internal\n" + internalTotal);
							internalUsedFreeLabel.setText(internalUsed + "/" + internalFree);
							internalUsedLabel.setText("");
							internalFreeLabel.setText("");

							// A new record is built on every refresh, so the details dialog opened
							// from these labels shows the latest figures rather than those of the
							// first scan.
							Partition storageRecord = new Partition();
							storageRecord.setDevice(Utils.findDevice("/data"));
							storageRecord.setMountPoint("/data");
							storageRecord.setTotal(internalTotal);
							storageRecord.setUsed(internalUsed);
							storageRecord.setFree(internalFree);

							// Replaces any earlier click listener on the label, so repeated
							// refreshes never stack several dialogs on one tap.
							setDetailsOnClick(internalTotalLabel, storageRecord);
							setDetailsOnClick(internalUsedLabel, storageRecord);
							setDetailsOnClick(internalFreeLabel, storageRecord);
							break;
						}
						case Constants.HANDLE_REFRESH_SWAP: {
							memoryProgressDialog.dismiss();
							swapUsedFreeLabel.setVisibility(View.VISIBLE);
							swapTotalLabel.setText("Swap\n" + totalSwap + "M");

							// Both branches make the same three labels visible and clear the used
							// and free labels. Only the unit suffix on the total and on the
							// used/free text differs.
							if (sizeUnit.equals("Bytes")) {
								swapTotalLabel.setText("Swap\n" + totalSwap + "B");
								swapUsedLabel.setText("");
								swapFreeLabel.setText("");
								swapUsedLabel.setVisibility(View.VISIBLE);
								swapFreeLabel.setVisibility(View.VISIBLE);
								swapUsedFreeLabel.setVisibility(View.VISIBLE);
								swapUsedFreeLabel.setText(usedSwap + "B/" + freeSwap + "B");
							} else {
								swapUsedLabel.setText("");
								swapFreeLabel.setText("");
								swapUsedLabel.setVisibility(View.VISIBLE);
								swapFreeLabel.setVisibility(View.VISIBLE);
								swapUsedFreeLabel.setVisibility(View.VISIBLE);
								swapUsedFreeLabel.setText(usedSwap + "M/" + freeSwap + "M");
							}

							// Total, used and free are passed to the record as plain numbers
							// without a unit. The device comes from the static SWAP_DEV_PARTITION.
							Partition storageRecord = new Partition();
							storageRecord.setDevice(SWAP_DEV_PARTITION);
							storageRecord.setMountPoint("Swap Memory");
							storageRecord.setTotal("" + totalSwap);
							storageRecord.setUsed("" + usedSwap);
							storageRecord.setFree("" + freeSwap);

							setDetailsOnClick(swapTotalLabel, storageRecord);
							setDetailsOnClick(swapUsedLabel, storageRecord);
							setDetailsOnClick(swapFreeLabel, storageRecord);
							break;
						}
						case Constants.HANDLE_HIDDEN_SWAP:
							// Turns the switch image off and collapses the used and free bars. The
							// total label then carries the disabled message instead of a size.
							swapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchoff2));
							swapOn = false;
							swapUsedLabel.setVisibility(View.GONE);
							swapFreeLabel.setVisibility(View.GONE);
							swapUsedFreeLabel.setText("");
							swapTotalLabel.setText(getString(R.string.swap_disabled));
							break;
						case Constants.HANDLE_REFRESH_INTERNAL_PERCENTAGES:
							// Pixel widths are worked out before this message is sent. The handler
							// only applies them, so the fields must already hold non-null values
							// when the code arrives.
							internalFreeLabel.setMinWidth(internalFreeMinWidth);
							internalUsedLabel.setMinWidth(internalUsedMinWidth);
							break;
						case Constants.HANDLE_REFRESH_RAM_PERCENTAGES:
							ramFreeLabel.setMinWidth(ramFreeMinWidth);
							ramUsedLabel.setMinWidth(ramUsedMinWidth);
							memoryProgressDialog.dismiss();
							break;
						case Constants.HANDLE_REFRESH_SWAP_PERCENTAGES:
							swapFreeLabel.setMinWidth(swapFreeMinWidth);
							swapUsedLabel.setMinWidth(swapUsedMinWidth);

							// A label with a minimum width of 0 could still take space from its
							// text, so its width is forced to 1 and it is hidden.
							if (swapUsedMinWidth.intValue() == 0) {
								swapUsedLabel.setMinWidth(1);
								swapUsedLabel.setVisibility(View.GONE);
								break;
							}

							swapUsedLabel.setVisibility(View.VISIBLE);
							break;
						case Constants.HANDLE_SET_LAYOUTS_MEMORY_LINES: {
							// Screen width minus a 110dp margin
							int margin = (int) (110 * getDpiMetrics());
							// One LayoutParams object is shared by the ram, swap and internal
							// layouts, so any later change to it resizes all three bars together.
							ViewGroup.LayoutParams layoutParams = ramLayout.getLayoutParams();
							// Example: at density 2.0 the margin is 220 px, so a 1080 px wide
							// screen gives bars 860 px wide.
							layoutParams.width = getScreenWidth() - margin;
							ramLayout.setLayoutParams(layoutParams);
							swapLayout.setLayoutParams(layoutParams);
							internalLayout.setLayoutParams(layoutParams);
							// Saves the bar width in sizeLinearPercentageMemory, the field paired
							// with the internalUsedMinWidth and swapUsedMinWidth fields.
							sizeLinearPercentageMemory = layoutParams.width;
							break;
						}
						case Constants.HANDLE_SHOW_SWAP:
							// Counterpart of HANDLE_HIDDEN_SWAP. The title is cut to just "Swap"
							// until the next HANDLE_REFRESH_SWAP puts the size back.
							swapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchon2));
							swapOn = true;
							swapUsedLabel.setVisibility(View.VISIBLE);
							swapFreeLabel.setVisibility(View.VISIBLE);
							swapUsedFreeLabel.setVisibility(View.VISIBLE);
							swapTotalLabel.setText("Swap");
							break;
						case Constants.HANDLE_SWAPP_NOT_IMPLEMENTED:
							swapProgressDialog.setMessage(getString(R.string.swap_not_implemented));
							// The "not implemented" message stays on screen for two seconds before
							// the toast, while other messages are still handled.
							postDelayed(new Runnable() {
								public void run() {
									Toast.makeText(MainActivity.this, "Error swap not implemented in kernel.", Toast.LENGTH_LONG).show();
								}
							}, 2000L);
							break;
						// Closes the swap progress dialog that was left open while the memory
						// thread started.
						case Constants.HANDLE_INIT_MEMORY_THREAD:
							if (swapProgressDialog != null) {
								swapProgressDialog.dismiss();
							}
							swapProgressDialog.dismiss();
							break;
						// The progress dialog is both dismissed and cancelled before the swap-file
						// dialog opens, so a cancel listener on it, if one is set, also runs.
						case Constants.HANDLE_SWAP_PARTITION_NOT_ENABLED:
							swapProgressDialog.dismiss();
							swapProgressDialog.cancel();
							// Argument 1 is passed unchanged to Alert.createSwapFileDialog, whose
							// meaning is defined there.
							new Alert(MainActivity.this, MainActivity.this).createSwapFileDialog(1);
							break;
						case Constants.HANDLE_SWAP_FILE_SUCCES:
							swapOn = true;
							PAUSE_MEMORY = false;
							STOP_STORAGE = false;
							swapProgressDialog.dismiss();
							// Clears PAUSE_MEMORY and STOP_STORAGE, so memory polling and storage
							// scanning resume once the swap file is active.
							new Alert(MainActivity.this, MainActivity.this).createSwapSuccesDialog();
							break;
						case Constants.HANDLE_NOT_SPACE_AVAIALABLE:
							// The same dialog is dismissed and then shown again with an error
							// title and message, reusing it instead of building another.
							if (swapProgressDialog != null) {
								swapProgressDialog.dismiss();
							}
							swapProgressDialog.setMessage(getString(R.string.no_space_left));
							swapProgressDialog.setTitle("Error");
							swapProgressDialog.show();
							// Codes 16, 17 and 19 all clear PAUSE_MEMORY and
							// STOP_STORAGE after a swap operation.
							PAUSE_MEMORY = false;
							STOP_STORAGE = false;
							break;
						case Constants.HANDLE_INIT_SWAP_PARTITION_FOUND_ALERT:
							swapProgressDialog.dismiss();
							swapProgressDialog.cancel();
							new Alert(MainActivity.this, MainActivity.this).createSwapFoundPartition();
							break;
						case Constants.HANDLE_ERROR_SWAP:
							if (swapProgressDialog != null) {
								swapProgressDialog.dismiss();
							}
							swapProgressDialog.dismiss();
							swapOn = false;
							PAUSE_MEMORY = false;
							STOP_STORAGE = false;
							new Alert(MainActivity.this, MainActivity.this).createSwapErrorDialog();
							break;
						case Constants.HANDLE_ACTIVATE_SWAP_FILE:
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								// A new dialog replaces the one made by createProgressDialogs. Any
								// code still holding the old reference no longer controls the
								// dialog on screen.
								swapProgressDialog = new ProgressDialog(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
							} else {
								swapProgressDialog = new ProgressDialog(MainActivity.this);
							}

							swapProgressDialog.setTitle("Enable swap");
							swapProgressDialog.setMessage(getString(R.string.enabling_swap_storage_ext));
							swapProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							swapProgressDialog.setMax(100);
							swapProgressDialog.setProgress(1);
							swapProgressDialog.setCancelable(false);

							// The thread starts before show() is called, but its messages queue on
							// the main thread and cannot run until this case returns. The dialog
							// is therefore visible before the first progress update.
							new ThreadMemory(MainActivity.this, handlerMemory, MainActivity.this, 4).start();

							// The dark background is applied in onShow because a dialog's window
							// is only ready for decoration once it is being shown.
							swapProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

								@Override
								public void onShow(DialogInterface dialog) {

									((Dialog) dialog).getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
								}
							});

							swapProgressDialog.show();
							break;
						// The progress value is read from swapProgress, not from the message, so
						// the value set just before sending is used.
						case Constants.HANDLE_REFRESH_PROGRESS_SWAP:
							DebugLog.log("ThreadProgress", "Begin inside loop size: " + swapProgress);
							swapProgressDialog.setProgress(swapProgress);
							break;
						// The maximum is set before the progress so that a value above the old
						// maximum of 100 is not capped.
						case Constants.HANDLE_REFRESH_PROGRESS_MAX:
							swapProgressDialog.setMax(swapMaxProgress);
							swapProgressDialog.setProgress(swapProgress);
							break;
						// Handled like HANDLE_ERROR_SWAP for the dialogs, but it leaves swapOn,
						// PAUSE_MEMORY and STOP_STORAGE unchanged.
						case 666:
							if (swapProgressDialog != null) {
								swapProgressDialog.dismiss();
							}
							swapProgressDialog.dismiss();
							new Alert(MainActivity.this, MainActivity.this).createSwapErrorDialog();
							break;
						default:
							break;
					}
				} catch (Exception e) {
					DebugLog.log("<Debug ALinuxTools>", "Exception: " + e.toString());
				}

				try {
					message.getData().getString(Constants.MSG_HANDLER_REFRESH_MEMORY_STR);
				} catch (Exception e) {
				}
			}
		};

		storageHandler = new Handler() {

			@Override
			public void handleMessage(Message message) {

				try {
					// This handler reads its own key, but the trailing getString reads the memory
					// handler's string key.
					int refresh = message.getData().getInt(Constants.MSG_HANDLER_REFRESH_STORAGE_INT);

					switch (refresh) {
						case Constants.HANDLE_SET_LAYOUTS_STORAGE_LINES: {
							// Screen width minus a 110dp margin
							int margin = (int) (110 * getDpiMetrics());
							// Same sizing as the memory bars (screen width minus 110dp), applied
							// only to externalLayout, with the width saved in
							// sizeLinearPercentageStorage.
							ViewGroup.LayoutParams layoutParams = externalLayout.getLayoutParams();
							layoutParams.width = getScreenWidth() - margin;
							externalLayout.setLayoutParams(layoutParams);
							sizeLinearPercentageStorage = layoutParams.width;
							break;
						}
						case Constants.HANDLE_REFRESH_INT_STORAGE_PERCENTAGES: {
							// Internal storage figures are taken from the internalStorage object
							// instead of the internalTotal, internalUsed and internalFree strings
							// used by the memory handler's HANDLE_REFRESH_INTERNAL case. Both
							// cases write to the same labels.
							String totalText = "Internal\nStorage\n" + internalStorage.getTotal();
							internalTotalLabel.setText(totalText);
							internalUsedFreeLabel.setText(internalStorage.getUsed() + "/" + internalStorage.getFree());
							internalUsedLabel.setText("");
							internalFreeLabel.setText("");
							internalFreeLabel.setMinWidth(internalFreeMinWidth);
							internalUsedLabel.setMinWidth(internalUsedMinWidth);

							Partition storageRecord = new Partition();
							storageRecord.setDevice(Utils.findDevice("/data"));
							storageRecord.setMountPoint("/data");
							storageRecord.setTotal(internalStorage.getTotal());
							storageRecord.setUsed(internalStorage.getUsed());
							storageRecord.setFree(internalStorage.getFree());

							setDetailsOnClick(internalTotalLabel, storageRecord);
							setDetailsOnClick(internalUsedLabel, storageRecord);
							setDetailsOnClick(internalFreeLabel, storageRecord);
							break;
						}
						case Constants.HANDLE_REFRESH_EXT_STORAGE_PERCENTAGES: {
							// The external block is shown here and hidden again only by
							// HANDLE_HIDDEN_EXT_STORAGE.
							externalStorageLayout.setVisibility(View.VISIBLE);
							String totalText = "External\nStorage\n" + externalStorage.getTotal();
							externalTotalStorageLabel.setText(totalText);
							externalStorageUsedLabel.setMinWidth(layoutExtUsedPercStorage);
							externalStorageUsedFreeLabel.setText(externalStorage.getUsed() + "/" + externalStorage.getFree());
							externalStorageUsedLabel.setText("");
							externalStorageFreeLabel.setText("");

							Partition storageRecord = new Partition();

							// Resolve the block device from the mount point when it is unknown
							if (externalStorage.getDevice() == null || externalStorage.getDevice().equals("")) {
								// The resolved device is written back into externalStorage, so the
								// lookup runs only on the first refresh that finds the device
								// empty. Later refreshes reuse the stored path.
								String device = "/dev/block/" + deviceProbe.getBlockName(externalStorage.getMountPoint());
								externalStorage.setDevice(device);
							}

							storageRecord.setDevice(externalStorage.getDevice());
							storageRecord.setMountPoint(externalStorage.getMountPoint());
							storageRecord.setTotal(externalStorage.getTotal());
							storageRecord.setUsed(externalStorage.getUsed());
							storageRecord.setFree(externalStorage.getFree());

							setDetailsOnClick(externalTotalStorageLabel, storageRecord);
							setDetailsOnClick(externalStorageUsedLabel, storageRecord);
							setDetailsOnClick(externalStorageFreeLabel, storageRecord);
							break;
						}
						case Constants.HANDLE_HIDDEN_EXT_STORAGE:
							externalStorageLayout.setVisibility(View.GONE);
							break;
						case Constants.HANDLE_REFRESH_EXTERNAL: {
							String total = externalStorage.getTotal();
							String used = externalStorage.getUsed();
							String free = externalStorage.getFree();
							externalTotalLabel.setText("Sdcard\n" + total);
							externalUsedFreeLabel.setText(used + "/" + free);

							// A null total means no sdcard figures. The text set just above is
							// overwritten with "No available" and the used/free line is emptied.
							if (total == null) {
								externalTotalLabel.setText("Sdcard\n" + "No available");
								externalUsedFreeLabel.setText("");
							}

							Partition storageRecord = new Partition();
							storageRecord.setDevice(externalStorage.getDevice());
							storageRecord.setMountPoint(externalStorage.getMountPoint());
							storageRecord.setTotal(externalStorage.getTotal());
							storageRecord.setUsed(externalStorage.getUsed());
							storageRecord.setFree(externalStorage.getFree());

							setDetailsOnClick(externalTotalLabel, storageRecord);
							setDetailsOnClick(externalUsedLabel, storageRecord);
							setDetailsOnClick(externalFreeLabel, storageRecord);
							break;
						}
						case Constants.HANDLE_REFRESH_EXTERNAL_PERCENTAGES:
							// Widths from layoutExtFreePercStorage and layoutExtUsedPercStorage
							// must be set before this code is sent. Unboxing a null Integer
							// throws, and the exception is logged.
							externalFreeLabel.setMinWidth(layoutExtFreePercStorage);
							externalUsedLabel.setMinWidth(layoutExtUsedPercStorage);
							break;
						default:
							break;
					}
				} catch (Exception e) {
					DebugLog.log("<Debug ALinuxTools>", "Exception: " + e.toString());
				}

				try {
					message.getData().getString(Constants.MSG_HANDLER_REFRESH_MEMORY_STR);
				} catch (Exception e) {
				}
			}
		};

		// Native refresh handler, not stored anywhere
		new Handler() {

			@Override
			public void handleMessage(Message message) {

				try {
					message.getData().getInt("native_refresh");
				} catch (Exception e) {
				}
			}
		};

		// Network refresh handler
		networkHandler = new Handler() {

			@Override
			public void handleMessage(Message message) {

				try {
					int refresh = message.getData().getInt(Constants.MSG_HANDLER_REFRESH_NETWORK_INT);

					// Any other code, including 0 from a missing key, is ignored.
					if (refresh == Constants.HANDLE_REFRESH_NETWORK) {
						showNetworkInfo();
					}
				} catch (Exception e) {
					DebugLog.log("<Debug ALinuxTools>", "Exception: " + e.toString());
				}

				try {
					message.getData().getString(Constants.MSG_HANDLER_REFRESH_NETWORK_STR);
				} catch (Exception e) {
				}
			}
		};
	}

	/**
	 * Requests runtime permissions on Android 6.0 and later.
	 */
	private void checkPermissions() {
        // Permission checks happen only on API 23 and later, where runtime permissions exist.
        // Older versions grant permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PermissionChecker permissionChecker = new PermissionChecker(this);
            if(!permissionChecker.hasPermissions()) {
                permissionChecker.requestPermissions();
            }
        }
    }


	public static Boolean supportsHoloTheme() {

        // True on API 14 and later. The dialog builders then switch to createThemedDialogBuilder
        // for the dark device theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

	/**
	 * Resets the thread flags and starts memory and storage scanning.
	 */
	private void startBackgroundTasks() {

		// Net effect of this method: linuxProcsMode ends true and PAUSE_PROC_LINUX ends false,
		// because the latter is reset below. PAUSE_STORAGE, PAUSE_MEMORY and
		// STOP_STORAGE all end false.
		linuxProcsMode = PAUSE_PROC_LINUX = true;

		STOP_MEMORY = false;

		PAUSE_STORAGE = false;

		// Memory polling not paused at start
		PAUSE_MEMORY = false;

		STOP_STORAGE = false;

		// Also linux procs as well
		PAUSE_PROC_LINUX = false;

		// Each call starts new ThreadMemory, ThreadStorage and ThreadNetwork instances. onCreate
		// calls this method, and onResume calls it whenever THREAD_STORAGE_RUNNING is false.
		ThreadMemory memoryThread = new ThreadMemory(MainActivity.this,
				handlerMemory, MainActivity.this);
		memoryThread.start();

		ThreadStorage storageThread = new ThreadStorage(MainActivity.this,
				storageHandler, MainActivity.this);
		storageThread.start();

		new ThreadNetwork(MainActivity.this, networkHandler, MainActivity.this).start();

		DebugLog.log("AmemDebug", "All Threads started.");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AlertDialog.Builder createThemedDialogBuilder() {

		// Uses the two-argument builder constructor that takes a theme id. Callers reach this only
		// after supportsHoloTheme confirms API 14 or later.
		return new AlertDialog.Builder(MainActivity.this,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
	}

	public void buildNoRootDialog() {

		// Setup dialog showed before we allow swap creation proccess stared
		dialogBuilder = new AlertDialog.Builder(MainActivity.this);

		// The plain builder is replaced on API 14 and later, so only one builder is configured.
		if (supportsHoloTheme()) {
			dialogBuilder = createThemedDialogBuilder();
		}

		dialogBuilder.setTitle("Info");
		dialogBuilder.setMessage( getResources().getString(R.string.no_root) );
		// Choosing yes opens the same swap dialog that root users get, so the no-root warning only
		// informs and does not block swap creation.
		dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Show swap creation proccess dialog
				Alert memoryActions = new Alert(MainActivity.this, MainActivity.this);
				memoryActions.createSwapDialog();
			}
		});

		dialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Do nothing!!!
			}
		});

		// Built once in onCreate and kept in enableSwapDialog, so onClickEnableSwap can show it
		// again without rebuilding.
		enableSwapDialog = dialogBuilder.create();

	}

	public void showAndroidApps() {

		linuxProcsMode = false;

		// Cache current android apps list
		androidAppViews = new ArrayList(processViews);

		// The layout must be emptied before the rows are added again, because Android throws
		// IllegalStateException when a view that already has a parent is added.
		processListLayout.removeAllViews();

		// Show list of all android apps
		for (int i = 0; i < processViews.size(); i++) {

			// Set second row with empty view
			LinearLayout ll = new LinearLayout(this);
	    	ll.setMinimumHeight(rowMinHeight);
	    	ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.border6_dark_blue));

			// Each entry is followed by a bordered separator row, so n entries give 2n children.
			processListLayout.addView((LinearLayout) processViews.get(i));
			processListLayout.addView(ll);
		}

		// The spinner opened by onClickAndroidApps closes as soon as any result is drawn, even an
		// empty one.
		if (androidProgressDialog != null) {
			androidProgressDialog.dismiss();
		}
	}

	public void restoreAndroidApps() {

		// Rebuilds the list from the cache made by showAndroidApps without starting a scan.
		// androidAppViews must not be null here; onClickAndroidApps checks that before calling.
		processListLayout.removeAllViews();

		// Show list of all android apps
		for (int i = 0; i < androidAppViews.size(); i++) {

			// Set second row with empty view
			LinearLayout ll = new LinearLayout(this);
	    	ll.setMinimumHeight(rowMinHeight);
	    	ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.border6_dark_blue));

			processListLayout.addView((LinearLayout) androidAppViews.get(i));
			processListLayout.addView(ll);
		}
	}

	public void doFilterDialog(View view) {

		Alert memoryActions = new Alert(MainActivity.this, MainActivity.this);
		memoryActions.createFilterDialog();
	}

	public void showLinuxProcs() {

		PAUSE_PROC_LINUX = false;
		linuxProcsMode = true;
		// Copies processViews into the cache that restoreLinuxProcs redraws later.
		linuxProcViews = new ArrayList(processViews);
		processListLayout.removeAllViews();

		// Show list of all linux procs
		for (int i = 0; i < processViews.size(); i++) {

			// Set second row with empty view
			LinearLayout ll = new LinearLayout(this);
	    	ll.setMinimumHeight(rowMinHeight);
	    	ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.border6_dark_blue));

			processListLayout.addView((LinearLayout) processViews.get(i));
			processListLayout.addView(ll);
		}

		// The spinner stays open until a refresh delivers more than 20 rows. With 15 rows it
		// remains on screen and the user can still close it, since it is cancelable.
		if (linuxProgressDialog != null && processViews.size() > 20) {
			linuxProgressDialog.dismiss();
		}
	}

	public void restoreLinuxProcs() {

		processListLayout.removeAllViews();

		// Show list of all linux procs
		for (int i = 0; i < linuxProcViews.size(); i++) {

			// Set second row with empty view
			LinearLayout ll = new LinearLayout(this);
	    	ll.setMinimumHeight(rowMinHeight);
	    	ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.border6_dark_blue));

			processListLayout.addView((LinearLayout) linuxProcViews.get(i));
			processListLayout.addView(ll);
		}
	}

	public void showNetworkInfo() {

		// Both containers are cleared first, because the same view objects are added again on
		// every network refresh.
		secondNetworkLayout.removeAllViews();
		firstNetworkLayout.removeAllViews();

		for (int i = 0; i < firstNetworkViews.size(); i++) {

			// Set second row with empty view
			LinearLayout ll = new LinearLayout(this);
	    	ll.setMinimumHeight(rowMinHeight);
	    	ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.border6_dark_blue));

	    	firstNetworkLayout.addView((LinearLayout) firstNetworkViews.get(i));

			// The first list gets separators only between entries. Example: 3 entries give 5
			// children, with no separator after the last.
			if (i != firstNetworkViews.size() - 1) {
				firstNetworkLayout.addView(ll);
			}

		}


		for (int i = 0; i < secondNetworkViews.size(); i++) {

			// The second container is made visible only when one of the three lists it draws has
			// an entry. This method never hides it.
			secondNetworkLayout.setVisibility(View.VISIBLE);

			// Set second row with empty view
			LinearLayout ll = new LinearLayout(this);
	    	ll.setMinimumHeight(rowMinHeight);
	    	ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.border6_dark_blue));

			secondNetworkLayout.addView((LinearLayout) secondNetworkViews.get(i));
			secondNetworkLayout.addView(ll);

			LinearLayout llSep = new LinearLayout(this);
			llSep.setMinimumHeight(rowMinHeight);

			// Entries in the second, third and fourth lists take three children each: the entry, a
			// bordered separator and an unbordered spacer.
			secondNetworkLayout.addView(llSep);
		}

		for (int i = 0; i < thirdNetworkViews.size(); i++) {

			secondNetworkLayout.setVisibility(View.VISIBLE);

			// Set second row with empty view
			LinearLayout ll = new LinearLayout(this);
	    	ll.setMinimumHeight(rowMinHeight);
	    	ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.border6_dark_blue));

			secondNetworkLayout.addView((LinearLayout) thirdNetworkViews.get(i));
			secondNetworkLayout.addView(ll);

			LinearLayout llSep = new LinearLayout(this);
			llSep.setMinimumHeight(rowMinHeight);

			secondNetworkLayout.addView(llSep);
		}

		for (int i = 0; i < fourthNetworkViews.size(); i++) {

			secondNetworkLayout.setVisibility(View.VISIBLE);
			// Set second row with empty view
			LinearLayout ll = new LinearLayout(this);
	    	ll.setMinimumHeight(rowMinHeight);
	    	ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.border6_dark_blue));

			secondNetworkLayout.addView((LinearLayout) fourthNetworkViews.get(i));
			secondNetworkLayout.addView(ll);

			LinearLayout llSep = new LinearLayout(this);
			llSep.setMinimumHeight(rowMinHeight);

			secondNetworkLayout.addView(llSep);
		}

		try {
			// getChildAt(0) returns null when the first list is empty, so requestFocus throws and
			// the catch block closes the storage spinner.
			firstNetworkLayout.getChildAt(0).requestFocus();
		} catch (Exception e) {
			storageProgressDialog.dismiss();
		}

		// The storage spinner is closed after each network redraw, not by the storage handler.
		// Calling dismiss on a dialog that is not showing does nothing.
		storageProgressDialog.dismiss();
	}

	public void exitApp() {

		// If user wants exit from app
		// we need memorize this
		exitRequested = true;

		// Kill threads
		STOP_STORAGE = true;
		STOP_MEMORY = true;
		exitWithoutAlert = true;

		// exitWithoutAlert is set before finish, so any further back press closes at once without
		// the confirmation dialog.
		finish();
	}

	public float getDpiMetrics() {

		// Get metrics of current screen
		DisplayMetrics dm = new DisplayMetrics();
		// Density is the dp-to-pixel factor, for example 2.0, where 110dp equals 220 px.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Get density
		return dm.density;
	}

	public void configureLayoutForScreen() {

		// Set colors and options depending on screen dpi

		if (isHighDensity()) {

			// The first branch needs a density of 3 or more. A width above 480 px alone picks the
			// second branch, so a density-2.0 screen 720 px wide gets hdpiLayout.
			xhdpiLayout = true;
			hdpiLayout = false;
			mdpiLayout = false;

			// Set row min height for lists
			rowMinHeight = 4;

		} else if (getScreenWidth() > 480) {

			xhdpiLayout = false;
			hdpiLayout = true;
			mdpiLayout = false;

			// Set row min height for lists
			rowMinHeight = 2;

		} else { // Default values for mdpi

			xhdpiLayout = false;
			hdpiLayout = false;
			mdpiLayout = true;

			// Set row min height for lists
			rowMinHeight = 2;
		}
	}

	public int getScreenWidth() {

		// The width is in pixels of the default display, which is the same unit as the 110dp
		// margin once it is multiplied by getDpiMetrics.
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	public void bindViews() {

		// Bind views
		ramLayout = (LinearLayout) findViewById(R.id.linearLayoutRam);
		// Must run after setContentView(R.layout.memory); before that, findViewById returns null
		// and every handler case that touches these fields would throw.
		swapLayout = (LinearLayout) findViewById(R.id.linearLayoutSwap);
		internalLayout = (LinearLayout) findViewById(R.id.linearLayoutInternal);
		externalLayout = (LinearLayout) findViewById(R.id.linearLayoutExternal);
		LinearLayout internalStorageLayout1 = (LinearLayout) findViewById(R.id.linearLayoutMemoryIntern);
		ramTotalLabel = (TextView) findViewById(R.id.textViewTotalRam);
		swapTotalLabel = (TextView) findViewById(R.id.textViewTotalSwap);
		internalTotalLabel = (TextView) findViewById(R.id.textViewTotalInternal);
		ramUsedLabel = (TextView) findViewById(R.id.textViewRamUsed);
		swapUsedLabel = (TextView) findViewById(R.id.textViewSwapUsed);
		internalUsedLabel = (TextView) findViewById(R.id.textViewInternalUsed);
		ramFreeLabel = (TextView) findViewById(R.id.textViewRamFree);
		swapFreeLabel = (TextView) findViewById(R.id.textViewSwapFree);
		internalFreeLabel = (TextView) findViewById(R.id.textViewInternalFree);
		ramUsedFreeLabel = (TextView) findViewById(R.id.textViewRamUsedFree);
		internalUsedFreeLabel = (TextView) findViewById(R.id.textViewInternalUsedFree);
		externalTotalLabel = (TextView) findViewById(R.id.textViewTotalExternal);
		externalUsedLabel = (TextView) findViewById(R.id.textViewExternalUsed);
		externalFreeLabel = (TextView) findViewById(R.id.textViewExternalFree);
		externalUsedFreeLabel = (TextView) findViewById(R.id.textViewExternalUsedFree);
		swapUsedFreeLabel = (TextView) findViewById(R.id.textViewSwapUsedFree);
		swapButton = (Button) findViewById(R.id.buttonSwap);
		cleanMemoryButton = (Button) findViewById(R.id.buttonCleanMemory);
		LinearLayout internalStorageLayout = (LinearLayout) findViewById(R.id.linearLayoutIntStorage);
		TextView internalStorageUsedLabel = (TextView) findViewById(R.id.textViewIntStorageUsed);
		TextView internalStorageFreeLabel = (TextView) findViewById(R.id.textViewIntStorageFree);
		externalStorageLayout = (LinearLayout) findViewById(R.id.linearLayoutExtStorage);
		externalStorageUsedLabel = (TextView) findViewById(R.id.textViewExtStorageUsed);
		externalStorageFreeLabel = (TextView) findViewById(R.id.textViewExtStorageFree);
		TextView internalTotalStorageLabel = (TextView) findViewById(R.id.textViewIntTotalStorage);
		externalTotalStorageLabel = (TextView) findViewById(R.id.textViewExtTotalStorage);
		TextView internalStorageUsedFreeLabel = (TextView) findViewById(R.id.textViewStorageIntUsedFree);
		externalStorageUsedFreeLabel = (TextView) findViewById(R.id.textViewStorageExtUsedFree);
		adContainer = (LinearLayout) findViewById(R.id.adContainerMain);
		appListLayout = (LinearLayout) findViewById(R.id.linearLayoutAppList);
		processListLayout = (LinearLayout) findViewById(R.id.linearLayoutProcessList);
		androidAppRadio = (RadioButton) findViewById(R.id.radioButtonAndroidApps);
		linuxProcRadio = (RadioButton) findViewById(R.id.radioButtonLinuxProcs);
		firstNetworkLayout = (LinearLayout) findViewById(R.id.linearLayoutListenPorts);
		secondNetworkLayout = (LinearLayout) findViewById(R.id.linearLayoutConnections);

		// These are the default shared preferences, a different file from "localPreferences",
		// which holds the first-run flag.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public void createProgressDialogs() {

		// Runs after startBackgroundTasks in onCreate. This is enough because the threads'
		// messages are handled on the main thread only after onCreate returns, by which time these
		// dialogs exist.
		linuxProgressDialog = new ProgressDialog(MainActivity.this);
		androidProgressDialog = new ProgressDialog(MainActivity.this);
		swapProgressDialog = new ProgressDialog(MainActivity.this);
		memoryProgressDialog = new ProgressDialog(MainActivity.this);
		storageProgressDialog = new ProgressDialog(MainActivity.this);

		memoryProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		memoryProgressDialog.setMessage("Getting memory data.\nPlease wait...");
		memoryProgressDialog.setCancelable(true);

		swapProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		swapProgressDialog.setMax(100);
		swapProgressDialog.setProgress(1);
		swapProgressDialog.setCancelable(false);

	}

	public boolean isHighDensity() {

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Densities of 3 or more count as high. Density 2.0 falls through to the width test in
		// configureLayoutForScreen.
		return metrics.density >= 3;
	}

	@Override
	public void onBackPressed() {

	    // Cleanup runs on every back press, before the choice between leaving at once and asking,
	    // even if the user then answers no.
	    cleanupHelper.cleanup();

	    // Set by exitApp, so a back press after an exit request closes the activity without a
	    // second question.
	    if (exitWithoutAlert) {

	    	// Close app instantly if boolean is true
	    	finish();
	    	return;
	    }

		// Show quit alert box for user
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    if (supportsHoloTheme()) {
			builder = createThemedDialogBuilder();
		}

	    builder.setTitle(getResources().getString(R.string.exit));
    	builder.setMessage(getResources().getString(R.string.exit_app));
    	builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Exit from activity
				exitApp();
		    }
    	});

	    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Do nothing if user disagree with exit
			}
		});

		AlertDialog dialog = builder.create();

	    // Window animations are set before show, since they are read when the window appears.
	    dialog.getWindow().getAttributes().windowAnimations =
	    		R.style.DialogAnimation;

	    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

	    	@Override
	    	public void onShow(DialogInterface dialog) {

	    		AlertDialog currentDialog = (AlertDialog)dialog;

	    		currentDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
	    	}
	    });

	    // Finally show dialog
	    dialog.show();
	}

	public void onClickAndroidApps(View view) {

		try {
			// The spinner is set up again on every tap because onClickLinuxProc configures a
			// separate dialog the same way.
			androidProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			androidProgressDialog.setMessage(getString(R.string.scanning_android_tasks));
			androidProgressDialog.setCancelable(true);

			// Simple hide app list
			linuxProcsMode = false;

			// The list container is hidden in Android apps mode; onClickLinuxProc makes it visible
			// again.
			appListLayout.setVisibility(View.GONE);

			// We create view for caching
			if (androidAppViews == null) {

				// The thread sends its result to appsHandler, which draws it through
				// showAndroidApps, and that method fills androidAppViews.
				appScanTask = new ThreadAndroidTasks(MainActivity.this, appsHandler, MainActivity.this);
				appScanTask.start();

				if (androidProgressDialog != null) {
					androidProgressDialog.setMessage(getString(R.string.scanning_android_tasks));
				}

				// Shown only for a new scan. Restoring from the cache is immediate and needs no
				// spinner.
				androidProgressDialog.show();
			}
			else {

				// We restoring android apps from cache
				restoreAndroidApps();
			}

		} catch (Exception e) {

			DebugLog.log("<Debug ALinuxTools>", "onClickLinuxProc->Exception: " + e.toString());
		}
	}

	public void onClickCleanAllMemory(View view) {

		// Inform user of this action
		cleanMemoryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchon));

		// Confirmation dialog shown before all memory is cleaned
		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(MainActivity.this);

		if (supportsHoloTheme()) {
			confirmBuilder = createThemedDialogBuilder();
		}

		// The switch image was turned on before this dialog, and the yes and cancel handlers are
		// the ones that turn it off again.
		confirmBuilder.setTitle("Caution");
		confirmBuilder.setMessage(getString(R.string.clearing_all_data_adv));
		confirmBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Runs before the process kill, on the main thread, when the user confirms.
				cleanupHelper.cleanup();

				try {

					cleanupInProgress = false;

					// Force kill other app
					Runnable runnable = new Runnable() {
				        public void run() {
				            String pkgName = getPackageName();
				            killBackgroundApps(pkgName);
			       	 	}
					};

					// Killing runs on its own thread, since it walks every installed package. The
					// result dialog below is shown without waiting for it to finish.
					Thread uThread = new Thread(runnable);
					uThread.start();

				} catch (Exception e) {

					DebugLog.log("->getInstalledApps", "Exception: " + e.getMessage());
				}

				// Inform user
				cleanMemoryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchoff));

				// The result is shown at once, while the kill thread may still be running.
				Alert memoryActions = new Alert(MainActivity.this, MainActivity.this);
				memoryActions.showCleanResult();
			}
		});

		confirmBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Cancelling only resets the flag and the switch image, and nothing is cleaned.
				cleanupInProgress = false;

				// Disable button
				cleanMemoryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchoff));
			}
		});

		AlertDialog confirmDialog = confirmBuilder.create();

	    confirmDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

	    confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {

    	    @Override
    	    public void onShow(DialogInterface dialog) {

    	    	AlertDialog currentDialog = (AlertDialog)dialog;

    	    	currentDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
    	    }
    	});

	    confirmDialog.show();
	}

	public void onClickEnableSwap(View view) {

		// Inform user of this action
		swapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchon2));

		// rootAvailable is filled by the check thread started in onCreate. A tap before that check
		// finishes still sees false and gets the no-root dialog.
		if (!rootAvailable) {

		    enableSwapDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		    enableSwapDialog.setOnShowListener(new DialogInterface.OnShowListener() {

	    	    @Override
	    	    public void onShow(DialogInterface dialog) {

	    	    	AlertDialog currentDialog = (AlertDialog)dialog;

	    	    	currentDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
	    	    }
	    	});

	    	// The listener and animation are set again on every tap on the dialog built once by
	    	// buildNoRootDialog.
	    	enableSwapDialog.show();

		} else {
			// With root, the swap dialog opens directly, skipping the warning.
			Alert memoryActions = new Alert(MainActivity.this, MainActivity.this);
			memoryActions.createSwapDialog();
		}
	}

	public void onClickLinuxProc(View view) {

		try {
			linuxProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			linuxProgressDialog.setMessage(getString(R.string.scanning_linux_procs));
			linuxProgressDialog.setCancelable(true);

			// Show app list
			PAUSE_PROC_LINUX = false;
			linuxProcsMode = true;

			// Shows the list container that onClickAndroidApps hides.
			appListLayout.setVisibility(View.VISIBLE);

			// We create view for caching
			if (linuxProcViews == null) {

				// Sends results to appsHandler, which draws them only while linuxProcRadio is
				// checked.
				procScanTask = new ThreadProcessUtils(MainActivity.this, appsHandler, MainActivity.this);
				procScanTask.start();

				if (linuxProgressDialog != null) {
					linuxProgressDialog.setMessage(getString(R.string.scanning_linux_procs));
				}

				linuxProgressDialog.show();
			}
			else {

				// We restoring linux procs from cache
				restoreLinuxProcs();
			}

		} catch (Exception e) {

			DebugLog.log("<Debug ALinuxTools>", "onClickLinuxProc->Exception: " + e.toString());
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout has to be set before bindViews, which runs a few lines later.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory);

		// Reads the same flag as onStart, so firstRun is correct before onStart runs.
		SharedPreferences preferences = getSharedPreferences("localPreferences", MODE_PRIVATE);
		boolean isFirstRun = preferences.getBoolean("isFirstRun", true);

		if (isFirstRun) {
			firstRun = true;
		}

		deviceProbe = new Utils(this, MainActivity.this);
		// The static field lets Alert send its swap codes to this activity's memory handler.
		Alert.mHandler = handlerMemory;

		bindViews();

		// Called after bindViews, so the threads can find the views when their messages are
		// handled.
		startBackgroundTasks();

		// Setup dialog shown when root is not available
		buildNoRootDialog();

		// Start to check root access
		// of your device
		Runnable r = new Runnable() {

			public void run() {

				// Starts false on each check, so a device that has lost root is not left marked as
				// rooted from an earlier run.
				rootAvailable = false;

				if (Utils.hasRoot()) {
					rootAvailable = true;
				}
			}
		};

		Thread t = new Thread(r);
		t.start();

		// Sets rowMinHeight, which the list methods read when they add separator rows.
		configureLayoutForScreen();
		createProgressDialogs();
		// The device probe is set up in the order initialize, prepare, update, and it is later
		// used by the external storage case to resolve block names.
		deviceProbe.initialize();
		deviceProbe.prepare();
		deviceProbe.update();

		// On API 23 and later, the permission request starts after the threads are already
		// running.
		checkPermissions();

	    setupHelper = new SetupHelper(MainActivity.this);
	    startupHelper = new StartupHelper(MainActivity.this);
	    // initialize runs before start on the same StartupHelper.
	    startupHelper.initialize();
	    startupHelper.start();

	    serviceHelper = new ServiceHelper(MainActivity.this);

	    commandHelper = new CommandHelper(MainActivity.this);

	    cleanupHelper = new CleanupHelper(MainActivity.this);

		// The false argument is passed as it stands to BootTasks, which runs through execute.
		BootTasks bootTasks = new BootTasks(MainActivity.this, false);
		bootTasks.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onPause() {

		// Pausing is done only with flags that the running threads read. No thread is stopped or
		// joined here.
		PAUSE_MEMORY = true;
		PAUSE_PROC_LINUX = true;

		// Storage scaning paused
		PAUSE_STORAGE = true;

		// Back to Linux process mode while in the background; onResume sets false again.
		linuxProcsMode = true;

		super.onPause();

		// Indicate we in background
		inForeground = false;
	}

	@Override
	protected void onResume() {

		// These flags are cleared before any restart, so threads that are still alive resume right
		// away.
		PAUSE_MEMORY = false;
		PAUSE_PROC_LINUX = false;

		// When startBackgroundTasks runs just below, it sets linuxProcsMode back to true, so false
		// only survives when THREAD_STORAGE_RUNNING is already true.
		linuxProcsMode = false;
		PAUSE_STORAGE = false;

		// Restore the scan and starting new Threads if need do this
		if (THREAD_STORAGE_RUNNING == false) {

			// New threads are started only when THREAD_STORAGE_RUNNING is false, so threads that
			// are still alive are not duplicated.
			startBackgroundTasks();
		}

		// Indicate that we currently in foreground
		inForeground = true;
		// inForeground and pendingResume are set before super.onResume.
		pendingResume = false;

		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();

		final SharedPreferences preferences = getSharedPreferences("localPreferences", MODE_PRIVATE);

		// The notice is shown on every start until the user presses its button. Closing it with
		// back leaves the flag true, so it appears again on the next start.
		if (preferences.getBoolean("isFirstRun", true)) {

			firstRun = true;

			new AlertDialog.Builder(this).
				setTitle("New Google policy data protection notice.").
				setMessage("We use device identifiers to personalise content and ads, to provide social media features and to analyse our traffic. " +
						"We also share such identifiers and other information from your device with our social media, advertising and analytics partners.").
				setNeutralButton("Close message", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// commit writes to disk at once, so the notice stays dismissed even if the
						// process is killed right after.
						preferences.edit().putBoolean("isFirstRun", false).commit();
					}
				}).show();
		} else {
			firstRun = false;
		}
	}



	// Threads and effectors for them

	public void killBackgroundApps(String currentPackageName) {

		try {

			// Requires the KILL_BACKGROUND_PROCESSES permission. A SecurityException from a kill
			// call is caught inside the loop and does not stop it.
			ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

			// getting packages
			PackageManager packageManager = getPackageManager();
			List<PackageInfo> packList = packageManager.getInstalledPackages(0);

			for (int i = 0; i < packList.size(); i++) {

				// Uses each package's applicationInfo.taskAffinity as the name to kill, so a
				// package without one yields null.
				String packageName = packList.get(i).applicationInfo.taskAffinity;

				// Failures are caught one package at a time. A null name or a refused kill skips
				// that package and the loop goes on.
				try {

					// The package whose name equals currentPackageName is skipped, so the caller's
					// own process is not killed.
					if (!packageName.equals(currentPackageName)) {

						activityManager.killBackgroundProcesses(packageName);
						DebugLog.log("KILLING", "killed app:" + packageName);
					}

				} catch (Exception e1) {

				}

			}

		} catch (Exception e1) {

		}
	}

	/**
	 * Shows the storage details dialog when the label is clicked.
	 *
	 * @param messageTextView
	 * @param storageRecord
	 */
	public void setDetailsOnClick(TextView messageTextView, final Partition storageRecord) {

		// The record is final and captured by the listener, so a tap shows the figures from when
		// the listener was set. The next refresh replaces both.
		messageTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					// Show dialog
					Alert memoryActions = new Alert(MainActivity.this, MainActivity.this);
					// Exceptions from building or showing the dialog are printed and ignored, so a
					// failed tap leaves the screen unchanged.
					memoryActions.createPartitionDialog(storageRecord);
				}
				catch (Exception e) {

					e.printStackTrace();
				}
			}
		});
	}
}
