/*
 * Shows one event's details and checks in or validates its tickets, which can come from a camera
 * QR scan, an NFC tag or a code typed by hand. Scanned and NFC payloads are Base64-decoded and
 * decrypted with the event's RSA public key from the launching intent. They are then cut into
 * fixed-width fields and checked against this event and the medium they were read from. Each
 * accepted ticket goes to a Lambda function in a background task, and the result is shown in a
 * dialog. The isValidation flag, set by the validate button, decides which Lambda function the
 * next decoded ticket goes to. NFC foreground dispatch is on between onResume and onPause, and a
 * Cognito sign-in handler opens the scanner once a session is obtained.
 */
package io.produtor.passeioprodutor.views;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;

import io.produtor.passeioprodutor.R;
import io.produtor.passeioprodutor.helpers.AppHelper;
import io.produtor.passeioprodutor.helpers.AsyncLambdaTask;
import io.produtor.passeioprodutor.helpers.LambdaInterface;
import io.produtor.passeioprodutor.helpers.LambdaResult;
import io.produtor.passeioprodutor.helpers.PermissionRequestHelper;
import io.produtor.passeioprodutor.models.ChavePublica;
import io.produtor.passeioprodutor.models.Ingresso;
import io.produtor.passeioprodutor.models.ValidaIngresso;
import io.produtor.passeioprodutor.views.fragments.TicketValidateDialogFragment;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Receives clicks for the validate, check-in, auto-checkin and typed-code controls; its
 * TextWatcher callbacks are empty.
 */
public class EventDetailsActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    private String username;
    private String password;
    private View rootView;
    private EditText senha;
    private EditText login;
    private AlertDialog simpleDialog;
    private EditText qrCode;
    private Switch autoCheckin;
    private PermissionRequestHelper permissionRequestHelper;
    /**
     * When true, the next decoded ticket goes to TicketCheck through ValidaIngressoTask instead of
     * TicketCheckIn; validarIngresso clears it after one use, and the auto-checkin toggle also
     * clears it.
     */
    private boolean isValidation = false;
    private NfcAdapter nfcAdpt;
    private FloatingActionButton fab;
    private EditText lblQr;
    private Button btnQr;
    private PendingIntent nfcPendingIntent;
    /**
     * Stays null if addDataType throws in onCreate, and is then passed as null to
     * enableForegroundDispatch.
     */
    private IntentFilter[] intentFiltersArray;
    private ProgressDialog waitDialog;
    private TextView checkinTicket;
    private TextView validateTicket;

    /**
     * Camera permission outcomes; a grant starts a ZXing scan limited to QR codes, using the
     * portrait capture activity, camera 0 and an empty prompt, whose result comes back in
     * onActivityResult.
     */
    private final PermissionRequestHelper.PermissionCallbacks permissionCallbacks = new PermissionRequestHelper.PermissionCallbacks() {
        @Override
        public void onPermissionGranted() {
            IntentIntegrator qrScan = new IntentIntegrator(EventDetailsActivity.this);
            qrScan.setCaptureActivity(CaptureCodePortraitActivity.class);
            qrScan.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
            qrScan.setPrompt("");
            qrScan.setCameraId(0);
            qrScan.initiateScan();
        }

        @Override
        public void onPermissionDenied() {
            Snackbar.make(rootView, R.string.permission_denied_camera, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        @Override
        public void onRationaleRequired() {
            // After the user confirms the rationale dialog, the request is repeated with the last
            // argument set to true.
            showSimpleDialog(R.string.permission_rationale_camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    permissionRequestHelper.requestCamera(EventDetailsActivity.this, permissionCallbacks, true);
                }
            });
        }
    };
    private String idEvento;
    /**
     * Holds the key's modulus and exponent as strings that validarIngresso parses as decimal
     * BigIntegers.
     */
    private ChavePublica chavePublica;
    private LambdaInterface invoke;
    /**
     * Kept so the MFA code gathered by MFAActivity can be supplied to this continuation.
     */
    private MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation;
    /**
     * Cognito sign-in callbacks started by getSessionInBackground; getAuthenticationDetails and
     * getMFACode hand off to getUserAuthentication and mfaAuth.
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(final CognitoUserSession cognitoUserSession, CognitoDevice device) {

            final CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getApplicationContext(), "us-east-1:00000000-0000-0000-0000-000000000000", Regions.US_EAST_1);
            final String jwtToken = cognitoUserSession.getIdToken().getJWTToken();

            // Maps the user pool provider name to the session's ID token, so the credentials
            // provider can exchange that token for credentials.
            final Map<String, String> logins = new HashMap<>();
            logins.put("cognito-idp.us-east-1.amazonaws.com/us-east-1_XXXXXXXXX", jwtToken);
            credentialsProvider.setLogins(logins);

            // A successful sign-in goes straight on to the camera permission request, so scanning
            // follows login.
            permissionRequestHelper.requestCamera(EventDetailsActivity.this, permissionCallbacks, false);

        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {

        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation continuation, String UserId) {
            getUserAuthentication(continuation, UserId);
        }

        @Override
        public void getMFACode(final MultiFactorAuthenticationContinuation continuation) {
            mfaAuth(continuation);
        }

        @Override
        public void onFailure(Exception exception) {
            Toast.makeText(getApplicationContext(), "Erro ao entrar,verifique os dados e tente novamente", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        rootView = findViewById(R.id.event_details_view);
        permissionRequestHelper = new PermissionRequestHelper();

        //Nfc
        nfcAdpt = NfcAdapter.getDefaultAdapter(this);
        // Without an adapter nfcAdpt stays null, and onResume and onPause then skip foreground
        // dispatch, leaving QR and typed codes as the only inputs.
        if (nfcAdpt==null) {
            Snackbar.make(rootView, "NFC não suportado pelo dispositivo", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }else{
            if (!nfcAdpt.isEnabled()) {
                Snackbar.make(rootView, "Habilite o NFC antes de usar o App", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }
        // SINGLE_TOP makes tag intents reach this instance's onNewIntent instead of starting a
        // second copy of the activity.
        Intent nfcIntent = new Intent(this, getClass());
        nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nfcPendingIntent = PendingIntent.getActivity(this, 0, nfcIntent, 0);
        // Matches only NDEF tags whose first record is typed text/plain; addDataType throws for a
        // malformed MIME type.
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            tech.addDataType("text/plain");
            intentFiltersArray = new IntentFilter[]{tech};
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Get the Intent that started this activity and extract the string
        String txt_nome_evento = "**SEM NOME**",url_imagem ="",txt_nome_organizador="";
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if(bundle.containsKey("txt_nome_evento"))
                txt_nome_evento = bundle.getString("txt_nome_evento");
            if(bundle.containsKey("url_imagem"))    
                url_imagem = bundle.getString("url_imagem");
            if (bundle.containsKey("txt_nome_organizador"))    
                txt_nome_organizador= bundle.getString("txt_nome_organizador");
            if (bundle.containsKey("id_evento"))
                idEvento= bundle.getString("id_evento");
            if (bundle.containsKey("obj_chave_publica"))
                chavePublica = (ChavePublica) bundle.getSerializable("obj_chave_publica");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView imgLogo = findViewById(R.id.bkg_event_details);
        // The image is loaded only for a non-empty URL; the placeholder shows while it loads, and
        // fit with centerCrop fills the view.
        if (!TextUtils.isEmpty(url_imagem)) {
            Picasso.with(getApplicationContext())
                    .load(url_imagem)
                    .placeholder(R.drawable.event_default_bkg)
                    .fit()
                    .centerCrop()
                    .into(imgLogo);
        }

        TextView nomeEvento = findViewById(R.id.name_event_details);
        nomeEvento.setText(txt_nome_evento);

        TextView nomeOrg = findViewById(R.id.name_org);
        nomeOrg.setText(txt_nome_organizador);

        fab = findViewById(R.id.fab_details);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                permissionRequestHelper.requestCamera(EventDetailsActivity.this, permissionCallbacks, false);
            }
        });

        // Builds the proxy that both tasks call; it signs calls with the credentials provider from
        // AppHelper.
        LambdaInvokerFactory factory = new LambdaInvokerFactory(
                this.getApplicationContext(),
                Regions.US_EAST_1,
                AppHelper.getCredentialsProvider());

        invoke = factory.build(LambdaInterface.class);

        // qrCode and lblQr both refer to the same R.id.lblCode view.
        qrCode = findViewById(R.id.lblCode);
        lblQr = findViewById(R.id.lblCode);

        autoCheckin = findViewById(R.id.auto_checkin);
        autoCheckin.setOnClickListener(this);

        validateTicket = findViewById(R.id.validate_ticket);
        validateTicket.setOnClickListener(this);

        btnQr = findViewById(R.id.btnQr);
        btnQr.setOnClickListener(this);


        checkinTicket = findViewById(R.id.checkin_ticket);
        checkinTicket.setOnClickListener(this);

    }

    /**
     * Closes any dialog already showing first, so only one progress dialog is on screen.
     */
    private void showWaitDialog(String message) {
        closeWaitDialog();
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(message);
        waitDialog.show();
    }

    private void closeWaitDialog() {
        // Throws a NullPointerException before the first showWaitDialog; the empty catch ignores
        // that case too.
        try {
            waitDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.validate_ticket: {
                // Sets the flag before the camera flow, so the ticket this scan yields is routed
                // to validation.
                isValidation = true;
                permissionRequestHelper.requestCamera(EventDetailsActivity.this, permissionCallbacks, false);
                break;

            }
            // Leaves isValidation as it is, so a check-in scan made while the flag is still set
            // goes to validation.
            case R.id.checkin_ticket: {
                permissionRequestHelper.requestCamera(EventDetailsActivity.this, permissionCallbacks, false);
                break;
            }
            // Toggles between two modes: if the fab is hidden, it shows the fab, hides the
            // validate button and clears the flag; otherwise it hides the fab and shows the
            // validate button.
            case R.id.auto_checkin: {
                if (fab.getVisibility() == View.GONE) {
                    isValidation = false;
                    fab.setVisibility(View.VISIBLE);
                    validateTicket.setVisibility(View.GONE);
                    checkinTicket.setText(R.string.val_checkin_ticket);
                }
                else {
                    fab.setVisibility(View.GONE);
                    validateTicket.setVisibility(View.VISIBLE);
                    checkinTicket.setText(R.string.ticket_checkin);
                }
                break;
            }
            case R.id.btnQr: {
                // A typed code is lowercased and used directly as the ticket id, with no
                // decryption and no event or media check, and it always goes to check-in.
                String idIngresso = lblQr.getText().toString().toLowerCase();

                if (idIngresso.isEmpty()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setCancelable(false);
                    alert.setTitle("Alerta");
                    alert.setMessage("O campo não pode está vazio!");
                    alert.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    simpleDialog = alert.create();
                    simpleDialog.show();
                }else{
                    ValidaIngresso ingresso = new ValidaIngresso(AppHelper.getUserId(),idEvento,idIngresso);
                    new CheckIngressoTask().execute(ingresso);
                    // The dialog opened here is closed in CheckIngressoTask.onPostExecute whether
                    // the call succeeded or failed.
                    showWaitDialog("Verificando");
                }
                break;
            }
        }
    }

    /**
     * The only test is that an "@" is present, so "a@" passes and "ab" fails.
     */
    private boolean isEmailValid(String login) {
        boolean resposta = true;
        if (!login.contains("@")){
            resposta = false;
        }
        return resposta;
    }

    /**
     * Requires more than four characters: "abcd" is rejected and "abcde" is accepted.
     */
    private boolean isPasswordValid(String senha) {
        boolean resposta = true;
        if (senha.length()<=4){
            resposta = false;
        }
        return resposta;
    }

    /**
     * The dialog is stored in simpleDialog, which lets validar dismiss it after starting sign-in.
     */
    private void exemplo_layout(){
        LayoutInflater factory = getLayoutInflater();
        final View autenView = factory.inflate(R.layout.autenticador, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(autenView);

        simpleDialog = alert.create();
        simpleDialog.show();
    }

    /**
     * Validates the username and password fields, not the EditTexts; the editor action on senha
     * also starts sign-in, but it skips these checks.
     */
    private void validar(){
        senha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent ) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    CognitoUser user = AppHelper.getPool().getUser(username);
                    user.getSessionInBackground(authenticationHandler);
                    return true;
                }
                return false;
            }
        });


        boolean cancel = false;
        if (!isPasswordValid(password)) {
            Toast.makeText(this,"Senha invalida!",Toast.LENGTH_SHORT).show();
            cancel = true;
        }
        // Check for a valid email address.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this,R.string.error_field_required,Toast.LENGTH_SHORT).show();
            cancel = true;
        } else if (!isEmailValid(username)) {
            Toast.makeText(this,R.string.error_invalid_email,Toast.LENGTH_SHORT).show();
            cancel = true;
        }
        // Sign-in starts only when every check passed; its outcome arrives in
        // authenticationHandler, and the dialog is dismissed at once.
        if (!cancel){
            CognitoUser user = AppHelper.getPool().getUser(username);
            user.getSessionInBackground(authenticationHandler);
            simpleDialog.dismiss();
        }
    }

    public void showValidateTicketDialog(boolean isSuccess, String ticketInfo) {
        // The fragment shows either success or failure together with the text passed in, such as a
        // Lambda error message.
        TicketValidateDialogFragment dialog = TicketValidateDialogFragment.newInstance(isSuccess, ticketInfo);
        FragmentManager fmanager = getSupportFragmentManager();
        dialog.show(fmanager, "TicketValidateDialogFragment");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("Nfc", "New intent");
        getTag(intent);
    }

    private void getTag(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // Intents that are not NDEF discoveries, such as a normal launch, are ignored here.
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            return;
        }

        Log.d("Nfc", "Action NDEF Found");
        Parcelable[] rawMessages = intent.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMessages == null) {
            return;
        }

        // Each Parcelable in the extra is cast to NdefMessage before its records are read.
        NdefMessage[] messages = new NdefMessage[rawMessages.length];
        for (int i = 0; i < rawMessages.length; i++) {
            messages[i] = (NdefMessage) rawMessages[i];
        }

        String text = "";

        for (NdefMessage message : messages) {
            NdefRecord[] records = message.getRecords();

            for (NdefRecord record : records) {
                byte[] payload = record.getPayload();
                if (payload == null || payload.length == 0) {
                    continue;
                }
                // Reads the NDEF Text status byte: bit 7 selects the encoding and the low six bits
                // give the language code length. For example, 0x02 means UTF-8 with a 2-byte code,
                // so the text starts at index 3.
                String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
                int languageCodeLength = payload[0] & 63;
                // Skips records whose stated language code length would run past the end of the
                // payload.
                if (languageCodeLength + 1 > payload.length) {
                    continue;
                }
                try {
                    text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
                    // Each readable record is validated on its own with media 1, so a tag holding
                    // two text records starts two requests.
                    validarIngresso(text,1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }


    }

    /**
     * Replaces any open simple dialog; the listener runs when the single neutral button is
     * pressed.
     */
    protected void showSimpleDialog(int messageId, DialogInterface.OnClickListener listener) {
        dismissSimpleDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        simpleDialog =
                builder
                        .setMessage(messageId)
                        .setNeutralButton(R.string.dialog_simple_confirm_ok, listener)
                        .show();
    }


    protected void dismissSimpleDialog() {
        // Setting the field to null afterwards keeps a later call from dismissing an old dialog
        // twice.
        if (simpleDialog != null) {
            if (simpleDialog.isShowing()) {
                simpleDialog.dismiss();
            }
            simpleDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwards the result so the helper can call permissionCallbacks; the null check guards
        // results that arrive before onCreate or onResume has set the helper.
        if (permissionRequestHelper != null) {
            permissionRequestHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans, and results for other request codes, fall through with
        // nothing done.
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                //chamada webservice validar QR code e obter os dados do passeio
                validarIngresso(scanResult.getContents(),0);
            }
        }
    }

    /**
     * Decrypts a ticket, parses it, checks it and sends it on; any check that fails shows a toast
     * and stops before a task is started.
     */
    private void validarIngresso(String mensagem,int media){
        String qrCodeContent;
        try{
            // A payload ending in the percent-encoded "==" padding is URL-decoded before Base64
            // decoding.
            if (mensagem.endsWith("%3D%3D")){
                mensagem = URLDecoder.decode(mensagem, "UTF-8");
            }
            byte[] bytesEncoded = Base64.decode(mensagem,0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            BigInteger modulus = new BigInteger(chavePublica.getN());
            BigInteger exponent = new BigInteger(chavePublica.getE());
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
            RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);

            // Decryption uses the public key with PKCS#1 padding; bad Base64, a wrong key or bad
            // padding all land in the single catch below.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pubKey);
            byte[] bytesDecrypted = cipher.doFinal(bytesEncoded);

            // ISO-8859-1 maps each byte to exactly one char, so the substring offsets below equal
            // byte offsets.
            qrCodeContent = new String(bytesDecrypted,"ISO-8859-1");
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Ingresso inválido.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The length is checked in two stages so that an unknown version gets its own message
        // before the full length is required.
        if (qrCodeContent.length() < 3) {
            Toast.makeText(getApplicationContext(), "Ingresso inválido.", Toast.LENGTH_SHORT).show();
            return;
        }
        String ticketVersion = qrCodeContent.substring(0, 3);
        if (!"001".equals(ticketVersion)) {
            Toast.makeText(getApplicationContext(), "Versão do ticket não reconhecida.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every field through the end of the expiration needs at least 235 characters.
        if (qrCodeContent.length() < 235) {
            Toast.makeText(getApplicationContext(), "Ingresso inválido.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Fixed-width layout: version 0-2, ticket id 3-38, event id 39-74, event date 75-82, user
        // id 83-118, media 119-121, services 122-221, creation 222-224, expiration 225-234. Only
        // the ticket id, event id and media are used afterwards.
        String ticketId = qrCodeContent.substring(3, 39);

        String eventId = qrCodeContent.substring(39, 75);

        String eventDate = qrCodeContent.substring(75, 83);

        String userId = qrCodeContent.substring(83, 119);

        String mediaCodigo = qrCodeContent.substring(119, 122);

        String neededServices = qrCodeContent.substring(122, 222);

        String creationDate = qrCodeContent.substring(222, 225);

        String expiration = qrCodeContent.substring(225, 235);
        // Rejects tickets whose embedded event id differs from the event opened on this screen.
        if (!idEvento.equals(eventId)) {
            Toast.makeText(getApplicationContext(), "Ingresso não pertence a este evento.", Toast.LENGTH_SHORT).show();
            return;
        }
        int mediaIngresso;
        try {
            // A media field of "000" parses to 0 and passes only for a camera read; "001" parses
            // to 1 and passes only for an NFC read.
            mediaIngresso = Integer.parseInt(mediaCodigo);
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(), "Midia do ingresso incorreta.", Toast.LENGTH_SHORT).show();
            return;
        }
        if(media != mediaIngresso){
            Toast.makeText(getApplicationContext(), "Midia do ingresso incorreta.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request carries the signed-in user's id, the event and the ticket id taken from the
        // payload.
        ValidaIngresso ingresso = new ValidaIngresso(AppHelper.getUserId(),eventId,ticketId);

        if(isValidation) {
            new ValidaIngressoTask().execute(ingresso);
            // The flag is consumed here, so each validate press covers exactly one ticket.
            isValidation = false;
        }
        else {
            new CheckIngressoTask().execute(ingresso);
        }
    }

    /**
     * Calls TicketCheckIn off the main thread; onPostExecute receives either an error or the
     * returned ticket.
     */
    private class CheckIngressoTask extends AsyncLambdaTask<ValidaIngresso,Ingresso>{

        @Override
        protected Ingresso doLambdaInBackground(ValidaIngresso parameter) throws Exception {
            return invoke.TicketCheckIn(parameter);
        }

        @Override
        protected void onPostExecute(LambdaResult<Ingresso> result) {
            // Shows the exception's message in a failure dialog; both branches close the wait
            // dialog.
            if(result.getError() !=null){
                showValidateTicketDialog(false,result.getError().getMessage());
                closeWaitDialog();
            }else{
                closeWaitDialog();
                showValidateTicketDialog(true,"Checkin realizado!\n\n" +result.getResponse().getIdIngresso());
            }
        }
    }

    /**
     * Calls TicketCheck; it closes no wait dialog, because the scan path never opens one.
     */
    private class ValidaIngressoTask extends AsyncLambdaTask<ValidaIngresso,Ingresso>{

        @Override
        protected Ingresso doLambdaInBackground(ValidaIngresso parameter) throws Exception {
            return invoke.TicketCheck(parameter);
        }

        @Override
        protected void onPostExecute(LambdaResult<Ingresso> result) {
            if(result.getError() !=null){
                showValidateTicketDialog(false,result.getError().getMessage());
            }else{
                showValidateTicketDialog(true,"Ingresso válido\n\n" +result.getResponse().getIdIngresso());
            }

        }
    }
    /**
     * The continuation is stored before MFAActivity starts, using request code 5, so the entered
     * code can be applied once that activity returns.
     */
    private void mfaAuth(final MultiFactorAuthenticationContinuation continuation) {

        multiFactorAuthenticationContinuation = continuation;
        Intent mfaActivity = new Intent(EventDetailsActivity.this, MFAActivity.class);
        mfaActivity.putExtra("mode",multiFactorAuthenticationContinuation.getParameters().getDeliveryMedium());
        startActivityForResult(mfaActivity, 5);
    }

    /**
     * Stores the user id supplied by Cognito and resumes sign-in only when a password is set;
     * otherwise it shows a toast, and the continuation is left waiting.
     */
    private void getUserAuthentication(AuthenticationContinuation continuation, String username) {
        if (username != null) {
            this.username = username;
            AppHelper.setUser(username);
        }
        if(password!=null){
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(this.username, password, null);
            continuation.setAuthenticationDetails(authenticationDetails);
            continuation.continueTask();
            return ;
        }
        Toast.makeText(getApplicationContext(),"Senha inválida",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // Enables tag dispatch while in the foreground and then replays the launching intent
        // through getTag.
        super.onResume();
        if (permissionRequestHelper == null)
            permissionRequestHelper = new PermissionRequestHelper();

        if (nfcAdpt != null)
            nfcAdpt.enableForegroundDispatch(this, nfcPendingIntent, intentFiltersArray, null);
        onNewIntent(getIntent());
    }

    @Override
    protected void onPause() {
        // Foreground dispatch has to be turned off before the activity leaves the foreground, to
        // pair with onResume.
        super.onPause();
        if (nfcAdpt != null)
            nfcAdpt.disableForegroundDispatch(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen and returns to whichever screen opened it.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The three TextWatcher callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
