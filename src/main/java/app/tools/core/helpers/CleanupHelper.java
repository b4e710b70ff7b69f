package app.tools.core.helpers;

import com.ralvatro.alinuxtools.presenter.MainActivity;

/**
 * Frees the memory that the app itself holds and no longer uses.
 */
public class CleanupHelper {

	MainActivity activity;

	public CleanupHelper(MainActivity activity) {
		this.activity = activity;
	}

	public void cleanup() {
		System.gc();
	}
}
