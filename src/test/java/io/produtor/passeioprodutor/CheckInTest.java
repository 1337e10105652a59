package io.produtor.passeioprodutor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import io.produtor.passeioprodutor.views.CaptureCodePortraitActivity;
import io.produtor.passeioprodutor.views.EventDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import standin.backend.TicketQr;

import static io.produtor.passeioprodutor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    private static final String FESTIVAL = "effe956d-fbce-4c5f-af3c-6d3d8ad57d01";
    private static final String PARATY = "8d51aad6-60d0-4571-935a-762962333b4d";
    private static final String DIALOG = "TicketValidateDialogFragment";

    @Test
    public void scannedTicketIsCheckedInOnce() {
        EventDetailsActivity a = openEvent(0).get();
        assertEquals("Festival de Inverno da Serra", text(a, R.id.name_event_details));
        assertEquals("Exemplo Produções", text(a, R.id.name_org));
        grantCamera();

        scan(a, R.id.fab_details, TicketQr.qrText("c912f98a-5706-45cc-85ed-ceebe7cdc024", 0));
        assertEquals("ok: Checkin realizado!\n\nc912f98a-5706-45cc-85ed-ceebe7cdc024", outcome(a));
        scan(a, R.id.checkin_ticket, TicketQr.qrText("af942544-b546-4dc9-a4a1-e263727ef3e9", 0));
        assertEquals("erro: Ingresso já utilizado.", outcome(a));
    }

    @Test
    public void cameraPermissionDeniedRationaleThenGranted() {
        EventDetailsActivity a = openEvent(0).get();
        a.findViewById(R.id.fab_details).performClick();
        answerCameraRequest(a, PackageManager.PERMISSION_DENIED);
        assertTrue(snackbarShows(a, a.getString(R.string.permission_denied_camera)));
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        a.findViewById(R.id.checkin_ticket).performClick();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.permission_rationale_camera), shadowOf(rationale).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        // OK asks again, skipping the rationale; the grant then opens the scanner.
        rationale.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerCameraRequest(a, PackageManager.PERMISSION_GRANTED);
        Intent scanner = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureCodePortraitActivity.class.getName(), scanner.getComponent().getClassName());
    }

    @Test
    public void scannedTicketRulesRejectWithToasts() throws Exception {
        EventDetailsActivity a = openEvent(0).get();
        grantCamera();
        String base = TicketQr.qrText("21b9d834-915c-496c-afa3-716f2697e334", 0);
        String content = TicketQr.content("21b9d834-915c-496c-afa3-716f2697e334", 0);

        assertEquals("Ingresso inválido.", scanToast(a, "nao e um ingresso"));
        // A ticket of another event is signed with that event's key.
        assertEquals("Ingresso inválido.", scanToast(a, TicketQr.qrText("7de4f5d7-b032-4e19-9826-faffca83c6dc", 0)));
        assertEquals("Versão do ticket não reconhecida.", scanToast(a, TicketQr.encrypt(FESTIVAL, "002" + content.substring(3))));
        assertEquals("Ingresso inválido.", scanToast(a, TicketQr.encrypt(FESTIVAL, content.substring(0, 200))));
        assertEquals("Ingresso não pertence a este evento.",
                scanToast(a, TicketQr.encrypt(FESTIVAL, content.substring(0, 39) + PARATY + content.substring(75))));
        assertEquals("Midia do ingresso incorreta.",
                scanToast(a, TicketQr.encrypt(FESTIVAL, content.substring(0, 119) + "0x0" + content.substring(122))));
        assertEquals("Midia do ingresso incorreta.", scanToast(a, TicketQr.qrText("21b9d834-915c-496c-afa3-716f2697e334", 1)));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(DIALOG));

        // A URL-encoded text (ending "%3D%3D") is decoded first.
        scan(a, R.id.fab_details, URLEncoder.encode(base, "UTF-8"));
        assertEquals("ok: Checkin realizado!\n\n21b9d834-915c-496c-afa3-716f2697e334", outcome(a));
    }

    @Test
    public void validationModeChecksWithoutCheckingIn() {
        EventDetailsActivity a = openEvent(0).get();
        grantCamera();
        a.findViewById(R.id.auto_checkin).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.validate_ticket).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fab_details).getVisibility());
        assertEquals(a.getString(R.string.ticket_checkin), text(a, R.id.checkin_ticket));

        String qr = TicketQr.qrText("7150c104-77df-42e6-88fd-d7576b5ab67a", 0);
        scan(a, R.id.validate_ticket, qr);
        assertEquals("ok: Ingresso válido\n\n7150c104-77df-42e6-88fd-d7576b5ab67a", outcome(a));
        scan(a, R.id.checkin_ticket, qr);
        assertEquals("ok: Checkin realizado!\n\n7150c104-77df-42e6-88fd-d7576b5ab67a", outcome(a));

        a.findViewById(R.id.auto_checkin).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.validate_ticket).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_details).getVisibility());
        assertEquals(a.getString(R.string.val_checkin_ticket), text(a, R.id.checkin_ticket));
    }

    @Test
    public void nfcTagChecksInItsTicket() {
        ActivityController<EventDetailsActivity> controller = openEvent(0);
        EventDetailsActivity a = controller.get();
        controller.newIntent(tag(TicketQr.qrText("a0aea957-0f01-48ec-bb2f-96b4ed714248", 1)));
        assertEquals("ok: Checkin realizado!\n\na0aea957-0f01-48ec-bb2f-96b4ed714248", outcome(a));

        int toasts = ShadowToast.shownToastCount();
        controller.newIntent(tag(TicketQr.qrText("a0aea957-0f01-48ec-bb2f-96b4ed714248", 0)));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Midia do ingresso incorreta.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedCodeIsCheckedIn() {
        EventDetailsActivity a = openEvent(1).get();
        a.findViewById(R.id.btnQr).performClick();
        assertEquals("O campo não pode está vazio!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(a.getWindow().getDecorView(), R.id.lblCode, "847B5AA6-F83E-45A2-8621-77A179EF7D1A");
        a.findViewById(R.id.btnQr).performClick();
        assertEquals("ok: Checkin realizado!\n\n847b5aa6-f83e-45a2-8621-77a179ef7d1a", outcome(a));
        // Typed codes skip the app's checks; the function still refuses another event's ticket.
        type(a.getWindow().getDecorView(), R.id.lblCode, "c912f98a-5706-45cc-85ed-ceebe7cdc024");
        a.findViewById(R.id.btnQr).performClick();
        assertEquals("erro: Ingresso não pertence a este evento.", outcome(a));
    }

    /** Signs in, taps the row of the events list and starts the details screen with the intent it gives. */
    private static ActivityController<EventDetailsActivity> openEvent(int row) {
        MainActivity main = signIn();
        final RecyclerView list = main.findViewById(R.id.event_list);
        waitUntil(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return Robolectric.buildActivity(EventDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Answers the permission request the app made, as the system's permission screen does. */
    private static void answerCameraRequest(Activity a, int answer) {
        String[] camera = {Manifest.permission.CAMERA};
        Intent request = shadowOf(a).getNextStartedActivity();
        assertArrayEquals(camera, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", camera)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {answer}));
    }

    /** Taps the button, checks the scanner opened for a result and answers it with the QR text. */
    private static void scan(Activity a, int button, String qr) {
        a.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        Intent scanner = started.intent;
        assertEquals(CaptureCodePortraitActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
    }

    private static String scanToast(Activity a, String qr) {
        int toasts = ShadowToast.shownToastCount();
        scan(a, R.id.fab_details, qr);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the result dialog; "ok: " or "erro: " (error background) and its message; taps it away. */
    private static String outcome(EventDetailsActivity a) {
        final FragmentManager fm = a.getSupportFragmentManager();
        waitUntil(() -> fm.findFragmentByTag(DIALOG) != null);
        Dialog dialog = ((DialogFragment) fm.findFragmentByTag(DIALOG)).getDialog();
        View look = dialog.findViewById(R.id.dialog_view);
        boolean error = shadowOf(look.getBackground()).getCreatedFromResId() == R.drawable.bkg_dialog_validate_error;
        String message = ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString();
        look.performClick();
        waitUntil(() -> fm.findFragmentByTag(DIALOG) == null);
        return (error ? "erro: " : "ok: ") + message;
    }

    private static boolean snackbarShows(Activity a, String text) {
        for (int i = 0; i < 40; i++) {
            if (hasText(a.getWindow().getDecorView(), text)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return false;
    }

    private static boolean hasText(View view, String text) {
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Intent tag(String text) {
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", text));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message});
    }
}
