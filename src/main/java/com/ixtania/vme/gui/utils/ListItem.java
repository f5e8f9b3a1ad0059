package com.ixtania.vme.gui.utils;

/**
 * This class use for set list elements.
 */
public class ListItem {

	/**
	 * Declare Objects.
	 */
    private String title;
    private int sourceId;
    private int typeId;
    /**
     * -1 means no subtype; the four-argument constructor leaves it at -1.
     */
    private int subtypeId = -1;
    /**
     * -1 is the default, but both constructors always set it.
     */
    private int resourceId = -1;

    /**
     * The constructor.
     * @param title the title of the object.
     * @param sourceId the source id.
     * @param typeId the type id.
     * @param resourceId the resource id.
     */
    public ListItem(String title, int sourceId, int typeId, int resourceId) {
        super();
        this.title = title;
        this.sourceId = sourceId;
        this.typeId = typeId;
        this.resourceId = resourceId;
    }

    /**
     * The constructor.
     * @param title the title of the object.
     * @param sourceId the source id.
     * @param typeId the type id.
     * @param subtypeId the sub type id.
     * @param resourceId the resource id.
     */
    public ListItem(String title, int sourceId, int typeId, int subtypeId, int resourceId) {
        super();
        this.title = title;
        this.sourceId = sourceId;
        this.typeId = typeId;
        this.subtypeId = subtypeId;
        this.resourceId = resourceId;
    }

    /**
     * This method use to get the title.
     * @return title the title of the object.
     */
    public String getTitle() {
        return title;
    }

    /**
     * This method use to get the source id.
     * @return the int value.
     */
    public int getSourceId() {
        return sourceId;
    }

    /**
     * This method use to get the type id.
     * @return the int value.
     */
    public int getTypeId() {
        return typeId;
    }
    
    /**
     * This method use to get the sub type id.
     * @return the int value.
     */
    public int getSubtypeId() {
    	return subtypeId;
    }

    /**
     * This method use to get the resource id.
     * @return the int value.
     */
    public int getResourceId() {
        return resourceId;
    }
}
