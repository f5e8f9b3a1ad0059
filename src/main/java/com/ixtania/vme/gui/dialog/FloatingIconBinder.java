/*
 * Binder that carries a VMEFloatingIconService, so a client that binds to it can reach that
 * service object through getService.
 */
package com.ixtania.vme.gui.dialog;

import android.os.Binder;

public class FloatingIconBinder extends Binder
{
    final VMEFloatingIconService service;
    
    public FloatingIconBinder( VMEFloatingIconService service )
    {
        this.service = service;
    }
    
    public VMEFloatingIconService getService()
    {
        return service;
    }
}
