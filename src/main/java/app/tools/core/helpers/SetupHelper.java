package app.tools.core.helpers;

import com.ralvatro.alinuxtools.presenter.MainActivity;

/**
 * Made by MainActivity at start; it has no work of its own yet.
 */
public class SetupHelper {

	MainActivity activity;

	public SetupHelper(MainActivity activity) {
		this.activity = activity;
	}
}
