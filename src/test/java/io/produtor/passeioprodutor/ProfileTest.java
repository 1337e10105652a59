/*
 * Robolectric tests for a signed-in user's profile screen. They cover the masked CPF and
 * birth-date fields and their validation dialogs, a save that updates the header and AppHelper's
 * user, password changes, and the picture flow: camera permission, chooser, crop screen, and
 * upload. Uploaded objects are read back as local files through object. openProfile, cropPicture
 * and changePicture chain these steps. The tests that change the password call restorePassword in
 * finally, so the shared account keeps PASSWORD even when an assertion fails.
 */
package io.produtor.passeioprodutor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;

import io.produtor.passeioprodutor.helpers.AppHelper;
import io.produtor.passeioprodutor.helpers.ProfilePictureHelper;
import io.produtor.passeioprodutor.views.ImageCropActivity;
import io.produtor.passeioprodutor.views.fragments.UserProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static io.produtor.passeioprodutor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Prefix of every uploaded picture URL. changePicture checks for it, and object strips it to
     * find the local file name.
     */
    private static final String BUCKET_URL = "https://s3.amazonaws.com/passeio-img-profile/";

    /**
     * The fragment swap after the tab selection is not immediate, so this waits until the content
     * container holds a UserProfileFragment before returning that fragment's root view.
     */
    private static View openProfile(MainActivity activity) {
        activity.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_profile);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof UserProfileFragment);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    /**
     * Reads the latest dialog straight after the click without waiting, so it only suits
     * validation failures whose dialog is already showing when performClick returns.
     */
    private static String saveAndReadMessage(View profile) {
        profile.findViewById(R.id.profile_save).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void profileShowsTheUserChecksCpfAndDateAndSaves() {
        MainActivity activity = signIn();
        View profile = openProfile(activity);
        assertEquals("Produtor Exemplo", text(profile, R.id.txt_name));
        assertEquals(EMAIL, text(profile, R.id.txt_email));
        assertEquals("529.982.247-25", text(profile, R.id.txt_cpf));
        assertEquals("15/04/1985", text(profile, R.id.txt_birthDate));

        // The field adds the mask as digits are typed: 52998224724 becomes 529.982.247-24, and a
        // save with it is answered "CPF inválido!".
        typeKeys(profile.findViewById(R.id.txt_cpf), "52998224724");
        assertEquals("529.982.247-24", text(profile, R.id.txt_cpf));
        assertEquals("CPF inválido!", saveAndReadMessage(profile));

        typeKeys(profile.findViewById(R.id.txt_cpf), "52998224725");
        // Two rejected dates are tried: 15131985 is masked to 15/13/1985, and month 13 is refused.
        // The next one, 150485, has only six digits and is refused too.
        typeKeys(profile.findViewById(R.id.txt_birthDate), "15131985");
        assertEquals("15/13/1985", text(profile, R.id.txt_birthDate));
        assertEquals("Data de nascimento inválida!", saveAndReadMessage(profile));
        typeKeys(profile.findViewById(R.id.txt_birthDate), "150485");
        assertEquals("Data de nascimento inválida!", saveAndReadMessage(profile));

        typeKeys(profile.findViewById(R.id.txt_birthDate), "15041985");
        ((EditText) profile.findViewById(R.id.txt_name)).setText("Produtor Editado");
        // This save is asynchronous. The header's user_name changing to the new name is the sign
        // that it completed, and only then are the toast and the stored CPF and date checked.
        profile.findViewById(R.id.profile_save).performClick();
        waitUntil(() -> text(activity.getWindow().getDecorView(), R.id.user_name).equals("Produtor Editado"));
        assertEquals(activity.getString(R.string.success_user_profile_edit), ShadowToast.getTextOfLatestToast());
        assertEquals("529.982.247-25", AppHelper.getUsuario().getTxtCpf());
        assertEquals("15/04/1985", AppHelper.getUsuario().getDtNascimento());

        // Going to events and back rebuilds the profile from the stored user, so the saved CPF has
        // to show again.
        activity.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_events);
        assertEquals("529.982.247-25", text(openProfile(activity), R.id.txt_cpf));
    }

    /**
     * The toasts are reset first so that toasts from an earlier call can't satisfy the wait. Each
     * save is then expected to show both the given answer and the profile-saved toast, even when
     * the old password is wrong.
     */
    private static void changePassword(View profile, String oldPassword, String newPassword, int answer) {
        ShadowToast.reset();
        type(profile, R.id.txt_old_password, oldPassword);
        type(profile, R.id.txt_password, newPassword);
        profile.findViewById(R.id.profile_save).performClick();
        String text = profile.getContext().getString(answer);
        String saved = profile.getContext().getString(R.string.success_user_profile_edit);
        waitUntil(() -> ShadowToast.showedToast(text) && ShadowToast.showedToast(saved));
    }

    /** The seeded account is shared: never leave it with another password. */
    private static void restorePassword() {
        // Changes the password from NovaSenha123 back to PASSWORD and ignores the outcome. When
        // the test already changed it back, the old password given here is wrong and the call is
        // expected to fail without effect.
        AppHelper.getPool().getCurrentUser().changePassword("NovaSenha123", PASSWORD, new GenericHandler() {
            public void onSuccess() {
            }

            public void onFailure(Exception exception) {
            }
        });
    }

    @Test
    public void passwordChangeNeedsTheRightOldPassword() {
        MainActivity activity = signIn();
        View profile = openProfile(activity);
        // The order matters: a wrong old password must leave PASSWORD unchanged, then PASSWORD is
        // changed to NovaSenha123, then back again.
        try {
            changePassword(profile, "Errada123", "NovaSenha123", R.string.error_password_change);
            changePassword(profile, PASSWORD, "NovaSenha123", R.string.success_password_change);
            changePassword(profile, "NovaSenha123", PASSWORD, R.string.success_password_change);
        } finally {
            restorePassword();
        }
    }

    /**
     * Maps a picture URL to its local file. The directory comes from the standin.s3 property
     * (default target/s3) with passeio-img-profile under it, and the file name is what follows
     * BUCKET_URL. For example, BUCKET_URL + "a-picture.jpg" maps to
     * target/s3/passeio-img-profile/a-picture.jpg.
     */
    private static File object(String url) {
        return new File(new File(System.getProperty("standin.s3", "target/s3"), "passeio-img-profile"),
                url.substring(BUCKET_URL.length()));
    }

    /** Picks a w x h picture through the chooser and crops it; returns the crop screen's request. */
    private static IntentForResult cropPicture(MainActivity activity, View profile, int w, int h) throws Exception {
        // With the camera permission granted, the tap opens the image chooser for a result.
        profile.findViewById(R.id.img_profile_user).performClick();
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A request started by a fragment carries that fragment's own code in the low 16 bits, so
        // the mask is needed before comparing with IMAGE_CHOOSER.
        assertEquals(UserProfileFragment.IMAGE_CHOOSER, chooser.requestCode & 0xffff);

        File picked = File.createTempFile("picked", ".jpg");
        picked.deleteOnExit();
        // A blank w x h JPEG is written and returned to the chooser request as a file URI, as if
        // the user had picked it.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri output = crop.intent.getParcelableExtra("output_uri");
        // Both extras point at the app's picture file, so the crop screen overwrites that file in
        // place.
        assertEquals(ProfilePictureHelper.getPictureFile(activity).getPath(), output.getPath());
        assertEquals(output, crop.intent.getParcelableExtra("image_uri"));
        // The crop screen is built from the captured intent and Done is pressed. The caller still
        // has to deliver the returned request's result to the activity to start the upload.
        ImageCropActivity cropScreen = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(R.id.butDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        assertTrue(cropScreen.isFinishing());
        return crop;
    }

    /** Picks and crops a w x h picture, and waits for the new picture's URL. */
    private static String changePicture(MainActivity activity, View profile, int w, int h) throws Exception {
        // The URL is recorded beforehand so the wait can tell the new URL from the old one.
        String before = AppHelper.getUsuario().getUriImagem();
        IntentForResult crop = cropPicture(activity, profile, w, h);
        // Delivering the crop's OK result is what starts the upload. The stored URL changing marks
        // its end.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitUntil(() -> AppHelper.getUsuario().getUriImagem() != null
                && !AppHelper.getUsuario().getUriImagem().equals(before));
        String url = AppHelper.getUsuario().getUriImagem();
        assertTrue(url, url.startsWith(BUCKET_URL) && url.endsWith("-picture.jpg"));
        BufferedImage uploaded = ImageIO.read(object(url));
        // The uploaded image is square even when a 64 x 48 picture was picked, so the crop always
        // hands on a square.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        return url;
    }

    @Test
    public void newPictureIsCroppedUploadedAndReplacesTheOldOne() throws Exception {
        forgetFileProviderRoots();
        MainActivity activity = signIn();
        View profile = openProfile(activity);
        profile.findViewById(R.id.img_profile_user).performClick();
        // The first tap has no camera permission, so it only asks for CAMERA. Answering with
        // PERMISSION_DENIED gives the denial toast.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_denied_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(asked.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode); // the ask
        // Nothing follows the permission request, so a denial never opens the chooser.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With the permission granted, the picture is changed twice so the second upload has an
        // old object to replace.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String first = changePicture(activity, profile, 64, 48);
        String second = changePicture(activity, profile, 40, 40);
        // The old object is removed asynchronously after the new URL is stored, so its absence is
        // awaited rather than asserted at once.
        waitUntil(() -> !object(first).exists());
        assertTrue(object(second).isFile());
    }

    /** Leaves the profile for the events screen at once, as a tap on the events tab does. */
    private static void leaveProfile(MainActivity activity) {
        // Unlike openProfile, which waits, this flushes the fragment transaction at once, so the
        // profile is already gone before the next step runs.
        activity.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.nav_events);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static View showEventsThenProfile(MainActivity activity) {
        leaveProfile(activity);
        return openProfile(activity);
    }

    @Test
    public void aFailedOrLeftUploadKeepsTheOldPicture() throws Exception {
        forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = signIn();
        String old = changePicture(activity, openProfile(activity), 40, 40);

        // the upload fails: the picture file is gone
        View profile = showEventsThenProfile(activity);
        // The picture file is deleted after cropping and before the result is delivered, so the
        // upload has nothing to read. The test expects the error AlertDialog, with the stored URL
        // and the old object both untouched.
        IntentForResult crop = cropPicture(activity, profile, 30, 30);
        assertTrue(ProfilePictureHelper.getPictureFile(activity).delete());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("Algo de errado aconteceu... tente novamente", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertEquals(old, AppHelper.getUsuario().getUriImagem());
        assertTrue(object(old).isFile());

        // the user leaves the profile while the upload runs
        File bucket = object(old).getParentFile();
        // The number of objects is counted first, so a new object in the bucket shows that the
        // upload from the left screen has landed.
        int objects = bucket.list().length;
        crop = cropPicture(activity, profile, 30, 30);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        leaveProfile(activity);
        waitUntil(() -> bucket.list().length > objects);
        // Once the new object exists, the test lets a further 300 ms pass so a late reply can take
        // effect. It then checks that the stored URL and the old object are unchanged.
        long uploaded = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - uploaded > 300);
        assertEquals(old, AppHelper.getUsuario().getUriImagem());
        assertTrue(object(old).isFile());
    }

    @Test
    public void cropReadsThePictureWritesANewFileOrHandsTheBitmapBack() throws Exception {
        File picked = File.createTempFile("picked", ".jpg");
        picked.deleteOnExit();
        // A 60 x 40 picture is cropped with the output file named beside it. A non-empty output
        // file shows the crop was written to output_uri.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        File output = new File(picked.getPath() + ".cropped.jpg");
        output.deleteOnExit();
        Intent files = new Intent().putExtra("image_uri", Uri.fromFile(picked))
                .putExtra("output_uri", Uri.fromFile(output));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, files).setup().get();
        crop.findViewById(R.id.butDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(output.length() > 0);

        // opened without files, it shows the last crop and hands the new one back
        ImageCropActivity again = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
        again.findViewById(R.id.butDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // Opened without extras, the screen has no output file, so the new crop is read through
        // the static getResult rather than from a file.
        assertNotNull(ImageCropActivity.getResult());
    }

    @Test
    public void passwordReplyAfterLeavingTheProfileIsHarmless() {
        MainActivity activity = signIn();
        View profile = openProfile(activity);
        List<Runnable> held = new ArrayList<>();
        // Background tasks are queued in held instead of running. This way the password reply only
        // runs after leaveProfile, and the test passes if that late reply throws nothing. The
        // finally block puts the normal executor back and restores the password.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            type(profile, R.id.txt_old_password, PASSWORD);
            type(profile, R.id.txt_password, "NovaSenha123");
            profile.findViewById(R.id.profile_save).performClick();
            leaveProfile(activity);
            for (Runnable task : held) {
                task.run();
            }
            waitUntil(() -> true);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            restorePassword();
        }
    }
}
