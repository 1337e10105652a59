/*
 * Shows the ticket registration form: it binds the form widgets and fills the format spinner from
 * a string-array resource. The two public methods are click handlers that leave the screen. Saving
 * opens MainActivity and going back opens EventRegistrationActivity. Both finish this activity
 * afterwards, so it is not left on the back stack behind the next screen.
 */
package io.produtor.passeioprodutor.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import io.produtor.passeioprodutor.MainActivity;
import io.produtor.passeioprodutor.R;

/**
 * Widget references are filled in by onCreate and stay null until then, so nothing may touch them
 * before onCreate runs.
 */
public class TicketRegistrationActivity extends AppCompatActivity {
    private CheckBox cb_repassar;
    private CheckBox cb_absorver;
    private CheckBox cb_exibir;
    private Spinner sp_formato;
    private ListView ls_ingresso;
    private EditText edit_ingresso;
    private EditText edit_preco;
    private  EditText edit_quantidade;
    private EditText edit_lotacao;
    private TextView txt_taxa;
    private TextView txt_venda;
    private RadioButton rb_publico;
    private RadioButton rb_privado;
    private ViewPager view_ticket;
    private EditText edit_url;
    private ImageView img_mapa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_registration);

        // The lookups must come after setContentView, because findViewById searches the inflated
        // layout and returns null before it exists.
        edit_ingresso=findViewById(R.id.edit_ingresso);
        edit_quantidade=findViewById(R.id.edit_quantidade);
        edit_preco=findViewById(R.id.edit_preco);
        edit_lotacao=findViewById(R.id.edit_lotacao);
        edit_url=findViewById(R.id.edit_url);
        txt_taxa=findViewById(R.id.txt_taxa);
        txt_venda=findViewById(R.id.txt_venda);
        cb_repassar=findViewById(R.id.cb_repassar);
        cb_absorver=findViewById(R.id.cb_absorver);
        cb_exibir=findViewById(R.id.cb_exibir);
        sp_formato=findViewById(R.id.sp_formato);
        rb_publico=findViewById(R.id.rb_publico);
        rb_privado=findViewById(R.id.rb_privado);
        img_mapa=findViewById(R.id.img_mapa);

        // createFromResource turns each entry of R.array.format into a row, and spinner_item draws
        // the closed spinner.
        ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(this,R.array.format,R.layout.spinner_item);
        // The open dropdown list uses a different row layout from the closed spinner.
        adapter.setDropDownViewResource(R.layout.spinner_layout_color);
        sp_formato.setAdapter(adapter);

    }

    /**
     * Public, void and taking a View, which is the signature Android requires for a handler named
     * in a layout's onClick attribute.
     */
    public void salvar(View v){

        salvar_cadastro();
    }

    public void voltar_cadastro_evento(View v){voltar_cadastro();}

    private void salvar_cadastro(){
        Intent intent=new Intent(this,MainActivity.class);
        startActivity(intent);
        // Finishing here means Back from MainActivity does not return to this form.
        this.finish();

    }
    private void voltar_cadastro(){
        Intent intent=new Intent(this,EventRegistrationActivity.class);
        startActivity(intent);
        // Finished for the same reason as after saving: EventRegistrationActivity becomes the
        // screen underneath, not this one.
        this.finish();
    }

}
