/*
 * Robolectric tests for registration. RegisterUser validates its form and signs up, SignUpConfirm
 * checks or resends a code, and the last test carries a new account from MainActivity's sign-up
 * button through both screens back to sign-in. answer clicks a button and returns the text of the
 * AlertDialog that the click opens, then presses OK. codeFor reads the delivered codes from a text
 * file. uniqueEmail gives each run an address no account has yet, since an address already in use
 * is rejected, as the second test shows.
 */
package io.produtor.passeioprodutor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.produtor.passeioprodutor.helpers.AppHelper;
import io.produtor.passeioprodutor.views.RegisterUser;
import io.produtor.passeioprodutor.views.SignUpConfirm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static io.produtor.passeioprodutor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign up (RegisterUser), confirm the sign-up (SignUpConfirm), and a new user's whole way in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Dialog text used for server-side failures, such as an email already in use or a wrong
     * confirmation code.
     */
    private static final String GENERIC = "Preencha os dados corretamente e tente novamente";

    @Test
    public void formChecksCpfAndBirthDateThenRequiredFieldsInOrder() {
        RegisterUser form = registerScreen();
        // Name and email are left blank, yet the CPF is answered first, so CPF and birth date are
        // checked before the required fields. 12345678900 is masked to 123.456.789-00 and refused.
        fillForm(form, "", "", "12345678900");
        assertEquals("123.456.789-00", text(form, R.id.txt_cpf));
        assertEquals("CPF inválido!", answer(form, R.id.signUp));

        typeKeys(form.findViewById(R.id.txt_cpf), "52998224725");
        assertEquals("529.982.247-25", text(form, R.id.txt_cpf));
        // 30021985 becomes 30/02/1985, a day February lacks, and 15131985 has month 13. Both are
        // refused before the name is looked at.
        typeKeys(form.findViewById(R.id.txt_birthDate), "30021985");
        assertEquals("Data de nascimento inválida!", answer(form, R.id.signUp));
        typeKeys(form.findViewById(R.id.txt_birthDate), "15131985");
        assertEquals("15/13/1985", text(form, R.id.txt_birthDate));
        assertEquals("Data de nascimento inválida!", answer(form, R.id.signUp));

        typeKeys(form.findViewById(R.id.txt_birthDate), "15041985");
        // After the CPF and the date, the required fields are reported one at a time in this
        // order: name, email, password.
        assertEquals("Nome obrigatório!", answer(form, R.id.signUp));
        set(form, R.id.txt_name, "Ana");
        assertEquals("Email obrigatório!", answer(form, R.id.signUp));
        set(form, R.id.txt_email, uniqueEmail());
        set(form, R.id.txt_password, "");
        assertEquals("Senha obrigatória!", answer(form, R.id.signUp));
        // No validation failure finishes the form or starts another screen.
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void signUpRejectsATakenEmailThenOpensConfirmWithTheDelivery() {
        RegisterUser form = registerScreen();
        fillForm(form, "Outro", EMAIL, "52998224725");
        // EMAIL belongs to the existing account, so the sign-up fails. The dialog shows GENERIC,
        // while the form's own message view shows "Erro ao cadastrar".
        assertEquals(GENERIC, answer(form, R.id.signUp));
        assertEquals("Erro ao cadastrar", text(form, R.id.textViewRegUserIdMessage));
        assertNull(shadowOf(form).getNextStartedActivity());

        String email = uniqueEmail();
        Intent toConfirm = signUp(form, "Novo", email, "52998224725");
        assertEquals(SignUpConfirm.class.getName(), toConfirm.getComponent().getClassName());
        // The confirm screen receives the username as "name", the masked destination and the
        // delivery medium. The form stays open to pass on the confirm screen's result.
        assertEquals(email, toConfirm.getStringExtra("name"));
        assertEquals("n***@example.com", toConfirm.getStringExtra("destination"));
        assertEquals("EMAIL", toConfirm.getStringExtra("deliveryMed"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void confirmAsksForTheCodeAndRejectsAWrongOne() throws IOException {
        String email = uniqueEmail();
        SignUpConfirm confirm = Robolectric.buildActivity(SignUpConfirm.class, confirmIntent(email)).setup().get();
        assertEquals("O código de confirmação foi enviado para n***@example.com por EMAIL",
                text(confirm, R.id.textViewConfirmSubtext_1));
        assertEquals(email, text(confirm, R.id.editTextConfirmUserId));

        confirm.findViewById(R.id.confirm_button).performClick();
        EditText code = confirm.findViewById(R.id.editTextConfirmCode);
        // With the code field empty, the message is built from the field's hint plus " requerido".
        assertEquals(code.getHint() + " requerido", text(confirm, R.id.textViewConfirmCodeMessage));

        // Chooses a code that can't be the delivered one: 111111 when 000000 was delivered, 000000
        // otherwise.
        code.setText(codeFor(email).equals("000000") ? "111111" : "000000");
        assertEquals(GENERIC, answer(confirm, R.id.confirm_button));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void resendGivesANewCodeTheOldOneExpiresAndAConfirmedUserIsSentToSignIn() throws IOException {
        String email = uniqueEmail();
        Intent intent = confirmIntent(email);
        SignUpConfirm confirm = Robolectric.buildActivity(SignUpConfirm.class, intent).setup().get();
        String old = codeFor(email);
        // A resend appends a new line to the codes file. codeFor takes the last matching line, so
        // the fresh code must differ from the old one.
        assertEquals("Código enviado para n***@example.com por EMAIL.", answer(confirm, R.id.resend_confirm_req));
        String fresh = codeFor(email);
        assertNotEquals(old, fresh);

        set(confirm, R.id.editTextConfirmCode, old);
        // The replaced code is refused with the expiry message and the screen stays open. The
        // fresh code confirms the user, and the screen then finishes returning the email.
        assertEquals("Código inválido. Solicite um novo código.", answer(confirm, R.id.confirm_button));
        assertFalse(confirm.isFinishing());
        set(confirm, R.id.editTextConfirmCode, fresh);
        assertEquals(email + " foi confirmado!", answer(confirm, R.id.confirm_button));
        assertReturns(confirm, email);

        SignUpConfirm again = Robolectric.buildActivity(SignUpConfirm.class, intent).setup().get();
        // A new screen built from the same intent, once the user is confirmed, answers a resend
        // with the sign-in hint and also returns the email.
        assertEquals("Usuário já confirmado. Efetue o login.", answer(again, R.id.resend_confirm_req));
        assertReturns(again, email);
    }

    @Test
    public void newUserSignsUpConfirmsAndSignsIn() throws IOException {
        MainActivity main = start().get();
        main.findViewById(R.id.sign_up).performClick();
        Intent toForm = shadowOf(main).getNextStartedActivity();
        // MainActivity starts the form with no extras at all.
        assertNull(toForm.getExtras());
        RegisterUser form = Robolectric.buildActivity(RegisterUser.class, toForm).setup().get();
        String email = uniqueEmail();
        Intent toConfirm = signUp(form, "Maria Nova", email, "11144477735");

        SignUpConfirm confirm = Robolectric.buildActivity(SignUpConfirm.class, toConfirm).setup().get();
        set(confirm, R.id.editTextConfirmCode, codeFor(email));
        assertEquals(email + " foi confirmado!", answer(confirm, R.id.confirm_button));
        assertReturns(confirm, email);
        // Results are passed back by hand along the chain: the confirm result to the form, then
        // the form's result to MainActivity, which fills txt_email.
        shadowOf(form).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertReturns(form, email);
        shadowOf(main).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(email, text(main, R.id.txt_email));

        set(main, R.id.txt_password, "Senha123");
        // The password is the one fillForm always sends, Senha123. The stored user must then hold
        // the form's name, the CPF formatted as 111.444.777-35, and the email.
        main.findViewById(R.id.sign_in).performClick();
        waitUntil(() -> main.findViewById(R.id.home_view).getVisibility() == View.VISIBLE);
        assertEquals("Maria Nova", AppHelper.getUsuario().getTxtNome());
        assertEquals("111.444.777-35", AppHelper.getUsuario().getTxtCpf());
        assertEquals(email, AppHelper.getUsuario().getTxtEmail());
    }

    /** RegisterUser as MainActivity's "Cadastre-se" starts it. */
    private static RegisterUser registerScreen() {
        // MainActivity's sign-up intent is captured and used to build the form, so each caller
        // gets the screen as that button opens it.
        MainActivity main = start().get();
        main.findViewById(R.id.sign_up).performClick();
        return Robolectric.buildActivity(RegisterUser.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void fillForm(RegisterUser form, String name, String email, String cpfDigits) {
        set(form, R.id.txt_name, name);
        set(form, R.id.txt_email, email);
        set(form, R.id.txt_password, "Senha123");
        // Only CPF and birth date are typed key by key, so their masks apply. The other fields are
        // set directly, and the birth date is always 15/04/1985.
        typeKeys(form.findViewById(R.id.txt_cpf), cpfDigits);
        typeKeys(form.findViewById(R.id.txt_birthDate), "15041985");
    }

    /** Fills and sends the form; returns the intent that starts SignUpConfirm. */
    private static Intent signUp(RegisterUser form, String name, String email, String cpfDigits) {
        fillForm(form, name, email, cpfDigits);
        form.findViewById(R.id.signUp).performClick();
        // The sign-up reply is asynchronous. peekNextStartedActivity waits without consuming the
        // intent, and getNextStartedActivity then takes it.
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    /** Signs a new user up through the form; returns the intent RegisterUser starts SignUpConfirm with. */
    private static Intent confirmIntent(String email) {
        return signUp(registerScreen(), "Novo Usuário", email, "52998224725");
    }

    /** Clicks the view, waits for the screen's message dialog, presses its OK and returns its text. */
    private static String answer(Activity activity, int id) {
        // The previous dialog is kept so that the wait ignores a dialog left over from an earlier
        // click.
        final Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(id).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper after OK lets the dismissal and its follow-up, such as finishing
        // the screen, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static void assertReturns(Activity activity, String email) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(email, shadowOf(activity).getResultIntent().getStringExtra("name"));
    }

    /** The last code the pool delivered for the user (lines "<username> <code>"). */
    private static String codeFor(String email) throws IOException {
        String code = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.codes", "target/confirmation-codes.txt")))) {
            if (line.startsWith(email + " ")) {
                code = line.substring(email.length() + 1).trim();
            }
        }
        assertNotNull(code);
        return code;
    }

    private static String uniqueEmail() {
        return "novo" + System.nanoTime() + "@example.com";
    }

    private static void set(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }
}
