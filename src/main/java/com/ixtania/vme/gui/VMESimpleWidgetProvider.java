/*
 * Drives a home-screen widget with six clickable views and passes selected broadcasts to
 * VMEWidgetUpdaterService. onUpdate gives each view a broadcast PendingIntent back to this
 * provider, tagged with that view's id. onReceive then uses GlobalApplicationData.paused,
 * ServerConfig.isTest, the wifi state and the action to choose between a clear-list request, a
 * forwarded click or nothing.
 */
package com.ixtania.vme.gui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.log.LogHub;

public class VMESimpleWidgetProvider extends AppWidgetProvider {

	/**
	 * The id goes into a custom: data URI, so each view's intent differs for PendingIntent
	 * matching. Without that, request code 0 plus FLAG_UPDATE_CURRENT would give all buttons one
	 * shared PendingIntent. For id 5 the data is custom:5.
	 */
	public PendingIntent createPendingIntent(Context context, int id) {
		Intent in = new Intent(context, VMESimpleWidgetProvider.class);
		
		in.addCategory(Intent.CATEGORY_ALTERNATIVE);
		in.setData(Uri.parse("custom:" + id));
		in.setAction("action_widget_clicked");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pi;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// super dispatches standard widget broadcasts, such as updates, to onUpdate before the
		// service logic runs.
		super.onReceive(ctx, intent);
		Intent svcIntent = new Intent(ctx.getApplicationContext(),
				com.ixtania.vme.services.VMEWidgetUpdaterService.class);
		// Ask the updater service to clear its list
		if(!GlobalApplicationData.paused){
			// While GlobalApplicationData.paused is false, every broadcast, whatever its action, only
			// asks the service to clear its list.
			svcIntent.setAction("action_clear_list");
			ctx.startService(svcIntent);
		} else{
		
			// On wifi in non-test mode, a non-null action other than cleanup or block-widgets
			// returns here. Cleanup, block-widgets and a null action continue, but the check below
			// forwards none of them, so nothing reaches the service on that path.
			if (!ServerConfig.isTest) {
				// Checks the current network status
				if(HttpCommunication.isWifiConnected())
				{
					LogHub.logInfo("Widget",
							"VMESimpleWidgetProvider.onReceive()  wifi network detected");
					if(intent.getAction() != null)
					{
						String action = intent.getAction();
						if(action.equals("action_cleanup")
								|| action.equals("action_block_widgets"))
						{
							LogHub.logInfo("Widget",
									"VMESimpleWidgetProvider.onReceive() intent action is CLEANUP or BLOCK_WIDGETS");
						}
						else
						{
							LogHub.logInfo("Widget",
									"VMESimpleWidgetProvider.onReceive() intent action other than CLEANUP or BLOCK_WIDGETS");
							return;
						}
					}
				}
				else
				{
					LogHub.logInfo("Widget",
							"VMESimpleWidgetProvider.onReceive() NO wifi");
				}
				
			}
			LogHub.logInfo("Widget",
					"VMESimpleWidgetProvider.onReceive() intent action = "
							+ intent.getAction());
			// Only widget and notification clicks are forwarded, keeping the custom: URI that
			// names the tapped view's id.
			if (intent.getAction() != null
					&& (intent.getAction().equals("action_widget_clicked")
					|| "action_notification_clicked".equals(intent.getAction()))) {
				svcIntent.setData(intent.getData());
				svcIntent.setAction(intent.getAction());
				ctx.startService(svcIntent);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Each widget instance gets the same layout and the same six click intents, one per view
		// id, before it is pushed to the manager.
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews rmv = new RemoteViews(context.getPackageName(),
					R.layout.simple_widget);

			rmv.setOnClickPendingIntent(R.id.repeatbtn, createPendingIntent(
					context, R.id.repeatbtn));
			rmv.setOnClickPendingIntent(R.id.prevbtn, createPendingIntent(
					context, R.id.prevbtn));
			rmv.setOnClickPendingIntent(R.id.nextbtn, createPendingIntent(
					context, R.id.nextbtn));
			rmv.setOnClickPendingIntent(R.id.pause_playbtn,
					createPendingIntent(context, R.id.pause_playbtn));
			rmv.setOnClickPendingIntent(R.id.shufflebtn, createPendingIntent(
					context, R.id.shufflebtn));

			rmv.setOnClickPendingIntent(R.id.album_image, createPendingIntent(
					context, R.id.album_image));
			appWidgetManager.updateAppWidget(appWidgetId, rmv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
