package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PermissionGen library: asks for runtime permissions and calls the activity's
 * {@link PermissionSuccess} or {@link PermissionFail} method (private ones too) for the request
 * code. If everything is already granted (or below API 23) success is called at once; otherwise
 * the activity must pass its onRequestPermissionsResult to
 * {@link #onRequestPermissionsResult(Activity, int, String[], int[])}.
 */
public class PermissionGen {

	private final Activity activity;
	private int requestCode;
	private String[] permissions = {};

	private PermissionGen(Activity activity) {
		this.activity = activity;
	}

	public static PermissionGen with(Activity activity) {
		return new PermissionGen(activity);
	}

	public PermissionGen addRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public PermissionGen permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public void request() {
		List<String> missing = new ArrayList<>();
		for (String p : permissions) {
			if (activity.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
			call(activity, true, requestCode);
		} else {
			activity.requestPermissions(missing.toArray(new String[0]), requestCode);
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		// An empty grantResults counts as refused here, whereas PermissionGen calls the fail
		// method only when some result is denied, so it treats an empty array as success.
		boolean granted = grantResults.length > 0;
		for (int r : grantResults) {
			granted &= r == PackageManager.PERMISSION_GRANTED;
		}
		call(activity, granted, requestCode);
	}

	private static void call(Object target, boolean granted, int requestCode) {
		for (Method m : target.getClass().getDeclaredMethods()) {
			PermissionSuccess s = m.getAnnotation(PermissionSuccess.class);
			PermissionFail f = m.getAnnotation(PermissionFail.class);
			if (granted ? s != null && s.requestCode() == requestCode : f != null && f.requestCode() == requestCode) {
				m.setAccessible(true);
				try {
					m.invoke(target);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
