/*
 * Sends plan, billing and Wi-Fi login requests to the stub server and checks the raw reply Vectors
 * by position. The plan list is read first with no active subscription; the test then gives the
 * default subscriber a plan on the server and asks again. The Wi-Fi test takes the PIN the server
 * issued straight from the stub, then sends one wrong PIN and the right one.
 */
package com.ixtania.vme.request;

import static com.ixtania.vme.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.ixtania.vme.TestApp;
import com.ixtania.vme.model.ContentSubscription;

import stubserver.StubServer;

/** Plans and billing as the subscriber sees them (no plan, purchases unpaid), and the Wi-Fi PIN login. */
@RunWith(RobolectricTestRunner.class)
public class PlansAndWifiLoginTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Test
    public void noActivePlanAndPurchaseUnpaid() throws Exception {
        Vector plans = (Vector) await(13, 101, () -> new GetAllPlan(1).send());
        assertEquals("1", plans.elementAt(0));
        // With no active plan the second slot is null rather than an empty Vector.
        assertNull(plans.elementAt(1));
        assertEquals(1, ((Vector) plans.elementAt(2)).size());

        Hashtable<String, Object> buy = new Hashtable<String, Object>();
        buy.put("contentId", 2001L);
        buy.put("contentTitle", "Barish Ki Dhun");
        buy.put("contentType", "track");
        buy.put("CONTENT_QUALITY_LOW", "l");
        buy.put("planId", 3L);
        buy.put("deviceModel", "Robolectric");
        Vector bill = (Vector) await(13, 109, () -> new AccessKeyRequest(AccessKeyRequest.MODE_SUBSCRIBE, buy).send());
        assertEquals("1", bill.elementAt(0));
        // The bill echoes the contentId from the table as a Long, so it is compared with 2001L and
        // not the int 2001.
        assertEquals(2001L, bill.elementAt(2));

        // only a plan the server knows of shows as the subscription
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        plans = (Vector) await(13, 101, () -> new GetAllPlan(1).send());
        assertEquals("S", ((ContentSubscription) ((Vector) plans.elementAt(1)).elementAt(0)).getPlanType());
    }

    @Test
    public void wifiLoginWithSmsPin() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow connectivity manager is told that a Wi-Fi network is connected, so
        // the app sees Wi-Fi during the PIN requests.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final long msisdn = 919800000123L;
        Vector sent = (Vector) await(13, 1102, () -> new GetWifiPassword(msisdn).send());
        assertEquals(0, sent.elementAt(0));
        // lastPin gives the PIN string the stub generated for this number; it is parsed so that a
        // wrong value can be derived from it.
        final int pin = Integer.parseInt(stub.server.lastPin("" + msisdn));

        // The wrong PIN is one more than the real one, with 9999 wrapping to 1000, so it always
        // differs: a PIN of 4821 gives 4822. Slot 1 is then 1, where the right PIN gives 0.
        Vector wrong = (Vector) await(13, 1104, () -> new WifiPasswordAuthenticator(msisdn, pin == 9999 ? 1000 : pin + 1).send());
        assertEquals(1, wrong.elementAt(1));
        Vector ok = (Vector) await(13, 1104, () -> new WifiPasswordAuthenticator(msisdn, pin).send());
        assertEquals(0, ok.elementAt(0));
        assertEquals(0, ok.elementAt(1));   // authenticated
        assertEquals(1, ok.elementAt(3));   // but not subscribed
        assertEquals(1, ok.elementAt(5));   // and no free Wi-Fi streaming
    }
}
