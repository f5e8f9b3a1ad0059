/*
 * Defines the four states a playback notification can be in.
 */
package com.ixtania.vme.gui.controller;

public enum NotificationState {
	IDLE , NOTIFICATION_SHOWN , PLAYTING , PAUSE;

}
