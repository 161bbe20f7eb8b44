/*
 * String keys for the update-check, font, license-alert and system-colour settings, all with the
 * "yk." prefix.
 */
package com.alvero;

public interface ConfigKeys {
    String CHECK_UPDATES_KEY = "yk.check.updates";
    String FONT_SIZE_KEY = "yk.font.size";
    String FONT_NAME_KEY = "yk.font.name";
    String FONT_KEY = "yk.font";
    String SHOW_LICENSE_ALERT_KEY = "yk.showLicenseAlert";
    String SYSTEM_COLORS_KEY = "yk.systemColors";
}
