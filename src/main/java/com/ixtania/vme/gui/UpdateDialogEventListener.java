/*
 * Reacts to the buttons of an update dialog on the given activity. Events 151, 152 and 153 (ok,
 * cancel and dismiss, by their log lines) each close the dialog first. When the update is
 * mandatory, each of them reports an auth failure to Core and ends the process two seconds later,
 * and ok also opens the link first. Otherwise the user is sent to the home screen, and ok also
 * opens the link one second later. onEvent returns 2 for every id.
 */
package com.ixtania.vme.gui;

import com.ixtania.vme.Core;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.log.LogHub;

class UpdateDialogEventListener implements EventListener
{
	final VMEActivity activity;
	private boolean mandatory;

	public UpdateDialogEventListener(VMEActivity activity, boolean manadatory)
	{
		this.activity = activity;
		this.mandatory = false;
		this.mandatory = manadatory;
	}

	private void handleOkPressed()
	{
		if (mandatory)
		{
			activity.openUrl();
			LogHub.logDebug("VM", "VMELoginPageActivity.UpdateDialogEventListener.ok hit." + " Mandatory.");

			Core.getInstance().handleAuthFailure();
			exitApp();
		}
		else
		{
			activity.openHomeScreen();
			// The link opens on a background thread after a one second pause, so the home screen
			// starts first. If the sleep is interrupted, the link is not opened.
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(1000);
						activity.openUrl();
					}
					catch (InterruptedException e)
					{
						LogHub.logDebug("VM", "VMELoginPageActivity.handleOkPressed" + e.toString());
					}
				}
			}.start();
		}
	}

	/**
	 * System.exit runs on its own thread after a two second pause, so the caller returns without
	 * blocking. An interrupted sleep still exits.
	 */
	private void exitApp()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					LogHub.logDebug("VM", "VMELoginPageActivity.UpdateDialogEventListener.ok hit." + " sleep interrupted");
				}
				System.exit(0);
			}
		}.start();
	}

	@Override
	public int onEvent(int id, Object data)
	{
		// The update dialog is answered: stop listening, so later dialogs' buttons are not taken
		// for this one.
		if (id >= 151 && id <= 153 && activity.messageDialog != null)
		{
			activity.messageDialog.close2();
		}
		switch (id)
		{
			case 151:
			{
				LogHub.logDebug("VM", "VMELoginPageActivity.UpdateDialogEventListener.ok hit.");
				handleOkPressed();
				break;
			}
			case 152:
			{
				LogHub.logDebug("VM", "VMELoginPageActivity.UpdateDialogEventListener.cancel hit.");
				if (mandatory)
				{
					Core.getInstance().handleAuthFailure();
					exitApp();
				}
				else
				{
					activity.openHomeScreen();
				}
				break;
			}
			case 153:
			{
				LogHub.logDebug("VM", "VMELoginPageActivity.UpdateDialogEventListener.onDismiss() called");
				if (mandatory)
				{
					Core.getInstance().handleAuthFailure();
					exitApp();
				}
				else
				{
					activity.openHomeScreen();
				}
				break;
			}
		}
		return 2;
	}
}
