/*
 * Callback for a tap on a home-menu entry, receiving the DynamicMenu item that was chosen.
 */
package com.norralix.expogrow.Interfaces;

import com.norralix.expogrow.model.DynamicMenu;

public interface MenuHomeClicked {
    void clickMenuItem(DynamicMenu item);
}
