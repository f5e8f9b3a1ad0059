/*
 * Pulls the inventory through the JSON-RPC "InventoryLight.py" Read call and stores each response
 * body, plus the consumer and household revisions, in the settings store. The call is repeated
 * until both revisions equal the client's previous values and the client reports the result
 * complete.
 */
package com.elveto.playanywhere.synchronization;

import android.content.Context;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.request.JsonRpcClient;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.HashMap;

class SyncManager {

	private Context context;

	private DatabaseManager trackStore;

	public SyncManager() {
		trackStore = GlobalApplicationData.getSettings();
		context = trackStore.getContext();
	}

	private void syncInventory() {
		Logger.info("SyncManager", "Start syncing inventory...");
		boolean cRevisionChanged, hRevisionChanged, complete;
		HashMap<Object, Object> body;
		JsonRpcClient client;
		do {
			client = new JsonRpcClient();
			body = (HashMap<Object, Object>) client.call("InventoryLight.py", "Read", "jsonrpc");
			int rpcConsumerRevision = client.getConsumerRevision();
			int rpcHouseholdRevision = client.getHouseholdRevision();
			// A null body or code 503 stops the loop at once, keeping whatever earlier passes
			// already stored.
			if (body != null && !(((Long) body.get("code")).longValue() == 503)) {
				trackStore.persistMap(body);
				trackStore.setConsumerClientRevision(rpcConsumerRevision);
				trackStore.setHouseholdClientRevision(rpcHouseholdRevision);
				// Example: if the client reports revision 12 against a previous 11,
				// cRevisionChanged is true and another Read is issued.
				cRevisionChanged = rpcConsumerRevision != client.getPreviousConsumerRevision();
				hRevisionChanged = rpcHouseholdRevision != client.getPreviousHouseholdRevision();
				complete = client.isComplete();
			} else {
				break;
			}
		} while (cRevisionChanged || hRevisionChanged || !complete);
		Logger.info("SyncManager", "Done syncing inventory...");
	}

	public void startSync() {
		syncInventory();
	}
}
