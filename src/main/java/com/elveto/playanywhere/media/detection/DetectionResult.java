package com.elveto.playanywhere.media.detection;

/**
 * Track metadata detection result, holds title and artist fields.
 */
public class DetectionResult
{
    /**
     * Both fields default to "No Detection" and have no setters.
     */
    private String artist = "No Detection";
    private String title = "No Detection";
    
    public String getTitle()
    {
        return title;
    }
    
    public String getArtist()
    {
        return artist;
    }
}
