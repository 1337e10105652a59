/*
 * Robolectric tests for the signed-in home screen. Each test starts from signIn, and show selects
 * one bottom-navigation item. The tests then check which fragment fills the content container, the
 * toast replies of the courtesy and master screens, the action bar's title and up arrow, and how
 * back presses are routed. The last test builds a second MainActivity after signing in and expects
 * it to open straight on the home view with the stored email.
 */
package io.produtor.passeioprodutor;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import io.produtor.passeioprodutor.views.EventRegistrationActivity;
import io.produtor.passeioprodutor.views.fragments.CourtesyFragment;
import io.produtor.passeioprodutor.views.fragments.ManageFragment;
import io.produtor.passeioprodutor.views.fragments.MasterFragment;
import io.produtor.passeioprodutor.views.fragments.UserProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static io.produtor.passeioprodutor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Selects the item by id and returns whatever fragment sits in R.id.content once waitUntil
     * returns. Callers check that fragment with instanceof, so an old fragment left in place fails
     * the assertion.
     */
    private static Fragment show(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        waitUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void eachHomeItemOpensItsScreenAndTheMenuOpensEventRegistration() {
        MainActivity activity = signIn();
        assertTrue(show(activity, R.id.nav_profile) instanceof UserProfileFragment);
        assertTrue(show(activity, R.id.nav_courtesy) instanceof CourtesyFragment);
        assertTrue(show(activity, R.id.nav_manage) instanceof ManageFragment);
        // The title is checked right after the manage screen opens, which is the screen that sets
        // "Gerenciar".
        assertEquals("Gerenciar", activity.getSupportActionBar().getTitle().toString());
        assertTrue(show(activity, R.id.nav_master) instanceof MasterFragment);

        // Clicking the new_event menu entry has to start EventRegistrationActivity.
        // getNextStartedActivity takes that intent off the recorded queue.
        shadowOf(activity).clickMenuItem(R.id.new_event);
        assertEquals(EventRegistrationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void courtesyNeedsAnEmailAndEchoesIt() {
        View screen = show(signIn(), R.id.nav_courtesy).getView();
        screen.findViewById(R.id.btn_cortesia).performClick();
        // A click with the email field empty only shows the validation toast. Once an address is
        // typed, the toast shows that same address back.
        assertEquals("O campo email não pode está vazio!", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.edit_cortesia, "amigo@example.com");
        screen.findViewById(R.id.btn_cortesia).performClick();
        assertEquals("amigo@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void masterAnswersThatTheServiceIsUnavailable() {
        View screen = show(signIn(), R.id.nav_master).getView();
        screen.findViewById(R.id.btn_ProdutorMake).performClick();
        assertEquals("Serviço não disponivel!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upArrowAndBackPressAskTheScreenFirst() {
        MainActivity activity = signIn();
        ActionBar bar = activity.getSupportActionBar();
        // The & with DISPLAY_HOME_AS_UP isolates the one flag, so the other display options don't
        // affect the check. true must set the bit and false must clear it.
        activity.onUpRequested(true);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        activity.onUpRequested(false);
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // A listener that returns true takes the back press, so the activity must not finish.
        activity.setBackPressedListener(() -> true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // After another screen is shown, the test expects back to finish the activity, so the
        // earlier listener must no longer be consuming the press.
        show(activity, R.id.nav_profile);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondStartWhileSignedInGoesStraightHome() {
        signIn();
        // Built while the first session is still stored, this second instance must skip the
        // sign-in form.
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.home_view).getVisibility());
        assertEquals(EMAIL, ((TextView) again.findViewById(R.id.user_email)).getText().toString());
    }
}
