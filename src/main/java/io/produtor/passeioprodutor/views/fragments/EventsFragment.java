/*
 * Lists the current user's events in a RecyclerView, fetched through an AWS Lambda call.
 * onCreateView shows a progress bar and binds an EventAdapter over the events list. It then builds
 * a Lambda proxy whose binder reads responses as ArrayList<Evento> and starts EventListTask with
 * the user from AppHelper. When the task ends, the progress bar is hidden, and either the
 * no-events message is shown or the list is refilled in place and the adapter notified. Tapping an
 * item opens EventDetailsActivity with that event's fields as extras.
 */
package io.produtor.passeioprodutor.views.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.google.gson.reflect.TypeToken;

import io.produtor.passeioprodutor.R;
import io.produtor.passeioprodutor.adapters.EventAdapter;
import io.produtor.passeioprodutor.adapters.interfaces.OnItemClickCallback;
import io.produtor.passeioprodutor.helpers.AppHelper;
import io.produtor.passeioprodutor.helpers.AsyncLambdaTask;
import io.produtor.passeioprodutor.helpers.LambdaCustomDataBinder;
import io.produtor.passeioprodutor.helpers.LambdaInterface;
import io.produtor.passeioprodutor.helpers.LambdaResult;
import io.produtor.passeioprodutor.models.Evento;
import io.produtor.passeioprodutor.models.IModel;
import io.produtor.passeioprodutor.models.Usuario;
import io.produtor.passeioprodutor.views.EventDetailsActivity;

import java.util.ArrayList;

public class EventsFragment extends Fragment implements OnItemClickCallback {

    private final String TAG = "EventsFragment";
    private RecyclerView eventList;
    /**
     * This same list instance is given to EventAdapter, and onPostExecute updates it in place
     * before notifying the adapter.
     */
    private ArrayList<Evento> events = new ArrayList<>();
    private TextView noEventsMsg;
    private ProgressBar loadingComponent;

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }
    private View rootView;
    private AlertDialog userDialog;
    private EventAdapter eventAdapter;
    private LambdaInterface invokeEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_events, container, false);

        // Instantiate the field objects
        eventList = rootView.findViewById(R.id.event_list);
        loadingComponent = rootView.findViewById(R.id.loading_component);
        // Stays visible until EventListTask finishes, whether the call succeeds or fails.
        loadingComponent.setVisibility(View.VISIBLE);
        // Set layout manager
        LinearLayoutManager llm  = new LinearLayoutManager(getActivity());
        eventList.setLayoutManager(llm);

        // Bind the adapter to the recycler view
        eventAdapter = new EventAdapter(events);
        eventAdapter.setOnItemClickCallback(this);
        eventList.setAdapter(eventAdapter);

        noEventsMsg = rootView.findViewById(R.id.no_events_msg);

        // The binder gets a Gson TypeToken type because a plain class literal would lose the
        // Evento element type to erasure. The anonymous subclass keeps the full ArrayList<Evento>
        // type.
        invokeEvent = new LambdaInvokerFactory(this.getActivity(), Regions.US_EAST_1, AppHelper.getCredentialsProvider())
                .build(LambdaInterface.class, new LambdaCustomDataBinder(new TypeToken<ArrayList<Evento>>(){}.getType()));
        // A fetch starts each time the view is created, including when the fragment returns from
        // the back stack.
        new EventListTask().execute(AppHelper.getUsuario());

        return rootView;
    }

    @Override
    public <T extends IModel> void OnItemClick(T model) {
        // The cast assumes every model the adapter reports is an Evento.
        Evento evento = (Evento) model;
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        intent.putExtra("id_evento", evento.getIdEvento());
        intent.putExtra("txt_nome_evento", evento.getTxtNome());
        // An event with no organizer sends an empty name, so the extra is never null.
        intent.putExtra("txt_nome_organizador", (evento.getObjOrganizador() != null) ? evento.getObjOrganizador().getTxtNome() : "");
        intent.putExtra("url_imagem", evento.getUriImagem());
        intent.putExtra("obj_chave_publica", evento.getObjChavePublica());
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The dialog is kept in userDialog so the OK handler can dismiss it; a failed dismiss is only
     * logged.
     */
    private void showDialogMessage(String title, String body, final boolean exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title).setMessage(body)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            userDialog.dismiss();
                        } catch (Exception e) {
                            Log.e(TAG, "Dialog dismiss failed");
                        }
                    }
                });
        userDialog = builder.create();
        userDialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class EventListTask extends AsyncLambdaTask<Usuario, ArrayList<Evento>> {
        @Override
        protected ArrayList<Evento> doLambdaInBackground(Usuario usuario) throws Exception {
            return invokeEvent.EventList(usuario);
        }

        @Override
        protected void onPostExecute(LambdaResult<ArrayList<Evento>> result) {
            // The result can arrive after the fragment was detached; the guard stops the views
            // from being touched in that case.
            if (isAdded()) {
                loadingComponent.setVisibility(View.GONE);
                if (result.getError() != null) {
                    // On error the message is shown and the previous list contents are left
                    // untouched.
                    noEventsMsg.setVisibility(View.VISIBLE);
                    Log.d("Error!", "Erro aqui!");
                    return;
                }

                // The list is cleared and refilled rather than replaced, so the instance held by
                // the adapter sees the new events.
                events.clear();
                events.addAll(result.getResponse());

                // events is never null here, so in practice only an empty response shows the
                // message.
                if (events == null || events.size() == 0) {
                    noEventsMsg.setVisibility(View.VISIBLE);
                }

                // The adapter must be notified, or the RecyclerView keeps drawing the old rows.
                eventAdapter.notifyDataSetChanged();
                eventList.postInvalidate();
            }
        }
    }

}
