/*
 * Collects an event's details on one form and then moves on to ticket registration. onCreate binds
 * the views, fills the state, organizer and timezone spinners from string arrays, and registers
 * the activity as the CEP field's text watcher. A complete 9-character CEP starts an
 * AddressRequest, and setDataViews copies a ChamadaCep's street, district, city and state into the
 * form. Start and end timestamps come from a date picker that chains into a time picker, and each
 * pair writes to its own day/month/year/hour/minute fields. proximo checks the required fields,
 * copies the form into cadastro and starts TicketRegistrationActivity, voltar asks for
 * confirmation before returning to MainActivity, and the event image is picked after the camera
 * permission is granted.
 */
package io.produtor.passeioprodutor.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import io.produtor.passeioprodutor.MainActivity;
import io.produtor.passeioprodutor.R;
import io.produtor.passeioprodutor.helpers.AddressRequest;
import io.produtor.passeioprodutor.helpers.PermissionRequestHelper;
import io.produtor.passeioprodutor.helpers.ProfilePictureHelper;
import io.produtor.passeioprodutor.models.CadastroEvento;
import io.produtor.passeioprodutor.models.ChamadaCep;
import io.produtor.passeioprodutor.utils.CepUtil;
import io.produtor.passeioprodutor.utils.CpfCnpjUtil;

import java.util.Calendar;

public class EventRegistrationActivity extends AppCompatActivity implements TextWatcher {
    private TextView txt_data_inicio,txt_data_final;
    private ImageView img_do_evento;
    /**
     * Mask pattern passed to CpfCnpjUtil.mask on every CEP edit; onCreate sets it to cepMask.
     */
    String maskFormatter;
    private EditText edit_nome_evento, edit_local_evento,edit_cep_evento,edit_endereco_evento,
            edit_complemento_evento, edit_cidade_evento, edit_descricao_evento;
    private Spinner sp_fuso_horario, sp_estado_evento, sp_organizador;
    /**
     * Snapshots of the form taken by checkDadosEvent; cep_evento holds the CEP without its hyphen
     * and is also set by onTextChanged right before a lookup.
     */
    private String descricao_evento, fuso_horario, estado, organizador, nome_evento, local_evento,
            cep_evento, endereco_evento, complemento_evento, cidade_evento, dataI, dataF, img_evento;
    private Calendar calendar_inicial, calendar_final;
    /**
     * Picked date and time parts. The month fields hold Calendar's zero-based month while they
     * seed a date picker, and the one-based month after onDateSet, e.g. March is 2 and then 3.
     */
    private int dia_inicial, mes_inicial, ano_inicial, hora_inicial, minuto_inicial,
            dia_final, mes_final, ano_final, hora_final, minuto_final;
    InputMethodManager imm;
    /**
     * Nine characters long; onTextChanged compares the input length with it to detect a complete
     * CEP.
     */
    final String cepMask = "#####-###";
    /**
     * Built with the ids of the address, complement, city and state views; lockFields goes through
     * it.
     */
    CepUtil cepUtil = new CepUtil(this,R.id.edit_endereco_evento,
            R.id.edit_complemento_evento,R.id.edit_cidade_evento, R.id.sp_estado_evento);
    private PermissionRequestHelper permissionRequestHelper;
    /**
     * Filled by getDadosEvent only after checkDadosEvent finds every required field set.
     */
    CadastroEvento cadastro = new CadastroEvento();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_registration);
        txt_data_inicio = findViewById(R.id.txt_data_inicio);
        txt_data_final = findViewById(R.id.txt_data_termino);
        img_do_evento = findViewById(R.id.img_do_evento);
        edit_nome_evento = findViewById(R.id.edit_nome_evento);
        edit_local_evento = findViewById(R.id.edit_local_evento);
        edit_cep_evento = findViewById(R.id.edit_cep_evento);
        // Every change to the CEP field reaches onTextChanged, which applies the mask and may
        // start the address lookup.
        edit_cep_evento.addTextChangedListener(this);
        edit_endereco_evento = findViewById(R.id.edit_endereco_evento);
        edit_complemento_evento = findViewById(R.id.edit_complemento_evento);
        edit_cidade_evento = findViewById(R.id.edit_cidade_evento);
        edit_descricao_evento = findViewById(R.id.edit_descricao);
        sp_fuso_horario = findViewById(R.id.sp_fuso_horario);
        sp_estado_evento = findViewById(R.id.sp_estado_evento);
        // The state can't be picked by hand, but setSpinner still changes it from code after a CEP
        // lookup.
        sp_estado_evento.setEnabled(false);
        sp_organizador = findViewById(R.id.sp_organizador);

        // One adapter variable is reused, and each spinner gets a fresh adapter built from its own
        // string array.
        ArrayAdapter<CharSequence> adapter;
        adapter = ArrayAdapter.createFromResource(this, R.array.states,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_layout_color);
        sp_estado_evento.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(this, R.array.organization,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_layout_color);
        sp_organizador.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(this, R.array.locates,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_layout_color);
        sp_fuso_horario.setAdapter(adapter);

        maskFormatter = cepMask;
        permissionRequestHelper = new PermissionRequestHelper();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    public void lockFields(boolean locked) {
        cepUtil.lockFilds(locked);
    }

    public String getRequest(){
        // Uses cep_evento as it was last set, by onTextChanged or by checkDadosEvent. Both remove
        // the hyphen first.
        // The cep.service setting points the lookup at another server, e.g. a local stand-in.
        return System.getProperty("cep.service", "https://viacep.com.br")+"/ws/"+cep_evento+"/json/";
    }

    /**
     * Maps a lookup result onto the form: street into address, district (bairro) into complement,
     * locality into city, and UF into the state spinner.
     */
    public void setDataViews(ChamadaCep cep) {
        setFields(R.id.edit_endereco_evento, cep.getLogradouro());
        setFields(R.id.edit_complemento_evento, cep.getBairro());
        setFields(R.id.edit_cidade_evento, cep.getLocalidade());
        setSpinner(R.id.sp_estado_evento, R.array.states, cep.getUf());
    }

    private void setFields(int id, String text){
        EditText field = findViewById(id);
        field.setText(text);
    }

    /**
     * Selects the first entry of the string array equal to text and uses that array index as the
     * spinner position, so the spinner's adapter must be built from the same array. With no match,
     * e.g. a null or unknown UF, the selection stays as it was.
     */
    private void setSpinner(int id, int array, String text){
        String[] states = getResources().getStringArray(array);
        for (int i = 0; i < states.length; i++ ){
            if (states[i].equals(text)) {
                Spinner spinner = findViewById(id);
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Click handler for the event image; it requests the camera permission with the flag false,
     * and permissionCallbacks decides what happens next.
     */
    public void img_evento(View v) {
        permissionRequestHelper.requestCamera(this, permissionCallbacks, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the permission results to the helper that made the request.
        permissionRequestHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the code onPermissionGranted uses to launch the picture chooser; a
        // cancelled pick leaves the image as it was.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            ProfilePictureHelper.prepareImageFileFromChooserIntent(data, this);
            // Decoded only after prepareImageFileFromChooserIntent has run, from the file
            // ProfilePictureHelper reports for this activity.
            img_do_evento.setImageBitmap(BitmapFactory.decodeFile(ProfilePictureHelper.getPictureFile(this).getPath()));
        }
    }

    public void data_inicial(View v) {
        /* Calendar para resgatar a data */
        calendar_inicial = Calendar.getInstance();
        ano_inicial = calendar_inicial.get(Calendar.YEAR);
        mes_inicial = calendar_inicial.get(Calendar.MONTH);
        dia_inicial = calendar_inicial.get(Calendar.DAY_OF_MONTH);
        // The picker opens on today's date, and date_inicial then chains into the start time
        // picker.
        new DatePickerDialog(this, date_inicial, ano_inicial, mes_inicial, dia_inicial).show();
    }

    public void data_termino(View v) {

        calendar_final = Calendar.getInstance();
        ano_final = calendar_final.get(Calendar.YEAR);
        mes_final = calendar_final.get(Calendar.MONTH);
        dia_final = calendar_final.get(Calendar.DAY_OF_MONTH);
        // Same flow for the end date, through date_final and then time_terminal.
        new DatePickerDialog(this, date_final, ano_final, mes_final, dia_final).show();

    }

    /**
     * Reads every field and spinner into the string fields, with the CEP hyphen stripped. Returns
     * true only when dates, name, place, CEP, state, description, organizer and timezone are all
     * non-empty; address, complement and city are not checked. cadastro is filled only on success.
     */
    private boolean checkDadosEvent() {
        boolean dadosPreenchidos = false;
        dataI = txt_data_inicio.getText().toString();
        dataF = txt_data_final.getText().toString();
        nome_evento = edit_nome_evento.getText().toString();
        local_evento = edit_local_evento.getText().toString();
        cep_evento = edit_cep_evento.getText().toString().replace("-", "");
        endereco_evento = edit_endereco_evento.getText().toString();
        complemento_evento = edit_complemento_evento.getText().toString();
        cidade_evento = edit_cidade_evento.getText().toString();
        descricao_evento = edit_descricao_evento.getText().toString();
        fuso_horario = sp_fuso_horario.getSelectedItem().toString();
        estado = sp_estado_evento.getSelectedItem().toString();
        organizador = sp_organizador.getSelectedItem().toString();

        if ((dataI.isEmpty() || dataF.isEmpty() || nome_evento.isEmpty() ||
                local_evento.isEmpty() || cep_evento.isEmpty() || estado.isEmpty() ||
                descricao_evento.isEmpty() || organizador.isEmpty() || fuso_horario.isEmpty()))
        { }
        else {
            dadosPreenchidos = true;
            getDadosEvent();
        }

        return dadosPreenchidos;
    }

    /**
     * Reads straight from the views, so the CEP is stored with its hyphen, e.g. 12345-678, unlike
     * cep_evento.
     */
    private void getDadosEvent() {

        cadastro.setInicio_evento(txt_data_inicio.getText().toString());
        cadastro.setTermino_evento(txt_data_final.getText().toString());
        cadastro.setNome_evento(edit_nome_evento.getText().toString());
        cadastro.setLocal_evento(edit_local_evento.getText().toString());
        cadastro.setCep_evento(edit_cep_evento.getText().toString());
        cadastro.setEndereco_evento(edit_endereco_evento.getText().toString());
        cadastro.setComplemento_evento(edit_complemento_evento.getText().toString());
        cadastro.setCidade_evento(edit_cidade_evento.getText().toString());
        cadastro.setDescricao_evento(edit_descricao_evento.getText().toString());

        fuso_horario = sp_fuso_horario.getSelectedItem().toString();
        cadastro.setFuso_horario(fuso_horario);
        estado = sp_estado_evento.getSelectedItem().toString();
        cadastro.setEstado_evento(estado);
        organizador = sp_organizador.getSelectedItem().toString();
        cadastro.setOrganizador_evento(organizador);

    }

    /**
     * Confirms leaving the form. The dialog is not cancelable, so only one of its buttons closes
     * it.
     */
    private void alert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Cancelar o cadastro do evento");
        builder.setMessage("Se cancelar o cadastro perderá todo os dados " +
                "preenchidos,deseja continuar?");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Yes opens MainActivity and finishes this activity, so the entered data is
                // dropped.
                Intent intent = new Intent(EventRegistrationActivity.this,
                        MainActivity.class);
                startActivity(intent);
                finish();

            }
        })
        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
            // No only dismisses the dialog and keeps the form as it is.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create();
        builder.show();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        CpfCnpjUtil.mask(maskFormatter, s, edit_cep_evento);
        String text = s.toString();
        // Fires only when the text is exactly cepMask's length, e.g. 12345-678 has 9 characters;
        // cep_evento then becomes 12345678 before AddressRequest runs with this activity.
        if(text.length() > 8 && text.length() == cepMask.length()) {
            cep_evento =  edit_cep_evento.getText().toString().replace("-", "");
            AddressRequest request = new AddressRequest(this);
            request.execute();
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }

    private DatePickerDialog.OnDateSetListener date_inicial = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            ano_inicial = year;
            // DatePicker months are zero-based, so month 0 becomes 1 for display.
            mes_inicial = month + 1;
            dia_inicial = dayOfMonth;

            Calendar c = Calendar.getInstance();
            // The time picker opens on the current time in 24-hour mode and hands its result to
            // time_inicial.
            hora_inicial = c.get(Calendar.HOUR_OF_DAY);
            minuto_inicial = c.get(Calendar.MINUTE);
            new TimePickerDialog(EventRegistrationActivity.this, time_inicial,
                    hora_inicial, minuto_inicial, true).show();

        }
    };

    private DatePickerDialog.OnDateSetListener date_final = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            ano_final = year;
            // Same zero-based to one-based shift as for the start month.
            mes_final = month + 1;
            dia_final = dayOfMonth;

            Calendar c = Calendar.getInstance();
            hora_final = c.get(Calendar.HOUR_OF_DAY);
            minuto_final = c.get(Calendar.MINUTE);
            // The end time picker reports to time_terminal.
            new TimePickerDialog(EventRegistrationActivity.this, time_terminal,
                    hora_final, minuto_final, true).show();
        }
    };

    private TimePickerDialog.OnTimeSetListener time_inicial = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            hora_inicial = hourOfDay;
            minuto_inicial = minute;
            // Numbers are joined without zero padding, so hour 9 and minute 5 appear as 9:5 after
            // the day/month/year part; checkDadosEvent only checks that this text is non-empty.
            txt_data_inicio.setText(""+dia_inicial+"/"+mes_inicial+"/"+ano_inicial+" - "+
                    hora_inicial+":"+minuto_inicial);

        }
    };

    private TimePickerDialog.OnTimeSetListener time_terminal = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            hora_final = hourOfDay;
            minuto_final = minute;
            // Same unpadded day/month/year - hour:minute text as the start date.
            txt_data_final.setText(""+dia_final+"/"+mes_final+"/"+ano_final
                    +" - "+hora_final+":"+minuto_final);

        }
    };

    private void proxima_pagina() {
        // Only a complete form starts TicketRegistrationActivity. The intent carries no extras,
        // and this activity is not finished, so it stays on the back stack.
        if (checkDadosEvent()) {
            Intent intent = new Intent(EventRegistrationActivity.this,
                    TicketRegistrationActivity.class);
            startActivity(intent);
        }
        else {
            Toast.makeText(this, "Nenhum campo pode está vazio!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handler for the back button; leaving needs the confirmation shown by alert.
     */
    public void voltar(View view) {

        alert();

    }

    public void proximo(View view) {

        proxima_pagina();

    }

    /**
     * Handles the outcome of the camera permission request: when granted it opens the picture
     * chooser with request code 2, when denied it shows a toast, and when a rationale is required
     * it repeats the request with the flag set to true.
     */
    private final PermissionRequestHelper.PermissionCallbacks permissionCallbacks =
            new PermissionRequestHelper.PermissionCallbacks() {
                @Override
                public void onPermissionGranted() {
                    startActivityForResult(ProfilePictureHelper.getPictureChooserIntent(
                            EventRegistrationActivity.this), 2);
                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(EventRegistrationActivity.this,
                            R.string.permission_denied_camera, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRationaleRequired() {
                    permissionRequestHelper.requestCamera(EventRegistrationActivity.this,
                            permissionCallbacks, true);
                }
            };

}
