/*
 * Turns the "server_commands" list of a server response into separate ServerCommandsService
 * starts, one for each entry with a non-empty "code", and passes that code as an int extra.
 */
package com.elveto.playanywhere.synchronization;

import android.content.Context;
import android.content.Intent;

import com.elveto.playanywhere.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ServerCommandManager {

	static Boolean enabled = true;

	public final static void dispatchCommands(Context applicationContext, HashMap<Object, Object> result) {
		final ArrayList<HashMap> serverCommands = (ArrayList<HashMap>) result.get("server_commands");

		// A null or empty list means the response carried no commands, so nothing is started.
		if (serverCommands == null || !(serverCommands.size() > 0)) {
			return;
		}

		for (HashMap map : serverCommands) {
			String tmp = (String) map.get("code");
			if (tmp != null && tmp.length() > 0) {
				// A code that is not a decimal integer throws NumberFormatException here, which
				// ends the loop for the remaining entries.
				int command = Integer.parseInt(tmp);
				Logger.info("ServerCommandManager", tmp + " ");
				Intent commandIntent = new Intent(applicationContext.getApplicationContext(), ServerCommandsService.class);
				commandIntent.putExtra("key_server_command_code", command);
				applicationContext.startService(commandIntent);
			}
		}

	}

}
