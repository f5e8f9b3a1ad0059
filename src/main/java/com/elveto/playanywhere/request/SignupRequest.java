/*
 * Builds a signup body from caller-supplied signup fields and a set id, adding partner id, app
 * code and device model from AppInfo.
 */
package com.elveto.playanywhere.request;

import java.util.HashMap;
import java.util.Map;

public class SignupRequest extends BaseRequest {
    private Map signupFields;
    private Map defaultParams = new HashMap();
    private String setId;

    public SignupRequest(Map signupFields, String setId) {
        this.signupFields = signupFields;
        String hwid = AppInfo.getHardwareId();
        // Copying into a new HashMap keeps the caller's map from gaining the hardware_id entry,
        // and null becomes an empty map. hardware_id is wrapped in a map under the key value and
        // replaces any hardware_id the caller supplied.
        this.signupFields = signupFields == null ? new HashMap() : new HashMap(signupFields);
        Map x = new HashMap();
        x.put("value", hwid);
        this.signupFields.put("hardware_id", x);
      
        this.setId = setId;
    }

    @Override
    public Map<Object, Object> getBody(String url) {
    	defaultParams.put("partner_id", AppInfo.getPartnerId());
    	defaultParams.put("signup_fields", signupFields);
    	defaultParams.put("app_code", AppInfo.getAppCode());
    	defaultParams.put("set_id", setId);
    	defaultParams.put("device_model_name", AppInfo.getDeviceModel());
    	return defaultParams;
    }
 
} // @end
