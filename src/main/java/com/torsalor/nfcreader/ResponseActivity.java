/*
 * Shows one server reply passed in the "responseFromServer" parcelable extra: message, alarm
 * state, location fields, beds, up to two patients' names and photos, and a room image. Text is
 * set in onCreate, and the images are loaded asynchronously by Picasso. A 20-second countdown
 * started in onStart leaves the screen through onBackPressed, and onStop cancels it.
 */
package com.torsalor.nfcreader;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torsalor.nfcreader.models.ResponseFromServer;
import com.squareup.picasso.Picasso;

public class ResponseActivity extends AppCompatActivity {

    TextView txtMsg, txtAlarm, txtFacility, txtDepartment, txtFloor, txtRoom, txtBed, txtNamePatient1, txtNamePatient2;

    ImageView imgRoom, imgPatient1, imgPatient2;

    CountDownTimer closeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        txtMsg = findViewById(R.id.txtMsg);
        txtAlarm = findViewById(R.id.txtAlarm);
        txtFacility = findViewById(R.id.txtFacility);
        txtDepartment = findViewById(R.id.txtDepartment);
        txtFloor = findViewById(R.id.txtFloor);
        txtRoom = findViewById(R.id.txtRoom);
        txtBed = findViewById(R.id.txtBed);
        txtNamePatient1 = findViewById(R.id.txtNamePatient1);
        txtNamePatient2 = findViewById(R.id.txtNamePatient2);

        imgPatient1 = findViewById(R.id.imgPatient1);
        imgPatient2 = findViewById(R.id.imgPatient2);
        imgRoom = findViewById(R.id.imgRoom);


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without the extra, or with a null parcelable, every view keeps its layout default.
        if (bundle != null) {
            ResponseFromServer responseFromServer = bundle.getParcelable("responseFromServer");
            if (responseFromServer != null) {
                txtMsg.setText(responseFromServer.getMessage());
                if (responseFromServer.isAlarmDropped()) {
                    txtAlarm.setText("Dropped");
                } else {
                    txtAlarm.setText("Undropped");
                }
                txtFacility.setText(responseFromServer.getFacility());
                txtDepartment.setText(responseFromServer.getDepartment());
                txtFloor.setText(responseFromServer.getFloor());
                txtRoom.setText(responseFromServer.getRoom());
                String[] bed = responseFromServer.getBed();
                // The count limits which patient slots are filled; with three patients only the
                // first two are shown, and with none both slots keep their defaults.
                int patients = responseFromServer.getPatient().size();
                // Only the first two beds are shown: ["A","B","C"] gives "A, B", ["A"] gives "A",
                // and an empty array gives "".
                txtBed.setText(bed.length > 1 ? bed[0] + ", " + bed[1] : TextUtils.join(", ", bed));
                if (patients > 0) {
                    txtNamePatient1.setText(responseFromServer.getPatient().get(0).getName());
                }
                if (patients > 1) {
                    txtNamePatient2.setText(responseFromServer.getPatient().get(1).getName());
                }

                // Picasso loads the image in the background and sets it on the view when it
                // arrives.
                Picasso.get()
                        .load(responseFromServer.getImageUrl())
                        .into(imgRoom);
                if (patients > 0) {
                    Picasso.get()
                            .load(responseFromServer.getPatient().get(0).getImage())
                            .into(imgPatient1);
                }
                if (patients > 1) {
                    Picasso.get()
                            .load(responseFromServer.getPatient().get(1).getImage())
                            .into(imgPatient2);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button and leaves the screen.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 20000 ms total with 1000 ms ticks; only onFinish acts. Because a new timer is made on
        // each start, coming back to the screen restarts the full 20 seconds.
        closeTimer = new CountDownTimer(20000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                onBackPressed();
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown so onBackPressed is not called while the activity is no longer
        // visible.
        closeTimer.cancel();
    }
}
