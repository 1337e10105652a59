/*
 * Robolectric tests for the app's helpers and utilities. They cover how AppHelper turns the
 * signed-in user into display items and formats exceptions, and how AsyncLambdaTask maps Lambda
 * error details into PasseioError codes. They also cover CPF and CNPJ validation, event dates
 * shown in the event's own time zone, the countdown text, DialogUtil's dialogs, EventAdapter's
 * selection and click reporting, and CustomCropImageView's scaling.
 */
package io.produtor.passeioprodutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.produtor.passeioprodutor.adapters.EventAdapter;
import io.produtor.passeioprodutor.controls.CustomCropImageView;
import io.produtor.passeioprodutor.helpers.AppHelper;
import io.produtor.passeioprodutor.helpers.AsyncLambdaTask;
import io.produtor.passeioprodutor.helpers.ItemToDisplay;
import io.produtor.passeioprodutor.helpers.LambdaResult;
import io.produtor.passeioprodutor.models.Evento;
import io.produtor.passeioprodutor.models.IModel;
import io.produtor.passeioprodutor.models.PasseioError;
import io.produtor.passeioprodutor.models.PasseioErrorCode;
import io.produtor.passeioprodutor.utils.CountDownTimeUtil;
import io.produtor.passeioprodutor.utils.CpfCnpjUtil;
import io.produtor.passeioprodutor.utils.DateUtil;
import io.produtor.passeioprodutor.utils.DialogUtil;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static io.produtor.passeioprodutor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void userDetailsBecomeDisplayItemsInOrder() {
        signIn();
        // The signed-in user yields four display items: index 1 is the email and index 3 is the
        // birth date.
        assertEquals(4, AppHelper.getItemCount());
        ItemToDisplay email = AppHelper.getItemForDisplay(1);
        assertEquals("Email", email.getLabelText());
        assertEquals(EMAIL, email.getDataText());
        assertEquals("Email verified", email.getMessageText());
        assertEquals("checked", email.getDataDrawable());
        assertEquals("Data de nascimento", AppHelper.getItemForDisplay(3).getLabelText());
        assertTrue(AppHelper.isEmailVerified());
        assertTrue(AppHelper.getNewAvailableOptions().isEmpty());

        // The text from " (" onward is dropped, so "Bad input (Service: X)" becomes "Bad input "
        // with its trailing space. An exception with no message gives "Internal Error".
        assertEquals("Bad input ", AppHelper.formatException(new Exception("Bad input (Service: X)")));
        assertEquals("Internal Error", AppHelper.formatException(new Exception()));
    }

    /**
     * Runs a task whose background step always throws LambdaFunctionException with the given
     * details, then blocks on get() to return the resulting LambdaResult.
     */
    private static LambdaResult<Object> failingLambda(final String details) throws Exception {
        return new AsyncLambdaTask<Object, Object>() {
            @Override
            protected Object doLambdaInBackground(Object input) {
                throw new LambdaFunctionException("failed", details);
            }
        }.execute(new Object()).get();
    }

    @Test
    public void lambdaErrorDetailsBecomeErrorResults() throws Exception {
        JsonObject error = new JsonObject();
        error.addProperty("code", "RegraNegocio");
        error.addProperty("message", "Ingresso \"VIP\" já utilizado.");
        JsonObject details = new JsonObject();
        // The details hold an errorMessage string that is itself JSON carrying the code and
        // message, so the error is encoded twice.
        details.addProperty("errorMessage", error.toString());
        PasseioError result = failingLambda(details.toString()).getError();
        assertEquals(PasseioErrorCode.RegraNegocio, result.getCode());
        assertEquals("Ingresso \"VIP\" já utilizado.", result.getMessage());

        // Empty details, plain text, and an errorMessage that is not JSON all map to Desconhecido.
        // Each input doubles as the assertion message.
        for (String unreadable : new String[]{"", "Task timed out", "{\"errorMessage\":\"Task timed out\"}"}) {
            assertEquals(unreadable, PasseioErrorCode.Desconhecido, failingLambda(unreadable).getError().getCode());
        }
    }

    @Test
    public void cpfAndCnpjChecks() {
        assertTrue(CpfCnpjUtil.isValid("529.982.247-25"));
        // Changing the last check digit makes the CPF invalid.
        assertFalse(CpfCnpjUtil.isValid("529.982.247-26"));
        // A CPF made of one repeated digit is rejected.
        assertFalse(CpfCnpjUtil.isValid("111.111.111-11"));
        assertTrue(CpfCnpjUtil.isValid("11.222.333/0001-81"));
        // A CNPJ with a wrong final digit is rejected, and so is a string too short to be either
        // kind of number.
        assertFalse(CpfCnpjUtil.isValid("11.222.333/0001-80"));
        assertFalse(CpfCnpjUtil.isValid("1234"));
    }

    @Test
    public void eventDateIsShownInTheEventsTimeZone() {
        // 21:00Z in São Paulo (UTC-3) is 18:00, returned as the date in the given pattern plus an
        // "HHhmm" time.
        assertEquals(Arrays.asList("17/07", "18h00"),
                DateUtil.eventDate("2027-07-17T21:00:00.000Z", "America/Sao_Paulo", "dd/MM"));
        // Midnight UTC on 2 January is 21:00 on 1 January local time, so the shown day moves back.
        assertEquals(Arrays.asList("01/01", "21h00"),
                DateUtil.eventDate("2027-01-02T00:00:00Z", "America/Sao_Paulo", "dd/MM"));
        try {
            // "2027-01-02" has only 10 characters, so it throws StringIndexOutOfBoundsException.
            DateUtil.eventDate("2027-01-02", "America/Sao_Paulo", "dd/MM");
            fail("a date shorter than 19 characters is refused");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void countDownShowsMinutesAndSeconds() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        CountDownTimeUtil timer = new CountDownTimeUtil(view.getContext(), view, 125000, 1000);
        // 125000 ms is 125 s, which is 2 minutes and 5 seconds: "02:05".
        timer.onTick(125000);
        assertEquals("02:05", view.getText().toString());
        timer.onFinish();
        assertEquals("02:04", view.getText().toString());

        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved to a half-hour offset to show that the minute and second text
        // does not depend on it. The finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        try {
            timer.onTick(125000);
            assertEquals("02:05", view.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dialogsRunTheirActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array holds the flag so the lambda can set it.
        final boolean[] yes = {false};
        AlertDialog dialog = DialogUtil.createDialog(activity, R.string.app_name, R.string.dialog_simple_nogps,
                (d, which) -> yes[0] = true);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> yes[0]);

        AlertDialog noGps = DialogUtil.createNoGPSDialog(activity);
        noGps.show();
        // The no-GPS dialog's positive button opens the location source settings.
        noGps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());

        // The message can be passed as a String, with a null listener.
        AlertDialog ok = DialogUtil.createOkDialog(activity, R.string.app_name, "Pronto", null);
        ok.show();
        assertEquals("Pronto", ((TextView) ok.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void adapterMovesTheSelectionAndReportsTheItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Evento> events = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each event is parsed from JSON with a single empty lsData element.
            events.add(new Gson().fromJson("{\"lsData\": [{}]}", Evento.class));
        }
        EventAdapter adapter = new EventAdapter(events);
        final List<IModel> clicked = new ArrayList<>();
        adapter.setOnItemClickCallback(new io.produtor.passeioprodutor.adapters.interfaces.OnItemClickCallback() {
            @Override
            public <T extends IModel> void OnItemClick(T item) {
                clicked.add(item);
            }
        });
        // With keepSelection on, the clicked row stays marked as selected.
        adapter.setKeepSelection(true);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(0, 0);
        // A measure and layout pass creates the view holders that later lookups need.
        list.layout(0, 0, 480, 800);

        // OnClick(2) hands the third event itself to the callback; the second layout pass rebinds
        // rows so their selected state shows.
        adapter.OnClick(2);
        assertSame(events.get(2), clicked.get(0));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertEquals(1, adapter.indexOf(events.get(1)));

        // a tap while the list has a pending update reports no row, and is ignored
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Without a layout pass after this call, the row's holder has no resolved adapter
        // position.
        adapter.notifyDataSetChanged();
        row.performClick();
        assertEquals(1, clicked.size());
    }

    @Test
    public void cropViewScalesToTheScreenOnlyInAnActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A view inside an Activity scales a 1000x500 bitmap to the screen and recycles the
        // original.
        CustomCropImageView inActivity = new CustomCropImageView(activity);
        Bitmap wide = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        inActivity.setImageBitmap(wide);
        assertTrue(wide.isRecycled());

        // already the screen's size: the same bitmap is shown, and stays usable
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        int side = Math.max(screen.x, screen.y);
        // The bitmap's long side already equals the larger screen dimension, keeping the same 2:1
        // shape as before.
        Bitmap fitting = Bitmap.createBitmap(side, side / 2, Bitmap.Config.ARGB_8888);
        inActivity.setImageBitmap(fitting);
        assertFalse(fitting.isRecycled());

        // Built on the application context rather than an Activity, the view leaves the bitmap
        // untouched.
        CustomCropImageView elsewhere = new CustomCropImageView(RuntimeEnvironment.getApplication());
        Bitmap kept = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        elsewhere.setImageBitmap(kept);
        assertFalse(kept.isRecycled());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1600;
        options.outHeight = 1200;
        // A sample size of 4 decodes 1600x1200 as 400x300, which still covers the 200x200 request
        // on both sides.
        assertEquals(4, CustomCropImageView.calculateInSampleSize(options, 200, 200));
    }
}
