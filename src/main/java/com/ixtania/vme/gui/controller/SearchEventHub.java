/*
 * Routes search input from a text field's Enter key and from a suggestion list's item clicks to
 * every registered ItemActionListener, then logs the key with Analytics. One lazily created
 * instance is shared by all callers. searchTriggered records that a search was started and is
 * cleared through setSearchTriggered.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.ArrayList;

public class SearchEventHub implements View.OnKeyListener, AdapterView.OnItemClickListener
{
	private static SearchEventHub instance = null;

	private ArrayList<ItemActionListener> listeners = null;
	private boolean searchTriggered = false;
	private SearchEventHub()
	{
	}
	
	private void notifyListeners(String key, int pos, int type)
	{
		// Listeners are called in registration order, and the key is logged once after all of
		// them.
		for (int i=0; i<listeners.size(); i++)
		{
			listeners.get(i).onItemAction(key, pos, type);
		}
		Analytics.getInstance().logSearch(key);

	}
	
	public static SearchEventHub getInstance()
	{
		if (instance==null)
		{
			instance = new SearchEventHub();
		}
		
		return instance;
	}

	public void addListener(ItemActionListener listener)
	{
		// The list is created on first add; the same listener can be added twice and is then
		// called twice.
		if (listeners==null)
		{
			listeners = new ArrayList<ItemActionListener>();
			listeners.add(listener);
		}
		else
		{
			listeners.add(listener);
		}
		
	}

	public void setSearchTriggered(boolean searchTriggered) {
		this.searchTriggered = searchTriggered;
	}

	public boolean isSearchTriggered() {
		return searchTriggered;
	}

	public void removeListener(ItemActionListener listener)
	{
		// Removes one occurrence; a call before any add does nothing.
		if(listeners!=null)
		{
			listeners.remove(listener);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
	{
		searchTriggered = true;
		// The clicked row must be a TextView; its text goes out with the row position and type 1.
		String text = ((TextView)view).getText().toString();
		notifyListeners(text, position, 1);
	}

	@Override
	public boolean onKey(View view, int keycode, KeyEvent event)
	{
		boolean keyHandled = false;
		// Only Enter key-up is handled and returns true; key-down and other keys return false and
		// pass on.
		if (keycode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_UP)
		{
			EditText input = (EditText)view;
			String key = input.getText().toString().trim();
			
			// The trimmed text is written back, e.g. "  jazz " becomes "jazz", and the cursor goes
			// to its end.
			input.setText(key);
			
			if (input != null)
			{
				InputMethodManager imm = (InputMethodManager)GlobalApplicationData.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((EditText)input).getWindowToken(), 0);

				input.setSelection(input.getText().length());
				// An empty key starts no search, so suggestions keep coming.
				if (key.length() > 0) {
					searchTriggered = true;
				}
				// Listeners get position -1 and type 0 even for an empty key; keys that are empty
				// or unchanged are ignored by the result adapters.
				notifyListeners(key, -1, 0);
			}
			
			keyHandled = true;
		}
		return keyHandled;
	}
	

}
