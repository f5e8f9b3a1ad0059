/*
 * Holds a grid's title, grid and footer views together with the login page controller; only the
 * controller is set on construction.
 */
package com.ixtania.vme.gui.controller;

import android.widget.GridView;
import android.widget.TextView;

class GridHolder
{
  TextView footerView;
  GridView gridView;
  TextView titleView;
  final VMELoginPageController controller;

  GridHolder(VMELoginPageController controller)
  {
    this.controller = controller;
  }
}
