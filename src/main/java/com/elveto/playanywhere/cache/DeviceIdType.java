/*
 * Names the two kinds of device identifier, each paired with the lowercase key string that getKey
 * returns.
 */
package com.elveto.playanywhere.cache;

public enum DeviceIdType
{
    IMEI("imei"), 
    MAC_ADDRESS("mac addr");
    
    private final String key;
    
    private DeviceIdType(String key)
    {
        this.key = key;
    }
    
    public String getKey()
    {
        return key;
    }
    
};
