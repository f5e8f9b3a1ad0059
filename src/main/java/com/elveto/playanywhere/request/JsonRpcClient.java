/*
 * Wraps one inventory read. The constructor snapshots the stored revisions, getBody sends that
 * snapshot, and call copies newer revisions and the complete flag from the reply into fields the
 * caller reads afterwards. The previous values are fixed at construction, so calling call again on
 * the same instance sends the same revisions.
 */
package com.elveto.playanywhere.request;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads one inventory delta (InventoryLight.py Read) from the stored consumer and household
 * revisions. The reply's data carries the new revisions, a complete flag and the table rows:
 * {"code":200, "data":{"consumer_revision":n, "household_revision":n, "complete":true,
 * "data":{table:[rows]}}}. Without them the revisions stay as sent and the read counts as
 * complete.
 */
public class JsonRpcClient extends BaseRequest {
    private int previousConsumerRevision;
    private int previousHouseholdRevision;
    private int consumerRevision;
    private int householdRevision;
    private boolean complete = true;

    public JsonRpcClient() {
        DatabaseManager settings = GlobalApplicationData.getSettings();
        previousConsumerRevision = settings.getConsumerClientRevision();
        previousHouseholdRevision = settings.getHouseholdClientRevision();
        // Current revisions start equal to the sent ones, so a failed or empty reply leaves them
        // unchanged: a stored 12 stays 12 unless data.consumer_revision is a number.
        consumerRevision = previousConsumerRevision;
        householdRevision = previousHouseholdRevision;
    }

    public Object call(String service, String method, String fmt) {
        Map<Object, Object> reply = sendRequest(service, method, fmt);
        if (reply != null && reply.get("data") instanceof Map) {
            Map data = (Map) reply.get("data");
            // json-simple yields Long, so the value is tested as Number and narrowed with
            // intValue; a value beyond int range is truncated.
            if (data.get("consumer_revision") instanceof Number) {
                consumerRevision = ((Number) data.get("consumer_revision")).intValue();
            }
            if (data.get("household_revision") instanceof Number) {
                householdRevision = ((Number) data.get("household_revision")).intValue();
            }
            if (data.get("complete") instanceof Boolean) {
                complete = (Boolean) data.get("complete");
            }
        }
        // The whole reply is returned even when its code is not 200, so callers check the code
        // themselves. Fields update only when data is a map.
        return reply;
    }

    @Override
    public Map<Object, Object> getHeaders(String url) {
        Map<Object, Object> headerParams = new HashMap<Object, Object>();
        headerParams.put("app_ver", AppInfo.getAppVersion());
        headerParams.put("app_code", AppInfo.getAppCode());
        headerParams.put("session_id", AppInfo.getSessionId());
        headerParams.put("hardware_id", AppInfo.getHardwareId());
        return headerParams;
    }

    @Override
    public Map<Object, Object> getBody(String url) {
        Map<Object, Object> bodyParams = new HashMap<Object, Object>();
        // The stored revisions from construction are sent, not the ones call may have updated, so
        // the server answers relative to the last saved point.
        bodyParams.put("consumer_client_revision", previousConsumerRevision);
        bodyParams.put("household_client_revision", previousHouseholdRevision);
        return bodyParams;
    }

    public int getConsumerRevision() {
        return consumerRevision;
    }

    public int getHouseholdRevision() {
        return householdRevision;
    }

    public int getPreviousConsumerRevision() {
        return previousConsumerRevision;
    }

    public int getPreviousHouseholdRevision() {
        return previousHouseholdRevision;
    }

    public boolean isComplete() {
        return complete;
    }
}
