/*
 * Edits two values kept in the app's private preferences file, named after the app_name string:
 * the server URL, which falls back to the server_nfc_url string until one is saved, and a staff ID
 * that starts empty. Save stores both and closes the screen.
 */
package com.torsalor.nfcreader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings: the EMS server URL and the staff card ID that Main2Activity reads.
 */
public class MainActivity extends AppCompatActivity {

    EditText edtServer, edtStaffId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        edtServer = findViewById(R.id.edtServer);
        edtStaffId = findViewById(R.id.edtStaffId);

        final SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        edtServer.setText(sharedPref.getString(getString(R.string.ems_server), getString(R.string.server_nfc_url)));
        edtStaffId.setText(sharedPref.getString(getString(R.string.staff_id), ""));

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply updates the in-memory preferences at once and writes to disk later, so a
                // scan made right after finish already sees the new values.
                sharedPref.edit()
                        .putString(getString(R.string.ems_server), edtServer.getText().toString())
                        .putString(getString(R.string.staff_id), edtStaffId.getText().toString())
                        .apply();
                finish();
            }
        });
    }
}
