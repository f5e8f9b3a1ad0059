/*
 * Clickable text span inside a CustomDialogBox. A tap dispatches event 152 through EventHub
 * notifier 18, opens the system Settings screen with the owner's context, and then cancels the
 * owner dialog. It is drawn bold, without underline, in the dialog title colour.
 */
package com.ixtania.vme.gui.dialog;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;

class SettingsLinkSpan extends ClickableSpan {

	final CustomDialogBox owner;
		
	SettingsLinkSpan(CustomDialogBox _owner)
	{
		owner = _owner;		
	}
	
	@Override
	public void onClick(View widget) {
		EventHub.getInstance().getNotifier(18).dispatchEvent(152, null);
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		owner.context.startActivity(intent);
		// Cancelling instead of dismissing lets any cancel listener of the owner run as well.
		owner.cancel();			
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
		ds.setColor(owner.context.getResources().getColor(R.color.dialogBox_title_bg_color));
		ds.setFakeBoldText(true);
	}
}
