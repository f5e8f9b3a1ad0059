package com.ixtania.vme.gui.utils;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Rating;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

/**
 * This class use to check content have any rating or not.
 */
public class RatingsCache {
	
	/**
     * This is class attributes.
     */
    private ArrayList<InventoryItem> ratings = null;
    private ArrayList<InventoryItem> videoRatings = null;
    
    /**
     * This is class constructer.
     */
    public RatingsCache() {
    	this.ratings = loadRatings();
    	this.videoRatings = loadVideoRatings();
    }
    
    /**
     * This method used to get content rating.
     * @return ArrayList<InventoryItem> used to get rating from orignal contents.
     */
    private ArrayList<InventoryItem> loadRatings() {
        // Only ratings with a value above zero are loaded. On any failure the list stays null, and
        // hasRating then returns false.
        ArrayList<InventoryItem> ratings = null;
        try {
        	Rating rating = new Rating();
        	ratings = GlobalApplicationData.getSettings().queryRecords(rating, "value > 0", null);
        } catch (Exception e) {
            LogHub.logInfo("MySongs", "VMEMySongsController._getRatingsFromDatabase() Exception");
        }
        return ratings;
    }
    
    /**
     * This method used to get video content rating.
     * @return ArrayList<InventoryItem> used to get rating from orignal contents.
     */
    private ArrayList<InventoryItem> loadVideoRatings() {
        // The same query limited to kind 'video'. On any failure the list stays null, and
        // hasVideoRating then returns false.
        ArrayList<InventoryItem> ratings = null;
        try {
            Rating rating = new Rating();
            ratings = GlobalApplicationData.getSettings().queryRecords(rating, "value > 0 AND kind='video'", null);
        } catch (Exception e) {
            LogHub.logInfo("MySongs", "VMEMySongsController._getRatingsFromDatabase() Exception");
        }
        return ratings;
    }
    
    /**
     * This method used to reloads content ratings.
     */
    public void reload() {
    	// Both lists are replaced; if a query fails, its list becomes null instead of keeping the
    	// old data.
    	this.ratings = loadRatings();
    	this.videoRatings = loadVideoRatings();
    }
    
    /**
     * This method used to check has ratings or not.
     * @param inventoryItemId the inventory item id.
     * @return the flag, true if ratings exists else false.
     */
    public boolean hasRating(long inventoryItemId){
    	boolean flag = false;
    	// Ids of zero or less always give false without scanning.
    	if (inventoryItemId>0 && this.ratings!=null) {
    		Rating rating; 
    		// Linear scan that stops at the first rating whose id equals the given item id; null
    		// entries are skipped.
    		for (int i = 0; i < this.ratings.size(); i++) {
    			rating = (Rating)this.ratings.get(i);
    			if (rating!=null && inventoryItemId==rating.getId()) {
    				flag = true;
    				break;
    			}
    		}
    	}
    	return flag;
    }
    
    /**
     * This method used to check has video ratings or not.
     * @param inventoryItemId the inventory item id.
     * @return the flag, true if ratings exists else false.
     */
    public boolean hasVideoRating(long inventoryItemId){
    	boolean flag = false;
    	// Unlike hasRating, the id is not checked for being above zero, so any id is compared
    	// against the list.
    	if (this.videoRatings!=null) {
    		Rating rating; 
    		for (int i = 0; i < this.videoRatings.size(); i++) {
    			rating = (Rating)this.videoRatings.get(i);
    			if (rating!=null && inventoryItemId==rating.getId()) {
    				flag = true;
    				break;
    			}
    		}
    	}
    	return flag;
    }
    
    
}
