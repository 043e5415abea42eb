/*
 * Checks ResponseActivity with a ResponseFromServer built from a hand-written Parcel. It covers
 * the text shown, Picasso loading the room and patient images from a MockWebServer, the close
 * after 20 s, and the Up button finishing the activity.
 */
package com.torsalor.nfcreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.torsalor.nfcreader.models.Patient;
import com.torsalor.nfcreader.models.ResponseFromServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ResponseActivityTest {

    private final MockWebServer server = new MockWebServer();

    /**
     * Patient has no public constructor, so one is made by writing its two strings into a Parcel
     * and rewinding to position 0 before CREATOR reads them back.
     */
    private Patient patient(String name) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeString(server.url("/" + name).toString());
        parcel.setDataPosition(0);
        return Patient.CREATOR.createFromParcel(parcel);
    }

    private ActivityController<ResponseActivity> show(String[] beds, Patient... patients) {
        Parcel parcel = Parcel.obtain();
        // The writes follow the field order of ResponseFromServer's Parcel constructor exactly:
        // message, alarm byte, facility, department, floor, room, beds, patients, image URL. A
        // mismatch would shift every later field.
        parcel.writeString("Alarm disarmed");
        parcel.writeByte((byte) 1);
        for (String field : new String[]{"Main", "Cardiology", "3", "301"}) {
            parcel.writeString(field);
        }
        parcel.writeStringArray(beds);
        parcel.writeTypedList(Arrays.asList(patients));
        parcel.writeString(server.url("/room").toString());
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(ResponseActivity.class,
                new Intent().putExtra("responseFromServer", ResponseFromServer.CREATOR.createFromParcel(parcel))).setup();
    }

    @Test
    public void showsTheResponseLoadsItsImagesAndClosesAt20s() throws Exception {
        Buffer png = new Buffer();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        for (int i = 0; i < 3; i++) {
            // Three images are requested: the room and two patients. Each reply gets its own
            // clone, because serving a Buffer drains it.
            server.enqueue(new MockResponse().setBody(png.clone()));
        }
        // Registering PicassoProvider gives Picasso the context that Picasso.get() needs, since
        // Robolectric does not start content providers on its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<ResponseActivity> controller = show(new String[]{"A", "B"}, patient("Ann"), patient("Bob"));
        ResponseActivity activity = controller.get();

        String shown = "";
        for (int id : new int[]{R.id.txtMsg, R.id.txtAlarm, R.id.txtFacility, R.id.txtDepartment, R.id.txtFloor,
                R.id.txtRoom, R.id.txtBed, R.id.txtNamePatient1, R.id.txtNamePatient2}) {
            shown += ((TextView) activity.findViewById(id)).getText() + "|";
        }
        // An alarm value of true shows as Dropped, and the two beds are joined with a comma and a
        // space.
        assertEquals("Alarm disarmed|Dropped|Main|Cardiology|3|301|A, B|Ann|Bob|", shown);

        ImageView[] images = {activity.findViewById(R.id.imgRoom), activity.findViewById(R.id.imgPatient1),
                activity.findViewById(R.id.imgPatient2)};
        // Images load off the main thread and are posted back. Each round sleeps for the download
        // and advances the looper, until the last image arrives or 50 rounds pass.
        for (int i = 0; i < 50 && images[2].getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        for (ImageView image : images) {
            assertNotNull(image.getDrawable());
        }

        // The activity goes through a restart, then must still be open 19.9 s later and finishing
        // by 20.1 s.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19_900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());

        activity = show(new String[]{"A"}, patient("Ann")).get();
        // A single bed shows with no separator.
        assertEquals("A", ((TextView) activity.findViewById(R.id.txtBed)).getText().toString());
        server.shutdown();
    }

    @Test
    public void upGoesBack() {
        // Built with no extra, which setup survives; Up then finishes the activity.
        ResponseActivity activity = Robolectric.buildActivity(ResponseActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
