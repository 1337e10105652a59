/*
 * Runs the user's profile screen: it fills a form from the cached user, masks and checks the CPF
 * and birth date, and on save sends the edited user to a Lambda function and can also change the
 * Cognito password. Tapping the picture asks for camera permission, opens a chooser, then a crop
 * screen, and uploads the cropped file to S3. When the upload completes, onStateChanged deletes
 * the old picture, stores the new URL in the shared user and calls saveModel(true). The fields
 * user, pendingUriImagem, observer, waitDialog and userDialog hold the state these steps share.
 */
package io.produtor.passeioprodutor.views.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.produtor.passeioprodutor.MainActivity;
import io.produtor.passeioprodutor.R;
import io.produtor.passeioprodutor.animations.CircleTransform;
import io.produtor.passeioprodutor.helpers.AppHelper;
import io.produtor.passeioprodutor.helpers.AsyncLambdaTask;
import io.produtor.passeioprodutor.helpers.LambdaInterface;
import io.produtor.passeioprodutor.helpers.LambdaResult;
import io.produtor.passeioprodutor.helpers.PermissionRequestHelper;
import io.produtor.passeioprodutor.helpers.ProfilePictureHelper;
import io.produtor.passeioprodutor.models.Usuario;
import io.produtor.passeioprodutor.utils.CpfCnpjUtil;
import io.produtor.passeioprodutor.views.ImageCropActivity;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

public class UserProfileFragment extends BaseFragment implements
        View.OnClickListener, TextWatcher, TransferListener{

    private EditText name, oldPassword, password, cpf, birthDate;
    private TextView email;
    private ImageView imgUserProfile;
    private Button btnSave;
    private ProgressBar progressProfilePictcure;
    private ProgressDialog waitDialog;
    private AlertDialog userDialog;
    private LambdaInterface invoke;
    private Usuario user;
    /**
     * Kept so that onDestroy can detach this fragment as the listener of the last upload.
     */
    private TransferObserver observer;
    /**
     * The new picture's URL while it uploads; the user gets it once the upload has completed.
     */
    private String pendingUriImagem;

    private View rootView;
    /**
     * Each '#' marks one digit position. The mask lengths, 14 for the CPF and 10 for the date, are
     * also how the code tells that a field is complete.
     */
    final String cpfMask = "###.###.###-##";
    final String dateMask = "##/##/####";
    /**
     * Set to cpfMask in onCreateView. The CPF masking and CPF checks run only while it equals
     * cpfMask.
     */
    String maskFormatter;
    InputMethodManager imm;

    /**
     * Request code for the picture chooser, which onActivityResult tells apart from
     * ImageCropActivity.CROP_IMAGE.
     */
    public static final int IMAGE_CHOOSER = 2;
    /**
     * Also spelled out in the URL prefix that onStateChanged checks, so renaming the bucket means
     * changing that string too.
     */
    private static final String BUCKET_IMG_USER_PROFILE = "passeio-img-profile";

    /**
     * Helper de gerenciamento de permissoes do Android M
     */
    private PermissionRequestHelper permissionRequestHelper;

    /**
     * Permissions Callbacks
     */
    private final PermissionRequestHelper.PermissionCallbacks permissionCallbacks =
        new PermissionRequestHelper.PermissionCallbacks() {
            @Override
            public void onPermissionGranted() {
                // The chosen picture comes back in onActivityResult with the IMAGE_CHOOSER request
                // code.
                startActivityForResult(
                    ProfilePictureHelper.getPictureChooserIntent(getActivity()),
                    IMAGE_CHOOSER);
            }

            @Override
            public void onPermissionDenied() {
                makeToast(R.string.permission_denied_camera);
            }

            @Override
            public void onRationaleRequired() {
                // Asks again through requestCamera, this time passing true as the extra argument.
                permissionRequestHelper.requestCamera(UserProfileFragment.this, permissionCallbacks, true);
            }
        };

    public UserProfileFragment() {
    }

    public static UserProfileFragment newInstance() {
        UserProfileFragment fragment = new UserProfileFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any permission result can arrive. onRequestPermissionsResult still
        // checks it for null.
        permissionRequestHelper = new PermissionRequestHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        btnSave = rootView.findViewById(R.id.profile_save);
        btnSave.setOnClickListener(this);

        imgUserProfile = rootView.findViewById(R.id.img_profile_user);
        imgUserProfile.setOnClickListener(this);

        name = rootView.findViewById(R.id.txt_name);
        email = rootView.findViewById(R.id.txt_email);
        oldPassword = rootView.findViewById(R.id.txt_old_password);
        password = rootView.findViewById(R.id.txt_password);
        cpf = rootView.findViewById(R.id.txt_cpf);
        // This watcher is registered before bindModel, so the saved CPF that bindModel sets also
        // goes through the mask and the completeness check.
        cpf.addTextChangedListener(this);

        birthDate = rootView.findViewById(R.id.txt_birthDate);

        //Progress
        progressProfilePictcure = rootView.findViewById(R.id.progress_profile_pictcure);

        //mascarando o CPF
        maskFormatter = cpfMask;
        // Used only to hide the keyboard once a masked field is complete.
        imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        // Proxy for LambdaInterface, built with the Cognito credentials provider. UserUpdateTask
        // calls it off the main thread.
        invoke = new LambdaInvokerFactory(getActivity().getApplicationContext(),
                        Regions.US_EAST_1,
                        AppHelper.getCredentialsProvider()).build(LambdaInterface.class);

        // Needs every view above to be found first, because it writes straight into them.
        bindModel();

        return rootView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One watcher serves both fields, so comparing the Editable by identity shows which field
        // changed.
        if(s == cpf.getEditableText()){
            if (maskFormatter.equals(cpfMask)){
                CpfCnpjUtil.mask(maskFormatter, s, cpf);
            }
        } else if(s == birthDate.getEditableText()) {
            CpfCnpjUtil.mask(dateMask, s, birthDate);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();

        if(s == cpf.getEditableText()) {
            //Validando o CPF
            if (maskFormatter.equals(cpfMask) && maskFormatter.length() == text.length()) {
                if (CpfCnpjUtil.isValid(s.toString())) {
                    // The keyboard closes only for a complete and valid CPF. An invalid one leaves
                    // it open so the user can correct it.
                    imm.hideSoftInputFromWindow(cpf.getWindowToken(), 0);
                }
            }
        } else if(s == birthDate.getEditableText()){
            //Validando a data
            if (dateMask.length() == text.length()) {
                imm.hideSoftInputFromWindow(birthDate.getWindowToken(), 0);
            }
        }
    }

    private void bindModel(){
        // The same object is later read by saveModel and changed by onStateChanged.
        user = AppHelper.getUsuario();

        //carregando as informacoes do usuario do banco
        name.setText(user.getTxtNome());
        email.setText(user.getTxtEmail());
        cpf.setText(user.getTxtCpf());
        birthDate.setText(user.getDtNascimento());
        birthDate.addTextChangedListener(this); // precisa ser aqui o addTextChangeListener

        String uriImagem = user.getUriImagem();

        // TextUtils.isEmpty is true for both null and "", so with no stored URL the layout's
        // default image stays.
        if (!TextUtils.isEmpty(uriImagem)){
            Picasso.with(getActivity())
                    .load(uriImagem)
                    .transform(new CircleTransform())
                    .into(imgUserProfile);
        }
    }

    /**
     * justImage false comes from the Save button and checks the whole form. justImage true comes
     * from onStateChanged after an upload and sends only the id and the picture URL.
     */
    private void saveModel(boolean justImage){
        //salvando as informacoes do usuario no banco
        if(!justImage) {
            String txtCpf = cpf.getText().toString();

            //Validando o CPF
            if (!maskFormatter.equals(cpfMask)
                    || maskFormatter.length() != txtCpf.length()
                    || !CpfCnpjUtil.isValid(txtCpf)) {
                // Validation failures show a dialog and return before any wait dialog or task
                // starts.
                showDialogMessage("Erro de validação", "CPF inválido!", false);
                return;
            }

            //Validando a data
            String txtDate = birthDate.getText().toString();
            // The length check comes first, so the substrings below always have positions 0–2, 3–5
            // and 6 onward to read.
            if (dateMask.length() != txtDate.length()) {
                showDialogMessage("Erro de validação", "Data de nascimento inválida!", false);
                return;
            }

            try {
                // For "29/02/2023" the substrings give day 29, month 2 and year 2023. February
                // 2023 has 28 days, so the date is rejected.
                int day = Integer.parseInt(txtDate.substring(0, 2));
                int month = Integer.parseInt(txtDate.substring(3, 5));
                int year = Integer.parseInt(txtDate.substring(6));

                // Day 1 to the month's last day, month 1–12, year 1900 to the current year.
                if (day < 1 || day > new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
                        || month < 1 || month > 12
                        || year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR)) {
                    showDialogMessage("Erro de validação", "Data de nascimento inválida!", false);
                    return;
                }
            } catch (Exception e) {
                // Catches non-digit text such as "ab/cd/efgh", which makes parseInt throw.
                showDialogMessage("Erro de validação", "Data de nascimento inválida!", false);
                return;
            }

            // Shown only once validation has passed. UserUpdateTask.onPostExecute closes it.
            showWaitDialog("Salvando perfil...");

            String newPassword = password.getText().toString();
            String oldPass     = oldPassword.getText().toString();

            // The password changes only when both password fields are non-empty. That task runs
            // apart from the profile update and reports its result with its own toast.
            if(oldPass!= null && !oldPass.equals("") &&
                    newPassword != null && !newPassword.equals("")){
                new changePasswordTask().execute(new String[]{oldPass, newPassword});
            }

            // Form values go into a copy of the cached user, so a failed update leaves the cached
            // user as stored. On success AppHelper.setUsuario replaces it with the response.
            Usuario edited = new Gson().fromJson(new Gson().toJson(user), user.getClass());
            edited.setTxtNome(name.getText().toString());
            edited.setTxtCpf(cpf.getText().toString());
            edited.setDtNascimento(birthDate.getText().toString());

            // The profile update goes ahead whether or not a password change was started.
            new UserUpdateTask().execute(edited);
        } else {
            showWaitDialog("Salvando imagem de perfil...");

            //utilizando um bean para armazenar apenas as informacoes da imagem para alterar
            Usuario userImg = new Usuario();
            // A fresh Usuario carries only the id and the picture URL, so the request sets none of
            // the form fields.
            userImg.setIdUsuario(user.getIdUsuario());
            // onStateChanged has already put the new upload's URL here before calling
            // saveModel(true).
            userImg.setUriImagem(user.getUriImagem());

            new UserUpdateTask().execute(userImg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_save:
                saveModel(false);
                break;
            case R.id.img_profile_user:
                startPickImageDialog(); // capturando a imagem, vrificando a permissão e após retornp no onActivityResult
                break;
        }
    }

    /**
     * Exibe dialog para buscar imagem
     */
    private void startPickImageDialog() {
        // The outcome arrives through permissionCallbacks, and on a grant the chooser opens.
        permissionRequestHelper.requestCamera(this, permissionCallbacks);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionRequestHelper != null) {
            // Passes the system's answer on to the helper, which then calls one of
            // permissionCallbacks.
            permissionRequestHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that were cancelled or failed are ignored, so the current picture stays.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == IMAGE_CHOOSER) {
                // Obtém a imagem capturada
                ProfilePictureHelper.prepareImageFileFromChooserIntent(data, getActivity());
                File pictureFile = ProfilePictureHelper.getPictureFile(getActivity());
                // The same Uri is passed to the crop screen as both source and target, so the
                // cropped image replaces this file. The CROP_IMAGE branch therefore reads
                // getPictureFile again.
                Uri uri = Uri.fromFile(pictureFile);

                // Abre a tela de corte de imagem
                ImageCropActivity.cropImage(uri, uri, this);

                //depois trtamos no onActivityResult e chamdo o método para upload no S3 da amazon
            } else if (requestCode == ImageCropActivity.CROP_IMAGE) {
                // The cropped file is shown right away from local storage, before the upload
                // finishes.
                File pictureFile = ProfilePictureHelper.getPictureFile(getActivity());

                //atualizando a imagem do usuario na tela
                Picasso.with(getActivity())
                        .load(pictureFile)
                        .transform(new CircleTransform())
                        .into(imgUserProfile);

                //uplodando a imagem para o S3 da amazon. The old picture is removed, and the user
                // gets the new URL, only once the upload has completed.
                pendingUriImagem = uploadS3(pictureFile);
            }
        }
    }

    //Metodos da interface TransferListener para o upload e download de dados no S3
    @Override
    public void onStateChanged(int id, TransferState state) {

        // Only COMPLETED is handled here. Failures arrive through onError, and other states change
        // nothing.
        if (state == TransferState.COMPLETED) {
            closeWaitDialog();
            progressProfilePictcure.setVisibility(View.GONE);

            //removendo a imagem do S3 da amazon
            if(user.getUriImagem()!=null && user.getUriImagem().startsWith("https://s3.amazonaws.com/passeio-img-profile/")){
                removeImgFromS3(user.getUriImagem());
            }
            // Must be set before saveModel(true), which copies user.getUriImagem() into the
            // request.
            user.setUriImagem(pendingUriImagem);

            saveModel(true);
        }
    }

    @Override
    public void onProgressChanged(final int fileId, final long bytesCurrent, final long bytesTotal) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Multiplying by 100 before dividing in long arithmetic keeps the percentage: 512
                // of 2048 bytes gives 100*512/2048 = 25. Dividing first would give 512/2048 = 0.
                progressProfilePictcure.setProgress((int)(100*bytesCurrent/bytesTotal));
            }
        }).start();
    }

    @Override
    public void onError(int id, Exception ex) {
        // On failure the cached user keeps its old URL and the old picture stays in the bucket.
        closeWaitDialog();
        progressProfilePictcure.setVisibility(View.GONE);
        showDialogMessage("Errro ao realizar o upload", "Algo de errado aconteceu... tente novamente", false);
    }

    private void removeImgFromS3(String img) {
        new deleteFileOnS3Task().execute(new String[] { img });
    }

    private String uploadS3(File file){
        // A random UUID prefix gives each upload its own key, so two uploads of files with the
        // same name never share an object.
        String fileName = UUID.randomUUID().toString()+ "-" + file.getName();

        //recuperando informacoes de acesso fornecidas pelo AWS Cognito
        AmazonS3Client s3Client = new AmazonS3Client(AppHelper.getCredentialsProvider());

        //definindo um transfereUtility para interagir com um bucket
        TransferUtility transferUtility = new TransferUtility(s3Client, getActivity().getApplicationContext());
        // PublicRead makes the object readable through the plain URL built below, which Picasso
        // later loads without credentials.
        observer = transferUtility.upload(BUCKET_IMG_USER_PROFILE, fileName, file, CannedAccessControlList.PublicRead);

        //monitorando o status e mudancas de progresso
        observer.setTransferListener(this);

        // The URL is returned at once, before the transfer ends. The caller keeps it in
        // pendingUriImagem until onStateChanged sees COMPLETED.
        String downloadUrl = "https://s3.amazonaws.com/"+BUCKET_IMG_USER_PROFILE+"/"+fileName;
        // This dialog and the progress bar are closed by onStateChanged on COMPLETED or by
        // onError.
        showWaitDialog("Fazendo o upload da imagem...");
        progressProfilePictcure.setVisibility(View.VISIBLE);

        return downloadUrl;
    }

    /**
     * Exibe Dialog com mensagem
     *
     * @param title
     * @param body
     * @param exit
     */
    private void showDialogMessage(String title, String body, boolean exit) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(title).setMessage(body).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Goes through the userDialog field, which showDialogMessage sets on each
                    // call. Any exception here is ignored.
                    userDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        userDialog = builder.create();
        userDialog.show();
    }

    /**
     * Exibe Dialog de carregamento
     *
     * @param title
     */
    private void showWaitDialog(String title) {
        // Closes any earlier wait dialog so that only one is open. On the first call waitDialog is
        // null, and closeWaitDialog's empty catch absorbs that.
        closeWaitDialog();
        waitDialog = new ProgressDialog(getActivity());
        waitDialog.setTitle(title);
        waitDialog.show();
    }

    /**
     * Fechar Dialog
     */
    private void closeWaitDialog() {
        try {
            waitDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The upload's callbacks show dialogs on this screen's activity: they end with it.
        if (observer != null)
            observer.cleanTransferListener();
    }

    @Override
    public int getTitleResource() {
        return R.string.title_profile;
    }

    /**
     * Classe para excluir a imagem do perfil do usuario do S3 da Amazon
     */
    private class deleteFileOnS3Task extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... strings) {
            // faz chamada de serviço para deletar a imagem
            String uploadedImg = strings[0];
            // Removes the URL prefix that uploadS3 adds, which leaves the object key in the
            // bucket.
            String fileName = uploadedImg.replace("https://s3.amazonaws.com/" + BUCKET_IMG_USER_PROFILE + "/","");

            AmazonS3Client s3Client = new AmazonS3Client(AppHelper.getCredentialsProvider());

            DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(BUCKET_IMG_USER_PROFILE, fileName);
            // deleteObject is a blocking network call, so it runs in doInBackground. If it fails,
            // the old picture only stays in the bucket.
            try {
                s3Client.deleteObject(deleteObjectRequest);
            } catch (AmazonClientException e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Task para salvar o usuario no AWS Lambda
     */
    private class UserUpdateTask extends AsyncLambdaTask<Usuario, Usuario> {
        @Override
        protected Usuario doLambdaInBackground(Usuario user) throws Exception {
            // invoke is the proxy built in onCreateView.
            return invoke.UserUpdate(user);
        }

        @Override
        protected void onPostExecute(LambdaResult<Usuario> result) {
            // The reply can arrive after the fragment has been detached. In that case nothing is
            // shown and the cached user is not replaced.
            if(isAdded()){
                closeWaitDialog();

                if (result.getError() != null) {
                    // On error the cached user is untouched, because saveModel sent a copy of it
                    // or a separate bean.
                    showDialogMessage("Erro ao atualizar informações do usuário", "Preencha os dados corretamente e tente novamente", false);
                    return;
                }

                // The server's response becomes the cached user, and MainActivity, if it hosts
                // this fragment, redraws its user data.
                AppHelper.setUsuario(result.getResponse());
                if(getActivity() instanceof MainActivity)
                    ((MainActivity)getActivity()).bindUser();

                makeToast(R.string.success_user_profile_edit);
            }
        }

    }

    /**
     * Class para alteracao de senha no Cognito
     */
    private class changePasswordTask extends AsyncTask<String, Void, String>{

        // Taken when the task is made: the reply may arrive after this screen has left it.
        private final Activity activity = getActivity();

        GenericHandler changePasswordHandler = new GenericHandler() {
            @Override
            public void onSuccess() {

                // changePassword is called from doInBackground, so this callback may run off the
                // main thread. The toast is therefore posted to the UI thread; makeToast shows
                // nothing once the screen has left.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        makeToast(R.string.success_password_change);
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        makeToast(R.string.error_password_change);
                    }
                });
            }
        };

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The arguments arrive as the old password followed by the new one, the order in which
            // saveModel passes them.
            AppHelper.getPool().getCurrentUser().changePassword(strings[0],strings[1],changePasswordHandler);
            return null;
        }
    }

}
