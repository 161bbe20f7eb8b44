/*
 * Makes the chooser's approve button the root pane's default button once the chooser is added to a
 * displayable hierarchy, so Enter approves the selection.
 */
package com.alvero.ui;

import com.alvero.util.Log;

import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.plaf.FileChooserUI;

class ApproveButtonFileChooser extends ChooserPanel {
	ApproveButtonFileChooser(FileChooserDialog2 owner) {
		super(owner);
		this.owner = owner;
	}

	final FileChooserDialog2 owner;

	@Override
	public void addNotify() {
		super.addNotify();

		FileChooserUI ui = owner.chooser.getUI();

		JButton defaultButton = ui.getDefaultButton(this);

		if (defaultButton == null) {
			// fall back to the look and feel's non-public approve button accessor
			try {
				// getDeclaredMethod looks only at the UI's own class, so a getApproveButton
				// inherited from a superclass is not found; any reflection failure is logged and
				// falls through to the warning.
				Method method = ui.getClass().getDeclaredMethod("getApproveButton", JFileChooser.class);

				method.setAccessible(true);
				defaultButton = (JButton) method.invoke(owner.chooser.getUI(), this);
			} catch (Throwable e) {
				Log.error(e);
			}
		}

		if (defaultButton != null) {
			defaultButton.getRootPane().setDefaultButton(defaultButton);
		} else {
			Log.info("warning: cannot obtain defaultButton");
		}
	}
}
