package io.produtor.passeioprodutor.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.produtor.passeioprodutor.R;

/**
 * Classe que exibe mensagem em tela informando o resultado da operacao
 */
public class TicketValidateDialogFragment extends DialogFragment implements View.OnClickListener{
    TextView txt_message;
    LinearLayout dialog_view;
    ImageView image_view;

    /**
     * Both values travel in the arguments Bundle, so they survive the system recreating the
     * fragment. onCreateDialog reads them back under the same keys, "success" and "message".
     */
    public static TicketValidateDialogFragment newInstance(boolean sucess, String message) {
        TicketValidateDialogFragment frag = new TicketValidateDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("success", sucess);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        boolean sucess = getArguments().getBoolean("success");
        String message = getArguments().getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

            // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_ticket_validate, null);
        builder.setView(view);

        //onclick
        dialog_view = view.findViewById(R.id.dialog_view);
        dialog_view.setOnClickListener(this);

        image_view = view.findViewById(R.id.image_view);
        txt_message = view.findViewById(R.id.txt_message);

        // Success keeps the layout's own background and icon. Only failure replaces them.
        if(!sucess){
            dialog_view.setBackgroundResource(R.drawable.bkg_dialog_validate_error);
            image_view.setImageResource(R.drawable.ic_remove_circle_white_48dp);
        }

        txt_message.setText(message);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The listener is set on the dialog's root view, so tapping anywhere on the dialog closes it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dialog_view:
                dismiss();
                break;
        }
    }

}
