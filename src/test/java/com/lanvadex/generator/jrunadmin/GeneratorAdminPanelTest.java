/*
 * Tests the admin page for generator.properties. open() writes the file into a temporary install
 * folder, points the install path property at it, and initializes the page as the admin tool does.
 * The tests then find Swing components by type and button text through find(). They check that the
 * controls show the file's values and that getProperties returns both the edited values and the
 * keys left untouched.
 */
package com.lanvadex.generator.jrunadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.livesoftware.jrunadmin.JRunAdmin;
import com.livesoftware.util.OrderedProperties;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratorAdminPanelTest
{
	static
	{
		// Set in a static block so that it holds before any AWT class is loaded. The page can then
		// build its components with no display.
		System.setProperty("java.awt.headless", "true");
	}

	@Rule
	public TemporaryFolder install = new TemporaryFolder();

	// Writes generator.properties under the install folder and opens the page on it as the admin tool does.
	private Component open(GeneratorAdminPanel page, String content) throws Exception
	{
		File dir = new File(install.getRoot(), "properties");
		dir.mkdir();
		// ISO-8859-1 is the encoding that properties files use.
		Files.write(new File(dir, "generator.properties").toPath(), content.getBytes("ISO-8859-1"));
		System.setProperty("com.lanvadex.generator.installpath", install.getRoot().getPath());
		page.init(new JRunAdmin());
		assertEquals(install.getRoot().getPath() + "/properties/generator.properties", page.getPropertyFileName());
		return page.getInterface();
	}

	private static <T> T find(Component c, Class<T> type, String text)
	{
		// The cast to AbstractButton only runs when a text is given, so text must be null for any
		// other type.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
			{
				T found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void showsTheFileSettingsAndHandsBackTheChosenOnes() throws Exception
	{
		GeneratorAdminPanel page = new GeneratorAdminPanel();
		Component ui = open(page, "com.lanvadex.generator.cachesize=10\n"
			+ "com.lanvadex.generator.logginglevel=wArNiNgS\n"
			+ "com.lanvadex.generator.userclasspath=/opt/a.jar:/opt/b.jar\n");

		// "wArNiNgS" selects the Warnings button, so the level in the file is matched regardless
		// of case.
		assertTrue(find(ui, AbstractButton.class, "Warnings").isSelected());
		// With a null text, find returns the first JTextField in depth-first order, and here that
		// is the classpath field.
		JTextField classpath = find(ui, JTextField.class, null);
		assertEquals("/opt/a.jar:/opt/b.jar", classpath.getText());

		find(ui, AbstractButton.class, "None").setSelected(true);
		classpath.setText("/srv/classes");
		OrderedProperties chosen = page.getProperties();
		assertEquals("None", chosen.getProperty("com.lanvadex.generator.logginglevel"));
		assertEquals("/srv/classes", chosen.getProperty("com.lanvadex.generator.userclasspath"));
		// cachesize has no control on the page, yet it comes back from the file as 10.
		assertEquals("10", chosen.getProperty("com.lanvadex.generator.cachesize"));

		// the shipped file's key, and a level as GenAdmin writes it, a digit
		String shipped = new String(Files.readAllBytes(new File("install/properties/generator.properties").toPath()), "ISO-8859-1");
		assertTrue(find(open(new GeneratorAdminPanel(), shipped.replace("=Errors", "=Verbose")), AbstractButton.class, "Verbose").isSelected());
		// The digit 2 is read as Warnings.
		assertTrue(find(open(new GeneratorAdminPanel(), "com.lanvadex.generator.logginglevel=2\n"), AbstractButton.class, "Warnings").isSelected());
	}

}
