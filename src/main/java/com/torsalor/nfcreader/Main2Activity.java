/*
 * Handles NFC tags scanned while this activity is on screen or when a tag launches it, and turns
 * each tag's ID into a hex string. One fixed ID opens TagInfoActivity. Any other ID sends a
 * "disarm" request to the server whose base URL is read from shared preferences, while a progress
 * loader is shown. The server's reply, an HTTP 404 or a network failure is reported in an alert.
 * The Retrofit service field is rebuilt from preferences in onCreate, onResume and onNewIntent
 * before any tag is handled, so each request uses the URL saved at that moment.
 */
package com.torsalor.nfcreader;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torsalor.nfcreader.Retrofit.StaffCardDiscoveryService;
import com.torsalor.nfcreader.utils.CShowProgress;
import com.torsalor.nfcreader.utils.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Main2Activity extends AppCompatActivity {

    private static final String TAG = "Main2Activity";
    /**
     * Null on a device without NFC hardware; onResume then skips NFC setup entirely.
     */
    NfcAdapter nfcAdapter;
    /**
     * Relaunches this same activity with SINGLE_TOP, so a tag scanned while it is in front arrives
     * through onNewIntent instead of creating a new instance.
     */
    PendingIntent pendingIntent;
    StaffCardDiscoveryService staffCardDiscoveryService;

    CShowProgress cShowProgress;
    /**
     * Set by showProgress and cleared by hideProgress, so it follows whether the loader was last
     * opened or closed.
     */
    private boolean loaderOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Must be ready before a tag from the launching intent shows the progress loader
        cShowProgress = CShowProgress.getInstance();

        // Covers a tag that launched the activity; tags scanned while it is already running come
        // through onNewIntent.
        Intent intent = getIntent();
        if (intent != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {


            // The service must exist before handleIntent runs, because onResume, which also builds
            // it, only runs after onCreate returns.
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
            String mServer = sharedPref.getString(getString(R.string.ems_server), getString(R.string.server_nfc_url));
            createRetrofitInstance(mServer);

            handleIntent(intent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_info) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume means a server URL changed in preferences while this screen
        // was paused is used by the next scan.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        String mServer = sharedPref.getString(getString(R.string.ems_server), getString(R.string.server_nfc_url));
        createRetrofitInstance(mServer);

        if (nfcAdapter != null) {
            // A disabled adapter opens the wireless settings screen, but foreground dispatch is
            // still enabled so scans work once NFC is switched on.
            if (!nfcAdapter.isEnabled())
                showWirelessSettings();

            // Null intent filters and tech lists make every tag discovered while this activity is
            // in the foreground come to it through the pending intent.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    private void showWirelessSettings() {
        Toast.makeText(this, "You need to enable NFC", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        String mServer = sharedPref.getString(getString(R.string.ems_server), getString(R.string.server_nfc_url));
        // Built again here so a tag delivered to the running activity uses the current saved URL.
        createRetrofitInstance(mServer);

        handleIntent(intent);
    }

    /**
     * Each call replaces the service field, and a request already enqueued keeps the old instance.
     * Retrofit rejects a malformed base URL or one whose path does not end in '/'; the service is
     * then left null, and startCancelAlarm shows its "Fail" alert.
     */
    private void createRetrofitInstance(String mServer) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(mServer)
                    .build();

            staffCardDiscoveryService = retrofit.create(StaffCardDiscoveryService.class);
        } catch (IllegalArgumentException e) {
            staffCardDiscoveryService = null;
        }
    }

    private void handleIntent(Intent intent) {
        // Intents without a tag extra, and tags whose ID has zero bytes, are ignored without
        // showing any message.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            byte[] payload = tag.getId();
            if (payload.length > 0) {
                // The hex form of the tag's ID bytes is what startCancelAlarm compares and sends
                // to the server.
                String hexTagId = Utils.convertByteArrayToHexString(payload, "");

                startCancelAlarm(hexTagId);

            }
        }
    }

    /**
     * Paired with hideProgress; every branch of startCancelAlarm that calls this later reaches
     * hideProgress.
     */
    private void showProgress() {
        loaderOn = true;
        cShowProgress.showProgress(this);
    }

    private void hideProgress() {
        loaderOn = false;
        cShowProgress.hideProgress();
    }

    private void startCancelAlarm(final String hexTagId) {

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // An empty string is sent as the staff ID when none has been saved.
        String staffId = sharedPref.getString(getString(R.string.staff_id), "");

        // This one tag ID goes straight to TagInfoActivity with the ID in the "tag_id" extra; no
        // loader is shown and no request is made.
        if(hexTagId.equals("8DB78FDA")){
            Intent intent = new Intent(this, TagInfoActivity.class);
            intent.putExtra("tag_id", hexTagId);
            startActivity(intent);
        }else{
            // The loader is shown before the null check, so both the request path and the
            // no-service path close it again.
            showProgress();
            if (staffCardDiscoveryService != null) {

                // Sends the tag ID, the saved staff ID and the action "disarm". On Android,
                // Retrofit runs these callbacks on the main thread, so the alert and loader calls
                // below can touch the UI.
                Call<ResponseBody> call = staffCardDiscoveryService.getCancelAlarm("AuthCode", hexTagId, staffId, "disarm");
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d(TAG, "onResponse: " + response.toString());

                        // Processing goes on after this alert, but Retrofit gives a null body()
                        // for non-2xx codes, so a 404 skips the parsing below and falls through to
                        // hideProgress.
                        if (response.code() == 404) {
                            showAlert("Error", "Code 404");
                        }

                        try {
                            if (response.body() != null) {
                                // string() reads and closes the body, so it can be read only once;
                                // the logged copy is the one parsed below.
                                String mBody = response.body().string();
                                Log.d(TAG, "onResponse: " + mBody);

                                if (hexTagId.equals("hexTagId")) {
                                    try {
                                        String Facility, Floor, Department, Room, mBed, Patient, Equipment, LastAlarm, ImageUrl;
                                        JSONObject mainObject = new JSONObject(mBody);

                                        Facility = mainObject.getString("Facility");
                                        Floor = mainObject.getString("Floor");
                                        Department = mainObject.getString("Department");
                                        Room = mainObject.getString("Room");
                                        mBed = mainObject.getString("Bed");
                                        Patient = mainObject.getString("Patient");
                                        Equipment = mainObject.getString("Equipment");
                                        LastAlarm = mainObject.getString("LastAlarm");
                                        ImageUrl = mainObject.getString("ImageUrl");

                                    } catch (JSONException err) {
                                        Log.d("Error", err.toString());
                                    }

                                } else {
                                    // A reply whose JSON has both "Code" and "Message" shows
                                    // Message in an "Error" alert. A body that is not JSON or
                                    // lacks either key throws JSONException, which is only logged,
                                    // so no alert appears.
                                    try {
                                        String Code, Message;
                                        JSONObject mainObject = new JSONObject(mBody);

                                        Code = mainObject.getString("Code");
                                        Message = mainObject.getString("Message");
                                        showAlert("Error", Message);

                                        Log.d(TAG, "onResponse: " + Code);

                                    } catch (JSONException err) {
                                        Log.d("Error", err.toString());
                                    }

                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached after either parse path or a caught IOException, so the loader
                        // closes for every response that comes back.
                        hideProgress();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d(TAG, "onFailure: ", t);
                        // Called when the request cannot complete, for example when there is no
                        // network or the host cannot be reached.
                        showAlert("Fail", "EMS server invalid Api endpoint or network problems...");
                        hideProgress();
                    }
                });
            } else {
                // Reached when createRetrofitInstance rejected the saved URL and left the service
                // null.
                showAlert("Fail", "EMS server invalid Api endpoint or network problems...");
                hideProgress();
            }
        }

    }

    /**
     * Each call builds a separate dialog; its OK button dismisses only that dialog.
     */
    private void showAlert(String title, String message){
        Log.d(TAG, "showAlert: " + title);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
