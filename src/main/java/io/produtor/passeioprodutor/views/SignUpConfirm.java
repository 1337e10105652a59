/*
 * Confirms a new Cognito user with the code sent at sign-up, and can ask the pool to resend that
 * code. The username field is prefilled from the "name" extra. The subtext shows where the code
 * went when the caller supplied a destination and medium. Confirm and resend each check the
 * fields, show a wait dialog and call the pool in the background; their handlers close that dialog
 * and show a message. A successful confirmation, or a resend rejected with
 * InvalidParameterException, leads to exit, which returns RESULT_OK with the username in "name".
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException;
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException;
import com.amazonaws.services.cognitoidentityprovider.model.LimitExceededException;

import io.produtor.passeioprodutor.R;
import io.produtor.passeioprodutor.helpers.AppHelper;

public class SignUpConfirm extends AppCompatActivity {

    private EditText               username;
    private EditText               confCode;

    private Button confirm;
    private TextView reqCode;

    /**
     * Username last read from the field. It is set at start from the extras, again on each confirm
     * or resend, and returned by exit.
     */
    private String                 userName;
    /**
     * Last message dialog; its own OK handler dismisses it.
     */
    private AlertDialog  userDialog;
    private ProgressDialog         waitDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_confirm);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.signup_confirm_title));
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

    private void init() {

        // With no extras at all, neither branch runs and the subtext keeps its layout text.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if(bundle.containsKey("name")) {
                userName = bundle.getString("name");
                username = findViewById(R.id.editTextConfirmUserId);
                username.setText(userName);
                confCode = findViewById(R.id.editTextConfirmCode);
                confCode.requestFocus();

                // RegisterUser's confirmation link sends an empty destination and medium, so that
                // path shows "Email invalido!". Only a real sign-up result fills in where the code
                // was sent.
                if (bundle.containsKey("destination")) {
                    String destination = bundle.getString("destination");
                    String deliveryMed = bundle.getString("deliveryMed");
                    TextView confirmSubtext = findViewById(R.id.textViewConfirmSubtext_1);
                    if(destination != null && deliveryMed != null && destination.length() > 0 && deliveryMed.length() > 0) {
                        confirmSubtext.setText("O código de confirmação foi enviado para " + destination + " por " + deliveryMed);
                    }else{
                        confirmSubtext.setText("Email invalido!");
                    }

                }
            }else {
                final TextView confirmSubtext = findViewById(R.id.textViewConfirmSubtext_1);
                confirmSubtext.setText("Solicite um novo código ou confirme com o código enviado.");
            }
        }

        // The field is looked up again here because the extras branch may not have run; both
        // lookups return the same view.
        username = findViewById(R.id.editTextConfirmUserId);
        // The label above the field shows the hint while the field has text and is cleared when
        // the field becomes empty. Any edit also blanks the field's message line.
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() == 0) {
                    final TextView confirmTextLabel = findViewById(R.id.textViewConfirmUserIdLabel);
                    confirmTextLabel.setText(username.getHint());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final TextView confirmTextMessage = findViewById(R.id.textViewConfirmUserIdMessage);
                confirmTextMessage.setText(" ");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    final TextView confirmTextLabel = findViewById(R.id.textViewConfirmUserIdLabel);
                    confirmTextLabel.setText("");
                }
            }
        });

        confCode = findViewById(R.id.editTextConfirmCode);
        // Same label and message behaviour as the username field, applied to the code field and
        // its own label and message views.
        confCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() == 0) {
                    final TextView confTextLabel = findViewById(R.id.textViewConfirmCodeLabel);
                    confTextLabel.setText(confCode.getHint());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final TextView confirmTextMessage = findViewById(R.id.textViewConfirmCodeMessage);
                confirmTextMessage.setText(" ");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    final TextView confTextLabel = findViewById(R.id.textViewConfirmCodeLabel);
                    confTextLabel.setText("");
                }
            }
        });

        confirm = findViewById(R.id.confirm_button);
        confirm.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                sendConfCode();
            }
        });

        reqCode = findViewById(R.id.resend_confirm_req);
        reqCode.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                reqConfCode();
            }
        });
    }

    /**
     * Both fields must be non-empty. A missing one writes "<hint> requerido" under that field
     * instead of calling the pool.
     */
    private void sendConfCode() {

        userName = username.getText().toString();
        final String userCodeValue = confCode.getText().toString();

        if(userName != null && userName.length() >= 1) {
            if(userCodeValue != null && userCodeValue.length() >= 1) {
                showWaitDialog("Confirmando o cadastro...");
                // The true argument is the SDK's forced alias creation flag; the outcome arrives
                // in confHandler.
                AppHelper.getPool().getUser(userName).confirmSignUpInBackground(userCodeValue, true, confHandler);
                return;

            }else{
                final TextView confCodeTextMessage = findViewById(R.id.textViewConfirmCodeMessage);
                confCodeTextMessage.setText(confCode.getHint() + " requerido");
                return;
            }
        }else{
            final TextView confUserTextMessage = findViewById(R.id.textViewConfirmUserIdMessage);
            confUserTextMessage.setText(username.getHint() + " requerido");
            return;
        }
    }

    /**
     * On success, the dialog's OK ends the screen, so RegisterUser receives RESULT_OK. Only
     * ExpiredCodeException gets its own message; any other error shows the generic text and leaves
     * the screen open for another try.
     */
    GenericHandler confHandler = new GenericHandler() {
        @Override
        public void onSuccess() {
            closeWaitDialog();
            showDialogMessage("Successo!", userName +" foi confirmado!", true);
        }

        @Override
        public void onFailure(final Exception exception) {
            closeWaitDialog();
            String errorMsg = "Preencha os dados corretamente e tente novamente";
            if(exception instanceof ExpiredCodeException) {
                errorMsg = "Código inválido. Solicite um novo código.";
            }
            showDialogMessage("Erro ao confirmar", errorMsg, false);
        }
    };

    /**
     * Needs only the username; the pool resends the code for that user and reports to
     * resendConfCodeHandler.
     */
    private void reqConfCode() {

        userName = username.getText().toString();
        if(userName != null && userName.length() >= 1) {

            showWaitDialog("Solicitando um novo código...");
            AppHelper.getPool().getUser(userName).resendConfirmationCodeInBackground(resendConfCodeHandler);
            return;
        }else{

            final TextView confUserTextMessage = findViewById(R.id.textViewConfirmUserIdMessage);
            confUserTextMessage.setText(username.getHint() + " requerido");
            return;
        }
    }

    /**
     * On success, the code field gets focus and the dialog tells where the new code was sent and
     * by what medium.
     */
    VerificationHandler resendConfCodeHandler = new VerificationHandler() {
        @Override
        public void onSuccess(final CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {
            closeWaitDialog();
            confCode = findViewById(R.id.editTextConfirmCode);
            confCode.requestFocus();
            showDialogMessage("Código de confirmação enviado.", "Código enviado para "
                    + verificationCodeDeliveryMedium.getDestination() + " por "
                    + verificationCodeDeliveryMedium.getDeliveryMedium() + ".", false);
        }

        @Override
        public void onFailure(final Exception exception) {
            closeWaitDialog();
            final TextView confUserTextMessage = findViewById(R.id.textViewConfirmUserIdMessage);
            confUserTextMessage.setText("Envio do código de confirmação falhou");

            String errorMsg = "Preencha os dados corretamente e tente novamente";
            // LimitExceededException only changes the text. InvalidParameterException is treated
            // as the user already being confirmed, so its dialog exits on OK, and the return skips
            // the generic dialog below.
            if(exception instanceof LimitExceededException) {
                errorMsg = "Número de solicitações excedido. Tente novamente em 15 minutos.";
            }else if(exception instanceof  InvalidParameterException) {
                showDialogMessage("Solicitação de código de confirmação falhou", "Usuário já confirmado. Efetue o login.", true);
                return;
            }
            showDialogMessage("Solicitação de código de confirmação falhou", errorMsg, false);
        }
    };

    /**
     * OK exits only when the flag is true. If dismissing throws, however, the catch calls exit
     * whatever the flag is.
     */
    private void showDialogMessage(String title, String body, final boolean exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(body).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                try {
                    userDialog.dismiss();
                    if(exit) {
                        exit();
                    }
                } catch (Exception e) {
                    exit();
                }
            }
        });
        userDialog = builder.create();
        userDialog.show();
    }

    /**
     * Any previous wait dialog is closed first, so waitDialog references only one.
     */
    private void showWaitDialog(String message) {
        closeWaitDialog();
        waitDialog = new ProgressDialog(this);
        waitDialog.setTitle(message);
        waitDialog.show();
    }

    /**
     * waitDialog is null until the first showWaitDialog; the empty catch absorbs that and any
     * dismissal error.
     */
    private void closeWaitDialog() {

        try {
            waitDialog.dismiss();
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns the username under "name" with RESULT_OK, or an empty string when it was never set.
     * RegisterUser forwards that name as its own result.
     */
    private void exit() {
        Intent goBack = new Intent();
        if(userName == null) {
           userName = "";
        }
        goBack.putExtra("name", userName);

        setResult(RESULT_OK, goBack);
        finish();
    }

}
