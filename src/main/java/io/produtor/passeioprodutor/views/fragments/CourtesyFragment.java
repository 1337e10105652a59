/*
 * Shows a courtesy form with one email field and a button. A click checks only that the text is
 * non-empty, then shows a toast: either a warning or the entered email itself.
 */
package io.produtor.passeioprodutor.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.produtor.passeioprodutor.R;

public class CourtesyFragment extends Fragment {
    private Button btn_cortesia;
    private View view;
    private EditText edit_email_cortesia;

    /**
     * Takes no arguments and only builds a plain instance.
     */
    public static CourtesyFragment newInstance(){

        return new CourtesyFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_courtesy,container,false);
        edit_email_cortesia=view.findViewById(R.id.edit_cortesia);
        btn_cortesia=view.findViewById(R.id.btn_cortesia);
        btn_cortesia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email=edit_email_cortesia.getText().toString();
                // Only an empty field is rejected; any other text, whitespace included, counts as
                // an email here.
                if(email.isEmpty()){
                    Toast.makeText(getContext(), "O campo email não pode está vazio!", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getContext(), email, Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view;
    }
}
