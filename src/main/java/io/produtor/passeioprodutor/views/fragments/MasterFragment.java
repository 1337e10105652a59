/*
 * Screen for switching an account between the producer and participant roles; the button's click
 * handler only shows a service-unavailable toast. The switch flow works as follows. confirmacao
 * asks for the role, sets makeOrUnMake, shows the wait dialog and requests a Cognito session for
 * email. On success, authenticationHandler stores the session and credentials, then calls
 * makeProducer or unMakeProducer. These flip the flag on AppHelper's Usuario and send it through
 * UserUpdateTask to Lambda, and the task stores the returned user, refreshes a MainActivity host
 * and closes the wait dialog. Every exit path cancels waitDialog, so showWaitDialog must run
 * first.
 */
package io.produtor.passeioprodutor.views.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;

import io.produtor.passeioprodutor.MainActivity;
import io.produtor.passeioprodutor.R;
import io.produtor.passeioprodutor.helpers.AppHelper;
import io.produtor.passeioprodutor.helpers.AsyncLambdaTask;
import io.produtor.passeioprodutor.helpers.LambdaInterface;
import io.produtor.passeioprodutor.helpers.LambdaResult;
import io.produtor.passeioprodutor.models.Usuario;
import io.produtor.passeioprodutor.views.MFAActivity;

import java.util.HashMap;
import java.util.Map;

public class MasterFragment extends Fragment {

    /**
     * 0 asks for producer and 1 for participant. A dialog button sets it before the session
     * request, and onSuccess reads it.
     */
    private int makeOrUnMake=0;
    private Button btn_producerMake;
    public static MasterFragment newInstance(){

        return new MasterFragment();
    }
    private LambdaInterface invoke;
    private EditText edit_producer;
    private View view;
    private Usuario user;
    private AlertDialog userDialog;
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_master,container,false);
        btn_producerMake =view.findViewById(R.id.btn_ProdutorMake);
        edit_producer=view.findViewById(R.id.edit_ProdutorMake);

        // No custom binder is given, unlike the event list call, since both the request and the
        // response are a plain Usuario.
        invoke = new LambdaInvokerFactory(getActivity().getApplicationContext(),
                Regions.US_EAST_1, AppHelper.getCredentialsProvider()).build(LambdaInterface.class);

        btn_producerMake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button currently stops here and starts none of the role-switch steps.
                Toast.makeText(getContext(), "Serviço não disponivel!", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    private void makeProducer(){
        // The user comes from AppHelper, the app's current user, not from a lookup by the entered
        // email.
        user=AppHelper.getUsuario();
        if(!user.isProducer()){
            user.setProducer(true);
            new UserUpdateTask().execute(user);
        }else{
            // The role already matches, so nothing is sent. The wait dialog opened by confirmacao
            // is closed here, which requires showWaitDialog to have run.
            waitDialog.cancel();
            Toast.makeText(getContext(), "Este email já está com permissão produtor!", Toast.LENGTH_SHORT).show();
        }
    }
    private void unMakeProducer(){
        user=AppHelper.getUsuario();
        if(user.isProducer()){
            user.setProducer(false);
            new UserUpdateTask().execute(user);
        }else{
            waitDialog.cancel();
            Toast.makeText(getContext(), "Este email já está com permissão participante!", Toast.LENGTH_SHORT).show();
        }
    }
    private void confirmacao(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        // email is used both in this message and as the Cognito user name requested below.
        builder.setMessage("Deseja modificar a conta de email "+ email+"?");
        // The neutral button picks producer and the positive button picks participant; both start
        // the same session request.
        builder.setNeutralButton("Produtor",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        makeOrUnMake=0;
                        showWaitDialog();
                        // The SDK reports the outcome through the callbacks of
                        // authenticationHandler, which branch on makeOrUnMake.
                        AppHelper.getPool().getUser(email).getSessionInBackground(authenticationHandler);
                    }
                });
        builder.setPositiveButton("Participante",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        makeOrUnMake=1;
                        showWaitDialog();
                        AppHelper.getPool().getUser(email).getSessionInBackground(authenticationHandler);
                    }
                });
        userDialog = builder.create();
        userDialog.show();
    }

    /**
     * Sends the changed Usuario to the UserUpdate Lambda function and applies the returned user on
     * success.
     */
    private class UserUpdateTask extends AsyncLambdaTask<Usuario, Usuario> {
        @Override
        protected Usuario doLambdaInBackground(Usuario user) throws Exception {
            return invoke.UserUpdate(user);
        }
        @Override
        protected void onPostExecute(LambdaResult<Usuario> result) {
            // Skipped when the fragment is detached, since getContext() and the views are then
            // unusable.
            if(isAdded()) {
                if (result.getError() != null) {
                    waitDialog.cancel();
                    // On failure AppHelper still holds the Usuario whose producer flag was flipped
                    // before sending.
                    Toast.makeText(getContext(), "Erro ao criar usuario produtor,preencha o campo e tente novamente", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The server's response replaces the app's current user, so later reads see the
                // saved state. bindUser then refreshes the MainActivity host.
                AppHelper.setUsuario(result.getResponse());
                if(getActivity()instanceof MainActivity){
                    ((MainActivity)getActivity()).bindUser();
                }
                waitDialog.cancel();
                edit_producer.setText("");
                Toast.makeText(getContext(), "Modificação concluída com sucesso!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private ProgressDialog waitDialog;
    private void showWaitDialog() {
        // Each call creates a new dialog and keeps only the latest in waitDialog, which every
        // completion path cancels.
        waitDialog = new ProgressDialog(getContext());
        waitDialog.setTitle("Modificando...");
        waitDialog.show();
    }

    /**
     * Field-initialised handler shared by both confirmation buttons; its callbacks drive the rest
     * of the flow.
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession user, CognitoDevice newDevice) {
            // Authentication was successful, the "user" object should now be used to access
            // resources based on the Authorization header
            AppHelper.setCurrSession(user);
            // The session and device are stored in AppHelper before the credentials are built from
            // the session's ID token.
            AppHelper.newDevice(newDevice);

            //Obter credenciais temporárias usando IdP
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getContext(),
                    "YOUR_IDENTITY_POOL_ID", // Identity of pool
                    Regions.US_EAST_1); // Região
            // The ID token is mapped under the user pool provider key, so the identity pool can
            // exchange it for temporary AWS credentials.
            String idToken = user.getIdToken().getJWTToken();

            Map<String, String> logins = new HashMap<>();
            logins.put("cognito-idp.us-east-1.amazonaws.com/YOUR_USER_POOL_ID",
                    idToken);
            credentialsProvider.setLogins(logins);

            // Later Lambda invokers read this provider through AppHelper.getCredentialsProvider;
            // the proxy already in invoke was built earlier.
            AppHelper.setCredentialsProvider(credentialsProvider);
            // 0 makes the account a producer; any other value reverts it to participant.
            if(makeOrUnMake==0) {
                makeProducer();
            }else {
                unMakeProducer();
            }
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String username) {
            // The SDK asks for sign-in details, and getUserAuthentication answers with details
            // built for the given username.
            getUserAuthentication(authenticationContinuation, username);
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            // Multi-factor codes are collected in MFAActivity.
            mfaAuth(multiFactorAuthenticationContinuation);
        }

        @Override
        public void onFailure(Exception exception) {
            // Any authentication failure closes the wait dialog and reports the email as invalid.
            waitDialog.cancel();
            Toast.makeText(getContext(), "O email digitado é invalido,tente novamente!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {

        }
    };


    private void getUserAuthentication(AuthenticationContinuation continuation, String username) {
        AuthenticationDetails authenticationDetails = new AuthenticationDetails(username, "", null);
        continuation.setAuthenticationDetails(authenticationDetails);
        // continueTask resumes the sign-in, so the outcome arrives later through onSuccess,
        // getMFACode or onFailure.
        continuation.continueTask();
    }

    /**
     * Holds the latest MFA continuation handed over by the SDK.
     */
    private MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation;
    private void mfaAuth(MultiFactorAuthenticationContinuation continuation) {
        multiFactorAuthenticationContinuation = continuation;
        Intent MFAIntent = new Intent(getContext(),MFAActivity.class);
        // The delivery medium reported by the SDK is passed to MFAActivity as the mode extra.
        String mfaType = continuation.getParameters().getDeliveryMedium();
        MFAIntent.putExtra("mode",mfaType);
        // Started for a result with request code 5.
        startActivityForResult(MFAIntent, 5);
    }
}
