/*
 * Opens a small window with one button that shows used and total JVM heap in MiB. Clicking the
 * button calls MemoryUtil.releaseMemory and refreshes the text, and a 500 ms Swing timer refreshes
 * it while the window exists. MemoryUsageFrame starts and stops that timer with the window's
 * lifetime.
 */
package com.alvero.actions;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.MemoryUtil;

/**
 * Shows memory usage.
 */
public final class MemoryUsageAction extends ActionItem {
	@Override
	public void perform(UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// Create the button
		JButton memoryButton = new JButton();
		updateButtonText(memoryButton);
		memoryButton.setFocusable(false);

		memoryButton.addActionListener(event -> {
			MemoryUtil.releaseMemory();
			updateButtonText(memoryButton);
		});

		// Periodically updates button appearance
		Timer memoryUpdateTimer = new Timer(
			500,
			event -> updateButtonText(memoryButton)
		);
		JFrame frame = new MemoryUsageFrame(
			this,
			"Memory Usage",
			memoryUpdateTimer
		);
		// The window cannot take focus, so opening it leaves keyboard focus where it was.
		frame.setFocusableWindowState(false);
		// Closing the window disposes it, which stops the timer in MemoryUsageFrame.dispose.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(memoryButton, BorderLayout.CENTER);
		// pack makes the frame displayable, which calls addNotify and so starts the timer.
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Used memory is total minus free, and both values are divided by 1024*1024 with integer
	 * truncation. For example, total 536870912 and free 209715200 give "Memory: 312M of 512M".
	 */
	private static void updateButtonText(JButton button) {
		long free = Runtime.getRuntime().freeMemory();
		long total = Runtime.getRuntime().totalMemory();

		String text =
			"Memory: " + ((total - free) / (1024 * 1024)) + "M"
			+ " of " + (total / (1024 * 1024)) + "M";

		button.setText(text);
	}
}
