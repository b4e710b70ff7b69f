/*
 * Treats the two storage permissions as one set: the check passes only when each of them is
 * granted, and the request asks for both together.
 */
package app.tools.core.tasks;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The storage permissions that the swap file needs.
 */
public class PermissionChecker {

	static final String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	Activity activity;

	public PermissionChecker(Activity activity) {
		this.activity = activity;
	}

	public boolean hasPermissions() {
		for (String permission : PERMISSIONS) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public void requestPermissions() {
		// The result comes back to the activity's permission callback with request code 1, not to
		// this class.
		activity.requestPermissions(PERMISSIONS, 1);
	}
}
