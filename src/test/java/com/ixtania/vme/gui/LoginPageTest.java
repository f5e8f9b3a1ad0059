/*
 * Drives the Wi-Fi sign-in screen under Robolectric against the stub server that the rule starts,
 * and follows the screen's progress by its step title: Step 1 is number entry, Step 2 waits for
 * the PIN, Step 3 is done. signIn walks the shared path up to the PIN and delivers the PIN as an
 * SMS_RECEIVED broadcast that sms and pack build from a raw GSM PDU. setUp runs before each test;
 * it clears the stored number and reports Wi-Fi as connected. A plan set on the stub for the
 * number, or a wrong PIN, then decides whether the screen lets the user in, offers plans or
 * refuses.
 */
package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.model.VmeUser;

/** Wi-Fi sign-in: the number asks the server for a PIN, the PIN's SMS (event 1103) completes the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    /**
     * The number typed on the screen, and the key under which the stub server records the PIN it
     * issues and the plan it serves.
     */
    private static final String NUMBER = "9900000002";
    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithStartedApp();

    @Before
    public void setUp() throws Exception {
        // a subscriber not yet known to the app, on Wi-Fi
        GlobalApplicationData.getSettings().setMsisdn(0);
        // The shadow ConnectivityManager is told that a Wi-Fi network is connected, so every
        // connectivity query made during the test sees Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private VMELoginPageActivity signIn() throws Exception {
        // With a null PIN, the overload sends the PIN that the stub server issued for NUMBER.
        return signIn(null);
    }

    /** Number entry, T&C, "Generate PIN", then the PIN (the server's, unless given) arrives by SMS; returns the screen. */
    private VMELoginPageActivity signIn(String pin) throws Exception {
        VMELoginPageActivity a = TestApp.start(VMELoginPageActivity.class,
                TestApp.intent(VMELoginPageActivity.class).putExtra("subscription", false));
        // The step title is the only progress marker the helpers wait on; its text moves from
        // "Step 1" to "Step 2" to "Step 3".
        TextView step = a.findViewById(R.id.tv_step_title);
        // the offer image, then the number entry
        assertTrue(TestApp.idleUntil(() -> a.findViewById(R.id.rl_msisdn_entry_layout).isShown(), 10000));
        assertEquals("Step 1", step.getText().toString());
        ((EditText) a.findViewById(R.id.et_msisdnentry)).setText(NUMBER);
        assertFalse(a.findViewById(R.id.btn_continue).isEnabled()); // terms first
        ((CheckBox) a.findViewById(R.id.chk_terms)).setChecked(true);
        a.findViewById(R.id.btn_continue).performClick();
        // Both conditions must hold before the SMS is built, because the next line reads the
        // issued PIN back from the stub server; waiting only for the title could send a null PIN.
        assertTrue(TestApp.idleUntil(() -> stub.server.lastPin(NUMBER) != null && "Step 2".equals(step.getText().toString()), 20000));
        // The broadcast goes out through the activity's context, as the system's SMS_RECEIVED
        // broadcast would; a PIN passed in replaces the server's PIN.
        a.sendBroadcast(sms("STUBCLI", "Your VME PIN is " + (pin != null ? pin : stub.server.lastPin(NUMBER))));
        return a;
    }

    @Test
    public void subscriberSignsInWithTheSmsPinAndGoesHome() throws Exception {
        // Plan 1 gives NUMBER an active plan, so the sign-in completes; the test at 96 sets no
        // plan and gets the plan list instead.
        stub.server.setActivePlan(NUMBER, 1);
        VMELoginPageActivity a = signIn();
        TextView step = a.findViewById(R.id.tv_step_title);
        assertTrue(TestApp.idleUntil(() -> "Step 3".equals(step.getText().toString()), 20000));
        assertEquals("Wi-Fi sign-in complete", ((TextView) a.findViewById(R.id.tv_status_title)).getText().toString());
        // the server's access message as the offer text
        assertTrue(((TextView) a.findViewById(R.id.tv_offer_text)).getText().toString()
                .startsWith("Enjoy free streaming on Wi-Fi with your Unlimited Monthly plan until "));
        // 5 s later: the app tour on the first run, else home
        boolean firstRun = GlobalApplicationData.getSettings().isFirstRun();
        // firstRun is read before the screen's delay runs out, so the expected next activity is
        // chosen from the setting as it stood at sign-in.
        assertTrue(TestApp.idleUntil(() -> a.isFinishing(), 10000));
        assertEquals(firstRun ? VMEHelpScreen.class : VMENewHomeBaseActivity.class, TestApp.next(20000).getClass());
    }

    @Test
    public void unsubscribedNumberIsOfferedPlansNotLetIn() throws Exception {
        VMELoginPageActivity a = signIn();
        ListView plans = a.findViewById(R.id.lv_login_subscription_plan_list);
        // With no plan on the stub, the PIN step ends on a shown, non-empty plan list.
        assertTrue(TestApp.idleUntil(() -> plans.isShown() && plans.getAdapter() != null && plans.getAdapter().getCount() > 0, 20000));
        // The screen is neither closed nor replaced: no activity was started.
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        stub.server.setActivePlan(NUMBER, 1);
        // A fixed PIN takes the place of the one the stub server issued, so the server's check
        // fails.
        VMELoginPageActivity a = signIn("98765");
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
        assertTrue(TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Wrong number or PIN"));
        // Refusing the PIN leaves the screen on Step 2 until the dialog is dismissed.
        assertEquals("Step 2", ((TextView) a.findViewById(R.id.tv_step_title)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void afterAWrongPinGeneratePinAsksAgain() throws Exception {
        stub.server.setActivePlan(NUMBER, 1);
        VMELoginPageActivity a = signIn("98765");
        TextView step = a.findViewById(R.id.tv_step_title);
        assertTrue(TestApp.idleUntil(() -> TestApp.dialog() != null, 20000));
        // OK on the refusal dialog sends the screen back to Step 1; the next line waits for that.
        TestApp.dialog().findViewById(R.id.ll_btn_ok).performClick();
        assertTrue(TestApp.idleUntil(() -> "Step 1".equals(step.getText().toString()), 5000));

        ((CheckBox) a.findViewById(R.id.chk_terms)).setChecked(true);
        // The number is still in its field, so this click goes straight to a second PIN request.
        a.findViewById(R.id.btn_continue).performClick(); // Generate PIN again
        // step 2 follows the server's reply to a second PIN request
        assertTrue(TestApp.idleUntil(() -> "Step 2".equals(step.getText().toString()), 20000));
    }

    @Test
    public void okOnTheEmptyNumberDialogLeavesStepOneAndNobodySignedIn() throws Exception {
        // Same launch as signIn, but it stops at number entry and leaves the number field empty.
        VMELoginPageActivity a = TestApp.start(VMELoginPageActivity.class,
                TestApp.intent(VMELoginPageActivity.class).putExtra("subscription", false));
        assertTrue(TestApp.idleUntil(() -> a.findViewById(R.id.rl_msisdn_entry_layout).isShown(), 10000));
        // The current user object is kept so that assertSame can prove the failed attempt did not
        // replace it.
        VmeUser before = Core.getInstance().getVmeUser();
        ((CheckBox) a.findViewById(R.id.chk_terms)).setChecked(true);
        a.findViewById(R.id.btn_continue).performClick(); // no number entered
        Dialog invalid = TestApp.dialog();
        assertTrue(TestApp.texts(invalid.getWindow().getDecorView()).contains("Invalid Mobile No."));

        invalid.findViewById(R.id.ll_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // what the OK posts runs on the main thread, uncaught
        // The OK button dismisses the invalid-number dialog, and no other dialog takes its place.
        assertNull(TestApp.dialog());
        assertEquals("Step 1", ((TextView) a.findViewById(R.id.tv_step_title)).getText().toString());
        assertSame(before, Core.getInstance().getVmeUser());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** An SMS_RECEIVED broadcast as the radio delivers it: one GSM SMS-DELIVER PDU, alphanumeric sender. */
    private static Intent sms(String sender, String body) {
        // Field order is the SMS-DELIVER layout: SMSC, first octet, sender address, PID, coding
        // scheme, timestamp, user-data length, user data.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        byte[] from = pack(sender);
        // For an alphanumeric sender, the address length counts useful semi-octets of the packed
        // 7-bit text, that is ceil(7n/4); "STUBCLI" gives (49 + 3) / 4 = 13.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0); // alphanumeric
        pdu.write(from, 0, from.length);
        pdu.write(0x00); // PID
        pdu.write(0x00); // GSM 7-bit
        byte[] time = { 0x52, 0x21, 0x61, 0x30, 0x00, 0x00, 0x00 };
        pdu.write(time, 0, time.length);
        byte[] text = pack(body);
        // With 7-bit coding, the user-data length counts septets (characters), not bytes; write
        // keeps only the low 8 bits.
        pdu.write(body.length());
        pdu.write(text, 0, text.length);
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp");
    }

    /** GSM 7-bit packing of plain ASCII letters, digits and spaces. */
    private static byte[] pack(String s) {
        // Septets are packed end to end, so n characters need ceil(7n/8) bytes; for example, 8
        // characters take 7 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7;
            int c = s.charAt(i) & 0x7F;
            // The character's low bits go into its byte at the bit offset; the cast drops whatever
            // overflows past bit 7.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // Only an offset of 2 or more pushes bits past the byte; at offset 1 the seven bits
            // end exactly at bit 7. For "AB", 'B' sits at bit 7, so out[0] gets 0x42 << 7, which
            // truncates to 0x00, and out[1] gets 0x42 >> 1 = 0x21, giving 41 21.
            if (bit % 8 > 1 && bit / 8 + 1 < out.length) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }
}
