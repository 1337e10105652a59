package io.produtor.passeioprodutor.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.produtor.passeioprodutor.R;

/**
 * Asks for the multi-factor code sent by the "mode" extra's medium and returns it as "mfacode".
 */
public class MFAActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfa);
        final EditText code = findViewById(R.id.mfa_code);
        TextView message = findViewById(R.id.mfa_message);
        message.setText("Código enviado por " + getIntent().getStringExtra("mode"));

        findViewById(R.id.mfa_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mfaCode = code.getText().toString();
                if (mfaCode.isEmpty()) {
                    code.setError(getString(R.string.error_field_required));
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("mfacode", mfaCode));
                finish();
            }
        });
    }
}
