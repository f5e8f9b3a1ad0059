/*
 * Three states of a media scan, set through RegistrationSyncManager.setStatus.
 */
package com.elveto.playanywhere.media.scan;

public enum ScanStatus {
	NOT_STARTED, IN_PROGRESS, COMPLETED;
}
