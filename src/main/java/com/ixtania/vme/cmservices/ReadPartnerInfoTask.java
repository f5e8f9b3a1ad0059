/*
 * Reads partner information without requiring sign-in and dispatches event 112 on notifier 14. A
 * "200" code yields 0 and any other code or a null response yields -1.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.log.LogHub;

import java.util.Map;

public class ReadPartnerInfoTask extends ServerOperation {
	 
	
	public ReadPartnerInfoTask( ){
		super();
		// Sets requiresAuth to false, unlike the rating tasks, which keep the inherited value.
		this.requiresAuth = false;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected Map<Object, Object> performOperation2() {
		        
	    Map<Object, Object> result = null;
	    
	    try {
			result = (Map<Object, Object>) GlobalApplicationData.getSettings().readPartnerInfo();
			
		} catch (Exception ex) {
			LogHub.logInfo("ReadPartnerInfo", "performOperation() Exception");
			ex.printStackTrace();
		}
		
	    return result;
	}

	@Override
	protected void fireEvent2(Object result) { 
		EventHub.getInstance()
		.getNotifier(14)
		.dispatchEvent(112, result);
	}

	@Override
	@SuppressWarnings({ "boxing", "unused" })
	protected void parseResponse2(Map<Object, Object> result) 
	{	
		try
		{
			int returnCode = -1;
			if(result != null)
			{
				String code = result.get("code").toString();
				if(code.equalsIgnoreCase("200")) {
					returnCode = 0;
				}
				
			}
			
			fireEvent2(returnCode);
		}	
		catch(Exception ex)
		{	 
			// The failure path dispatches null, not -1, so listeners of event 112 can receive 0,
			// -1 or null.
			fireEvent2(null);
			LogHub.logInfo("ReadPartnerInfo", "parseResponse() Exception");
			ex.printStackTrace();
		}
	}
}
