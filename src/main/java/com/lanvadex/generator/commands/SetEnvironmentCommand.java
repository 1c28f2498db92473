package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

/**
 * Sets the environment from its parameters: the image export settings FlashGenerator reads from
 * the environment after processing, and the data encoding, embedded string and background colour.
 * Parameter names are the keys lower-cased (gifwidth, jpegquality, ...) and dataencoding,
 * embeddedstring, backgroundcolor. When any key of an image group is given, every key of that
 * group is set, starting from FlashGenerator's defaults, and its ...Initialized key is true.
 */
public class SetEnvironmentCommand extends GenericCommand
{
	private static final Object[][] gifKeys = {
		{ "GifWidth", Integer.valueOf(-1) },
		{ "GifHeight", Integer.valueOf(-1) },
		{ "GifLoopCount", Integer.valueOf(0) },
		{ "GifAnimated", Boolean.TRUE },
		{ "GifDither", Boolean.FALSE },
		{ "GifDitherType", Integer.valueOf(2) },
		{ "GifSmooth", Boolean.TRUE },
		{ "GifInterlace", Boolean.FALSE },
		{ "GifTransparent", Boolean.FALSE },
		{ "GifTransparentSmart", Boolean.FALSE },
		{ "GifTransparentThreshold", Integer.valueOf(128) },
		{ "GifNoGradients", Boolean.FALSE },
		{ "GifColorOpt", Boolean.TRUE },
		{ "GifPaletteType", Integer.valueOf(0) },
		{ "GifMaxColors", Integer.valueOf(64) },
		{ "GifPaletteFile", "" }
	};

	private static final Object[][] jpegKeys = {
		{ "JPEGWidth", Integer.valueOf(-1) },
		{ "JPEGHeight", Integer.valueOf(-1) },
		{ "JPEGQuality", Integer.valueOf(50) },
		{ "JPEGProgressive", Boolean.TRUE }
	};

	private static final Object[][] pngKeys = {
		{ "PNGType", Integer.valueOf(0) },
		{ "PNGWidth", Integer.valueOf(-1) },
		{ "PNGHeight", Integer.valueOf(-1) },
		{ "PNGOption", Integer.valueOf(0) },
		{ "PNGDitherType", Integer.valueOf(0) },
		{ "PNGInterlace", Boolean.TRUE },
		{ "PNGSmooth", Boolean.TRUE },
		{ "PNGDither", Boolean.TRUE },
		{ "PNGNoGradients", Boolean.FALSE },
		{ "PNGColorOpt", Boolean.TRUE },
		{ "PNGPaletteType", Integer.valueOf(0) },
		{ "PNGMaxColors", Integer.valueOf(64) },
		{ "PNGPaletteFile", "" }
	};

	public void doCommand(FlashEnvironment env, Script script, Context context,
				int command, Properties params) throws FlashCommandException
	{
		setGroup(env, context, params, "GifInitialized", gifKeys);
		setGroup(env, context, params, "JPEGInitialized", jpegKeys);
		setGroup(env, context, params, "PNGInitialized", pngKeys);

		if (params.getProperty("dataencoding") != null)
			env.setDataEncoding(getStringParamEmpty(context, params, "dataencoding"));
		if (params.getProperty("embeddedstring") != null)
			env.setEmbeddedString(getStringParamEmpty(context, params, "embeddedstring"));
		if (params.getProperty("backgroundcolor") != null)
			env.setBackgroundColor(getStringParamEmpty(context, params, "backgroundcolor"));
	}

	/**
	 * Puts every key of the group, given or default, when any key of it is given.
	 */
	private void setGroup(FlashEnvironment env, Context context, Properties params,
				String initializedKey, Object[][] keys)
	{
		boolean given = false;
		for (int i = 0; i < keys.length; i++)
			if (params.getProperty(((String)keys[i][0]).toLowerCase()) != null)
				given = true;
		if (given == false)
			return;

		for (int i = 0; i < keys.length; i++)
		{
			String key = (String)keys[i][0];
			String name = key.toLowerCase();
			Object value = keys[i][1];
			if (params.getProperty(name) != null)
			{
				if (value instanceof Integer)
					value = Integer.valueOf(getIntParam(context, params, name, ((Integer)value).intValue()));
				else if (value instanceof Boolean)
					value = Boolean.valueOf(getBoolParam(context, params, name));
				else
					value = getStringParamEmpty(context, params, name);
			}
			env.put(key, value);
		}
		env.put(initializedKey, Boolean.TRUE);
	}
}
