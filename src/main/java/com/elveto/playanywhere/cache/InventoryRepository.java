/*
 * Reads and writes inventory records in the shared SQLite database through the InventoryItem
 * interface, so each model class supplies its own table, columns, id column and row conversion.
 * The helper and database handle are static and are set by the first getInstance call; later calls
 * reopen the handle if it was closed. applySync is the main entry point. It walks a nested sync
 * map, asks RecordFactory for a record type per table, and then deletes rows, merges and updates
 * them, or inserts them through findItems, updateItem and insertItem inside one transaction.
 */
package com.elveto.playanywhere.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class InventoryRepository {
    	
	private static InventoryDatabaseHelper helper;
    private static SQLiteDatabase database;
    private static InventoryRepository instance = null;
	
    /**
     * On calls after the first, a database handle that was closed is reopened writable before the
     * instance is returned.
     */
    public static InventoryRepository getInstance(Context context) {
    	if(instance == null) {
    		synchronized(InventoryRepository.class) {
    			if(instance == null) {
    				instance = new InventoryRepository(context);
    			}
    		}
    	}
    	else
    	{
    		if(!database.isOpen ())
    		{
    			database = helper.getWritableDatabase();
    		}
    		
    	}
    	return instance;
    }
    
    private InventoryRepository(Context context) {
    	helper = InventoryDatabaseHelper.getInstance(context);
    	database = helper.getWritableDatabase();
    }
    
    /**
     * Builds the WHERE clause by joining the numeric id into the text, e.g. id column "id" and 42
     * give "id = 42"; returns how many rows were removed.
     */
    private int deleteWhere(String tableName, String idColumn, long id) {
    	String whereClause = idColumn + " = " + id;
    	return database.delete(tableName, whereClause, null);
    }
    
    /**
     * Matches rows on oldID rather than item.getId(), so the values written may carry a different
     * id from the one matched.
     */
    public int updateById(InventoryItem item,long oldID)
    {
    	String whereClause = item.getIdColumn() + " = " + oldID;
    	Logger.info("Update", "OldID: " + oldID +" Result : "+ item.getId());
    	return database.update(item.getTableName(),item.getContentValues (), whereClause, null);
    }
    
    /**
     * Returns column 0 of the first row of a raw query with ? bindings, or an empty string when
     * the query returns no rows.
     */
    public String queryFirstString(String query, String[] bindings) {
    	Cursor wrappedCursor = database.rawQuery(query, bindings);
    	String result = "";
    	
    	if (wrappedCursor != null && wrappedCursor.getCount() > 0) {
    		wrappedCursor.moveToFirst();
    		result = wrappedCursor.getString(0);
    	}
    	wrappedCursor.close();
    	
    	return result;
    }
    
    
    /**
     * Returns every row whose id column equals the prototype's id and never returns null; an empty
     * list means no match, and for tracks it can hold several rows.
     */
    public synchronized ArrayList<InventoryItem> findItems(InventoryItem prototype) {
    	ArrayList<InventoryItem> results = null;
    	String selection = prototype.getIdColumn() + " = " + prototype.getId();
    	
    	Cursor wrappedCursor = database.query(prototype.getTableName(), prototype.getColumns(), selection,
                null, null, null, null);
    	
    	if (wrappedCursor == null) {
    		results = new ArrayList<InventoryItem>();
    	}
    	else if(wrappedCursor.getCount() == 0) {
    		wrappedCursor.close();
    		results = new ArrayList<InventoryItem>();
    	}
    	else {    		
    		results = new ArrayList<InventoryItem>();

    		wrappedCursor.moveToFirst();
    		do {
    			// prototype is reassigned, so each row is built by calling fromCursor on the
    			// object made from the previous row.
    			prototype = prototype.fromCursor(wrappedCursor);
    			results.add(prototype);
    		} while(wrappedCursor.moveToNext());
    		
    		wrappedCursor.close();
    	}

        return results;
    }
    
    /**
     * Unlike findItems, this returns null rather than an empty list when nothing matches;
     * selection is raw SQL, and sortOrder "name" becomes "name COLLATE NOCASE ASC", a
     * case-insensitive ascending sort.
     */
    public ArrayList<InventoryItem> queryItems(InventoryItem prototype,String selection, 
            String sortOrder) {
    	ArrayList<InventoryItem> results = null;
    	Cursor wrappedCursor = database.query(prototype.getTableName(), prototype.getColumns(), selection,
                null, null, null, sortOrder+" COLLATE NOCASE ASC");
    	if (wrappedCursor == null) {
    	}
    	else if(wrappedCursor.getCount() == 0) {
    		wrappedCursor.close();
    	}
    	else {
    		results = new ArrayList<InventoryItem>();
    		
    		wrappedCursor.moveToFirst();
    		do {
    			prototype = prototype.fromCursor(wrappedCursor);
    			results.add(prototype);
    		} while(wrappedCursor.moveToNext());
    		
    		wrappedCursor.close();
    	}

        return results;
    }
    
    public void applySync(Map syncMap) {
    	
    	// Only tables that RecordFactory lists are applied; entries for any other table name are
    	// skipped.
    	List<String> tables = RecordFactory.getTableNames();
    	
    	// Rows sit two levels down: syncMap["data"]["data"] maps each table name to a list of row
    	// maps.
    	Map tableMap = (Map) syncMap.get("data");
    	if(tableMap != null) {
    		tableMap = (Map) tableMap.get("data");
    	}
    	
    	if(tableMap != null && !tableMap.isEmpty()) {
    		// All tables are applied in one transaction, and any exception before
    		// setTransactionSuccessful rolls every change back.
    		database.beginTransaction();
    		try{
    			Iterator entries = tableMap.entrySet().iterator();
    			while(entries.hasNext()) {
    				Map.Entry entry = (Map.Entry) entries.next();
    				String tableNameToUpdate = (String) entry.getKey();
    				
    				ArrayList<Map> keyTableMap = (ArrayList<Map>) entry.getValue();
    				if(tables.contains(tableNameToUpdate)) {
    					if(keyTableMap != null && !keyTableMap.isEmpty()) {
    						// One record per table acts as the prototype, and fromMap supplies the
    						// object used for each row.
    						InventoryItem record = RecordFactory.createRecord(tableNameToUpdate);
    						for(Map item : keyTableMap) {
    							String action = (String) item.get("action");
    							// Non-empty actions other than Del, Mod and Add are ignored.
    							if ( action != null && action.length() != 0 ) {
    								if ( action.equals("Del") ) {

    									// Del needs a Long under "id"; any other type fails the
    									// cast and aborts the whole sync.
    									long id = (Long) item.get("id");
    									deleteWhere(record.getTableName(), record.getIdColumn(), id);

    								} else if ( action.equals("Mod") ) {
    									// Mod, Add and a missing or empty action all act as an
    									// upsert: merge into the first stored row with the same id
    									// and update it, or insert when no such row exists.
    									Logger.info("Inventory", "Action Modify");
    									record = record.fromMap(item);

    									ArrayList<InventoryItem> itemList = findItems(record);
    									if(!itemList.isEmpty()) {
    										InventoryItem dbItem = itemList.get(0);
    										updateItem(dbItem.merge(record));
    									}
    									else {
    										insertItem(record);
    									}
    									
    								} else if ( action.equals("Add") ) {
    									Logger.info("Inventory", "Action add");
    									record = record.fromMap(item);

    									ArrayList<InventoryItem> itemList = findItems(record);
    									if(!itemList.isEmpty()) {
    										InventoryItem dbItem = itemList.get(0);
    										updateItem(dbItem.merge(record));
    									}
    									else {
    										insertItem(record);
    									}
    							
    								}
    							} else {
    								record = record.fromMap(item);

    								ArrayList<InventoryItem> itemList = findItems(record);
    								if(!itemList.isEmpty()) {
    									InventoryItem dbItem = itemList.get(0);
    									updateItem(dbItem.merge(record));
    								}
    								else {
    									insertItem(record);
    								}
    							}
    						}
    					}
    				}
    			}

    			database.setTransactionSuccessful();
    			database.endTransaction();
    		}
    		catch(Exception ex)
    		{
    			if ( ex != null ) {
    				ex.printStackTrace();
    			}
    			// Ending without setTransactionSuccessful rolls back; the exception is printed,
    			// not rethrown, so callers cannot tell that the sync failed.
    			database.endTransaction();
    		}
    	}
    }
    

    public long insertItem(InventoryItem item) {
    	// Inserting an album also sets a settings flag, keyed by the album's name, to true.
    	if(item.getTableName().equals("albums")) {
    		GlobalApplicationData.getSettings().putFlag(item.getName(),true);
    	}
    	// Returns the new row id, or -1 when SQLite reports that the insert failed.
    	return database.insert(item.getTableName(), null, item.getContentValues());
    }
    
    /**
     * Updates the rows whose id column equals the item's own id and returns how many changed; 0
     * means nothing matched.
     */
    public int updateItem(InventoryItem item) {
    	String whereClause = item.getIdColumn() + " = " + item.getId();
    	return database.update(item.getTableName(),item.getContentValues (), whereClause, null);
    }

    public int deleteItem(InventoryItem item) {
    	String whereClause = item.getIdColumn() + " = " + item.getId();
    	return database.delete(item.getTableName(), whereClause, null);
    }
    
}
