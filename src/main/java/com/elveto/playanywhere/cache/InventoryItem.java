package com.elveto.playanywhere.cache;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Map;

/**
 * Interface used for persisting an object to a Sql Database.
 */
public interface InventoryItem {
	
	/**
	 * Implementations act as prototypes: fromCursor and fromMap return the populated record, and
	 * callers keep that return value.
	 */
	InventoryItem fromCursor(Cursor c);
	InventoryItem merge(InventoryItem m);
	InventoryItem fromMap(Map map);
		
	String[] getColumns();
	String getTableName();
	ContentValues getContentValues();
	
	String getIdColumn();
	long getId();
	
	String getName();
}
