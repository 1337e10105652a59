/*
 * Robolectric tests for the home's event list after sign-in. They wait for the asynchronous load
 * to fill the RecyclerView, then check each row's name, date and ticket count, and the default
 * background when an event has no image. Tapping a row must start the details screen with the
 * event's fields as extras. A second test swaps in a user with no events and expects the
 * empty-list message.
 */
package io.produtor.passeioprodutor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.produtor.passeioprodutor.helpers.AppHelper;
import io.produtor.passeioprodutor.models.ChavePublica;
import io.produtor.passeioprodutor.models.Usuario;
import io.produtor.passeioprodutor.views.EventDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static io.produtor.passeioprodutor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void listsMyEventsAndOpensOne() {
        MainActivity main = signIn();
        final RecyclerView list = main.findViewById(R.id.event_list);
        // The list loads asynchronously, so the test waits for two items and for the second row to
        // be laid out.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // After loading, both the spinner and the empty-list message are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.loading_component).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_events_msg).getVisibility());

        // First date in the event's time zone (America/Sao_Paulo, UTC-3).
        assertRow(list, 0, "Festival de Inverno da Serra", "17/07 18h00", "500 ingressos");
        assertRow(list, 1, "Passeio de Escuna em Paraty", "13/03 09h30", "40 ingressos");
        ImageView noImage = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bkg_event);
        // The second event has no image, so its row keeps the default background drawable.
        assertEquals(R.drawable.event_default_bkg, shadowOf(noImage.getDrawable()).getCreatedFromResId());

        // Tapping the first row passes the event's id, name, organizer, image URL and public key
        // to the details screen as extras.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("effe956d-fbce-4c5f-af3c-6d3d8ad57d01", started.getStringExtra("id_evento"));
        assertEquals("Festival de Inverno da Serra", started.getStringExtra("txt_nome_evento"));
        assertEquals("Exemplo Produções", started.getStringExtra("txt_nome_organizador"));
        assertEquals("http://127.0.0.1/imagens/eventos/festival-de-inverno.jpg", started.getStringExtra("url_imagem"));
        ChavePublica chave = (ChavePublica) started.getSerializableExtra("obj_chave_publica");
        // The key's n is only compared by its leading digits.
        assertTrue(chave.getN().startsWith("302346586255945480694861083480448405717"));
        assertEquals("65537", chave.getE());

        // an event whose image URL is empty opens on the placeholder
        started.putExtra("url_imagem", "");
        // The same Intent, now with an empty image URL, must still open the details screen and
        // show the event name.
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, started).setup().get();
        assertEquals("Festival de Inverno da Serra", text(details, R.id.name_event_details));
    }

    /** A producer without events, already signed in in this process, goes straight to the home. */
    @Test
    public void aProducerWithoutEventsSeesTheMessage() {
        // Signs in first so the process has a session, then replaces the current user with one
        // whose id has no events.
        signIn();
        Usuario semEventos = new Usuario("sem.eventos@example.com");
        semEventos.setIdUsuario("0d6f4b8e-3c2a-4f1e-9b7d-5e8a1c2b3d4f");
        AppHelper.setUsuario(semEventos);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the empty-list message exists and is visible, since the load finishes
        // asynchronously.
        waitUntil(() -> main.findViewById(R.id.no_events_msg) != null
                && main.findViewById(R.id.no_events_msg).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.event_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.loading_component).getVisibility());
    }

    /**
     * Needs the row at that position to be laid out; otherwise findViewHolderForAdapterPosition
     * returns null and this throws.
     */
    private static void assertRow(RecyclerView list, int position, String name, String time, String tickets) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.txt_name_event)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.txt_time_event)).getText().toString());
        assertEquals(tickets, ((TextView) row.findViewById(R.id.txt_qt_tickets)).getText().toString());
    }
}
