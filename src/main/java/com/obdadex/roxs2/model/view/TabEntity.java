/*
 * Tab item for the tab layout library's CustomTabEntity: it holds a title and one icon resource
 * id, and returns that same id as both the selected and the unselected icon.
 */
package com.obdadex.roxs2.model.view;

import com.flyco.tablayout.listener.CustomTabEntity;

public class TabEntity implements CustomTabEntity {
    private int icon;
    public String title;

    @Override
    public int getTabSelectedIcon() {
        return icon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabUnselectedIcon() {
        return icon;
    }

    public TabEntity(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    /**
     * The icon stays 0, so both icon getters return 0 for tabs built this way.
     */
    public TabEntity(String title) {
        this.title = title;
    }
}
