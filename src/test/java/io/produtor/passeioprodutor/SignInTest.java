/*
 * Robolectric tests for the sign-in screen. A good sign-in through signIn must fill AppHelper's
 * user id, user record and credentials provider and land on the events screen. A wrong password
 * must show an error and keep the home view hidden. The sign-up button's returned result must fill
 * the email field.
 */
package io.produtor.passeioprodutor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import io.produtor.passeioprodutor.helpers.AppHelper;
import io.produtor.passeioprodutor.views.RegisterUser;
import io.produtor.passeioprodutor.views.fragments.EventsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static io.produtor.passeioprodutor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInStoresTheUserAndShowsTheHome() {
        MainActivity activity = signIn();

        // SUB is the user id the sign-in is expected to store, checked together with the name and
        // formatted CPF loaded for that user.
        assertEquals(SUB, AppHelper.getUserId());
        assertEquals("Produtor Exemplo", AppHelper.getUsuario().getTxtNome());
        assertEquals("529.982.247-25", AppHelper.getUsuario().getTxtCpf());
        assertNotNull(AppHelper.getCredentialsProvider());
        assertEquals("Produtor Exemplo", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof EventsFragment);
    }

    @Test
    public void wrongPasswordShowsAMessage() {
        final MainActivity activity = start().get();
        type(activity.getWindow().getDecorView(), R.id.txt_email, EMAIL);
        type(activity.getWindow().getDecorView(), R.id.txt_password, "errada");
        activity.findViewById(R.id.sign_in).performClick();
        final TextView message = activity.findViewById(R.id.sign_in_message);
        // The failure reply arrives asynchronously, so the test waits for the message prefix
        // before checking that home_view is still GONE.
        waitUntil(() -> message.getText().toString().startsWith("Erro ao entrar"));
        assertEquals(View.GONE, activity.findViewById(R.id.home_view).getVisibility());
    }

    @Test
    public void signUpResultFillsTheEmail() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.sign_up).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterUser.class.getName(), started.getComponent().getClassName());

        // RegisterUser hands the new email back under the "name" extra, and the sign-in form
        // copies it into txt_email.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("name", "novo@example.com"));
        assertEquals("novo@example.com", ((TextView) activity.findViewById(R.id.txt_email)).getText().toString());
    }
}
