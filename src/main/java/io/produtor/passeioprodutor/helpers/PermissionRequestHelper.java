package io.produtor.passeioprodutor.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and reports the answer to one set of callbacks. The activity or
 * fragment that asked hands its onRequestPermissionsResult on to this helper.
 */
public class PermissionRequestHelper {

    public interface PermissionCallbacks {
        void onPermissionGranted();

        void onPermissionDenied();

        void onRationaleRequired();
    }

    private static final int REQUEST_CAMERA = 100;
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private PermissionCallbacks callbacks;

    public void requestCamera(Activity activity, PermissionCallbacks callbacks, boolean force) {
        if (ContextCompat.checkSelfPermission(activity, CAMERA[0]) == PackageManager.PERMISSION_GRANTED) {
            callbacks.onPermissionGranted();
        } else if (!force && ActivityCompat.shouldShowRequestPermissionRationale(activity, CAMERA[0])) {
            callbacks.onRationaleRequired();
        } else {
            this.callbacks = callbacks;
            ActivityCompat.requestPermissions(activity, CAMERA, REQUEST_CAMERA);
        }
    }

    public void requestCamera(Fragment fragment, PermissionCallbacks callbacks) {
        requestCamera(fragment, callbacks, false);
    }

    /**
     * force skips the rationale, for a second request after the rationale was shown.
     */
    public void requestCamera(Fragment fragment, PermissionCallbacks callbacks, boolean force) {
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), CAMERA[0]) == PackageManager.PERMISSION_GRANTED) {
            callbacks.onPermissionGranted();
        } else if (!force && fragment.shouldShowRequestPermissionRationale(CAMERA[0])) {
            callbacks.onRationaleRequired();
        } else {
            this.callbacks = callbacks;
            fragment.requestPermissions(CAMERA, REQUEST_CAMERA);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA || callbacks == null) {
            return;
        }
        PermissionCallbacks answer = callbacks;
        callbacks = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            answer.onPermissionGranted();
        } else {
            answer.onPermissionDenied();
        }
    }
}
