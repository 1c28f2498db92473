// Stands in for the host admin tool, which is not available: its Swing helpers.
package com.livesoftware.swing;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class SwingUtils
{
	public static Component getLabel(String text)
	{
		return new JLabel(text);
	}

	/**
	 * Returns a field holding the text; null gives an empty field.
	 */
	public static JTextField getTextField(String text)
	{
		return new JTextField(text, 30);
	}
}
