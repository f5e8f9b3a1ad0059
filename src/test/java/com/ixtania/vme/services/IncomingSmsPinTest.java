/*
 * Builds a raw GSM SMS-DELIVER PDU by hand, passes it to the app's SMS receiver inside a
 * received-SMS intent, and checks the event the receiver publishes. The sender is the configured
 * partner id, which the test overrides; tearDown restores it because it is a static shared across
 * tests. A text holding a PIN yields 1 and the PIN, and a text without one yields 0.
 */
package com.ixtania.vme.services;

import static com.ixtania.vme.TestApp.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtania.vme.data.ServerConfig;

/** The Wi-Fi login PIN read from the server's SMS (sender = init CLI_NAME) reaches the login page as event 1103. */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsPinTest {

    private final String cli = ServerConfig.partnerId;

    @After
    public void tearDown() {
        ServerConfig.partnerId = cli;
    }

    /** A GSM SMS-DELIVER PDU: numeric sender, 7-bit text. */
    private static Intent sms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                      // no SMSC
        pdu.write(0x04);                      // SMS-DELIVER
        // The address length counts digits, not octets, and 0x81 is the type-of-address octet that
        // follows it.
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits are stored as swapped nibble pairs, padded with F when the count is odd: "54321"
        // becomes "54321F" and is written as 0x45, 0x23, 0xF1.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                      // PID
        pdu.write(0x00);                      // DCS: GSM 7-bit
        // Fills the seven-octet timestamp field that the SMS-DELIVER layout puts between the
        // coding scheme and the text length.
        pdu.writeBytes(new byte[] { 0x52, 0x21, 0x61, 0x30, 0x00, 0x00, 0x00 });
        // With 7-bit coding the length counts characters, not octets.
        pdu.write(text.length());
        int acc = 0, bits = 0;
        // Packs each character's 7 bits after the previous ones, lowest bits first, and writes
        // each octet once it is full, so 8 characters give 7 octets. Only characters whose GSM
        // code equals their ASCII code come through intact, which holds for the letters, digits,
        // spaces and full stops used here.
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) {
                pdu.write(acc & 0xff);
            }
        }
        // Writes the bits left in the last, partly filled octet.
        if (bits > 0) {
            pdu.write(acc & 0xff);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
        intent.putExtra("format", "3gpp");
        return intent;
    }

    @Test
    public void pinFromTheServersSms() throws Exception {
        ServerConfig.partnerId = "54321";
        final IncomingSMSReceiver receiver = new IncomingSMSReceiver();
        Vector pin = (Vector) await(13, 1103, () -> receiver.onReceive(RuntimeEnvironment.getApplication(),
                sms("54321", "Your PIN is 4821. Do not share it.")));
        assertEquals(1, pin.elementAt(0));
        assertEquals(4821, pin.elementAt(1));
        Vector none = (Vector) await(13, 1103, () -> receiver.onReceive(RuntimeEnvironment.getApplication(),
                sms("54321", "Welcome to the service")));
        assertEquals(0, none.elementAt(0));
    }
}
