/*
 * Holds one package-visible hash string, which is null after construction.
 */
package com.elveto.playanywhere.media.detection;

public class Fingerprint
{
    String hash;
    
    public Fingerprint()
    {
        this.hash = null; 
    }
}
