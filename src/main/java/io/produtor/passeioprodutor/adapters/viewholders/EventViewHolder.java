/*
 * Holds the views of one event row and fills them from an Evento: its name, first date, ticket
 * count and cover image. The constructor looks up the child views once. setProperties is called on
 * each bind, and setSelected toggles the row view's selected state, which the layout can draw as a
 * highlight.
 */
package io.produtor.passeioprodutor.adapters.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.produtor.passeioprodutor.R;
import io.produtor.passeioprodutor.models.Evento;
import io.produtor.passeioprodutor.utils.DateUtil;

import java.util.ArrayList;

public class EventViewHolder extends ClickableViewHolder
{
    public TextView name;
    public TextView time;
    public TextView qtTickets;
    public ImageView img;
    private View itemLayoutView;

    public EventViewHolder(View v) {
        super(v);
        img = v.findViewById(R.id.bkg_event);
        name = v.findViewById(R.id.txt_name_event);
        time = v.findViewById(R.id.txt_time_event);
        qtTickets = v.findViewById(R.id.txt_qt_tickets);
        this.itemLayoutView = v;
    }

    public void setProperties(Evento evento) {
        //Pega atributos do evento
        String nome = evento.getTxtNome();
        // Only the first entry of the date array is shown; the array must have at least one
        // element or this line throws.
        String data = evento.getLsData()[0].getTsInicio();
        int qtIngressos = evento.getQtMaxIngressosPorData();

        if (nome == null)
            nome = "**SEM NOME**";

        //Prepara data
        if (data == null)
            data = "-";
        else {
            // The first two entries of the returned list are joined with a space.
            ArrayList<String> date_time = DateUtil.eventDate(data, evento.getTxtTimezone(), "dd/MM");
            data = String.format("%s %s", date_time.get(0), date_time.get(1));
        }

        //Coloca atributos
        this.name.setText(nome);
        this.time.setText(data);
        // Example: 50 gives the text "50 ingressos".
        this.qtTickets.setText(String.format("%d ingressos", qtIngressos));

        //Coloca imagem
        String url = evento.getUriImagem();

        // Without a URL the row's pending load is cancelled and the placeholder shown.
        Picasso.with(img.getContext()).load(TextUtils.isEmpty(url) ? null : url)
                    .placeholder(R.drawable.event_default_bkg)
                    .fit()
                    .centerCrop()
                    .into(img);
    }

    public void setSelected(boolean flag) {
        this.itemLayoutView.setSelected(flag);
    }
}
