package com.ixtania.vme.gui;

import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.log.LogHub;

class UpdateDialogListener implements EventListener {
	
	final VMELoginPageActivity activity;
	private boolean mandatory = false;
	
	public UpdateDialogListener(VMELoginPageActivity activity, boolean mandatory){
		this.activity = activity;
		this.mandatory = mandatory;
	}

	@Override
	public int onEvent(int eventType, Object payload) {
		// For a mandatory update, cancel and dismiss both end the process. An optional cancel
		// hands back to the activity, and an optional dismiss does nothing.
		// The update dialog is answered: stop listening, so later dialogs' buttons are not taken
		// for this one.
		if (eventType >= 151 && eventType <= 153 && activity.updateDialog != null) {
			activity.updateDialog.close2();
		}
		switch (eventType) {
			case 151:
				LogHub.logDebug("VM", "VMELoginPageActivity.UpdateDialogEventListener.ok hit.");
				
				onOkClicked();
				break;
	
			case 152:
				LogHub.logDebug("VM", "VMELoginPageActivity.UpdateDialogEventListener.cancel hit.");

				if (mandatory){
					System.exit(0);
				} else {
					activity.handleCancel();
				}
				break;
	
			case 153:
				LogHub.logDebug("VM", "VMELoginPageActivity.UpdateDialogEventListener.onDismiss() called");
				if (mandatory){
					System.exit(0);
				}
				break;
		}
		// Every event, known or not, returns 2.
		return 2;
	}

	private void onOkClicked() {
		
		activity.openAppUpdate();
		
		if( mandatory ){
			// a mandatory update closes the app shortly after
			final Thread forceUpdateThread= new Thread(){
				
				@Override
				public void run(){
					
					try {
						sleep( 2000 );
					} catch (InterruptedException e) {
						LogHub.logDebug("VM", "VMELoginPageActivity.UpdateDialogEventListener.ok hit. sleep interrupted");
					}
	
					System.exit(0);
				}
			
			};

			forceUpdateThread.start();
		}
	}
}
