/*
 * Collects name, email, password, CPF and birth date, checks them locally, and registers the user
 * in the Cognito user pool from AppHelper, using the email as the username. The activity is its
 * own TextWatcher for the CPF and birth date fields. As the user types, it formats them through
 * CpfCnpjUtil.mask and hides the keyboard once a complete value is entered. A sign-up that still
 * needs confirmation opens SignUpConfirm with request code 10. A RESULT_OK from that screen, or a
 * sign-up already confirmed, ends this activity with RESULT_OK and the username in the "name"
 * extra.
 */
package io.produtor.passeioprodutor.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;

import io.produtor.passeioprodutor.R;
import io.produtor.passeioprodutor.helpers.AppHelper;
import io.produtor.passeioprodutor.utils.CpfCnpjUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class RegisterUser extends AppCompatActivity implements TextWatcher{

    private final String TAG = "SignUp";
    private EditText               name;
    private EditText               email;
    private EditText               password;
    private EditText               cpf;
    /**
     * Pattern handed to CpfCnpjUtil.mask. Its length, 14, is also the length a CPF entry must
     * reach before it is validated or the keyboard is hidden.
     */
    final String cpfMask = "###.###.###-##";
    /**
     * Day/month/year pattern. A full entry is 10 characters: day at indexes 0–1, month at 3–4 and
     * year from 6, which is how the sign-up click parses it.
     */
    final String dateMask = "##/##/####";
    private EditText               birthDate;
    private Button signUp;
    /**
     * Email text captured when the form is submitted. It is used as the Cognito username, in the
     * success dialog, and as the "name" result returned by exit.
     */
    private String usernameInput;

    /**
     * Most recently shown message dialog; its own OK button dismisses it through this field.
     */
    private AlertDialog userDialog;
    private ProgressDialog         waitDialog;
    private TextView confirmSignUp;
    InputMethodManager imm;
    /**
     * Mask currently applied to the CPF field. init sets it to cpfMask, and the watcher and submit
     * checks act only while it equals that pattern.
     */
    String maskFormatter;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("TODO").equals("exit")) {
                onBackPressed();
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Cadastre-se");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        init();
    }


    /**
     * Result of signUpInBackground; both callbacks first close the "Cadastrando..." wait dialog. A
     * user the pool reports as already confirmed gets a dialog whose OK ends the activity.
     * Otherwise the code delivery details go to confirmSignUp, so the confirmation screen can say
     * where the code was sent.
     */
    SignUpHandler signUpHandler = new SignUpHandler() {
        @Override
        public void onSuccess(final CognitoUser user, final boolean signUpConfirmationState,
                              final CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
            // Check signUpConfirmationState to see if the user is already confirmed

            closeWaitDialog();
            if (signUpConfirmationState) {
                showDialogMessage("Sign up successful!", usernameInput + " has been Confirmed", true);

            } else {
                // Confirm user
                confirmSignUp(cognitoUserCodeDeliveryDetails);
            }
        }

        @Override
        public void onFailure(final Exception exception) {
            // Every failure shows the same inline text and dialog. The dialog does not exit, so
            // the form keeps its values for another try.
            closeWaitDialog();
            final TextView v = findViewById(R.id.textViewRegUserIdMessage);
            v.setText("Erro ao cadastrar");
            showDialogMessage("Erro ao cadastrar", "Preencha os dados corretamente e tente novamente", false);
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * One watcher serves both masked fields, so the CharSequence is compared by identity with each
     * field's editable text to find which one changed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s == cpf.getEditableText()) {
            if (maskFormatter.equals(cpfMask)) {
                CpfCnpjUtil.mask(maskFormatter, s, cpf);
            }
        }else if(s == birthDate.getEditableText()){
            CpfCnpjUtil.mask(dateMask, s, birthDate);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Hides the soft keyboard when an entry is complete. The CPF must reach the mask length
        // and pass CpfCnpjUtil.isValid; the date only needs its 10 characters.
        String str = s.toString();
        if(s == cpf.getEditableText()) {
            if (maskFormatter.equals(cpfMask) && maskFormatter.length() == str.length() && CpfCnpjUtil.isValid(s.toString())) {
                imm.hideSoftInputFromWindow(cpf.getWindowToken(), 0);
            }
        }else if(s == birthDate.getEditableText()) {
            if (dateMask.length() == str.length()) {
                imm.hideSoftInputFromWindow(birthDate.getWindowToken(), 0);
            }
        }
    }

    private void init() {
        final String NAME = getResources().getString(R.string.prompt_name);
        final String EMAIL = getResources().getString(R.string.prompt_email);
        final String CPF = getResources().getString(R.string.prompt_cpf);
        final String BIRTH_DATE = getResources().getString(R.string.prompt_birthDate);
        name = findViewById(R.id.txt_name);
        email = findViewById(R.id.txt_email);
        password = findViewById(R.id.txt_password);
        cpf = findViewById(R.id.txt_cpf);
        // The watchers read maskFormatter and imm, which are assigned further down in init. Both
        // are set before init returns, and so before the user can type.
        cpf.addTextChangedListener(this);
        birthDate = findViewById(R.id.txt_birthDate);
        birthDate.addTextChangedListener(this);

        confirmSignUp = findViewById(R.id.confirm_signup_btn);
        // Opens the confirmation screen for a user who already has a code. Destination, medium and
        // attribute are sent empty, so SignUpConfirm shows its fallback text instead of where the
        // code went. usernameInput holds the email from the last submit, or null if there was
        // none.
        confirmSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userConfirmIntent = new Intent(RegisterUser.this, SignUpConfirm.class);
                userConfirmIntent.putExtra("source","signup");
                userConfirmIntent.putExtra("name", usernameInput);
                userConfirmIntent.putExtra("destination", "");
                userConfirmIntent.putExtra("deliveryMed", "");
                userConfirmIntent.putExtra("attribute", "");
                startActivityForResult(userConfirmIntent, 10);
                return;
            }
        });

        maskFormatter = cpfMask;
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        signUp = findViewById(R.id.signUp);
        // Validation order is CPF, birth date, name, email, password, then non-empty CPF and birth
        // date. The first failing check shows its own "Erro de validação" dialog and returns, so
        // only a form that passes all of them reaches signUpInBackground.
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cpfText = cpf.getText().toString();
                if (maskFormatter.equals(cpfMask) && maskFormatter.length() == cpfText.length() && CpfCnpjUtil.isValid(cpfText)) {
                    String dateText = birthDate.getText().toString();
                    if(dateMask.length() == dateText.length()) {
                        try {
                            // Example: "31/04/2000" parses to day 31, month 4, year 2000; April
                            // 2000 has 30 days, so it is rejected. "29/02/2001" fails the same way
                            // against 28. Non-digit text throws NumberFormatException, and the
                            // catch turns it into the same message.
                            int day = Integer.parseInt(dateText.substring(0, 2));
                            int month = Integer.parseInt(dateText.substring(3, 5));
                            int year = Integer.parseInt(dateText.substring(6));
                            // Day is 1 to the month's last day, and year is 1900 to the current year.
                            if(day < 1 || day > new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
                                    || month < 1 || month > 12 || year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR)) {
                                // The day bound is computed before the month is checked.
                                // GregorianCalendar is lenient by default, so a month such as 13
                                // rolls into the next year instead of throwing, and the month
                                // range test then rejects the date.
                                showDialogMessage("Erro de validação", "Data de nascimento inválida!", false);
                                return;
                            }
                        }catch (Exception e) {
                            showDialogMessage("Erro de validação", "Data de nascimento inválida!", false);
                            return;
                        }
                    }else{
                        showDialogMessage("Erro de validação", "Data de nascimento inválida!", false);
                        return;
                    }

                    CognitoUserAttributes userAttributes = new CognitoUserAttributes();
                    // Add the user attributes. Attributes are added as key-value pairs



                    String textField = name.getText().toString();
                    if(textField != null && !textField.isEmpty()) {
                        if (textField != null && textField.length() > 0) {
                            // Attribute names are looked up in AppHelper.getSignUpFieldsC2O() by
                            // the prompt strings read at the top of init, so each prompt text must
                            // be a key of that map.
                            userAttributes.addAttribute(AppHelper.getSignUpFieldsC2O().get(NAME).toString(), textField);
                        }

                        // The email doubles as the username passed to signUpInBackground.
                        usernameInput = email.getText().toString();
                        if(usernameInput != null && !usernameInput.isEmpty()) {
                            final String passwordText = password.getText().toString();
                            if(passwordText != null && !passwordText.isEmpty()) {
                                textField = email.getText().toString();
                                if (textField != null && textField.length() > 0) {
                                    userAttributes.addAttribute(AppHelper.getSignUpFieldsC2O().get(EMAIL).toString(), textField);
                                }
                                textField = cpf.getText().toString();
                                if(textField != null && !textField.isEmpty()) {
                                    if (textField != null && textField.length() > 0) {
                                        userAttributes.addAttribute(AppHelper.getSignUpFieldsC2O().get(CPF).toString(), textField);
                                    }
                                    textField = birthDate.getText().toString();
                                    if(textField != null && !textField.isEmpty()) {
                                        if (textField != null && textField.length() > 0) {
                                            userAttributes.addAttribute(AppHelper.getSignUpFieldsC2O().get(BIRTH_DATE).toString(), textField);
                                        }

                                        // Call the sign-up api
                                        showWaitDialog("Cadastrando...");
                                        // Runs in the background and reports through
                                        // signUpHandler. The wait dialog stays up until one of its
                                        // callbacks closes it.
                                        AppHelper.getPool().signUpInBackground(usernameInput, passwordText, userAttributes, null, signUpHandler);
                                        return;

                                    }else{
                                        showDialogMessage("Erro de validação", "Data de nascimento obrigatória!", false);
                                        return;
                                    }
                                }else{
                                    showDialogMessage("Erro de validação", "CPF obrigatório!", false);
                                    return;
                                }
                            }else{
                                showDialogMessage("Erro de validação", "Senha obrigatória!", false);
                                return;
                            }
                        }else{
                            showDialogMessage("Erro de validação", "Email obrigatório!", false);
                            return;
                        }
                    }else{
                        showDialogMessage("Erro de validação", "Nome obrigatório!", false);
                        return;
                    }
                }else{
                    showDialogMessage("Erro de validação", "CPF inválido!", false);
                    return;
                }

            }
        });
    }

    /**
     * Launches SignUpConfirm with request code 10, passing the username and where and how the code
     * was sent, which that screen shows in its subtext.
     */
    private void confirmSignUp(final CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
        Intent confirmIntent = new Intent(this, SignUpConfirm.class);
        confirmIntent.putExtra("source","signup");
        confirmIntent.putExtra("name", usernameInput);
        confirmIntent.putExtra("destination", cognitoUserCodeDeliveryDetails.getDestination());
        confirmIntent.putExtra("deliveryMed", cognitoUserCodeDeliveryDetails.getDeliveryMedium());
        confirmIntent.putExtra("attribute", cognitoUserCodeDeliveryDetails.getAttributeName());
        startActivityForResult(confirmIntent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // Only request code 10 is handled, which both ways of opening SignUpConfirm use. A
        // cancelled result, such as going back from that screen, leaves this form open.
        if(requestCode == 10) {
            if(resultCode == RESULT_OK) {
                String name = null;
                // SignUpConfirm's exit always sets "name", so this is normally the confirmed
                // username, and it is passed on as this activity's own result.
                if(data.hasExtra("name")) {
                    name = data.getStringExtra("name");
                }
                // If we are here, the new user has been confirmed.
                exit(name);
            }
        }

    }

    /**
     * Builds a modal message with a single OK button and keeps it in userDialog. When exit is
     * true, OK ends the activity with usernameInput as the result, and this still happens if
     * dismissing the dialog throws.
     */
    private void showDialogMessage(String title, String body, final boolean exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(body).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                try {
                    userDialog.dismiss();
                    if(exit) {
                        exit(usernameInput);
                    }
                } catch (Exception e) {

                    if(exit) {
                        exit(usernameInput);
                    }
                }
            }
        });
        userDialog = builder.create();
        userDialog.show();
    }

    /**
     * Closes any earlier wait dialog first, so waitDialog tracks only one spinner.
     */
    private void showWaitDialog(String message) {
        closeWaitDialog();
        waitDialog = new ProgressDialog(this);
        waitDialog.setTitle(message);
        waitDialog.show();
    }

    /**
     * waitDialog is null before the first showWaitDialog. The empty catch absorbs that and any
     * dismissal error, so callbacks can call this without checking.
     */
    private void closeWaitDialog() {

        try {
            waitDialog.dismiss();
        }
        catch (Exception e) {
        }
    }

    /**
     * Hands the username back under "name" with RESULT_OK, using an empty string when it is null,
     * and closes the screen.
     */
    private void exit(final String name) {

        Intent goBack = new Intent();
        if(name != null) {
            goBack.putExtra("name", name);
        }else{
            goBack.putExtra("name", "");
        }
        setResult(RESULT_OK,goBack);
        finish();
    }

}
