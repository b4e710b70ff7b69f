package app.tools.core.helpers;

import com.ralvatro.alinuxtools.presenter.MainActivity;

/**
 * Made by MainActivity at start; it has no work of its own yet.
 */
public class ServiceHelper {

	MainActivity activity;

	public ServiceHelper(MainActivity activity) {
		this.activity = activity;
	}
}
