package io.produtor.passeioprodutor;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.produtor.passeioprodutor.helpers.AppHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until background work (AsyncTask, the stand-ins' callbacks) has answered,
 * and signs in through MainActivity as a user would.
 */
public final class TestSupport {
    public static final String EMAIL = "produtor@example.com";
    public static final String PASSWORD = "Produtor123";
    public static final String SUB = "5b2f7c1e-8d4a-4e9b-9c3f-2a6d1e0b7f48";

    private TestSupport() {
    }

    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A fresh start of the app: nobody signed in in this process. */
    public static ActivityController<MainActivity> start() {
        AppHelper.setUsuario(null);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** FileProvider caches its roots (the cache dir) statically; each test has another data dir. */
    public static void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Clears the field and types the text key by key, as the masks expect. */
    public static void typeKeys(EditText field, String keys) {
        field.setText("");
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static MainActivity signIn() {
        final MainActivity activity = start().get();
        type(activity.getWindow().getDecorView(), R.id.txt_email, EMAIL);
        type(activity.getWindow().getDecorView(), R.id.txt_password, PASSWORD);
        activity.findViewById(R.id.sign_in).performClick();
        waitUntil(() -> activity.findViewById(R.id.home_view).getVisibility() == View.VISIBLE);
        return activity;
    }
}
