/*
 * Sets up MobileAppTracker once per process: the first getInstance call initialises it with the
 * advertiser id and conversion key from resources and registers referral sources, then a
 * background thread looks up the Google advertising id and hands it, with the limit-ad-tracking
 * flag, to the shared tracker. Failures are logged, never thrown.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixtania.vme.R;
import com.ixtania.vme.log.LogHub;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

public class MatController
{
  private static MatController instance = null;
  /**
   * Shared with the background thread; null until initMat reaches its assignment, and it stays
   * null for good if MobileAppTracker.init throws, since instance is already set.
   */
  static MobileAppTracker tracker = null;

  private MatController()
  {
  }
  
  /**
   * The activity is used only on the first call; later calls ignore it.
   */
  public static MatController getInstance(Activity activity)
  {
    if (instance == null)
    {
      instance = new MatController();
      initMat(activity);
    }
    return instance;
  }
  
  public static void measureSession()
  {
    // Does nothing until initialisation has set the tracker.
    if (tracker != null)
    {
      tracker.measureSession();
      LogHub.logInfo("VMEMatController", "MAT initialization, measureSession");
    }
  }
  
  private static void initMat(final Activity activity)
  {
    try
    {
      LogHub.logInfo("VMEMatController", "MAT initialization started");
      MobileAppTracker.init(activity, activity.getString(R.string.mat_advertiser_ID), activity.getString(R.string.mat_conversion_key));
      tracker = MobileAppTracker.getInstance();
      tracker.setReferralSources(activity);
      tracker.a(true);
      // The advertising id lookup blocks, so it runs off the calling thread
      Thread thread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // Each lookup failure is logged by type and leaves the tracker without an advertising
            // id.
            AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
            LogHub.logInfo("VMEMatController", "MAT initialization ID:" + adIdInfo.getId());
            MatController.tracker.setGoogleAdvertisingId(adIdInfo.getId(), adIdInfo.isLimitAdTrackingEnabled());
            return;
          }
          catch (IOException e)
          {
            LogHub.logInfo("VMEMatController", "MAT initialization IOException: " + e.toString());
            return;
          }
          catch (GooglePlayServicesNotAvailableException e)
          {
            LogHub.logInfo("VMEMatController", "MAT initialization GooglePlayServicesNotAvailableException: " + e.toString());
            return;
          }
          catch (GooglePlayServicesRepairableException e)
          {
            LogHub.logInfo("VMEMatController", "MAT initialization GooglePlayServicesRepairableException: " + e.toString());
            return;
          }
          catch (Exception e)
          {
            LogHub.logInfo("VMEMatController", "MAT initialization Exception: " + e.toString());
          }
        }
      });
      // The thread is not joined, so getInstance returns before the advertising id is set and
      // measureSession can run first.
      thread.start();
    }
    catch (Exception e)
    {
      LogHub.logInfo("VMEMatController", "MAT initialization failed Exception: " + e.toString());
    }
  }
}
