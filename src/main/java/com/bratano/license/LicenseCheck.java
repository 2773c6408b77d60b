package com.bratano.license;

import com.bratano.config.AppletHost;
import com.bratano.ui.TabPanel;

/**
 * Checks the host's licence again when the editor is shown, unless remainingDays already records
 * a passed signature check. When there is no licence, or the check fails or throws, remainingDays
 * is set to 0, so TabPanel.checkLicense empties the editor.
 */
public class LicenseCheck
{
    public LicenseCheck(AppletHost host) {
        boolean licensed = TabPanel.remainingDays != null && TabPanel.remainingDays.intValue() == 1;
        if (! licensed) try {
            licensed = host.getLicense() != null && new LicenseChecker(host).isLicensed();
        } catch (RuntimeException e) {
            licensed = false;
        }
        if (! licensed)
            TabPanel.remainingDays = new Integer(0);
    }
}
