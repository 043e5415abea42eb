/*
 * Checks Main2Activity end to end against a MockWebServer. Each test starts with the mock's root
 * URL saved as the server and the app launched with NFC on. It then scans tags through Device and
 * compares the text that Device.shown builds and the request paths the mock recorded. The last
 * test calls the Retrofit staff-card service directly.
 */
package com.torsalor.nfcreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalor.nfcreader.Retrofit.StaffCardDiscoveryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class NfcReaderTest {

    /**
     * The request a disarm scan of tag 04A1B2C3 makes: the auth code is fixed, and staffCardId
     * stays empty until a staff ID is saved.
     */
    private static final String DISARM = "/api/nfc/?authCode=AuthCode&nfcTag=04A1B2C3&staffCardId=&cmd=disarm";
    private static final String FAIL = "alert Fail: EMS server invalid Api endpoint or network problems...";

    private final MockWebServer server = new MockWebServer();
    private ActivityController<Main2Activity> app;

    @Before
    public void launch() throws InterruptedException {
        // commit writes synchronously and runs before launch, so the activity reads the mock's
        // URL, which ends in a slash.
        storeServer(server.url("/").toString());
        app = Device.launch(new Intent(Intent.ACTION_MAIN), true);
    }

    @After
    public void shutdown() throws Exception {
        server.shutdown();
    }

    private static void storeServer(String url) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit()
                .putString(context.getString(R.string.ems_server), url).commit();
    }

    private void reply(String message) {
        // A JSON reply with Code 0 and the given Message; MockWebServer answers queued replies in
        // order.
        server.enqueue(new MockResponse().setBody("{\"Code\":\"0\",\"Message\":\"" + message + "\"}"));
    }

    @Test
    public void opensWithItsLayoutAndMenu() {
        Menu menu = new RoboMenu(app.get());
        app.get().onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(R.id.action_info).getTitle());
    }

    @Test
    public void nfcOffAsksToEnableIt() throws InterruptedException {
        // With NFC off, launching alone opens the wireless settings screen and shows a toast.
        assertEquals("opened #Intent;action=" + Settings.ACTION_WIRELESS_SETTINGS + ";end; toast You need to enable NFC",
                Device.shown(Device.launch(new Intent(Intent.ACTION_MAIN), false).get(), null));
    }

    @Test
    public void tagScannedInFrontDisarms() throws Exception {
        reply("Disarmed");
        // Even with Code 0, the reply's Message comes back in an alert titled Error.
        assertEquals("alert Error: Disarmed", Device.scan(app, "04A1B2C3"));
        assertEquals(DISARM, server.takeRequest().getPath());
    }

    @Test
    public void tagThatLaunchesTheAppDisarms() throws Exception {
        reply("Disarmed");
        // A tech-discovered intent that starts the activity is handled during launch, so
        // Device.launch already waits for the reply.
        Intent tag = Device.tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, "04A1B2C3");
        assertEquals("alert Error: Disarmed", Device.shown(Device.launch(tag, true).get(), null));
        assertEquals(DISARM, server.takeRequest().getPath());
    }

    @Test
    public void infoTagOpensTagInfoWithoutARequest() throws InterruptedException {
        // This tag ID is handled locally: TagInfoActivity opens with the ID, in upper-case hex,
        // under tag_id, and the mock sees no request.
        assertEquals("opened #Intent;component=com.torsalor.nfcreader/.TagInfoActivity;S.tag_id=8DB78FDA;end", Device.scan(app, "8DB78FDA"));
        assertEquals(0, server.getRequestCount());

        ListView list = Robolectric.buildActivity(TagInfoActivity.class, new Intent().putExtra("tag_id", "8DB78FDA"))
                .setup().get().findViewById(R.id.listTagInfo);
        TextView value = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        assertEquals("8DB78FDA", value.getText().toString());
    }

    @Test
    public void scanErrorsEndInAnAlertOrNothingAndNeverLeaveTheLoaderUp() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // An HTTP error status gives an alert showing the code. A body with no Message, and a scan
        // with an empty ID, show nothing, and only the first two scans reach the mock.
        assertEquals("alert Error: Code 404", Device.scan(app, "04A1B2C3"));
        server.enqueue(new MockResponse().setBody("{\"Code\":\"0\"}"));
        assertEquals("nothing", Device.scan(app, "04A1B2C3"));
        assertEquals("nothing", Device.scan(app, ""));
        assertEquals(2, server.getRequestCount());

        storeServer("http://localhost/no-slash");
        // Retrofit refuses a base URL whose path does not end in a slash, and here that ends in
        // the Fail alert.
        assertEquals(FAIL, Device.scan(Device.launch(new Intent(Intent.ACTION_MAIN), true), "04A1B2C3"));

        storeServer(server.url("/").toString());
        // With the mock shut down the connection fails, and the running app shows the same alert.
        server.shutdown();
        assertEquals(FAIL, Device.scan(app, "04A1B2C3"));
    }

    @Test
    public void savedSettingsReachTheNextScan() throws Exception {
        // A different value is stored first, so the assert below shows that the settings screen
        // loads the saved URL rather than its default.
        storeServer("http://localhost/no-slash");
        reply("Disarmed");
        shadowOf(app.get()).clickMenuItem(R.id.action_info);
        MainActivity settings = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app.get()).getNextStartedActivity()).setup().get();
        EditText edtServer = settings.findViewById(R.id.edtServer);
        assertEquals("http://localhost/no-slash", edtServer.getText().toString());
        edtServer.setText(server.url("/").toString());
        ((EditText) settings.findViewById(R.id.edtStaffId)).setText("C42");
        settings.findViewById(R.id.btnSave).performClick();

        assertTrue(settings.isFinishing());
        assertEquals("alert Error: Disarmed", Device.scan(app, "04A1B2C3"));
        // The next scan goes to the URL typed into settings and carries the saved staff ID.
        assertEquals(DISARM.replace("staffCardId=", "staffCardId=C42"), server.takeRequest().getPath());
    }

    @Test
    public void staffCardCallsSendTheCardIdAndHandBackTheBody() throws Exception {
        // No converter is added, so calls return the raw body. The service's paths replace the
        // base path: the base is /base/, yet requests go to /api/StaffCardDiscovery/.
        StaffCardDiscoveryService service = new Retrofit.Builder().baseUrl(server.url("/base/")).build()
                .create(StaffCardDiscoveryService.class);
        reply("Registered");
        reply("Known");
        assertTrue(service.setCardId("C42").execute().body().string().contains("Registered"));
        assertTrue(service.getCardId("C9").execute().body().string().contains("Known"));
        assertEquals("POST /api/StaffCardDiscovery/?cardid=C42 HTTP/1.1", server.takeRequest().getRequestLine());
        assertEquals("GET /api/StaffCardDiscovery/?cardid=C9 HTTP/1.1", server.takeRequest().getRequestLine());
    }
}
