package app.tools.core.actions;

import android.os.AsyncTask;

import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.tools.core.util.DebugLog;

/**
 * Installs the bundled tools that every scan runs, busybox and top, from the assets into the app's
 * files folder and makes them executable. A tool already there is kept unless overwrite is set.
 */
public class BootTasks extends AsyncTask<Void, Void, Void> {

	static final String[] TOOLS = { "busybox", "top" };

	MainActivity activity;
	boolean overwrite;

	public BootTasks(MainActivity activity, boolean overwrite) {
		this.activity = activity;
		this.overwrite = overwrite;
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (String tool : TOOLS) {
			File file = new File(activity.getFilesDir(), tool);
			if (file.exists() && !overwrite) {
				continue;
			}
			try {
				InputStream in = activity.getAssets().open(tool);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int count; (count = in.read(buffer)) != -1;) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
				file.setExecutable(true, false);
			} catch (Exception e) {
				DebugLog.error("BootTasks", "Could not install " + tool + ": " + e);
			}
		}
		return null;
	}
}
