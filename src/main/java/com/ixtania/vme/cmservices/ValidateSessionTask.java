/*
 * Asks the server whether the current session is still valid without requiring sign-in. It
 * dispatches 0 for a "200" code, -1 for any other code or a null response, and null when parsing
 * throws. The event is 115 on notifier 14.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.log.LogHub;

import java.util.Map;

public class ValidateSessionTask extends ServerOperation {
	
	public ValidateSessionTask( ){
		super();
		this.requiresAuth = false;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected Map<Object, Object> performOperation2() {
		        
	    Map<Object, Object> result = null;
	    
	    try {
			result = (Map<Object, Object>) GlobalApplicationData.getSettings().readSessionValidation();
			
		} catch (Exception ex) {
			LogHub.logInfo("ValidateSession", "performOperation() Exception");
			ex.printStackTrace();
		}
		
	    return result;
	}

	@Override
	protected void fireEvent2(Object result) { 
	 
		EventHub.getInstance()
		.getNotifier(14)
		.dispatchEvent(115, result);
	}

	@Override
	@SuppressWarnings({ "boxing", "unused" })
	protected void parseResponse2(Map result) 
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
			// As in ReadPartnerInfoTask, an exception sends null, so listeners must handle a null
			// result as well as -1.
			fireEvent2(null);
			LogHub.logInfo("ValidateSession", "parseResponse() Exception");
			ex.printStackTrace();
		}
	}
}
