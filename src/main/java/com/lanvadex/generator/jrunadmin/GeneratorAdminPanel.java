package com.lanvadex.generator.jrunadmin;

import com.livesoftware.awt.ColumnLayout;
import com.livesoftware.jrunadmin.JRunAdmin;
import com.livesoftware.jrunadmin.JRunAdminPanel;
import com.livesoftware.jrunadmin.PropertyPage;
import com.livesoftware.swing.SwingUtils;
import com.livesoftware.util.OrderedProperties;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Edits the Generator property file's logging level and user classpath through the JRun admin.
 */
public class GeneratorAdminPanel extends PropertyPage
{
	private String title = "Generator";

	// The property file to read from and write to.
	private String propertyFileName = null;

	// The actual properties read and our target to write to.
	private OrderedProperties properties = null;

	private JTextField userClasspathField;

	private JRadioButton noneButton;
	private JRadioButton errorsButton;
	private JRadioButton warningsButton;
	private JRadioButton verboseButton;

	public GeneratorAdminPanel()
	{
		super();
	}

	// fetchData() - Collect the current set of form data and
	// place in appropriate property names in the properties object.
	public void fetchData()
	{
		String loggingLevel = "Errors";
		// The buttons share a ButtonGroup, so at most one matches. If none is selected, Errors is
		// kept.
		if (noneButton.isSelected())
			loggingLevel = "None";
		if (errorsButton.isSelected())
			loggingLevel = "Errors";
		if (warningsButton.isSelected())
			loggingLevel = "Warnings";
		if (verboseButton.isSelected())
			loggingLevel = "Verbose";

		properties.put("com.lanvadex.generator.logginglevel", loggingLevel);

		properties.put("com.lanvadex.generator.userclasspath", userClasspathField.getText());
	}

	/**
	 * getInstallPath() - Return the currently defined installation directory.
	 */
	private String getInstallPath()
	{
		// The lowercase key is tried first, then the mixed-case spelling.
		String path = System.getProperty("com.lanvadex.generator.installpath");

		// Try alternate capitalization.
		if (path == null)
			path = System.getProperty("com.lanvadex.generator.InstallPath");

		return path;
	}

	// getInterface()
	//  This method is responsible for reading the current property
	//  data and constructing a Java Swing interface which reflects
	//  the property data.
	public Component getInterface()
	{
		// Get the properties first, then build the interface.
		properties = super.admin.getJrunPropertyReaderWriter().loadProperties(propertyFileName);

		String level = properties.getProperty("com.lanvadex.generator.logginglevel");

		// An absent or unrecognised level shows as Errors. The match ignores case, takes the digits
		// 0 to 3 as FlashGenerator does, and fetchData writes back the canonical spelling.
		int loggingLevel = 1;
		if (level != null)
		{
			if (level.equalsIgnoreCase("None") || level.equals("0"))
				loggingLevel = 0;
			if (level.equalsIgnoreCase("Errors") || level.equals("1"))
				loggingLevel = 1;
			if (level.equalsIgnoreCase("Warnings") || level.equals("2"))
				loggingLevel = 2;
			if (level.equalsIgnoreCase("Verbose") || level.equals("3"))
				loggingLevel = 3;
		}

		// Get the data from the properties object and put it
		// in Java Swing components.

		JRunAdminPanel pane = new JRunAdminPanel();
		pane.setLayout(new ColumnLayout());

		ButtonGroup buttons = new ButtonGroup();

		// Logging Level
		pane.add(SwingUtils.getLabel(" "));
		pane.add(SwingUtils.getLabel("Logging Level:"));

		noneButton = new JRadioButton("None", loggingLevel == 0);
		buttons.add(noneButton);
		pane.add(noneButton);

		errorsButton = new JRadioButton("Errors", loggingLevel == 1);
		buttons.add(errorsButton);
		pane.add(errorsButton);

		warningsButton = new JRadioButton("Warnings", loggingLevel == 2);
		buttons.add(warningsButton);
		pane.add(warningsButton);

		verboseButton = new JRadioButton("Verbose", loggingLevel == 3);
		buttons.add(verboseButton);
		pane.add(verboseButton);

		// User Classpath
		userClasspathField = SwingUtils.getTextField(properties.getProperty("com.lanvadex.generator.userclasspath"));
		pane.add(SwingUtils.getLabel(" "));
		pane.add(SwingUtils.getLabel("User Classpath:"));
		pane.add(userClasspathField);

		pane.add(SwingUtils.getLabel(" "));
		pane.add(SwingUtils.getLabel("For settings to take place you must restart the"));
		pane.add(SwingUtils.getLabel("\"JRun Proxy Server\" service on Windows NT"));
		pane.add(SwingUtils.getLabel("or restart your system on Windows 95/98."));

		JRunAdminPanel main = new JRunAdminPanel();
		main.setLayout(new java.awt.FlowLayout());
		main.add(pane);
		main.setBorder(BorderFactory.createTitledBorder(" Settings "));

		return main;
	}

	/**
	 * Copies the form into properties before returning them, so the caller gets the edited values.
	 */
	public OrderedProperties getProperties()
	{
		fetchData();		// Harvest data from components into properties object.
		return properties;
	}

	public String getPropertyComments()
	{
		return PropertyPage.NEWLINE + "Generator Property File" + PropertyPage.NEWLINE;
	}

	public String getPropertyFileName()
	{
		if (propertyFileName == null)
		{
			// Built once and cached. Without an install path property this becomes
			// "null/properties/generator.properties".
			propertyFileName = getInstallPath() + "/properties/generator.properties";
		}

		return propertyFileName;
	}

	public String getTitle()
	{
		return title;
	}

	public void init(JRunAdmin admin)
	{
		super.init(admin);
	}
}
