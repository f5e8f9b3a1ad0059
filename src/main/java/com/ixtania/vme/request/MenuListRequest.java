/*
 * Fetches the server's menu list and publishes it as a map from name to flag. The shared instance
 * builds a fixed URL with no parameters. parseResponse fills a HashMap from the reply's response
 * array and passes it to fireEvent as the only element of a Vector; fireEvent dispatches event 402
 * on notifier 35.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuListRequest extends ServerRequest
{
	private static MenuListRequest instance;

	public static MenuListRequest getInstance()
	{
		if (instance == null)
			instance = new MenuListRequest();
		return instance;
	}

	private MenuListRequest()
	{

	}

	@Override
	protected String formRequest()
	{
		String requestUrl = null;

   		try
   		{
   			requestUrl = ServerConfig.getServerUrl() + "get_menu_list.php";

   			DebugLog.log("ServerCommunication", "GetMenuList.formRequest() RequestUrl : " + requestUrl);
   		}
   		catch (Exception e)
   		{
   			DebugLog.log("ServerCommunication", "GetMenuList.formRequest() Exception : " + e);
   			if (AppConfig.debug)
   				e.printStackTrace();
   		}

   		return requestUrl;
	}

	@Override
   public void fireEvent(Object obj)
   {
      EventNotifier notifier = EventHub.getInstance().getNotifier(35);
      DebugLog.log("ServerCommunication", "GetMenuList.fireEvent() EVENT_NOTIFIER_MENU_LIST");
      notifier.dispatchEvent(402, obj);
   }

	@Override
	protected void parseResponse(String data)
	{
		DebugLog.log("ServerCommunication", "GetMenuList.parseResponse() Response JSON string : " + data);
		// Keys are the Name strings and values the Flag ints. A repeated name keeps the later
		// flag.
		HashMap hashMenu=new HashMap<String, Integer>();
      try
		{
			// A JSONException, such as a missing response array or an entry without Name or Flag,
			// only prints a stack trace, and no event is dispatched.
			JSONArray jsonArray=new JSONObject(data).getJSONArray("response");
			for(int t=0;t<jsonArray.length();t++)
			{
				JSONObject jsonObject=jsonArray.getJSONObject(t);
				 String name = jsonObject.getString("Name");
				 int flag = jsonObject.getInt("Flag");
				 hashMenu.put(name,flag);
				
			}
			Vector reqInfo = new Vector();

			reqInfo.addElement(hashMenu);
			fireEvent(reqInfo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
