/*
 * Handles server command codes on a worker thread. Code 10004 starts a data resync when online;
 * otherwise it sets syncPending so the connectivity receiver starts the resync later.
 */
package com.elveto.playanywhere.synchronization;

import android.app.IntentService;
import android.content.Intent;

import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.util.AppUtils;
import com.elveto.playanywhere.util.GlobalApplicationData;

public class ServerCommandsService extends IntentService {

	public ServerCommandsService() {
		super("ServerCommandsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra reads as zero and, like any other unknown code, does nothing.
		int command = intent.getIntExtra("key_server_command_code", 0);
		Logger.info("ServerCommandsService", command + "");
		switch(command) {
		case 10004:
			if(AppUtils.isNetworkAvailable()) {
				startService(new Intent(getApplicationContext(), SyncDataService.class));
			}else {
				GlobalApplicationData.syncPending = true;
			}			
			break;
		}
	}
}
