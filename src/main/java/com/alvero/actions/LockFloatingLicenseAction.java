/*
 * Provides a menu action that locks the current floating license to this machine. isLocked, which
 * ToolsMenuBuilder and beforeAction use to show and enable the action, is true only for a floating
 * License2 whose own isLocked() is false. lockFloatingLicense reads a server address, asks the
 * license server for a key, records it with LicenseManager.writeMarker and marks the license
 * locked. Failure and cancellation are reported through info dialogs.
 */
package com.alvero.actions;

import com.alvero.license.License;
import com.alvero.license.License2;
import com.alvero.license.LicenseManager;
import com.alvero.license.LicenseServer;
import com.alvero.license.LicenseType;
import com.alvero.license.ServerAddress;
import com.alvero.setup.LicenseKeyPage;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;

import java.io.IOException;

final class LockFloatingLicenseAction extends ActionItem<UiContext> {

    public LockFloatingLicenseAction() {
        setName("Lock Floating License");
        setShortDescription("Lock the floating license to this machine");
    }

    public void performAction(UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        lockFloatingLicense();
    }

    /**
     * Expects the current license to be a License2 for which isLocked() holds; otherwise
     * Asserts.fail is called.
     */
    public static void lockFloatingLicense() {
        License license = LicenseManager.getCurrent();
        if (!(license instanceof License2)) {
            Asserts.fail();
        }
        if (!isLocked()) {
            Asserts.fail();
        }
        final ServerAddress address = LicenseManager.readNotEvalKey();
        if (address == null) {
            Dialogs.showInfo("Operation failed - cannot read the token file");
            return;
        }
        // A null key means the lock was cancelled. The reply "user_continued_manually" asks the
        // user to type a locked key instead, and cancelling that prompt stores
        // "use_license_server" as the key.
        String key = LicenseServer.lock(address);
        if (key == null) {
            Dialogs.showInfo("Operation was canceled - the license was not locked");
            return;
        }
        if ("user_continued_manually".equals(key)) {
            final LicenseKeyPage keyPage = new LicenseKeyPage();
            final String title = "Enter Locked Key - Acme Analyzer";
            if (keyPage.showDialog(title).isOk()) {
                key = keyPage.getKey();
            } else {
                key = "use_license_server";
            }
        }
        // An IOException while writing the marker is wrapped by CleanupException.wrap and
        // rethrown, so the license is not marked locked and no confirmation is shown.
        try {
            LicenseManager.writeMarker(LicenseType.NOT_EVAL, key, address);
        } catch (IOException e) {
            throw CleanupException.wrap(e);
        }
        ((License2) license).locked = true;
        String message = "A floating license is now locked to this machine.\n" + "\n" + "It will not be automatically released on exit.\n" + "\n"
                + "You should release it explicitly when you no longer need it\n" + "by using \"Help | Unlock Floating License and Exit\"";
        Dialogs.showInfo(message);
    }

    @Override
    public void beforeAction(UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setEnabled(isLocked());
    }

    public static boolean isLocked() {
        License license = LicenseManager.getCurrent();
        return license instanceof License2 && license.isFloating()
                && !((License2) license).isLocked();
    }
}
