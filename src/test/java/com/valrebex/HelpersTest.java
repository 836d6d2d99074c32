/*
 * Exercises the SDK's standalone helpers one at a time against the Robolectric shadows of the game
 * activity supplied by SdkTestCase. The areas covered are schema checks of VAST XML, offer flags
 * kept in preferences, time formatting, CDATA unwrapping, calendar intents, advertising id
 * storage, connectivity change reporting, the logger's history cap and the JSON ad request. Inputs
 * are built inline: temporary files for the validator, which takes paths, and an enlarged
 * permission array for the package shadow. Each test reads results straight from return values,
 * started intents, preferences or private fields.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.CalendarContract;

import com.valrebex.framework.common.Logger;
import com.valrebex.framework.network.NetworkReachability;
import com.valrebex.util.Util;
import com.valrebex.vast.AdRequestBuilder;
import com.valrebex.vast.VASTXmlValidator;
import com.valrebex.vast.model.DeviceInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class HelpersTest extends SdkTestCase {

    /**
     * Writes content as UTF-8 into a new temporary file whose name ends with suffix and returns
     * its path, so inline schema and XML text can be fed to a validator that only takes paths.
     */
    private static String file(String suffix, String content) throws Exception {
        File file = File.createTempFile("vast", suffix);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file.getPath();
    }

    @Test
    public void vastXmlValidator_acceptsAValidFile_andRejectsAnInvalidOne() throws Exception {
        // The schema accepts only a VAST root holding exactly one string Ad element and carrying a
        // required version attribute.
        String schema = file(".xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:element name=\"VAST\"><xs:complexType><xs:sequence><xs:element name=\"Ad\" type=\"xs:string\"/>"
                + "</xs:sequence><xs:attribute name=\"version\" type=\"xs:string\" use=\"required\"/>"
                + "</xs:complexType></xs:element></xs:schema>");
        assertTrue(VASTXmlValidator.isValidXmlSchema(schema, file(".xml", "<VAST version=\"3.0\"><Ad>a</Ad></VAST>")));
        // Fails on two counts: the version attribute is missing, and Wrapper is not the Ad element
        // the sequence demands.
        assertFalse(VASTXmlValidator.isValidXmlSchema(schema, file(".xml", "<VAST><Wrapper/></VAST>")));
        // An unreadable XML path must yield false rather than an exception.
        assertFalse(VASTXmlValidator.isValidXmlSchema(schema, "/nonexistent/vast.xml"));
    }

    @Test
    public void offerPrefs_recordAnActedOffer_andIgnoreEmptyOnes() {
        // A key never saved is not availed. After saving, a value of true marks the offer, while
        // offer-2, saved with no text, must still read as not availed.
        assertFalse(Util.isOfferAlreadyAvailed(game, "offer-1"));
        Util.saveInPrefs(game, "offer-1", "true");
        Util.saveInPrefs(game, "offer-2", "");
        assertTrue(Util.isOfferAlreadyAvailed(game, "offer-1"));
        assertFalse(Util.isOfferAlreadyAvailed(game, "offer-2"));
    }

    @Test
    public void convertToMMSS_dropsWholeHours() {
        // 3725000 ms is 1 h 2 min 5 s. The hour is discarded, leaving minutes and seconds as two
        // digits each, joined by a dot.
        assertEquals("02.05", Util.convertToMMSS(3725000));
        // 59999 ms is 59.999 s, shown as 59, so leftover milliseconds are truncated and never
        // rounded up to a full minute.
        assertEquals("00.59", Util.convertToMMSS(59999));
    }

    @Test
    public void extractCDATA_stripsTheWrapper_andAnUnclosedOneThrows() {
        // Surrounding whitespace is trimmed before the wrapper is removed. The second case shows
        // the angle brackets are optional, and the third shows that text with no wrapper comes
        // back trimmed.
        assertEquals("abc", Util.extractCDATA("  <![CDATA[abc]]>  "));
        assertEquals("abc", Util.extractCDATA("![CDATA[abc]]"));
        assertEquals("http://a/b", Util.extractCDATA(" http://a/b\n"));
        try {
            // An opening marker with no closing one must throw IllegalStateException.
            Util.extractCDATA("<![CDATA[abc");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void createCalenderEvent_startsTheCalendarEditor_andBadJsonThrows() throws Exception {
        // The event JSON carries a title, description, location, and start and end times in
        // yyyy-MM-dd'T'HH:mmZ form. The helper must start an edit activity on the calendar event
        // type with matching extras.
        Util.createCalenderEvent(game, new JSONObject().put("title", "Keynote").put("description", "Launch").put("location", "Hall")
                .put("start", "2026-12-20T18:30+0000").put("end", "2026-12-20T20:00+0000").toString());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("Keynote", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Launch", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("Hall", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Parsing with the same pattern lets the begin and end extras be compared as epoch
        // milliseconds; the explicit offset keeps the result independent of the machine's time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
        assertEquals(format.parse("2026-12-20T18:30+0000").getTime(),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(format.parse("2026-12-20T20:00+0000").getTime(),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        try {
            // A payload holding only a description must surface to the caller as JSONException.
            Util.createCalenderEvent(game, "{\"description\":\"Launch\"}");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void generateAdvertisingId_withoutPlayServices_storesNothing() {
        // When no advertising id can be obtained, nothing is written under ADVERTISING_ID in the
        // boom_preference file, and the getters fall back to an empty id and a limit-tracking
        // value of 0.
        Util.generateAdvertisingId(game);
        assertFalse(game.getSharedPreferences("boom_preference", Context.MODE_PRIVATE).contains(Util.ADVERTISING_ID));
        assertEquals("", Util.getAdvertisingId(game));
        assertEquals(0, Util.getLimitAdTracking(game));
    }

    /**
     * Returns a copy of array one slot longer, with value in the new last slot; for [a] and b it
     * yields [a, b].
     */
    private static String[] append(String[] array, String value) {
        String[] longer = Arrays.copyOf(array, array.length + 1);
        longer[array.length] = value;
        return longer;
    }

    @Test
    public void networkReachability_reportsEachChangeAfterTheFirstBroadcast() {
        List<Boolean> changes = new ArrayList<Boolean>();
        // Each reachability result is reduced to its availability flag and recorded in arrival
        // order.
        NetworkReachability receiver = new NetworkReachability(result -> changes.add(result.isNetworkAvailable()));
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver.onReceive(game, intent);
        // A repeated broadcast with unchanged connectivity must not add a second true.
        receiver.onReceive(game, intent);
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the Wi-Fi and mobile network info makes the next broadcast report the
        // network as gone.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        receiver.onReceive(game, intent);
        // Three broadcasts therefore give exactly two entries: the first state, then the change to
        // unavailable.
        assertEquals(Arrays.asList(true, false), changes);
    }

    @Test
    public void logger_keepsABoundedHistory() throws Exception {
        // Logging far more messages than the cap checks that old entries are dropped rather than
        // kept.
        for (int i = 0; i < 1000; i++) {
            Logger.d("Test", "message " + i);
        }
        // The history is read by reflection from the private static list stkTagMessages, so
        // renaming that field breaks this test.
        Field messages = Logger.class.getDeclaredField("stkTagMessages");
        messages.setAccessible(true);
        assertTrue(((List<?>) messages.get(null)).size() <= 100);
    }

    @Test
    public void createJsonAdRequest_describesAppDeviceUserAndSite() throws Exception {
        // Grants ACCESS_WIFI_STATE by editing the shadow's package info. The permission is
        // appended, and the flags array, indexed in step with it, is grown to the same length with
        // the new slot marked granted.
        PackageInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        app.requestedPermissions = append(app.requestedPermissions, Manifest.permission.ACCESS_WIFI_STATE);
        app.requestedPermissionsFlags = Arrays.copyOf(app.requestedPermissionsFlags, app.requestedPermissions.length);
        app.requestedPermissionsFlags[app.requestedPermissions.length - 1] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the Wi-Fi network info removed, DeviceInfo must still report an address outside the
        // 127 loopback range.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(Util.hasPermission(Manifest.permission.ACCESS_WIFI_STATE, game));
        assertFalse(new DeviceInfo(game).getIpAddress().startsWith("127."));

        // The request must carry the package name as bundle, valrebex.com as domain, and the store
        // details page for that package as storeurl. The device must show Android as os and an
        // empty ifa, matching the missing advertising id above. The user gender must be empty,
        // IAB-09 must be the first site category, and cb must be at least 1.
        JSONObject request = new AdRequestBuilder(game).createJsonAdRequest();
        assertEquals("com.valrebex", request.getJSONObject("app").getString("bundle"));
        assertEquals("valrebex.com", request.getJSONObject("app").getString("domain"));
        assertEquals("https://play.google.com/store/apps/details?id=com.valrebex",
                request.getJSONObject("app").getString("storeurl"));
        assertEquals("Android", request.getJSONObject("device").getString("os"));
        assertEquals("", request.getJSONObject("device").getString("ifa"));
        assertEquals("", request.getJSONObject("user").getString("gender"));
        assertEquals("IAB-09", request.getJSONObject("site").getJSONArray("cat").getString(0));
        assertTrue(request.getJSONObject("site").getInt("cb") >= 1);
    }
}
