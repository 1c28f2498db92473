// Stands in for the host admin tool, which is not available: does the tool's part for one page.
package com.livesoftware.jrunadmin;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows the Generator's settings page in a window; Save writes the page's properties back to its file.
 * Usage: java -cp target/classes com.livesoftware.jrunadmin.ExampleHost &lt;install folder&gt;
 */
public class ExampleHost
{
	public static void main(String[] args) throws Exception
	{
		// The tool's JVM is started with the install folder, as the page reads it from there.
		System.setProperty("com.lanvadex.generator.installpath", args[0]);
		// The tool knows its pages by class name only.
		PropertyPage page = (PropertyPage) Class.forName("com.lanvadex.generator.jrunadmin.GeneratorAdminPanel").getDeclaredConstructor().newInstance();
		JRunAdmin admin = new JRunAdmin();
		page.init(admin);
		String fileName = page.getPropertyFileName();

		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame(page.getTitle());
			JButton save = new JButton("Save");
			save.addActionListener(e -> {
				try
				{
					admin.getJrunPropertyReaderWriter().saveProperties(page.getProperties(), fileName, page.getPropertyComments());
				}
				catch (IOException x)
				{
					JOptionPane.showMessageDialog(frame, x.toString());
				}
			});
			frame.getContentPane().add(page.getInterface(), BorderLayout.CENTER);
			frame.getContentPane().add(save, BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
		});
	}
}
