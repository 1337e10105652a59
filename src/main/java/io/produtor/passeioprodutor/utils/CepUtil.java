/*
 * Enables or disables, together, the Activity views whose ids were passed in.
 */
package io.produtor.passeioprodutor.utils;

import android.app.Activity;

public class CepUtil {
    private Activity activity;
    private int[] ids;

    public CepUtil(Activity activity, int... ids) {
        this.activity = activity;
        this.ids = ids;
    }

    public void lockFilds(boolean lock) {
        for (int id : ids) {
            setLockField(id, lock);
        }
    }

    private void setLockField(int id, boolean lock) {
        // A lock of true disables the view. An id absent from the layout yields null here and a
        // NullPointerException.
        activity.findViewById(id).setEnabled(!lock);
    }
}
