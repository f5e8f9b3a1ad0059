/*
 * Sends a batch of ratings for one user to the server and reports the outcome as a dispatched
 * event. performOperation2 passes the list, token and user id to the settings object and returns
 * its response map, or null if the call throws. parseResponse2 reduces that map to 0 when its
 * "code" entry reads 200 and to -1 otherwise, and fireEvent2 sends the number on notifier 15 as
 * event 1303.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.data.model.IdValuePair;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.log.LogHub;

import java.util.List;
import java.util.Map;

public class RatingUpdateBatchTask extends ServerOperation {
	
	List<IdValuePair> ratings;
	private String userId;
	private String token;

	public RatingUpdateBatchTask( List<IdValuePair> ratings,String  token,String  userId){
		this.ratings = ratings;
		this.token = token;
		this.userId = userId;
	}

	@Override
	protected Map<Object, Object> performOperation2() {
		        
	    Map<Object, Object> result = null;
	    
	    try {
			result = GlobalApplicationData.getSettings().updateRatingsBatch(ratings,token,userId);
						
		} catch (Exception ex) {
			LogHub.logInfo("RatingUpdateBatch", "performOperation() Exception");
			ex.printStackTrace();
		}
		
	    return result;
	}

	@Override
	protected void fireEvent2(Object result) {
		EventHub.getInstance()
		.getNotifier(15)
		.dispatchEvent(1303, result);		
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
				// A map with no "code" entry makes get return null, so toString throws; the catch
				// below still reports -1.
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
			LogHub.logInfo("RatingUpdateBatch", "parseResponse() Exception");
			ex.printStackTrace();
		}
	}
}
