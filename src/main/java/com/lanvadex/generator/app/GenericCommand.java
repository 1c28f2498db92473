package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.FillStyle;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.LineStyle;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.api.Shape;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The base of the template commands. FlashEnvironment loads a command by the class name its
 * command string gives, makes it with the public no-argument constructor and calls doCommand.
 * A command's words and messages are in its own bundle, named after its class plus "Data".
 */
public abstract class GenericCommand {

	/**
	 * Runs the command.
	 *
	 * @param environment The environment processing the template.
	 * @param script The Script holding the command clip.
	 * @param context The Context of that Script.
	 * @param command The index of the command in the Script.
	 * @param params The parameters of the command string.
	 * @exception FlashCommandException When the command cannot run.
	 */
	public abstract void doCommand(FlashEnvironment environment, Script script, Context context,
		int command, Properties params) throws FlashCommandException;

	/**
	 * Returns the String of the command's own bundle associated with the specified key.
	 */
	protected String getResourceString(FlashEnvironment environment, String key) {
		return ResourceBundle.getBundle(getBundleName(), Locale.getDefault()).getString(key);
	}

	/**
	 * Logs an error message of the command's own bundle.
	 */
	protected void logError(FlashEnvironment environment, String key, String extra) {
		environment.logError(getBundleName(), key, extra);
	}

	/**
	 * Logs a warning message of the command's own bundle.
	 */
	protected void logWarning(FlashEnvironment environment, String key, String extra) {
		environment.logWarning(getBundleName(), key, extra);
	}

	/**
	 * Returns the parameter with the context's values substituted, "" when it is absent.
	 */
	protected String getStringParamEmpty(Context context, Properties params, String name) {
		return context.apply(params.getProperty(name, ""));
	}

	/**
	 * Returns the parameter with the context's values substituted, the default when it is absent
	 * or empty.
	 */
	protected String getStringParam(Context context, Properties params, String name, String defaultValue) {
		String value = getStringParamEmpty(context, params, name);
		return (value.length() == 0) ? defaultValue : value;
	}

	/**
	 * Returns the parameter as an int, the default when it is absent or not a number.
	 */
	protected int getIntParam(Context context, Properties params, String name, int defaultValue) {
		return convertStringToInt(getStringParamEmpty(context, params, name), defaultValue);
	}

	/**
	 * Returns true when the parameter is the word for true (ResourceData GenTrueValue).
	 */
	protected boolean getBoolParam(Context context, Properties params, String name) {
		String trueValue = ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
			Locale.getDefault()).getString("GenTrueValue");
		return getStringParamEmpty(context, params, name).trim().equalsIgnoreCase(trueValue);
	}

	/**
	 * Returns the index of the named column in the first row of the data, ignoring case, or -1.
	 */
	protected int findColumn(String[][] data, String name) {
		if (data == null || data.length == 0 || name == null)
			return -1;
		for (int i = 0; i < data[0].length; i++) {
			if (data[0][i].equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	/**
	 * Returns the text as an int, the default when it is not a number.
	 */
	protected int convertStringToInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Makes a white filled rectangle over the rect, to be set as a command's mask. Every object
	 * made here is added to allocations, which releases them.
	 */
	protected Shape getMask(GenVector allocations, Rect rect) throws GeneratorApiException {
		FillStyle noFill = (FillStyle)allocations.add(new FillStyle());
		FillStyle fill = (FillStyle)allocations.add(new FillStyle());
		Color white = (Color)allocations.add(new Color());
		white.setRgb(0xffffff);
		fill.setColor(white);
		LineStyle line = (LineStyle)allocations.add(new LineStyle());
		line.setWidth(1);
		line.setColor(white);
		Shape mask = (Shape)allocations.add(new Shape());
		mask.setFillStyle(fill, noFill);
		mask.setLineStyle(line);
		mask.moveTo(rect.getXMin(), rect.getYMin());
		mask.lineTo(rect.getXMax(), rect.getYMin());
		mask.lineTo(rect.getXMax(), rect.getYMax());
		mask.lineTo(rect.getXMin(), rect.getYMax());
		mask.lineTo(rect.getXMin(), rect.getYMin());
		return mask;
	}

	private String getBundleName() {
		return getClass().getName() + "Data";
	}
}
