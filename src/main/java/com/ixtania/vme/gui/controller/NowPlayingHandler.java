/*
 * Turns playback status messages into MiniPlayerController updates: each msg.what code resets,
 * starts or stops playback state, and several codes then publish an event on notifier 32 whose
 * payload is the current track id and playlist id. It also shares the owner's skipCount, counting
 * failed tracks so that two in a row without a start between them show a streaming error instead
 * of skipping on.
 */
package com.ixtania.vme.gui.controller;

import android.os.Handler;
import android.os.Message;

import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.request.GetAllPlan;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.gui.ErrorDialog;
import com.ixtania.vme.log.LogHub;

class NowPlayingHandler extends Handler
{
  final MiniPlayerController owner;
  private String logTag = NowPlayingHandler.class.getSimpleName();
  
  NowPlayingHandler(MiniPlayerController owner)
  {
    this.owner = owner;
  }
  
  // Track id and playlist id of the current track; null when the track has no playlist id
  private Object[] getPlaybackState()
  {
    long l1 = -1L;
    Track currentTrack = owner.nowPlayingService.getCurrentTrack();
    long l3;
    if (currentTrack != null)
    {
      l1 = currentTrack.getId();
      l3 = currentTrack.getPlaylistId();
      if (l3 == -1L) {
        return null;
      }
    }
    else
    {
      // With no current track both ids stay -1, so the payload is {-1, -1} rather than null.
      l3 = -1L;
    }
    return new Object[] { Long.valueOf(l1), Long.valueOf(l3) };
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    obtainMessage();
    Object[] arrayOfObject;
    switch (msg.what)
    {
    case 1:
      LogHub.logInfo(this.logTag, "Loading playing track.");
      // Only in offline mode with Wi-Fi available is a GetAllPlan(1) request sent before loading.
      if ((HttpCommunication.isOfflineMode()) && (HttpCommunication.isWifiConnected())) {
        new GetAllPlan(1).send();
      }
      owner.resetPlaybackState();
      arrayOfObject = getPlaybackState();
      EventHub.getInstance().getNotifier(32).dispatchEvent(174, arrayOfObject);
      return;
    case 2: 
      LogHub.logInfo(this.logTag, "Prepares playing track, starts playing next if available.");
      return;
    case 3:
      // A successful start clears the failure count, so only back-to-back failures reach the
      // dialog threshold.
      owner.skipCount = 0;
      LogHub.logInfo(this.logTag, "Starts playing track, starts playing next if available.");
      owner.sendPlayEvent();
      owner.onSongStarted();
      arrayOfObject = getPlaybackState();
      EventHub.getInstance().getNotifier(32).dispatchEvent(312, arrayOfObject);
      return;
    case 4:
      LogHub.logInfo(this.logTag, "Completes playing track, starts playing next if available.");
      owner.stopPlayback();
      arrayOfObject = getPlaybackState();
      EventHub.getInstance().getNotifier(32).dispatchEvent(314, arrayOfObject);
      return;
    case 8:
    case 9:
      owner.onPlaybackStopped();
      // Without mobile data, production builds always show the network dialog and other builds
      // only when Wi-Fi is down too; no next track is tried on this path.
      if (!HttpCommunication.isMobileDataConnected()) {
        if ((ServerConfig.isProduction) || (!HttpCommunication.isWifiConnected())) {
        	owner.messageDialog = new ErrorDialog(5, owner, "Network Error", "Network connection lost, please check network connections > WiFi and retry. If WiFi unavailable enjoy Acme Tunes through Acme mobile data network", 2);
        }
      }
      else {
        // Trace: a first failure takes skipCount from 0 to 1 and plays the next track if
        // ensureService succeeds; a second takes it to 2, resets it to 0 and shows the streaming
        // error.
        owner.skipCount += 1;
        if (owner.skipCount >= 2){
        	owner.skipCount = 0;
        	owner.messageDialog = new ErrorDialog(4, owner, "ERROR", "We are facing temporary problem with streaming service. Please try again later.", 1);
        }
        else if (owner.ensureService() ){
        	owner.nowPlayingService.playNext2();
        }
      }

      // Reached from every branch above, so the UI, notification and widget refresh even when a
      // dialog is shown.
      owner.refreshPlaybackUi();
      owner.sendBroadcastAction("action_update_notification");
      owner.sendBroadcastAction("action_refresh_widget");
      return;
    case 10:
      LogHub.logInfo(this.logTag, "Track Started Buffering");
      return;
    case 11: 
      LogHub.logInfo(this.logTag, "Track Stopped Buffering");
      return;
    case 12:
    case 13:
      owner.onPlaybackStopped();
      owner.refreshPlaybackUi();
      arrayOfObject = getPlaybackState();
      EventHub.getInstance().getNotifier(32).dispatchEvent(313, arrayOfObject);
      owner.sendBroadcastAction("action_update_notification");
      owner.sendBroadcastAction("action_refresh_widget");
      return;
    default: 
      return;
    } 
  }
}
