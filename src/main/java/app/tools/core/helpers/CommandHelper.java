package app.tools.core.helpers;

import com.ralvatro.alinuxtools.presenter.MainActivity;

/**
 * Made by MainActivity at start; it has no work of its own yet.
 */
public class CommandHelper {

	MainActivity activity;

	public CommandHelper(MainActivity activity) {
		this.activity = activity;
	}
}
