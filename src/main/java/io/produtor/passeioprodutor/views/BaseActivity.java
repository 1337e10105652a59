package io.produtor.passeioprodutor.views;

import android.support.v7.app.AppCompatActivity;

/**
 * Activity whose back press is offered first to the registered listener, the fragment shown.
 */
public class BaseActivity extends AppCompatActivity {

    public interface OnActivityBackPressedListener {
        /**
         * Returns true when the back press was handled.
         */
        boolean onActivityBackPressed();
    }

    private OnActivityBackPressedListener backPressedListener;

    public void setBackPressedListener(OnActivityBackPressedListener listener) {
        backPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (backPressedListener != null && backPressedListener.onActivityBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
