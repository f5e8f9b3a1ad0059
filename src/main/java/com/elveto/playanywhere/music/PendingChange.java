/*
 * Holds one queued playlist edit: an id, a name, a location and an action string, which setAction
 * also maps to a ChangeType. The class is Serializable, so whole objects can be written and read
 * with Java object streams.
 */
package com.elveto.playanywhere.music;

import java.io.Serializable;

public class PendingChange implements Serializable{

    private long id;
    private  String name;
    private String location;
    private String action;
    private ChangeType operation;
    
    public PendingChange() {
        super();
    }
    
    public PendingChange(long id, String name, String location, String operation) {
        super();
        
        // setAction runs first and fills both the action text and the matching operation.
        setAction(operation);
        setId(id);
        setName(name);
        setLocation(location);

    }
    
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public String getLocation() {
        return location;
    }

    public void setAction(String action) {
        this.action = action;
        // Matching ignores case, so "delete" and "DELETE" both give DELETE; any other text leaves
        // operation unchanged (null on a new object), and a null action throws
        // NullPointerException here after it has been stored.
        if (action.equalsIgnoreCase("Create")) {
            operation = ChangeType.CREATE;
        } else if (action.equalsIgnoreCase("Update")) {
            operation = ChangeType.UPDATE;
        } else if (action.equalsIgnoreCase("Delete")) {
            operation = ChangeType.DELETE;
        }
    }
    public String getAction() {
        return action;
    }
    
    /**
     * Null when no action matching one of the three names has been set.
     */
    public ChangeType getOperation() {
        return operation;
    }
}
