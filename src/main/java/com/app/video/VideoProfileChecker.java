/*
 * Probes the device against one test video URL: measureBandwidth downloads it and times the
 * transfer, getNetworkType names the active connection, and checkProfile loads the same URL into a
 * VideoView and reports through a PlayerInfoListener whether playback could be prepared.
 * profileUrl is shared by the download and the playback check. The callback field is written by
 * checkProfile and read later by the player listeners, so checkProfile must run before a result
 * can arrive. Logging depends on the debug flag, except one unconditional message in checkProfile.
 */
package com.app.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.VideoView;

import com.app.io.IoUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoProfileChecker {
    /**
     * Replaced on each checkProfile call, so listeners set up earlier report to the most recent
     * callback.
     */
    PlayerInfoListener callback;
    private String profileUrl = "http://cdn.example/profile-test.mp4";
    /**
     * Starts false, so the constructor's log line never runs unless the class is changed.
     */
    boolean debug = false;

    public VideoProfileChecker() {
        if (this.debug) {
            Log.d("ProfileProbe", "Initilizing ProfileProbe Class");
        }
    }

    /**
     * Returns 64 when any step throws. Otherwise the result is content length (or the counted bytes
     * when the length is unknown) in bits divided by
     * elapsed milliseconds. For example, 500,000 bytes in 2,000 ms gives 4,000,000 / 2,000 =
     * 2,000.
     */
    public int measureBandwidth() {
        if (this.debug) {
            Log.d("ProfileProbe", "in function getCurrentBandwidth");
        }
        // Fallback result, returned whenever the download or calculation throws.
        int currentBandwidth = 64;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(this.profileUrl);
            // This first connection is used only for the declared content length; the body is read
            // through a separate openStream call below.
            URLConnection conexion = url.openConnection();
            conexion.connect();
            // getContentLength gives -1 when the server sends no length, which makes the formula
            // use the counted bytes instead.
            int lenghtOfFile = conexion.getContentLength();
            if (this.debug) {
                Log.d("ProfileProbe", "Length of File : " + lenghtOfFile);
            }
            input = new BufferedInputStream(url.openStream());
            // The downloaded bytes are written to this fixed path, replacing any earlier file
            // there.
            output =  new FileOutputStream("/sdcard/speed");
            byte[] data = new byte[1024];
            long total = 0;
            // Timing starts after both connections are open, so connection setup is not counted in
            // the elapsed time.
            long startTime = System.currentTimeMillis();
            if (this.debug) {
                Log.d("ProfileProbe", "StartTime : " + startTime);
            }
            while (true) {
                int read = input.read(data);
                if (read != -1) {
                    total += (long) read;
                    output.write(data, 0, read);
                } else {
                    long endTime = System.currentTimeMillis();
                    if (this.debug) {
                        Log.d("ProfileProbe", "EndTime : " + endTime);
                    }
                    if (this.debug) {
                        Log.d("ProfileProbe", "Time Diff : " + (endTime - startTime));
                    }
                    // Bits per millisecond equals kilobits per second. If start and end fall in
                    // the same millisecond, the long division by zero throws ArithmeticException,
                    // and the catch leaves 64 as the result.
                    currentBandwidth = (int) (((lenghtOfFile >= 0 ? (long) lenghtOfFile : total) * 8) / (endTime - startTime));
                    if (this.debug) {
                        Log.d("ProfileProbe", "CurrentBandwidth : " + currentBandwidth);
                    }
                    // These closes run before the finally block closes the same streams again;
                    // closeQuietly absorbs any failure from that second close.
                    output.flush();
                    output.close();
                    input.close();
                    return currentBandwidth;
                }
            }
        } catch (Exception e) {
            if (this.debug) {
                Log.d("ProfileProbe", "Error in opening the file");
            }
        } finally {
            // A stream left null because an earlier step threw is handled by closeQuietly, which
            // swallows the resulting NullPointerException.
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(input);
        }
        return currentBandwidth;
    }

    public String getNetworkType(Context context) {
        String networkType = "unknown";
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network
        if (info == null) {
            return networkType;
        }
        int networkTypeNum = info.getType();
        int networkSubTypeNum = info.getSubtype();
        if (this.debug) {
            Log.d("ProfileProbe", "Network Type: " + networkTypeNum);
            Log.d("ProfileProbe", "Network Type: " + networkSubTypeNum);
        }
        // Wi-Fi gives "wifi". Mobile is mapped by subtype, and subtypes not listed stay
        // "unknown". Any other type also gives "unknown".
        if (networkTypeNum == ConnectivityManager.TYPE_WIFI) {
            networkType = "wifi";
        } else if (networkTypeNum == ConnectivityManager.TYPE_MOBILE) {
            // Only the listed TelephonyManager subtypes get a label; newer or unlisted subtypes
            // fall through to default.
            switch (networkSubTypeNum) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkType = "gprs";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkType = "edge";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = "umts";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = "cdma";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkType = "evdo_0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkType = "evdo_a";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = "rtt";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkType = "hsdpa";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkType = "hsupa";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkType = "hspa";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = "iden";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = "evdo_b";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "lte";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = "hspap";
                    break;
                default:
                    break;
            }
        }
        return networkType;
    }

    /**
     * Both listeners are registered before setVideoPath so that the outcome of preparing the video
     * is caught. The result comes later through callback: 0 when the video prepares and 1 on a
     * player error.
     */
    public void checkProfile(VideoView vdoVw, PlayerInfoListener callback1) {
        if (this.debug) {
            Log.d("ProfileProbe", "In fuction getProfileCapablity");
        }
        this.callback = callback1;
        vdoVw.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (debug) {
                    Log.d("ProfileProbe", "Device Plays Main Profile Video");
                }
                callback.onProfileResult(0);
            }
        });
        vdoVw.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (debug) {
                    Log.d("ProfileProbe", "Device plays Main Profile Video");
                }
                callback.onProfileResult(1);
                // The player is stopped and released here, so it must not be used again after an
                // error.
                mp.stop();
                mp.release();
                // Returning false tells MediaPlayer that the error was not handled by this
                // listener.
                return false;
            }
        });
        Log.d("ProfileProbe", "Checking Video Profile Capability");
        // Preparation runs in the background; this method returns before either listener fires.
        vdoVw.setVideoPath(this.profileUrl);
    }
}
