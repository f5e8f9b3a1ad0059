/*
 * Builds the body of a login request from the device id, passkey and consumer id given at
 * construction, plus partner id, app code and app version read from AppInfo.
 */
package com.elveto.playanywhere.request;

import java.util.HashMap;
import java.util.Map;

/**
 * LoginRequest request object
 */
public class LoginRequest extends BaseRequest {
    private String deviceId;
    private String passkey;
    private int consumerId;
    private String username;
    private String password;
    /**
     * mode starts at 1 and nothing shown changes it, so getBody takes the passkey and consumer_id
     * branch, and username and password stay null.
     */
    private int mode = 1; // 0: username and password, otherwise passkey and consumer id

    /**
     * One map is kept for the life of the object, so each getBody call writes the same keys into
     * it and returns the same instance.
     */
    private Map<Object, Object> params = new HashMap<Object, Object>();

    public LoginRequest(String deviceId, String passkey, int consumerId) {
        this.deviceId = deviceId;
        this.passkey = passkey;
        this.consumerId = consumerId;
    }

    /**
     * {@inheritDoc}
     *
     * body object contain:
     *
     * In order:
     * <ul>
     *     <li>mode == 0?username + password</li>
     *     <li>mode != 0?passkey + consumer_id</li>
     *     <li>device_id</li>
     *     <li>partner_id</li>
     *     <li>app_code</li>
     *     <li>app_ver</li>
     * </ul>
     *
     */

    @Override
    public Map<Object, Object> getBody(String url) {
        if (mode == 0) {
            this.params.put("username", username);
            this.params.put("password", password);
        } else {
            this.params.put("passkey", passkey);
            this.params.put("consumer_id", consumerId);
        }
        this.params.put("device_id", deviceId);
        this.params.put("partner_id", AppInfo.getPartnerId());
        this.params.put("app_code", AppInfo.getAppCode());
        this.params.put("app_ver", AppInfo.getAppVersion());

        return this.params;
    }


}
