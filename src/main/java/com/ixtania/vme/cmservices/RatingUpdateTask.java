/*
 * Sends one rating with an optional comment for a single content item and reports success or
 * failure as event 123 on notifier 15. The server response map is reduced to 0 for a "200" code
 * and -1 for anything else, including a null map when the call threw.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.log.LogHub;

import java.util.Map;

public class RatingUpdateTask extends ServerOperation {
	
	private Long contentId;
	private String userToken;
	private String rating; 
	private String comment;
	

	/**
	 * The primitive contentId is boxed into the Long field, so the stored value is never null.
	 */
	public RatingUpdateTask( long contentId, String userToken, String rating, String comment){
		this.contentId = contentId;
		this.userToken = userToken;
		this.rating = rating;
		this.comment = comment;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected Map<Object, Object> performOperation2() {
		        
	    Map<Object, Object> result = null;
	    
	    try {
			result = (Map<Object, Object>) GlobalApplicationData.getSettings().updateRating(contentId, userToken, rating, comment);
			
		} catch (Exception ex) {
			LogHub.logInfo("RatingUpdate", "performOperation() Exception");
			ex.printStackTrace();
		}
		
	    return result;
	}

	@Override
	protected void fireEvent2(Object result) {
		EventHub.getInstance()
		.getNotifier(15)
		.dispatchEvent(123, result);		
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
				// The match ignores case but needs the whole string, so "200 OK" counts as failure
				// and yields -1.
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
			LogHub.logInfo("RatingUpdate", "parseResponse() Exception");
			ex.printStackTrace();
		}
	}
	
	
}
