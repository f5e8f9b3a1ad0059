/*
 * Widget provider for the home screen. Static helpers build RemoteViews for a list widget and a
 * simple widget, and wire each button to a broadcast PendingIntent whose "custom:<viewId>" data
 * URI identifies the button. Broadcasts reaching onReceive pass gates on
 * GlobalApplicationData.paused, ServerConfig.isTest and wifi state. Those that pass are forwarded
 * as a started VMEWidgetUpdaterService intent carrying the same action, and click data when
 * present. onUpdate rebuilds every list widget it is given.
 */
package com.ixtania.vme.gui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.services.VMEGridViewAdapterService;
import com.ixtania.vme.services.VMEWidgetService;
import com.ixtania.vme.services.VMEWidgetUpdaterService;

public class VMEListWidgetProvider extends AppWidgetProvider
{
  /**
   * Every button uses request code 0, so the data URI is what keeps the PendingIntents apart:
   * intents that differ only in extras would resolve to one PendingIntent. View id 42 gives
   * "custom:42". The intent is mutable because it also serves as a collection template, and the
   * system has to merge each item's fill-in intent into it.
   */
  public static PendingIntent createListClickIntent(Context context, int viewId)
  {
    Intent intent = new Intent(context, VMEListWidgetProvider.class);
    intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
    intent.setData(Uri.parse("custom:" + viewId));
    intent.setAction("action_list_widget_clicked");
    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
  }

  @SuppressLint({"NewApi"})
  public static void updateListWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    // Repeats the same setup for each widget id; an empty array does nothing.
    int count = appWidgetIds.length;
    for (int j = 0; j < count; j++)
    {
      int appWidgetId = appWidgetIds[j];
      // The list and the album grid are each fed by their own adapter service, and the
      // "intentType" extra tells the two intents apart.
      Intent listIntent = new Intent(context, VMEWidgetService.class);
      listIntent.putExtra("intentType", "listIntent");
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.list_widget);
      views.setRemoteAdapter(R.id.widget_songlist, listIntent);
      views.setEmptyView(R.id.widget_songlist, R.id.empty_view);
      Intent gridIntent = new Intent(context, VMEGridViewAdapterService.class);
      gridIntent.putExtra("intentType", "girdIntent");
      views.setRemoteAdapter(R.id.widget_albumgrid, gridIntent);
      views.setEmptyView(R.id.widget_albumgrid, R.id.grid_empty_view);
      // The album grid and the red line under the recommended button start hidden.
      views.setViewVisibility(R.id.album_grid_layout, View.GONE);
      views.setViewVisibility(R.id.iv_widget_recommendedBtn_red_line, View.GONE);
      views.setOnClickPendingIntent(R.id.list_widget_repeatbtn, createListClickIntent(context, R.id.list_widget_repeatbtn));
      views.setOnClickPendingIntent(R.id.list_widget_prevbtn, createListClickIntent(context, R.id.list_widget_prevbtn));
      views.setOnClickPendingIntent(R.id.list_widget_nextbtn, createListClickIntent(context, R.id.list_widget_nextbtn));
      views.setOnClickPendingIntent(R.id.list_widget_pause_playbtn, createListClickIntent(context, R.id.list_widget_pause_playbtn));
      views.setOnClickPendingIntent(R.id.list_widget_shufflebtn, createListClickIntent(context, R.id.list_widget_shufflebtn));
      views.setOnClickPendingIntent(R.id.widget_recommendedBtn, createListClickIntent(context, R.id.widget_recommendedBtn));
      views.setOnClickPendingIntent(R.id.widget_now_playingBtn, createListClickIntent(context, R.id.widget_now_playingBtn));
      views.setOnClickPendingIntent(R.id.list_widget_album_image, createListClickIntent(context, R.id.list_widget_album_image));
      // Collection items cannot carry their own click PendingIntent, so each collection gets one
      // template; onReceive then copies the "clickPostion" extra from the merged intent.
      views.setPendingIntentTemplate(R.id.widget_albumgrid, createListClickIntent(context, R.id.widget_albumgrid));
      // Tells the host to reload the collection data from the adapter service.
      appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_songlist);
      views.setPendingIntentTemplate(R.id.widget_songlist, createListClickIntent(context, R.id.widget_songlist));
      appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_albumgrid);
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }

  /**
   * Same scheme as createListClickIntent, but the broadcast goes to VMESimpleWidgetProvider with
   * its own action. It stays immutable because no template fill-in is used here.
   */
  public static PendingIntent createSimpleClickIntent(Context context, int viewId)
  {
    Intent intent = new Intent(context, VMESimpleWidgetProvider.class);
    intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
    intent.setData(Uri.parse("custom:" + viewId));
    intent.setAction("action_widget_clicked");
    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  public static void updateSimpleWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    int count = appWidgetIds.length;
    for (int j = 0; j < count; j++)
    {
      int appWidgetId = appWidgetIds[j];
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.simple_widget);
      views.setOnClickPendingIntent(R.id.repeatbtn, createSimpleClickIntent(context, R.id.repeatbtn));
      views.setOnClickPendingIntent(R.id.prevbtn, createSimpleClickIntent(context, R.id.prevbtn));
      views.setOnClickPendingIntent(R.id.nextbtn, createSimpleClickIntent(context, R.id.nextbtn));
      views.setOnClickPendingIntent(R.id.pause_playbtn, createSimpleClickIntent(context, R.id.pause_playbtn));
      views.setOnClickPendingIntent(R.id.shufflebtn, createSimpleClickIntent(context, R.id.shufflebtn));
      views.setOnClickPendingIntent(R.id.album_image, createSimpleClickIntent(context, R.id.album_image));
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
  {
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
      // The host category is read only to log whether the widget sits on the keyguard; nothing
      // else depends on it.
      boolean onKeyguard = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1) == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
      LogHub.logInfo("Widget", "VMEListWidgetProvider.onAppWidgetOptionsChanged()  on keygaurd : " + onKeyguard);
    }
  }

  @Override
  public void onEnabled(Context context)
  {
    super.onEnabled(context);
    LogHub.logInfo("Widget", "VMEListWidgetProvider.onEnabled() list widget onEnabled");
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Gates run in order. When GlobalApplicationData.paused is false, the updater service is only told
    // to clear the list.
    super.onReceive(context, intent);
    // Built before the gates so that the early exit and the final forward both target the same
    // service.
    Intent serviceIntent = new Intent(context.getApplicationContext(), VMEWidgetUpdaterService.class);
    if (!GlobalApplicationData.paused)
    {
      serviceIntent.setAction("action_clear_list");
      context.startService(serviceIntent);
      return;
    }
    String tag;
    // Outside the test configuration, on wifi, a non-null action must be cleanup or block-widgets
    // to go further, while a null action passes. Without wifi, every action passes.
    if (!ServerConfig.isTest)
    {
      boolean wifiConnected = HttpCommunication.isWifiConnected();
      tag = "Widget";
      if (wifiConnected)
      {
        LogHub.logInfo(tag, "VMEListWidgetProvider.onReceive()  wifi network detected");
        if (intent.getAction() != null)
        {
          String action = intent.getAction();
          if ((!action.equals("action_cleanup")) && (!action.equals("action_block_widgets")))
          {
            LogHub.logInfo(tag, "VMEListWidgetProvider.onReceive() intent action other than CLEANUP or BLOCK_WIDGETS");
            return;
          }
          LogHub.logInfo(tag, "VMEListWidgetProvider.onReceive() intent action is CLEANUP or BLOCK_WIDGETS");
        }
      }
      else
      {
        LogHub.logInfo(tag, "VMEListWidgetProvider.onReceive() NO wifi");
      }
    }
    LogHub.logInfo("Widget", "VMEListWidgetProvider.onReceive()  intent = " + intent.getAction());
    // Button and notification clicks carry the view id in the data URI. The click position
    // defaults to −1 when the sender set none.
    if (((intent.getAction() != null) && (intent.getAction().equals("action_list_widget_clicked"))) || ("action_notification_clicked".equals(intent.getAction())))
    {
      LogHub.logInfo("Widget", "VMEListWidgetProvider.onReceive()  intent data = " + intent.getData());
      serviceIntent.setData(intent.getData());
      serviceIntent.putExtra("clickPostion", intent.getIntExtra("clickPostion", -1));
    }
    // The action is copied so the service can tell which broadcast produced the intent.
    serviceIntent.setAction(intent.getAction());
    context.startService(serviceIntent);
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    LogHub.logInfo("Widget", "VMEListWidgetProvider.onUpdate()");
    int sdkInt = Build.VERSION.SDK_INT;
    // Only SDK 14 and above reach updateListWidgets, which relies on setRemoteAdapter.
    if ((sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH))
    {
      updateListWidgets(context, appWidgetManager, appWidgetIds);
    }
    super.onUpdate(context, appWidgetManager, appWidgetIds);
  }
}
