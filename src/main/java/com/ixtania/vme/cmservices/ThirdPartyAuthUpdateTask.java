/*
 * Sends a third-party sign-in token to the server under the fixed provider name "google".
 * parseResponse2 reduces the response to 0 for a "200" code and -1 otherwise, then passes it to
 * fireEvent2. In this class fireEvent2 has an empty body, so no event is dispatched.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.log.LogHub;

import java.util.Map;

public class ThirdPartyAuthUpdateTask extends ServerOperation {
	 
	private String token;
	
	public ThirdPartyAuthUpdateTask(String token) {
		// Only the arrival of the token is logged. Its value never reaches the log.
		LogHub.logInfo("ThirdPartyAuthUpdate", "ThirdPartyAuthUpdate() token received");
		this.token = token;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected Map<Object, Object> performOperation2() {
		        
	    Map<Object, Object> result = null;
	    
	    try {
			// The provider name is a literal, so every instance updates the same provider whatever
			// the token came from.
			result = (Map<Object, Object>) GlobalApplicationData.getSettings().updateThirdPartyAuth("google",token);
			 
		} catch (Exception ex) {
			LogHub.logInfo("ThirdPartyAuthUpdate", "performOperation() Exception");
			ex.printStackTrace();
		}
		
	    return result;
	}

	@Override
	protected void fireEvent2(Object result) {
		
	}

	@Override
	@SuppressWarnings("unused")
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
			fireEvent2(-1);
			LogHub.logInfo("ThirdPartyAuthUpdate", "parseResponse() Exception");
			ex.printStackTrace();
		}
	}
}
