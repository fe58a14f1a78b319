/*
 * Wraps warning events, held by reference, for upload, capturing at construction the stored key
 * from RoxsUtils and the app version that AppInfo reports for App.instance.
 */
package com.obdadex.roxs2.model;

import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.db.WarningEvent;

import java.io.Serializable;
import java.util.List;

import app.util3.AppInfo;
import app.util3.RoxsUtils;

public class UploadWarningEvent implements Serializable {
    private static final long serialVersionUID = 8938817436460132847L;
    public List<WarningEvent> detailed_data;
    public String email;
    public String app_version;

    public UploadWarningEvent(List<WarningEvent> events) {
        detailed_data = events;
        email = RoxsUtils.getStoredKey();
        app_version = AppInfo.getAppVersion(App.instance);
    }
}
