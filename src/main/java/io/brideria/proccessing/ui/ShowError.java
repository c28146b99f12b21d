/*
 * Static helpers that show a modal JOptionPane with the given title and message, differing only in
 * the icon type; a null parent centers the dialog on the screen.
 */
package io.brideria.proccessing.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class ShowError {
	private ShowError() {
	}

	public static void error(Component parent, String title, String message) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void warning(Component parent, String title, String message) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static void info(Component parent, String title, String message) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

}
