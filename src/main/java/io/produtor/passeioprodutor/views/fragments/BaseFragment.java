/*
 * Abstract base for fragments that provides shared helpers: one loading ProgressDialog and one
 * single-button AlertDialog, each kept in a field and both dismissed in onStop, plus view lookup
 * through a root view, toasts and keyboard hiding. On attach it registers itself as the back-press
 * listener of a BaseActivity host. When isSubFragment returns true, it saves the action bar title,
 * shows its own and asks a MainActivity host for an Up button, then undoes both on detach.
 * Subclasses must call setRootView before findViewById or getCurrentHeight give anything but null
 * or 0.
 */
package io.produtor.passeioprodutor.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import io.produtor.passeioprodutor.MainActivity;
import io.produtor.passeioprodutor.R;
import io.produtor.passeioprodutor.views.BaseActivity;

public abstract class BaseFragment extends Fragment implements BaseActivity.OnActivityBackPressedListener {

    /**
     * At most one loading dialog and one simple dialog exist at a time, because each show method
     * closes the previous one first.
     */
    private ProgressDialog progressDialog;
    private AlertDialog simpleDialog;
    /**
     * Action bar title saved in onAttach so that onDetach can put it back.
     */
    private String mTitle;

    protected View rootView;

    /**
     * Returns the identifier resource for the base fragment title
     */
    public abstract int getTitleResource();

    /**
     * Returns a icon resource for the base fragment title
     */
    public int getIconResource() {
        // 0 means no icon.
        return 0;
    }

    /**
     * Returns the string title for the fragment
     */
    public String getTitle() {
        int titleResource = getTitleResource();
        // A resource id of 0 is treated as no title and yields an empty string instead of being
        // passed to getString.
        return titleResource == 0 ? "" : getString(titleResource);
    }

    /**
     * Method that marks a fragment as subfragment
     * the default is false
     */
    protected boolean isSubFragment() {
        // Overriding this to return true turns on the title swap and Up button in onAttach and
        // onDetach.
        return false;
    }

    /**
     * Shows a loading dialog
     */
    public void showLoading(@StringRes int mensagemId) {
        // The previous loading dialog is dismissed and dropped first, so showing loading twice
        // never leaves an unreachable dialog on screen.
        dismissDialog();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(mensagemId));
        progressDialog.show();
    }

    protected void showSimpleDialog(@StringRes int msg) {
        // With a null listener the OK button only closes the dialog.
        showSimpleDialog(msg, null);
    }

    protected void showSimpleDialog(@StringRes int msg, @Nullable DialogInterface.OnClickListener listener) {
        dismissSimpleDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg)
                .setNeutralButton(R.string.dialog_simple_confirm_ok, listener);

        // builder.show() creates and displays the dialog, and the returned instance is kept so
        // dismissSimpleDialog can close it later.
        simpleDialog = builder.show();
    }

    protected void dismissSimpleDialog() {
        if (simpleDialog != null) {
            if (simpleDialog.isShowing()) {
                simpleDialog.dismiss();
            }
            // The reference is cleared even when the dialog was already closed, so the next call
            // starts from a clean state.
            simpleDialog = null;
        }
    }

    /**
     * Hides the loading dialog
     */
    public void HideLoading() {
        // hide() only makes the dialog invisible and keeps the object; the next showLoading or
        // onStop dismisses it for good.
        if (progressDialog != null) progressDialog.hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both dialogs are closed when the fragment stops, so neither stays attached to the window
        // of a stopped activity.
        dismissDialog();
        dismissSimpleDialog();
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns the ActionBar given by the parent activity
     */
    protected @Nullable ActionBar getActionBar() {
        if (getActivity() != null) {
            // Both branches return the support action bar; any other host, or no host, gives null.
            if (getActivity() instanceof ActionBarActivity) {
                return ((ActionBarActivity) getActivity()).getSupportActionBar();
            } else if (getActivity() instanceof AppCompatActivity) {
                return ((AppCompatActivity) getActivity()).getSupportActionBar();
            }
        }
        return null;
    }

    /**
     * Finds the specified view using the root view as reference
     */
    public final <T extends View> T findViewById(int id) {
        // Returns null when no root view has been set or the id is not inside it. T is inferred
        // from the caller's variable, so a wrong type fails with a ClassCastException at the call
        // site.
        if (rootView == null) return null;
        if (rootView.findViewById(id) == null) return null;
        return rootView.findViewById(id);
    }

    /**
     * Calls the MainActivity to change the back button to a UP button
     */
    protected void RequestUp(boolean up) {
        FragmentActivity f = getActivity();
        // Only a MainActivity host can switch between Back and Up; other hosts are left unchanged.
        if (f != null && f instanceof MainActivity) {
            ((MainActivity) f).onUpRequested(up);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here lets a BaseActivity host pass back presses to onActivityBackPressed.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setBackPressedListener(this);
        }
        if (isSubFragment()) {
            ActionBar bar = getActionBar();
            if (bar != null) {
                RequestUp(true);
                // A null current title is stored as an empty string, so onDetach restores a blank
                // title.
                mTitle = bar.getTitle() != null ? bar.getTitle().toString() : "";
                bar.setTitle(getTitle());
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (isSubFragment()) {
            ActionBar bar = getActionBar();
            if (bar != null) {
                RequestUp(false);
                // Mirrors onAttach: the Up button is turned off and the saved title goes back.
                bar.setTitle(mTitle);
            }
        }
    }

    /**
     * Return the height by the root view
     *
     * @return int - height as pixels
     */
    public int getCurrentHeight() {
        if (rootView == null) return 0;
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both dimensions, so the result is the
        // height the view wants, not the height it was laid out with.
        rootView.measure(0, 0);
        return rootView.getMeasuredHeight();
    }

    /**
     * Sets the base fragment root view
     */
    protected void setRootView(View root) {
        this.rootView = root;
    }

    /**
     * Fast way to call Toast.makeText(...).show()
     */
    public void makeToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fast way to call Toast.makeText(...).show() using a resource identifier
     */
    public void makeToast(@StringRes int text) {
        // Skipped while the fragment is detached, when getActivity() would return null.
        if (isAdded()) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onActivityBackPressed() {
        // Returning false means this fragment does not consume the back press; subclasses return
        // true to handle it themselves.
        return false;
    }

    protected void hideKeyboard() {
        // Requires an attached fragment. When no view has focus, there is no keyboard owner to
        // hide from, so nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly with a
            // forced show.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
