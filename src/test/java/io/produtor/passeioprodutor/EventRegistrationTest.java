/*
 * Robolectric tests for the event registration flow, the event picture and the ticket screen. The
 * first test starts a local CEP server and passes its base URL through the "cep.service" system
 * property. It then reaches the form from the home toolbar menu, fills every field and expects
 * Next to start the ticket screen. The other tests open their screen directly and check the back
 * confirmation, the picture chooser and the ticket screen's buttons. Helpers drain the main looper
 * after each click, so dialogs, toasts and started activities can be inspected. The server and the
 * property are undone in the @After hook.
 */
package io.produtor.passeioprodutor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import io.produtor.passeioprodutor.views.EventRegistrationActivity;
import io.produtor.passeioprodutor.views.TicketRegistrationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import standin.cep.CepServer;

import static io.produtor.passeioprodutor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventRegistrationTest {
    private CepServer server;

    @After
    public void stopCepService() {
        if (server != null) {
            server.stop();
        }
        // Cleared so a later test in the same process does not read the base URL of a server that
        // has been stopped.
        System.clearProperty("cep.service");
    }

    /**
     * Builds the screen from an explicit Intent naming that class and runs it through setup(), so
     * its views exist and it is resumed.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    /** The layouts' buttons have no ids: found by their text, clicked and the dialogs let run. */
    private static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Every view whose text matches the string is collected, and the first match is clicked;
        // if none matches, get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Runs the work the click posted to the main thread, so dialogs, toasts and started
        // activities are in place before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity activity) {
        // Pops the next queued Intent, so a second call sees the one after it; it throws
        // NullPointerException if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Month is zero-based, as in DatePickerDialog: month 2 is March. Confirming the date makes the
     * form open a time picker, so the looper must be idled before the latest dialog is read.
     */
    private static void pickDate(Activity form, int field, int year, int month, int day, int hour, int minute) {
        form.findViewById(field).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newEventFromTheHomeLooksUpTheCepAndGoesOnToTickets() {
        server = CepServer.start(0);
        // The CEP lookup address is given to the app through this property.
        System.setProperty("cep.service", server.baseUrl());
        MainActivity home = signIn();
        // performIdentifierAction returns true only when the new_event menu item was handled.
        assertTrue(home.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.new_event, 0));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EventRegistrationActivity.class.getName(), intent.getComponent().getClassName());
        // The form is built from the Intent the home started, so it gets whatever extras the home
        // put on it.
        EventRegistrationActivity form = Robolectric.buildActivity(EventRegistrationActivity.class, intent).setup().get();

        Spinner state = form.findViewById(R.id.sp_estado_evento);
        // The state spinner lists 27 entries and stays disabled until a lookup fills it.
        assertEquals(27, state.getCount());
        assertFalse(state.isEnabled());
        assertEquals(form.getResources().getStringArray(R.array.organization).length,
                form.<Spinner>findViewById(R.id.sp_organizador).getCount());
        // The time zone spinner starts on America/Sao_Paulo.
        assertEquals("America/Sao_Paulo", form.<Spinner>findViewById(R.id.sp_fuso_horario).getSelectedItem());
        assertEquals(form.getResources().getStringArray(R.array.locates).length,
                form.<Spinner>findViewById(R.id.sp_fuso_horario).getCount());

        // With every field empty, Next only shows a toast and starts nothing.
        click(form, R.string.action_next);
        assertEquals("Nenhum campo pode está vazio!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        EditText cep = form.findViewById(R.id.edit_cep_evento);
        // Keys are appended one at a time, so the field's formatting runs as each digit arrives:
        // "01310100" ends up as "01310-100".
        for (char key : "01310100".toCharArray()) {
            cep.append(String.valueOf(key));
        }
        assertEquals("01310-100", cep.getText().toString());
        // These address fields are disabled while the lookup is pending and enabled again once its
        // answer is filled in.
        int[] filled = {R.id.edit_endereco_evento, R.id.edit_complemento_evento, R.id.edit_cidade_evento};
        for (int id : filled) {
            assertFalse(form.findViewById(id).isEnabled());
        }
        // The lookup answers asynchronously, so the test polls until the street arrives from the
        // local server.
        waitUntil(() -> text(form, R.id.edit_endereco_evento).equals("Avenida Paulista"));
        assertEquals("Bela Vista", text(form, R.id.edit_complemento_evento));
        assertEquals("São Paulo", text(form, R.id.edit_cidade_evento));
        assertEquals("SP", state.getSelectedItem());
        for (int id : filled) {
            assertTrue(form.findViewById(id).isEnabled());
        }

        pickDate(form, R.id.txt_data_inicio, 2027, 2, 10, 20, 5);
        // Day, month and minute are shown without zero padding: 10 March 2027 at 20:05 reads
        // "10/3/2027 - 20:5".
        assertEquals("10/3/2027 - 20:5", text(form, R.id.txt_data_inicio));
        pickDate(form, R.id.txt_data_termino, 2027, 2, 11, 2, 30);
        assertEquals("11/3/2027 - 2:30", text(form, R.id.txt_data_termino));
        type(form.getWindow().getDecorView(), R.id.edit_nome_evento, "Feira de Teste");
        type(form.getWindow().getDecorView(), R.id.edit_local_evento, "Praça Central");
        type(form.getWindow().getDecorView(), R.id.edit_descricao, "Uma feira.");
        click(form, R.string.action_next);
        // With every field filled, Next moves on to ticket registration.
        assertEquals(TicketRegistrationActivity.class.getName(), started(form));
    }

    @Test
    public void backAsksBeforeDroppingTheEvent() {
        EventRegistrationActivity form = open(EventRegistrationActivity.class);
        click(form, R.string.action_back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancelar o cadastro do evento", shadowOf(dialog).getTitle());
        // The negative button keeps the user on the form: nothing is started and the form is not
        // finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());

        click(form, R.string.action_back);
        // The positive button returns to the home and finishes the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started(form));
        assertTrue(form.isFinishing());
    }

    @Test
    public void eventPictureComesFromTheChooser() throws Exception {
        forgetFileProviderRoots();
        // CAMERA is granted before the screen opens; the click is then expected to start a chooser
        // with request code 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EventRegistrationActivity form = open(EventRegistrationActivity.class);
        ImageView picture = form.findViewById(R.id.img_do_evento);
        picture.performClick();
        IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(2, chooser.requestCode);

        File picked = File.createTempFile("evento", ".jpg");
        picked.deleteOnExit();
        // A 30x20 JPEG is written to a temporary file and returned as the chooser's data Uri. The
        // image view must then hold a bitmap of exactly that size.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        BitmapDrawable shown = (BitmapDrawable) picture.getDrawable();
        assertEquals(30, shown.getBitmap().getWidth());
        assertEquals(20, shown.getBitmap().getHeight());
    }

    @Test
    public void ticketScreenOffersFormatsSavesAndGoesBack() {
        TicketRegistrationActivity tickets = open(TicketRegistrationActivity.class);
        Spinner format = tickets.findViewById(R.id.sp_formato);
        String[] formats = tickets.getResources().getStringArray(R.array.format);
        // The format spinner must list the format array in the same order.
        assertEquals(formats.length, format.getCount());
        for (int i = 0; i < formats.length; i++) {
            assertEquals(formats[i], format.getItemAtPosition(i).toString());
        }
        click(tickets, R.string.action_save);
        // Save returns to the home and finishes the ticket screen.
        assertEquals(MainActivity.class.getName(), started(tickets));
        assertTrue(tickets.isFinishing());

        // Reopened because the first instance is already finishing.
        tickets = open(TicketRegistrationActivity.class);
        click(tickets, R.string.action_back);
        // Back returns to the event form and also finishes the ticket screen.
        assertEquals(EventRegistrationActivity.class.getName(), started(tickets));
        assertTrue(tickets.isFinishing());
    }
}
