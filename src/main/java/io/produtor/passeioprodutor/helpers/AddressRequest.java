/*
 * Fetches an address in the background and shows it in an EventRegistrationActivity. The fields
 * are locked before the request and the activity supplies the request. The JSON response is parsed
 * into a ChamadaCep with Gson; afterwards the fields are unlocked and filled when a result exists.
 * The activity is held weakly and checked before each UI use.
 */
package io.produtor.passeioprodutor.helpers;

import android.os.AsyncTask;

import com.google.gson.Gson;

import io.produtor.passeioprodutor.models.ChamadaCep;
import io.produtor.passeioprodutor.views.EventRegistrationActivity;

import java.lang.ref.WeakReference;

public class AddressRequest extends AsyncTask<Void, Void, ChamadaCep> {
    private WeakReference<EventRegistrationActivity> activity;

    public AddressRequest(EventRegistrationActivity activity){
        this.activity = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity.get() != null)
            activity.get().lockFields(true);
    }

    @Override
    protected void onPostExecute(ChamadaCep endereco) {
        super.onPostExecute(endereco);
        if (activity.get() != null){
            activity.get().lockFields(false);

            if (endereco != null)
                activity.get().setDataViews(endereco);
        }
    }

    @Override
    protected ChamadaCep doInBackground(Void... params) {

        try {
            // If the activity is gone, get() returns null and this call throws; like any failure
            // here, it is caught and null is returned.
            final String jsonResp = JsonRequest.request(activity.get().getRequest());
            return (new Gson()).fromJson(jsonResp, ChamadaCep.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  null;
    }
}
