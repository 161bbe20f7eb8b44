/*
 * MainFrameManager whose frame is a MainFrame. createAndConfigureFrame fetches the workspace's
 * registered MainFrameManager and casts it, so it works only when that component is a
 * SettingsRegistry; createFrame delegates to initApp, and getSettings casts the managed frame back
 * to MainFrame.
 */
package com.alvero.ui;

import com.alvero.settings.Workspace;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.menu.MainFrameManager;

public final class SettingsRegistry extends MainFrameManager {
	public static SettingsRegistry createAndConfigureFrame() {
		// Throws ClassCastException when the registered MainFrameManager is of another class.
		final SettingsRegistry manager = (SettingsRegistry) Workspace.current().requireComponent(MainFrameManager.class);
		if (manager == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return manager;
	}

	/**
	 * Builds a new MainFrame on each call.
	 */
	protected MainFrame initApp() {
		final MainFrame frame = new MainFrame();
		if (frame == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return frame;
	}

	public final MainFrame getSettings() {
		// The cast matches the MainFrame that createFrame builds.
		final MainFrame settings = (MainFrame) this.getFrame();
		if (settings == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return settings;
	}

	@Override
	protected AppFrame createFrame() {
		final MainFrame frame = this.initApp();
		if (frame == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return frame;
	}
}
