/*
 * Builds and shows the app's popup dialogs over a MainActivity: a process filter, process and
 * Android task details with kill actions, partition details, a chain of swap setup dialogs, and
 * info and error alerts. Most dialogs follow one pattern: inflate a layout, fill its views, wire
 * OK and Cancel listeners, then show a title-less Dialog. Results go back into public fields on
 * the activity, or are sent as integer codes to a Handler through sendMessageInt. The swap paths
 * store swapon error text in the static Constants.MSG_ERROR_SWAP before sending HANDLE_ERROR_SWAP,
 * and createSwapErrorDialog reads it from there. Several button handlers end by calling
 * showAdvWithConfig, which may show one interstitial ad held in static MainActivity fields.
 */
package com.ralvatro.alinuxtools;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import com.ralvatro.alinuxtools.presenter.MainActivity;

/**
 * Keeps no dialog state between calls: each create method builds a fresh Dialog and fresh views,
 * so calling one twice gives two independent dialogs.
 */
public class Alert {

	/**
	 * Owner of every dialog and the target of most results: the filter flags, swap settings,
	 * memory flags and progress dialog are public fields on it, and it also supplies layouts,
	 * strings and handlerMemory.
	 */
	MainActivity activity;
	static MainActivity activity1;
	/**
	 * Kept apart from activity; it is used for the ActivityManager lookup and is passed on to
	 * ThreadMemory and Utils.
	 */
	Context context;
	/**
	 * Static handler that some swap paths post codes to instead of activity.handlerMemory; while
	 * it is null, sendMessageInt sends nothing because the exception is swallowed there.
	 */
	public static Handler mHandler;

	/**
	 * Only stores both references; no dialog or view is built until a create method runs.
	 */
	public Alert(MainActivity _activity, Context _context) {
		this.activity = _activity;
		this.context = _context;
	}

	/**
	 * Lets the user pick one filter mode and a filter text. Nothing on the activity changes until
	 * OK, which copies all three radio states and the text at once, so Cancel leaves the previous
	 * filter as it was. An exception during setup ends the method with no dialog shown.
	 */
	public void createFilterDialog() {
		try {

			LayoutInflater li = LayoutInflater.from(activity);
			View filterView = li.inflate(R.layout.filter, null);
			// initilization
			final RadioButton radioButtonCpu = (RadioButton) filterView
					.findViewById(R.id.radioButtonCpu);
			final RadioButton radioButtonUser = (RadioButton) filterView
					.findViewById(R.id.radioButtonUser);
			final RadioButton radioButtonProcess = (RadioButton) filterView
					.findViewById(R.id.radioButtonProcess);

			final EditText editViewFilter = (EditText) filterView
					.findViewById(R.id.editTextFilter);
			Button buttonOk = (Button) filterView
					.findViewById(R.id.buttonOkFilter);
			Button buttonCancel = (Button) filterView
					.findViewById(R.id.buttonCancelFilter);

			// setup dialog
			final Dialog dialog = new Dialog(activity);
			// The title feature has to be requested before setContentView, because Android rejects
			// window feature requests once content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(filterView);

			/** Ok Button */
			buttonOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Each flag is copied from its own radio, so only checked radios become true.
					// The text is stored even in CPU mode, where the field has been disabled.
					activity.FILTER_CPU = radioButtonCpu.isChecked();
					activity.FILTER_USER = radioButtonUser.isChecked();
					activity.FILTER_PROCESS = radioButtonProcess.isChecked();

					activity.FILTER_TEXT = editViewFilter.getText().toString();

					dialog.dismiss();
				}
			});
			/** Cancel Button */
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Picking CPU disables the text field and the other two radios re-enable it. The
			// starting enabled state comes from the layout, since nothing sets it here before a
			// radio is clicked.
			radioButtonCpu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editViewFilter.setEnabled(false);
				}
			});
			radioButtonUser.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editViewFilter.setEnabled(true);
				}
			});
			radioButtonProcess.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editViewFilter.setEnabled(true);
				}
			});
			dialog.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Shows one process's pid, CPU, user, name and memory taken from proc, with a button that
	 * kills that process by its pid.
	 */
	public void createProcessDialog(final Proc proc) {
		try {
			LayoutInflater li = LayoutInflater.from(activity);
			View processInfoView = li.inflate(R.layout.processinfo, null);

			// initilization
			final TextView editViewPid = (TextView) processInfoView
					.findViewById(R.id.textViewPid);
			final TextView editViewCpu = (TextView) processInfoView
					.findViewById(R.id.textViewCpu);
			final TextView editViewMemory = (TextView) processInfoView
					.findViewById(R.id.textViewLinuxProcMem);
			final TextView editViewUser = (TextView) processInfoView
					.findViewById(R.id.textViewUser);
			final TextView editViewProcess = (TextView) processInfoView
					.findViewById(R.id.textViewProcess);
			Button buttonOk = (Button) processInfoView
					.findViewById(R.id.buttonKillProcess);
			Button buttonCancel = (Button) processInfoView
					.findViewById(R.id.buttonCancelProcessInfo);

			editViewPid.setText(proc.pid);
			editViewCpu.setText(proc.cpu);
			editViewUser.setText(proc.user);
			editViewProcess.setText(proc.procName);
			editViewMemory.setText(proc.getMemory());

			// setup dialog
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(processInfoView);

			/** Ok Button */
			buttonOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The pid comes from the label filled in from proc.pid above. The kill
						// runs as root, then with the app's own rights, and the dialog closes.
						String exec = "kill -9 " + editViewPid.getText();
						Shell.sudo(exec);
						Log.d(">KillButton", "Executed: " + exec);
						Shell.exec(exec);
						// The dialog closes only if both commands return without throwing;
						// otherwise the stack trace is printed and the dialog stays open.
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			/** Cancel Button */
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Shows device, mount point and sizes of one partition; a null partition leaves whatever text
	 * the layout already holds. OK and Cancel do the same thing: both call showAdvWithConfig and
	 * then dismiss.
	 */
	public void createPartitionDialog(Partition partition) {
		try {
			LayoutInflater li = LayoutInflater.from(activity);
			View processInfoView = li.inflate(R.layout.partition, null);

			// initilization
			final TextView editViewPartitionDevice = (TextView) processInfoView
					.findViewById(R.id.textViewPartitionDevice);
			final TextView editViewMountPoint = (TextView) processInfoView
					.findViewById(R.id.textViewMountPoint);
			final TextView editViewTotalPartition = (TextView) processInfoView
					.findViewById(R.id.textViewTotalPartition);
			final TextView editViewUsedPartition = (TextView) processInfoView
					.findViewById(R.id.textViewUsedPartition);
			final TextView editViewFreePartition = (TextView) processInfoView
					.findViewById(R.id.textViewFreePartition);
			Button buttonOk = (Button) processInfoView
					.findViewById(R.id.buttonOkPartition);
			Button buttonCancel = (Button) processInfoView
					.findViewById(R.id.buttonCancelPartition);

			// With a null partition the getters are skipped, so no exception reaches the catch
			// below and the dialog is still shown.
			if (partition != null) {
				editViewPartitionDevice.setText(partition.getPartitionDevice());
				editViewMountPoint.setText(partition.getMountPoint());
				editViewTotalPartition.setText(partition.getTotalPartition());
				editViewUsedPartition.setText(partition.getUsedPartition());
				editViewFreePartition.setText(partition.getFreePartition());
			}

			// setup dialog
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(processInfoView);

			/** Ok Button */
			buttonOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						showAdvWithConfig();
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			/** Cancel Button */
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAdvWithConfig();
					dialog.dismiss();
				}
			});

			// The window background is set in onShow, when the window is up, and it is applied
			// again each time this dialog is shown.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Dialog) dialog).getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			});

			dialog.show();

		} catch (Exception e) {
			Log.d("AlinuxTools-->Alert", "createPartitionDialog Exception: "
					+ e);
		}
	}

	/**
	 * Shows an installed app's details from proc. Its kill button works on the package name rather
	 * than a pid.
	 */
	public void createAndroidTaskDialog(final Proc proc) {
		try {
			LayoutInflater li = LayoutInflater.from(activity);
			View processInfoView = li.inflate(R.layout.androidtaskinfo, null);

			// initilization
			final TextView textCpu = (TextView) processInfoView
					.findViewById(R.id.textViewCpuAndroid);
			final TextView textMem = (TextView) processInfoView
					.findViewById(R.id.textViewMemAndroid);
			final TextView textPackage = (TextView) processInfoView
					.findViewById(R.id.textViewAndroidPackage);
			final TextView textName = (TextView) processInfoView
					.findViewById(R.id.textViewAndroidName);
			final TextView textProcess = (TextView) processInfoView
					.findViewById(R.id.textViewAndroidProcess);
			final TextView textVersion = (TextView) processInfoView
					.findViewById(R.id.textViewAndroidVersion);
			final TextView textVersionName = (TextView) processInfoView
					.findViewById(R.id.textViewUserAndroidVersionName);
			final TextView textPermissions = (TextView) processInfoView
					.findViewById(R.id.textViewAndroidPermissions);

			Button buttonOk = (Button) processInfoView
					.findViewById(R.id.buttonKillProcess);
			Button buttonCancel = (Button) processInfoView
					.findViewById(R.id.buttonCancelProcessInfo);

			textCpu.setText(proc.getCpu());
			textMem.setText(proc.getMemory());
			textPackage.setText(proc.packageName);
			textName.setText(proc.appName);
			textProcess.setText(proc.getProcName());
			// Concatenating with an empty string produces a String, so the CharSequence overload
			// of setText is used rather than the one taking a resource id.
			textVersion.setText(proc.versionCode + "");
			textVersionName.setText(proc.getVersionName());
			textPermissions.setText(proc.permissions);

			// setup dialog
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(processInfoView);

			/** Ok Button */
			buttonOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The package name is read back from the label filled from
						// proc.packageName, then passed to killBackgroundProcesses and
						// restartPackage in that order. An exception from either leaves the dialog
						// open.
						ActivityManager am = (ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						am.killBackgroundProcesses(textPackage.getText()
								.toString());
						am.restartPackage(textPackage.getText().toString());
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			/** Cancel Button */
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		} catch (Exception e) {
			Log.d("->createAndroidTaskDia", "Exception: " + e);
		}
	}

	// Builder using the device default dark theme
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AlertDialog.Builder buildDialogWithStyle() {
		// The Builder constructor that takes a theme constant exists only from API 11, so callers
		// check MainActivity.supportsHoloTheme first and keep the plain Builder otherwise.
		return new AlertDialog.Builder(this.activity,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
	}

	/**
	 * Asks whether to enable or disable swap. The swap button switches to its on drawable as soon
	 * as this runs, before any choice is made. Enabling starts a ThreadMemory at once; disabling
	 * first asks for confirmation.
	 */
	public void createSwapDialog() {
		try {
			activity.swapButton.setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.switchon2));
			LayoutInflater li = LayoutInflater.from(activity);
			View swapView = li.inflate(R.layout.manageswap, null);

			// initilization
			final RadioButton radioButtonEnable = (RadioButton) swapView
					.findViewById(R.id.radioButtonEnableSwap);
			final RadioButton radioButtonDisable = (RadioButton) swapView
					.findViewById(R.id.radioButtonDisableSwap);
			Button buttonOk = (Button) swapView.findViewById(R.id.buttonOkSwap);
			Button buttonCancel = (Button) swapView
					.findViewById(R.id.buttonCancelSwap);

			// setup dialog
			final Dialog dialog = new Dialog(activity);
			// The animation style goes into the window attributes before the content is set, so it
			// already applies when the dialog first appears.
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(swapView);

			/** Ok Button */
			buttonOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any state other than Enable checked, including no radio checked, is treated
					// as a request to disable swap.
					if (radioButtonEnable.isChecked()) {
						activity.swapProgressDialog = new ProgressDialog(activity);
						activity.swapProgressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						activity.swapProgressDialog
								.setMessage(activity
										.getString(R.string.enable_swap));
						activity.swapProgressDialog.setCancelable(false);
						// Mode 1 starts enabling swap. The progress dialog is not cancelable, so
						// only code that holds activity.swapProgressDialog can close it.
						ThreadMemory threadMemorySwap = new ThreadMemory(
								activity, activity.handlerMemory, context, Constants.ENABLE_SWAP);
						threadMemorySwap.start();
						dialog.dismiss();
						// The progress dialog was stored on the activity before the thread
						// started, so code reaching it through activity.swapProgressDialog finds
						// this instance.
						activity.swapProgressDialog.show();
					} else {
						// Disable Swap
						try {
							Builder alertExit = new AlertDialog.Builder(activity);
							if (MainActivity.supportsHoloTheme()) {
								alertExit = buildDialogWithStyle();
							}
							alertExit.setTitle("Info");
							alertExit.setMessage("Confirm to disable swap.");
							alertExit.setPositiveButton(activity.getResources()
									.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Inside this listener, dialog is the confirmation's
											// own parameter and shadows the outer swap dialog; the
											// outer one is dismissed separately below.
											// SWAP_FILE_DELETE is set before the DISABLE_SWAP
											// thread starts.
											activity.SWAP_FILE_DELETE = true;
											activity.swapProgressDialog = new ProgressDialog(
													activity);
											activity.swapProgressDialog
													.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											activity.swapProgressDialog
													.setMessage(activity
															.getString(R.string.disable_swap));
											activity.swapProgressDialog
													.setCancelable(false);
											ThreadMemory threadMemorySwap = new ThreadMemory(
													activity,
													activity.handlerMemory,
													context, Constants.DISABLE_SWAP);
											threadMemorySwap.start();
											dialog.dismiss();
											activity.swapProgressDialog.show();
										}
									});
							alertExit.setNegativeButton(activity.getResources()
									.getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss(); // close dialog
										}
									});
							// The confirmation uses the dark theme builder only when
							// supportsHoloTheme is true, and its window background is set in
							// onShow like the other dialogs here.
							AlertDialog alert = alertExit.create();
							alert.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									((Dialog) dialog).getWindow()
											.setBackgroundDrawableResource(R.drawable.dialogstyledark);
								}
							});
							alert.show();
						} catch (Exception e) {
							Log.d("Alert", "Exception:" + e.getMessage());
						}
						// Runs even when building the confirmation threw, so the choice dialog
						// closes once the disable path is taken.
						dialog.dismiss();
					}
				}
			});
			/** Cancel Button */
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Dialog) dialog).getWindow()
							.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			});
			dialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Asks where to create a swap file. With mode 2 the manual-partition choice is hidden; any
	 * other mode shows it and replaces the message with the not-found text. At most one storage
	 * radio stays visible: external when its free value is non-null, otherwise internal, and a
	 * disabled "Not detected storage" entry when both free values are null.
	 */
	public void createSwapFileDialog(int mode) {
		try {
			LayoutInflater li = LayoutInflater.from(activity);
			View swapView = li.inflate(R.layout.fileswapdialog, null);

			// initilization
			final RadioButton radioButtonExtStorage = (RadioButton) swapView
					.findViewById(R.id.radioButtonSwapExtStorage);
			final RadioButton radioButtonIntStorage = (RadioButton) swapView
					.findViewById(R.id.radioButtonSwapIntStorage);
			final RadioButton radioButtonPartionSetDevice = (RadioButton) swapView
					.findViewById(R.id.radioButtonPartitionSetManually);
			final TextView textViewMessageFileSwapDialog = (TextView) swapView
					.findViewById(R.id.textViewMessageFileSwapDialog);
			Button buttonOk = (Button) swapView
					.findViewById(R.id.buttonOkSwapFile);
			Button buttonCancel = (Button) swapView
					.findViewById(R.id.buttonCancelSwapFile);
			// setup dialog
			if (mode == 2) {
				radioButtonPartionSetDevice.setVisibility(View.GONE);
			} else {
				radioButtonPartionSetDevice.setVisibility(View.VISIBLE);
				textViewMessageFileSwapDialog
						.setText(activity.getString(R.string.not_found_swap_text));
			}

			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(swapView);
			radioButtonExtStorage.setText("Ext Storage (Free: "
					+ activity.externalStorage.getFree() + ")");
			radioButtonExtStorage.setChecked(true);

			// For example, an external free value of null with a non-null internal one falls to
			// the last branch: the internal radio shows its free value and is checked, and the
			// external radio is hidden.
			if ((activity.externalStorage.getFree() == null)
					&& (activity.internalStorage.getFree() == null)) {
				radioButtonExtStorage.setText("Not detected storage");
				radioButtonExtStorage.setChecked(false);
				radioButtonExtStorage.setEnabled(false);
				radioButtonExtStorage.setVisibility(View.VISIBLE);
				radioButtonIntStorage.setVisibility(View.GONE);
			} else if (activity.externalStorage.getFree() != null) {
				radioButtonExtStorage.setText("Ext Storage (Free: "
						+ activity.externalStorage.getFree() + ")");
				radioButtonExtStorage.setEnabled(true);
				radioButtonExtStorage.setChecked(true);
				radioButtonExtStorage.setVisibility(View.VISIBLE);
				radioButtonIntStorage.setVisibility(View.GONE);
			} else {
				radioButtonIntStorage.setText("Int Storage (Free: "
						+ activity.internalStorage.getFree() + ")");
				radioButtonIntStorage.setEnabled(true);
				radioButtonIntStorage.setChecked(true);
				radioButtonExtStorage.setVisibility(View.GONE);
				radioButtonIntStorage.setVisibility(View.VISIBLE);
			}
			// text size
			radioButtonExtStorage.setTextSize(12);
			radioButtonPartionSetDevice.setTextSize(12);

			/** Ok Button */
			buttonOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// When both storage radios are unchecked, as in the no-storage case, this
					// block is skipped. The partition check below is separate, so if no radio is
					// checked, OK does nothing and the dialog stays open.
					if (radioButtonExtStorage.isChecked()
							|| radioButtonIntStorage.isChecked()) {

						// One storage gets enable_swap true and the other false, so a choice left
						// from an earlier run is cleared before the size dialog opens.
						if (radioButtonExtStorage.isChecked()) {
							activity.externalStorage.setEnable_swap(true);
							activity.internalStorage.setEnable_swap(false);
						} else {
							activity.internalStorage.setEnable_swap(true);
							activity.externalStorage.setEnable_swap(false);
						}
						createSwapSetFileSizeDialog();
						dialog.dismiss();
					}

					if (radioButtonPartionSetDevice.isChecked()) {
						createSwapSetDeviceDialog();
						dialog.dismiss();
					}

				}
			});
			/** Cancel Button */
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel sends HANDLE_INIT_MEMORY_THREAD on mHandler, asking it to restart the
					// memory thread.
					sendMessageInt(Constants.HANDLE_INIT_MEMORY_THREAD, mHandler);
					dialog.dismiss();
				}
			});

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Dialog) dialog).getWindow()
							.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			});

			dialog.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Asks for a block device path and runs busybox swapon on it through Utils.activateSwap. An
	 * empty response counts as success; any other text is kept as the error message.
	 */
	public void createSwapSetDeviceDialog() {
		try {
			LayoutInflater li = LayoutInflater.from(this.activity);
			View swapView = li.inflate(R.layout.setdevice, null);

			// initilization
			final EditText textViewSwapDevice = (EditText) swapView
					.findViewById(R.id.textViewSwapDevice);
			Button buttonOk = (Button) swapView
					.findViewById(R.id.buttonOkSetDevice);
			Button buttonCancel = (Button) swapView
					.findViewById(R.id.buttonCancelSetDevice);

			// setup dialog
			activity.SWAP_DEV_PARTITION = textViewSwapDevice.getText()
					.toString();
			final Dialog dialog = new Dialog(this.activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(swapView);
			/** Ok Button */
			buttonOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// take the device typed by the user
					activity.SWAP_DEV_PARTITION = textViewSwapDevice.getText()
							.toString();
					// The busybox binary is run from the app's files directory. shellQuote wraps
					// the device path in single quotes, so spaces or quotes typed by the user stay
					// inside one argument; for /dev/sda2 the command ends in swapon '/dev/sda2'.
					String exec = activity.getFilesDir().getAbsolutePath()
							+ "/busybox swapon "
							+ shellQuote(activity.SWAP_DEV_PARTITION);
					try {
						Utils utils = new Utils(activity, context);
						String commandSwapResponse = utils.activateSwap(exec);
						// Constants.MSG_ERROR_SWAP is assigned before the error code is sent,
						// because the error dialog reads it from there. Success goes to mHandler,
						// while errors go to activity.handlerMemory.
						if (!commandSwapResponse.equals("")) {
							Constants.MSG_ERROR_SWAP = commandSwapResponse;
							sendMessageInt(Constants.HANDLE_ERROR_SWAP, activity.handlerMemory);
						} else {
							sendMessageInt(Constants.HANDLE_SWAP_FILE_SUCCES, mHandler);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
			/** Cancel Button */
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel clears both memory flags before asking mHandler to restart the memory
					// thread.
					activity.PAUSE_MEMORY = false;
					activity.THREAD_MEMORY_RUNNING = false;
					sendMessageInt(Constants.HANDLE_INIT_MEMORY_THREAD, mHandler);
					dialog.dismiss();
				}
			});

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Dialog) dialog).getWindow()
							.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			});

			dialog.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Asks for the swap file size. The size is only stored on the activity here, and the remaining
	 * work is handed to activity.handlerMemory with HANDLE_ACTIVATE_SWAP_FILE; Cancel sends
	 * nothing.
	 */
	public void createSwapSetFileSizeDialog() {
		try {
			LayoutInflater li = LayoutInflater.from(activity);
			View swapViewFileSwap = li.inflate(R.layout.sizedialog, null);
			// initilization
			final EditText textViewSwapFileSwap = (EditText) swapViewFileSwap
					.findViewById(R.id.textViewSwapFileSize);
			Button buttonOk = (Button) swapViewFileSwap
					.findViewById(R.id.buttonOkSetDevice);
			Button buttonCancel = (Button) swapViewFileSwap
					.findViewById(R.id.buttonCancelSetDevice);
			// setup dialog
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(swapViewFileSwap);

			/** Ok Button */
			buttonOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.SWAP_FILE_SIZE = textViewSwapFileSwap.getText()
							.toString();
					// Units are stripped case-insensitively: "512MB" becomes "512mb", then "512".
					// The second pass removes a lone m, so "256M" also gives "256". Other text,
					// such as spaces or "G", is left in place, and no number check is made.
					activity.SWAP_FILE_SIZE = activity.SWAP_FILE_SIZE
							.toLowerCase().replaceAll("mb", "");
					activity.SWAP_FILE_SIZE = activity.SWAP_FILE_SIZE
							.toLowerCase().replaceAll("m", "");
					// The code is sent after SWAP_FILE_SIZE is stored, so the receiver reads the
					// cleaned value from the activity.
					sendMessageInt(Constants.HANDLE_ACTIVATE_SWAP_FILE, activity.handlerMemory);
					dialog.dismiss();
				}
			});
			/** Cancel Button */
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Dialog) dialog).getWindow()
							.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			});

			dialog.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Lets the user turn on swap on the partition already held in activity.SWAP_DEV_PARTITION, or
	 * go on to the swap file dialog instead.
	 */
	public void createSwapFoundPartition() {
		try {
			LayoutInflater li = LayoutInflater.from(activity);
			View swapView = li.inflate(R.layout.swapdialogpartitionfound, null);
			// initilization
			final RadioButton radioButtonSwapPartition = (RadioButton) swapView
					.findViewById(R.id.radioButtonSwapPartition);
			final RadioButton radioButtonSwapFile = (RadioButton) swapView
					.findViewById(R.id.radioButtonSwapFile);
			Button buttonOk = (Button) swapView
					.findViewById(R.id.buttonOkSwapDoit);
			Button buttonCancel = (Button) swapView
					.findViewById(R.id.buttonCancelSwapdoit);
			// setup dialog
			final Dialog dialog = new Dialog(activity);
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(swapView);

			/** Ok Button */
			buttonOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (radioButtonSwapPartition.isChecked()) {

						String exec = activity.getFilesDir().getAbsolutePath()
								+ "/busybox swapon "
								+ shellQuote(activity.SWAP_DEV_PARTITION);
						try {
							Utils utils = new Utils(activity, context);
							String commandSwapFileResponse = utils
									.activateSwap(exec);
							if (!commandSwapFileResponse.equals("")) {
								Constants.MSG_ERROR_SWAP = commandSwapFileResponse;
								sendMessageInt(Constants.HANDLE_ERROR_SWAP, activity.handlerMemory);
							} else {
								sendMessageInt(Constants.HANDLE_SWAP_FILE_SUCCES, activity.handlerMemory);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// After the swapon attempt, whether it succeeded or failed, the memory
						// flags are cleared and handlerMemory is told to restart the memory
						// thread, just as Cancel does.
						activity.PAUSE_MEMORY = false;
						activity.THREAD_MEMORY_RUNNING = false;
						sendMessageInt(Constants.HANDLE_INIT_MEMORY_THREAD, activity.handlerMemory);
						dialog.dismiss();
					} else {
						// Mode 2 hides the manual-partition radio in the file dialog, leaving only
						// the storage choices.
						createSwapFileDialog(2);
						dialog.dismiss();
					}
				}
			});
			/** Cancel Button */
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.PAUSE_MEMORY = false;
					activity.THREAD_MEMORY_RUNNING = false;
					sendMessageInt(Constants.HANDLE_INIT_MEMORY_THREAD, activity.handlerMemory);
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the last swapon error text kept in Constants.MSG_ERROR_SWAP, so that field must be set
	 * before this runs. OK only calls showAdvWithConfig; the builder's button closes the dialog by
	 * itself.
	 */
	public void createSwapErrorDialog() {

		try {
			Builder alertErrorActivatingSwapp = new AlertDialog.Builder(activity);
			if (MainActivity.supportsHoloTheme()) {
				alertErrorActivatingSwapp = buildDialogWithStyle();
			}
			alertErrorActivatingSwapp.setTitle("Error");
			alertErrorActivatingSwapp.setMessage(Constants.MSG_ERROR_SWAP);

			alertErrorActivatingSwapp.setPositiveButton(activity
					.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							showAdvWithConfig();
						}
					});
			AlertDialog alert = alertErrorActivatingSwapp.create();
			alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Dialog) dialog).getWindow()
							.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			});
			alert.show();
		} catch (Exception e) {
			Log.d("Alert", "Exception:" + e.getMessage());
		}
	}

	public void confirmDeleteSwapFile() {
		try {
			// The theme comes from the wrapped context instead of supportsHoloTheme. OK and Cancel only
			// record the choice in SWAP_FILE_DELETE; nothing else runs.
			Builder alertExit = new AlertDialog.Builder(
					new ContextThemeWrapper(activity,
							R.style.AlertDialogCustom));
			alertExit.setTitle("Info");
			alertExit.setMessage("Do you want disable swap?");

			alertExit.setPositiveButton(activity.getResources()
					.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							activity.SWAP_FILE_DELETE = true;
						}
					});
			alertExit.setNegativeButton(activity.getResources()
					.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							activity.SWAP_FILE_DELETE = false;
						}
					});

			AlertDialog alert = alertExit.create();
			// getButton returns the button only once the dialog has been shown, so styling comes
			// after show; the null check covers a dialog without a positive button.
			alert.show();
			Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			if (b != null) {
				// change the background of the button
				b.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.selectorbutton));
				b.setTextColor(Color.parseColor("#c1ff95"));
				// change the background of the buttons container
				LinearLayout parent = (LinearLayout) b.getParent();
				parent.setBackgroundColor(Color.BLACK);
			}
		} catch (Exception e) {
			Log.d("Alert", "Exception:" + e.getMessage());
		}

	}

	/**
	 * Fixed "Swap enabled" message, built the same way as the error dialog; OK calls
	 * showAdvWithConfig.
	 */
	public void createSwapSuccesDialog() {
		try {
			Builder alertSuccesSwapp = new AlertDialog.Builder(activity);
			if (MainActivity.supportsHoloTheme()) {
				alertSuccesSwapp = buildDialogWithStyle();
			}
			alertSuccesSwapp.setTitle("Info");
			alertSuccesSwapp.setMessage("Swap enabled");
			alertSuccesSwapp.setPositiveButton(activity
					.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							showAdvWithConfig();
						}
					});
			AlertDialog alert = alertSuccesSwapp.create();
			alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Dialog) dialog).getWindow()
							.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			});
			alert.show();
		} catch (Exception e) {
			Log.d("Alert", "Exception:" + e.getMessage());
		}
	}

	/**
	 * Confirms that memory was cleaned, using the memory_cleaned string; like the swap alerts, OK
	 * calls showAdvWithConfig.
	 */
	public void showCleanResult() {
		try {
			Builder alertCleanResult = new AlertDialog.Builder(activity);
			if (MainActivity.supportsHoloTheme()) {
				alertCleanResult = buildDialogWithStyle();
			}
			alertCleanResult.setTitle("Info");
			alertCleanResult.setMessage(activity.getString(R.string.memory_cleaned));
			alertCleanResult.setPositiveButton(activity.getResources()
					.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							showAdvWithConfig();
						}
					});
			AlertDialog alert = alertCleanResult.create();
			alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					((Dialog) dialog).getWindow()
							.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			});
			alert.show();
		} catch (Exception e) {
			Log.d("Alert", "Exception:" + e.getMessage());
		}
	}

	/**
	 * Wraps the value in single quotes and turns each inner quote into '\'' (close, escaped quote,
	 * reopen), so the shell reads it as one literal word. ab'c becomes 'ab'\''c', and null becomes
	 * 'null' through String.valueOf.
	 */
	private static String shellQuote(String value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Puts code in a Bundle under Constants.MSG_HANDLER_REFRESH_MEMORY_INT, so the receiving
	 * handler must read that key to tell requests apart. A null handler throws inside the try, and
	 * the message is dropped with nothing logged.
	 */
	public void sendMessageInt(int code, Handler _mHandler) {
		try {
			Message msg = _mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt(Constants.MSG_HANDLER_REFRESH_MEMORY_INT, code);
			msg.setData(b);
			_mHandler.sendMessage(msg);
		} catch (Exception e) {

		}
	}

	/**
	 * Shows at most one interstitial. DEFAULT_ADV selects one of four blocks, each with its own
	 * fallback order over the four ad objects. The first object found ready is the only candidate;
	 * it is shown only when TIME_LEFT_ENABLE_ADV is 0, which is then set to 7. A ready ad with the
	 * counter not at 0 shows nothing, and later objects are not tried. If DEFAULT_ADV matches no
	 * type, nothing happens.
	 */
	public void showAdvWithConfig() {

		// Show AdMob adv
		if (ThreadGetAdvConf.DEFAULT_ADV == ThreadGetAdvConf.ADV_TYPE.ADMOB.ordinal()) {
			// Try to show AdMob
			if (MainActivity.mInterstitialAdTime.isLoaded()) {
				// ADMOB order: mInterstitialAdTime, facebookInterstitialAd,
				// appNextInterstitial_Ad, then avocarrotInterstitial. For example, with
				// mInterstitialAdTime loaded and the counter at 3, nothing is shown and the
				// counter stays 3; at 0 the ad shows and the counter becomes 7.
				if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
					MainActivity.TIME_LEFT_ENABLE_ADV = 7;
					MainActivity.mInterstitialAdTime.show();
				}
			} else {
				// The facebookInterstitialAd and appNextInterstitial_Ad branches need a non-null
				// object and API 14 or higher. mInterstitialAdTime and avocarrotInterstitial are
				// used directly, so they must already exist whenever this method runs.
				if ((MainActivity.facebookInterstitialAd != null
						&& MainActivity.facebookInterstitialAd.isAdLoaded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
					if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
						MainActivity.TIME_LEFT_ENABLE_ADV = 7;
						MainActivity.facebookInterstitialAd.show();
					}
				} else {
					if ((MainActivity.appNextInterstitial_Ad != null
							&& MainActivity.appNextInterstitial_Ad
							.isAdLoaded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
						if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
							MainActivity.TIME_LEFT_ENABLE_ADV = 7;
							MainActivity.appNextInterstitial_Ad.showAd();
						}
					} else {
						if (MainActivity.avocarrotInterstitial.isReady()) {
							if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
								MainActivity.TIME_LEFT_ENABLE_ADV = 7;
								MainActivity.avocarrotInterstitial.showAd();
							}
						}
					}
				}
			}
		}

		// AppNext time
		if (ThreadGetAdvConf.DEFAULT_ADV == ThreadGetAdvConf.ADV_TYPE.APPNEXT.ordinal()) {
			// Try to show AppNext
			if ((MainActivity.appNextInterstitial_Ad != null
					&& MainActivity.appNextInterstitial_Ad.isAdLoaded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				// APPNEXT order: appNextInterstitial_Ad, then mInterstitialAdTime,
				// facebookInterstitialAd and avocarrotInterstitial.
				if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
					MainActivity.TIME_LEFT_ENABLE_ADV = 7;
					MainActivity.appNextInterstitial_Ad.showAd();
				}
			} else {
				if (MainActivity.mInterstitialAdTime.isLoaded()) {
					if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
						MainActivity.TIME_LEFT_ENABLE_ADV = 7;
						MainActivity.mInterstitialAdTime.show();
					}
				} else {
					if (MainActivity.facebookInterstitialAd != null
							&& MainActivity.facebookInterstitialAd
							.isAdLoaded()
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
							MainActivity.TIME_LEFT_ENABLE_ADV = 7;
							MainActivity.facebookInterstitialAd.show();
						}
					} else {
						if (MainActivity.avocarrotInterstitial.isReady()) {
							if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
								MainActivity.TIME_LEFT_ENABLE_ADV = 7;
								MainActivity.avocarrotInterstitial.showAd();
							}

						}
					}
				}
			}
		}

		// Show AvoCarrot adv
		if (ThreadGetAdvConf.DEFAULT_ADV == ThreadGetAdvConf.ADV_TYPE.AVOCARROT.ordinal()) {
			// Try to show AvoCarrot Adv
			if (MainActivity.avocarrotInterstitial.isReady()) {
				// AVOCARROT order: avocarrotInterstitial first, then mInterstitialAdTime,
				// facebookInterstitialAd and appNextInterstitial_Ad. When none is ready, the
				// method returns without showing anything.
				if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
					MainActivity.TIME_LEFT_ENABLE_ADV = 7;
					MainActivity.avocarrotInterstitial.showAd();
				}
			} else {
				if (MainActivity.mInterstitialAdTime.isLoaded()) {
					if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
						MainActivity.TIME_LEFT_ENABLE_ADV = 7;
						MainActivity.mInterstitialAdTime.show();
					}
				} else {
					if (MainActivity.facebookInterstitialAd != null
							&& MainActivity.facebookInterstitialAd
							.isAdLoaded()
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
							MainActivity.TIME_LEFT_ENABLE_ADV = 7;
							MainActivity.facebookInterstitialAd.show();
						}
					} else {
						if (MainActivity.appNextInterstitial_Ad != null
								&& MainActivity.appNextInterstitial_Ad
								.isAdLoaded()
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
								MainActivity.TIME_LEFT_ENABLE_ADV = 7;
								MainActivity.appNextInterstitial_Ad.showAd();
							}
						}
					}
				}
			}
		}

		// Show Facebook time
		if (ThreadGetAdvConf.DEFAULT_ADV == ThreadGetAdvConf.ADV_TYPE.FACEBOOK
				.ordinal()) {
			// Try to show Facebook Adv
			if ((MainActivity.facebookInterstitialAd != null
					&& MainActivity.facebookInterstitialAd.isAdLoaded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				// FACEBOOK order: facebookInterstitialAd, avocarrotInterstitial,
				// mInterstitialAdTime, then appNextInterstitial_Ad.
				if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
					MainActivity.TIME_LEFT_ENABLE_ADV = 7;
					MainActivity.facebookInterstitialAd.show();
				}
			} else {
				if (MainActivity.avocarrotInterstitial.isReady()) {
					if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
						MainActivity.TIME_LEFT_ENABLE_ADV = 7;
						MainActivity.avocarrotInterstitial.showAd();
					}
				} else {
					if (MainActivity.mInterstitialAdTime.isLoaded()) {
						if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
							MainActivity.TIME_LEFT_ENABLE_ADV = 7;
							MainActivity.mInterstitialAdTime.show();
						}
					} else {
						if (MainActivity.appNextInterstitial_Ad != null
								&& MainActivity.appNextInterstitial_Ad
								.isAdLoaded()
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							if (MainActivity.TIME_LEFT_ENABLE_ADV == 0) {
								MainActivity.TIME_LEFT_ENABLE_ADV = 7;
								MainActivity.appNextInterstitial_Ad.showAd();
							}
						}
					}
				}
			}
		}
	}
}
