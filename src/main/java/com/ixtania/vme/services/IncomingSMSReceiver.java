/*
 * Checks the sender of an incoming SMS, joins its parts and takes the first run of four to nine
 * digits as the PIN, then dispatches [1, pin] or [0, 0] as event 1103 on notifier 13. Each SMS
 * that passes the sender check yields one event.
 */
package com.ixtania.vme.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.log.LogHub;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Wi-Fi login PIN from an SMS sent by the server's CLI name (init CLI_NAME, kept in
 * ServerConfig.partnerId) and dispatches event 1103 [status, pin] on notifier 13; status 1 when a
 * PIN was found, else 0.
 */
public class IncomingSMSReceiver extends BroadcastReceiver {

	/**
	 * Nine digits is the most that always fits an int: 999999999 is below Integer.MAX_VALUE.
	 */
	private static final Pattern PIN = Pattern.compile("\\d{4,9}");

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || messages.length == 0) {
			return;
		}
		String sender = messages[0].getOriginatingAddress();
		String cliName = ServerConfig.partnerId;
		// A null or empty CLI name lets every sender through; otherwise a null sender is dropped
		// and any other sender must contain the name, ignoring case.
		if (cliName != null && cliName.length() > 0
				&& (sender == null || !sender.toUpperCase().contains(cliName.toUpperCase()))) {
			return;
		}
		StringBuilder body = new StringBuilder();
		// A long SMS arrives as several parts, so all bodies are joined before matching and a PIN
		// split across parts is still found.
		for (SmsMessage message : messages) {
			body.append(message.getMessageBody());
		}
		LogHub.logInfo("WiFiAuth", "IncomingSMSReceiver.onReceive() sms from " + sender);

		Vector<Integer> result = new Vector<Integer>();
		Matcher matcher = PIN.matcher(body);
		if (matcher.find()) {
			result.addElement(Integer.valueOf(1));
			result.addElement(Integer.valueOf(matcher.group()));
		} else {
			result.addElement(Integer.valueOf(0));
			result.addElement(Integer.valueOf(0));
		}
		EventHub.getInstance().getNotifier(13).dispatchEvent(1103, result);
	}
}
