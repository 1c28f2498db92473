package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Matrix;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.api.Serial;
import com.lanvadex.generator.commands.SetEnvironment2Command;
import com.lanvadex.generator.commands.SetEnvironmentCommand;
import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.utils.GenInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The FlashEnvironment class provides the execution environment for the 
 * processing of Flash template files.
 */

public class FlashEnvironment extends Hashtable implements FlashCommandLog {
/** 
 * FlashEnvironment constructor supporting access to the internal font and media caches.
 *
 * @param logLevel Specifies the level of error logging.  Values are: 0 = none,
 * 1 = error, 2 = warning, 3=information.
 * @param previewMode true if this version of Generator operates in preview
 * mode.
 * @param serial A Serial object returning information about the license configuration
 * of Generator.
 * @param externalFontLocation Specifies the location of the external font
 * library supported by Generator.
 * @param cacheManager Specifies the CacheManager context of the instance.
 */
	public FlashEnvironment(int logLevel, boolean previewMode, Serial serial,
		String externalFontLocation, CacheManager cacheManager) {
			// The argument replaces the field default. Error lines are written when the level is
			// above 0, warnings above 1, informational messages above 2.
			this.logLevel = logLevel; // default is one
			this.externalFontLocation = externalFontLocation;
			this.previewMode = previewMode;
			this.serial = serial;
			this.cacheManager = cacheManager;

			// Log output is kept in memory: getMessages returns everything written since
			// construction, and nothing shown here clears it.
			messages = new StringWriter();
			logWriter = new PrintWriter(messages);
			// Must run after cacheManager is assigned, because initCaches reads it.
			initCaches();
			busy = false;
			genInfo = null;

			if (serial != null) {
				// limited is static, so the most recently constructed environment with a non-null
				// serial sets it for every instance. A null serial leaves the previous value in
				// place.
				limited = serial.getLimited();
			}
	}

/**
 * Initializes the font and media caches.
 */	
	private void initCaches() {
		// An internal cache is built only when the manager asks for one and the matching shared
		// cache exists but is disabled. In every other case the field stays null and getFontCache
		// or getMediaCache returns null.
		if (cacheManager != null && cacheManager.useInternalCache()) {
			long maxSize = 0L;

			// If the font cache is not enabled, then ...
			if (cacheManager.getFontCache() != null &&
				!cacheManager.getFontCache().isCacheEnabled()){

				// Get the maximum size for the cache.
				maxSize = cacheManager.getInternalFontCacheMaxSize();

				// Create an internal cache of that size.
				fontCache = new FontCache(maxSize, false, true, 0L, true, 0, 0, null);
			}

			// If the media cache is not enabled, then ...
			if (cacheManager.getMediaCache() != null &&
				!cacheManager.getMediaCache().isCacheEnabled()){

				// Get the maximum size for the cache.
				maxSize = cacheManager.getInternalMediaCacheMaxSize();

				// Create an internal cache of that size.
				mediaCache = new MediaCache(maxSize, false, true, 0L, true, 0, 0, null);
			}
		}
	}

/** 
 * Frees the font cache and the media cache.
 */
	private void disposeCaches() {
		// Each cache is nulled after dispose, so calling this again, or from finalize, does
		// nothing a second time.
		if (fontCache != null) {
			fontCache.dispose();
			fontCache = null;
		}

		if (mediaCache != null) {
			mediaCache.dispose();
			mediaCache = null;
		}
	}

/**
 * Called by the garbage collector on an object when
 * garbage collection determines that there are no more references to the
 * object.
 */
	protected void finalize() throws Throwable {
		disposeCaches();
	}

	/**
	 * load the specified class, using the cached reference if present.  Otherwise
	 * load instance of class and cache it.  Do this in a synchronized block
	 * so loads and tests of the classCache are properly synchronized.
	 */
	private synchronized Class loadCommandClass(String commandClassName,
		FlashEnvironment executionEnvironment) {
		// The method is synchronized on this instance, so the lazy creation and the check-then-put
		// below cannot interleave between threads sharing the environment. Each environment has
		// its own cache.
		if (classCache == null) classCache = new Hashtable();

		try {
			// Only classes that loaded are cached. A name that failed is looked up again on every
			// call and logs again each time.
			Class commandClass = (Class)classCache.get(commandClassName);
			if (commandClass == null) {
				commandClass = Class.forName(commandClassName).asSubclass(GenericCommand.class);
				classCache.put(commandClassName, commandClass);
			}
			return commandClass;
		}
		catch (ClassNotFoundException cnfe) {
			ResourceBundle resources = ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
				Locale.getDefault());
			// Errors go to the passed environment's log, not necessarily this one's. After any
			// failure the method returns null and the caller skips the command.
			executionEnvironment.logError(resources.getString("FlashCommand") +
				commandClassName + ": " + resources.getString("TemplateNotFound"));
		}
		catch (ClassCastException cce) {
			ResourceBundle resources = ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
				Locale.getDefault());
			executionEnvironment.logError(resources.getString("FlashCommand") +
				commandClassName + ": " + resources.getString("TemplateCast"));
		}
		catch (Exception e) {
			ResourceBundle resources = ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
				Locale.getDefault());
			executionEnvironment.logError(resources.getString("FlashCommand") +
				commandClassName + ": " + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the CacheManager instance associated with this Environment.
	 *
	 * @return CacheManager instance.
	 */
	public CacheManager getCacheManager() { return cacheManager; }

	/**
	 * Returns the data encoding.
	 *
	 * @return Data encoding.
	 */
	public String getDataEncoding() { return dataEncoding; }

	/**
	 * Returns the default symbol script.
	 * 
	 * @return Default symbol script.
	 */
	public Script getDefaultSymbolScript() { return defaultSymbolScript; }

	/**
	 * Returns the directory of the template being processed.
	 *
	 * @return Directory of the template being processed.
	 */
	public File getDirectory() { return directory; }

	/**
	 * Returns the external font location.
	 *
	 * @return External font location.
	 */
	public String getExternalFontLocation() { return externalFontLocation; }

	/**
	 * Returns the FontCache instance associated with this Environment.
	 *
	 * @return FontCache instance.
	 */
	public FontCache getFontCache() { return fontCache; }

	/**
	 * Gets GenInfo object.
	 *
	 * @return The GenInfo object that collects information about the current Generator session.
	 */
	public GenInfo getGenInfo() {
		// The GenInfo is created lazily on first request and reused afterwards. This step is not
		// synchronized.
		if (genInfo == null) {
			genInfo = new GenInfo();
			genInfo.setEnvironment(this);
		}
		return genInfo;
	}

	/**
	 * Returns the PrintWriter used to write log information.
	 *
	 * @return PrintWriter instance.
	 */
	public PrintWriter getLogWriter() { return logWriter; }

	/**
	 * Returns the MediaCache instance associated with this Environment.
	 *
	 * @return MediaCache instance.
	 */
	public MediaCache getMediaCache() { return mediaCache; }

	/**
	 * Returns list of messages generated during the command execution steps.
	 *
	 * @return A String that contains all the messages.
	 */
	public String getMessages() { return messages.toString(); }

	/**
	 * Returns true if this version of Generator operates in preview mode.
	 *
	 * @return True if this version of Generator operates in preview mode.
	 * False otherwise.
	 */
	public boolean getPreviewMode() { return previewMode; }

	/**
	 * Returns the String in the ResourceData resource bundle associated with the specified key.
	 *
	 * @param key The name of a property of the ResourceData string.
	 *
	 * @return The String associated with the specified key.
	 */
	public String getResString(String key) {
		// The bundle is looked up on every call. A key absent from the bundle makes getString
		// throw MissingResourceException.
		ResourceBundle resources = ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
			Locale.getDefault());
		return resources.getString(key);
	}

	/**
	 * Returns the template file Script object.
	 *
	 * @return The template file Script object.
	 */
	public Script getTemplate() { return template; }

	/**
	 * Gets status of Generator product.
	 *
	 * @return True if the serial reports a limited license.
	 */
	public static boolean isLimited() { return limited; }

	/**
	 * Loads default symbol script into environment.
	 *
	 * Looks for the default symbol file in the following locations,
	 * in the order given:
	 * <BR>1. The location specified by the property 
	 *    com.lanvadex.generator.defaultSymbolFile. 
	 * <BR>2. That location relative to the bin directory of the install path.
	 * <BR>3. The DefaultSymbolFile.swt file in the bin directory of the install path.
	 * <P>
	 *
	 * @return The Script object containing the default symbols.
	 */
	public Script loadDefaultSymbols() { 
		String fileLocation = null;
		File defaultSymbolFile = null;
		// Search order: the property as given, then the property relative to installpath/bin, then
		// DefaultSymbolFile.swt in installpath/bin. Each later step runs only if the earlier one
		// found no file.
		fileLocation = System.getProperty("com.lanvadex.generator.defaultSymbolFile");
		if (fileLocation != null)
			defaultSymbolFile = resolveFile(fileLocation);
		if (defaultSymbolFile == null) {
			String installPath = System.getProperty("com.lanvadex.generator.installpath");
			String separator = System.getProperty("file.separator");
			if (installPath != null) {
				// A relative property value is retried under bin only when the property was set at
				// all.
				if (fileLocation != null)
					defaultSymbolFile = 
						resolveFile(installPath + separator + "bin" + 
							separator + fileLocation);
				if (defaultSymbolFile == null) {
					defaultSymbolFile = 
						resolveFile(installPath + separator + "bin" +
							separator + "DefaultSymbolFile.swt");
				}
			}
		}
		if (defaultSymbolFile != null && defaultSymbolFile.exists() && 
			defaultSymbolFile.isFile()) {
			// The field is overwritten on every call. When no file is found or setFile fails, it
			// becomes null even if a script had been set before.
			defaultSymbolScript = new Script();
			try {
				defaultSymbolScript.setFile(defaultSymbolFile.getPath(), true);
			} catch (GeneratorApiException e) {
				defaultSymbolScript = null;
			}
		} else {
			defaultSymbolScript = null;
		}
		return defaultSymbolScript;
	}

	/**
	 * Logs an error message, if error logging has been enabled by the
	 * logLevel argument.
	 *
	 * @param text The error message to be logged.
	 */
	public void logError(String text) {
		if (logLevel > 0) {
			logWriter.println("\t" + text); // $NON-NLS-1$
		}
	}

	/**
	 * Logs an error and its corresponding resource string, if error logging has
	 * been enabled by the argument.
	 *
	 * @param resourceName The name of the resource bundle.
	 * @param key The property name of the resource bundle to be logged.
	 * @param extra Additional text to be logged. 
	 */
	public void logError(String resourceName, String key, String extra) {
		if (logLevel > 0) {
			ResourceBundle resources = ResourceBundle.getBundle(resourceName, 
				Locale.getDefault());
			// A null extra adds nothing to the line rather than the text "null".
			logWriter.println("\t" + resources.getString(key) + 
				(extra != null ? extra : "")); // $NON-NLS-1$
		}
	}

	/**
	 * Returns the current logging level.
	 *
	 * @return int The logging level set with constructor.
	 */
	public int logLevel() {
		return logLevel;
	}

	/**
	 * Logs a message, if informational message logging has been enabled by the
	 * logLevel argument.
	 *
	 * @param text The message to be logged.
	 */
	public void logMessage(String text) {
		if (logLevel > 2) {
			logWriter.println("\t" + text); // $NON-NLS-1$
		}
	}

	/**
	 * Logs a message and its corresponding resource string, if informational message
	 * logging has been enabled.
	 *
	 * @param resourceName The name of the resource bundle.
	 * @param key The name of the property of the resource bundle to be logged.
	 * @param extra Additional text to be logged.
	 */
	public void logMessage(String resourceName, String key, String extra) {
		if (logLevel > 2) {
			ResourceBundle resources = ResourceBundle.getBundle(resourceName, 
				Locale.getDefault());
			logWriter.println("\t" + resources.getString(key) +
				(extra != null ? extra : "")); // $NON-NLS-1$
		}
	}

	/**
	 * Logs a warning message, if warning logging has been enabled by the
	 * logLevel argument.
	 *
	 * @param text The warning to be logged.
	 */
	public void logWarning(String text) {
		if (logLevel > 1) {
			logWriter.println("\t" + text); // $NON-NLS-1$
		}
	}

	/**
	 * Logs a warning and its corresponding resource string, if warning logging
	 * has been enabled by the argument.
	 *
	 * @param resourceName The name of the resource bundle.
	 * @param key The name of the property of the resource bundle to be logged.
	 * @param extra Additional text to be logged. 
	 */
	public void logWarning(String resourceName, String key, String extra) {
		if (logLevel > 1) {
			ResourceBundle resources = ResourceBundle.getBundle(resourceName, 
				Locale.getDefault());
			logWriter.println("\t" + resources.getString(key) + 
				(extra != null ? extra : "")); // $NON-NLS-1$
		}
	}

/**
 * resolveFile method, resolves a file path to a File.  On the Mac the path is
 * first converted with makeJavaPretty; if that does not name an existing file,
 * the first character is dropped and the path is tried again.
 * Returns File instance if file exists, null otherwise.
 */
	private File resolveFile(String filePath) {
		File tempFile = null;
		
		Mac mac = Mac.getMac();
		if (mac != null) {
			// On the Mac the converted path is tried first. If that names no regular file, the
			// same path is retried without its first character.
			filePath = mac.makeJavaPretty(filePath);
			tempFile = new File(filePath);
			if (!tempFile.exists() || !tempFile.isFile()) {
				filePath = filePath.substring(1);
				tempFile = new File(filePath);
			}
		}
		else
			tempFile = new File(filePath);
		
		if (tempFile == null) 
			return tempFile;
		
		// Directories and missing paths both give null, so callers only ever receive an existing
		// regular file.
		if (!tempFile.exists() || !tempFile.isFile()) {
			return null; 
		} 
		else {
			return tempFile;
		}
	}
 
	/**
	 * Processes a Script object by executing each command contained in
	 * the Script object, then processing each child Script that is not a
	 * command Script and has not been processed yet, and finally applying
	 * the resulting Context to the Script.
	 * <P>Scripts other than the template get their own Context whose
	 * parent is the given Context. Only the first SetEnvironment or
	 * SetEnvironment2 command of a Script is executed.
	 *
	 * @param script A Script object.
	 * @param scriptContext A Context object.
	 *
	 * @see #processTemplate
	 */
	public void processScript(Script script, Context scriptContext) {
		Script childScript;

		// Every call, including one cut off by the depth limit, raises processDepth here and
		// lowers it at the end, so the count always matches the current recursion depth.
		processDepth += 1;
		// At depth 50 the script's commands and children are skipped and only an error is logged,
		// which stops runaway recursion through nested scripts.
		if (processDepth >= 50) { 
			logError(getResString("InfiniteLoop")); // $NON-NLS-1$
		} else {
			Context localCommandContext;
			// The template writes straight into the caller's context. Any other script gets a
			// fresh context whose parent is the caller's, so values its commands set stay in that
			// context.
			if (script == template) {
				localCommandContext = scriptContext;
			} else {
				localCommandContext = new Context();
				localCommandContext.setParent(scriptContext);
			}
	
			int commandCount = script.getCommandCount();
			boolean expectSetEnvironment = false;
			for (int commandIndex = 0; commandIndex < commandCount; commandIndex += 1) {
				String generatorCommand = script.getCommandString(commandIndex);
				try {
					CommandProperties commandProperties = new CommandProperties();
					commandProperties.parseCommand(generatorCommand);
					Class commandClass = 
						loadCommandClass(commandProperties.getProperty("command"), this);
					if (commandClass != null) {
						GenericCommand gc = (GenericCommand)commandClass.newInstance();
						if (gc != null) {
							// Both command types share one flag: whichever comes first in a script
							// runs, and every later SetEnvironment or SetEnvironment2 in the same
							// script is skipped before doCommand.
							if ((gc instanceof SetEnvironmentCommand) || (gc instanceof SetEnvironment2Command)) {
								if (expectSetEnvironment) continue;
								expectSetEnvironment = true;
							}
							gc.doCommand(this, script, localCommandContext, commandIndex,
								commandProperties);
						}
					}
				} catch (IllegalAccessException illegalAccess) {
					logError(getResString("CommandProcess") + commandIndex + ": " + generatorCommand);  // $NON-NLS-1$ //$NON-NLS-2$
				} catch (InstantiationException instantiationException) {
					logError(getResString("CommandProcess") + commandIndex + ": " + generatorCommand);  // $NON-NLS-1$ //$NON-NLS-2$
				} catch (FlashCommandException commandException) {
					logError(getResString("CommandProcess") + commandIndex + ": " + generatorCommand);  // $NON-NLS-1$ //$NON-NLS-2$
				} catch (InvalidCommandException invalidCommandException) {
					logError(getResString("CommandProcess") + commandIndex + ": " + generatorCommand);  // $NON-NLS-1$ //$NON-NLS-2$
				}
			}
	
			int scriptCount = script.getScriptCount();
			// Children are processed after all of this script's commands have run, and each child
			// receives this script's context as its parent.
			for (int childIndex = 0; childIndex < scriptCount; childIndex += 1) {
	
				// Get a reference to a child Script
				childScript = script.getScript(childIndex);
	
				// If it's not a command containing Script
				// and it hasn't already been processed
				if ((childScript.getIsCommand() == false) && (childScript.getIsProcessed() == false)) {
	
					// process this script
					processScript(childScript, localCommandContext);
	
				}
			
				// release the child
				childScript.release();
			}
	
			// The context is applied only after every child has been processed.
			script.applyContext(localCommandContext);
	
			// Only a context created above is released. The template's context belongs to
			// processTemplate, which releases it itself.
			if (localCommandContext != scriptContext) {
				localCommandContext.release();
			}
		}

		// The script is marked processed even when the depth limit skipped it, so the child loop
		// never visits it again.
		script.setIsProcessed(true);
		processDepth -= 1;
	}

	/**
	 * Processes a Flash template file using the specified parameters 
	 * that
	 * are used to modify the template file before it is
	 * processed.
	 *
	 * @param templateFile A File object describing the template file. If 
	 * its path ends in .swf, the file is read and returned unprocessed.
	 * @param parameters A Vector of two element arrays, each of
	 * which contains a String pair used as a parameter name
	 * and value pair.
	 *
	 * @return A Buffer object containing the processed template
	 * file. This Buffer object could be written to disk in an SWF file or
	 * some other arbitrary location.
	 */
	public Buffer processTemplate(File templateFile, Vector parameters) {
		Buffer results = null;
		// One template at a time per environment. A nested or concurrent call gets null and an
		// error, not a second run.
		if (busy) {
			logError(getResString("InvalidCall"));
			return null;
		}
		
		// An SWF file is loaded as is
		if (templateFile.getAbsolutePath().endsWith(".swf")) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(templateFile);
				results = new Buffer();
				byte buffer[] = new byte[fis.available()];
				new DataInputStream(fis).readFully(buffer);
				results.write(buffer);
			} catch (FileNotFoundException f) {
				logError(getResString("LoadTempError") + templateFile.getAbsolutePath());
				results = null;
			} catch (IOException e) {
				logError("ummm... not good.");
				results = null;
			} catch (GeneratorApiException e) {
				logError("Error in writing buffer for " + templateFile.getAbsolutePath());
				results = null;
			}
			logMessage("Successfully read in swf file: " + templateFile.getAbsolutePath());
			try { if (fis != null) fis.close(); } 
			catch (IOException ioe) {};
			return results;
		}
		int serialResult = serial.flush(previewMode);
		// Preview mode forces result 0, so the expired, invalid and logo branches never apply
		// there.
		if (previewMode) serialResult = 0;
		// If the serial number has expired
		if (serialResult == 1) {

			// Log a message
			logError(getResString("SerialExpired"));

			// Replace the buffer with a buffer that reports
			// that the serial number has expired.
			try {
				results = new Buffer();
				// On results 1 and 2 the template is not processed at all; the returned buffer
				// holds only the stored replacement data.
				results.write(expiredBuffer);
			} catch (GeneratorApiException e) {
				logError(getResString("MemWriteErr"));
				return null;
			}

		// Otherwise, if the serial number is invalid
		} else if (serialResult == 2) {

			// Log a message
			logError(getResString("SerialInvalid"));

			// Replace the buffer with a buffer reporting invalidity.
			try {
				results = new Buffer();
				results.write(invalidBuffer);
			} catch (GeneratorApiException e) {
				logError(getResString("MemWriteErr"));
				return null;
			}

		} else {

			// From here on, every return first releases the context and clears busy. Otherwise the
			// environment would refuse all later calls.
			busy = true;

			Context context = new Context();

			// Each element must be a String array of at least two entries: name first, value
			// second. A later pair with the same name overwrites the value in the context.
			Enumeration parameterEnumeration = parameters.elements();
			while (parameterEnumeration.hasMoreElements()) {
				String[] parameter = (String[])parameterEnumeration.nextElement();
				context.setValue(parameter[0], parameter[1]);
				logMessage("Param name = " + parameter[0] + ", value = " + parameter[1]);

			}

			// if the file does not exist
			if ((templateFile.exists() == false) || (templateFile.isFile() == false)) {

				// Log an error message
				logError(getResString("LoadTempError") + templateFile.getAbsolutePath());

				context.release();
				busy = false;
				return null;

			}

			// Work with the absolute path of the template file.
			File newFile = new File(templateFile.getAbsolutePath());

			// Get the template file path.
			String parentPath = newFile.getParent();
			// getParent is null only for a path with no parent component, such as a file system
			// root.
			if (parentPath == null) {

				// Log an error message
				logError(getResString("TempPathErr"));

				context.release();
				busy = false;
				return null;

			}

			// Store a reference for downstream use.
			directory = new File(parentPath);

			// try to create a Script object from the newFile
			try {

				template = new Script();
				// The second argument is the inverse of preview mode.
				template.setFile(newFile.getPath(), !previewMode);
				template.setSerial(serial);
			} catch (GeneratorApiException e) {

				// Log an error
				logError(getResString("TempCreateErr"));

				context.release();
				busy = false;
				return null;

			}

			// Load external fonts through the cache manager, if there is one.
			try {
				// Fonts are loaded after the template script exists and before processScript runs.
				// A failure here returns null without logging.
				if (cacheManager != null) cacheManager.loadExternalFonts(this, template);
			} catch (GeneratorApiException e) {
				context.release();
				busy = false;
				return null;
			}

			// Process the template Script
			processDepth = 0;
			// processDepth is reset before each run so a count left by an earlier run cannot
			// trigger the depth limit.
			processScript(template, context);


			// The embedded string and background color are added after processing, so commands
			// cannot remove them.
			if (embeddedString != null && embeddedString.length() > 0) {
				try {
					template.addTag(embeddedString);
				} catch (GeneratorApiException e) {
					logError(getResString("EmbedStringErr"));
				}
			}
			if (backgroundColor != null) {
				template.insertBackgroundColor(backgroundColor);
			}

			// Serial result 3: add the logo to the movie.
			if (serialResult == 3) {

				// Add the logo.
				try {

					int lastFrame = template.getLastFrame();

					Buffer logoBuffer = new Buffer();
					logoBuffer.write(Logo.logoData);

					Script logoScript = new Script();
					logoScript.setBuffer(logoBuffer);
					logoScript.insertFrames(0, lastFrame);

					int templateWidth = template.getWidth();
					int templateHeight = template.getHeight();

					int logoWidth = logoScript.getWidth();
					int logoHeight = logoScript.getHeight();

					// Pick one of five logo positions from the current time.
					long currentTime = System.currentTimeMillis() / 100L;
					String currentTimeString = Long.toString(currentTime);

					// This is currentTime mod 5 for non-negative times. Example: 12345678 -
					// 2469135*5 = 3, which selects case 3 (xMin, yMax corner).
					int timeMod = (int)(currentTime - (currentTime / 5L) * 5L);

					int xOffset = 100;
					int yOffset = 100;

					int xPosition;
					int yPosition;

					// Integer division truncates: a logo 101 units wide gives a half width of 50.
					int xHalfLogoWidth = logoWidth / 2;
					int yHalfLogoHeight = logoHeight / 2;

					// Get the boundaries of the template file.
					Rect bounds = template.getBounds();

					// Set the position of the logo.
					switch (timeMod) {
					// Cases 0 to 3 place the logo's centre half a logo size inside the corners
					// (xMin,yMin), (xMax,yMin), (xMax,yMax) and (xMin,yMax).
					case 1:
						xPosition = bounds.getXMax() - xHalfLogoWidth;
						yPosition = bounds.getYMin() + yHalfLogoHeight;
						break;
					case 2:
						xPosition = bounds.getXMax() - xHalfLogoWidth;
						yPosition = bounds.getYMax() - yHalfLogoHeight;
						break;
					case 3:
						xPosition = bounds.getXMin() + xHalfLogoWidth;
						yPosition = bounds.getYMax() - yHalfLogoHeight;
						break;
					case 4:
						// The centre of the bounds minus twice the logo size. Example: x bounds
						// 0..1000 and logo width 100 give 500 - 4*50 = 300.
						xPosition = ((bounds.getXMin() + bounds.getXMax()) >> 1) -
							(4 * xHalfLogoWidth);
						yPosition = ((bounds.getYMin() + bounds.getYMax()) >> 1) -
							(4 * yHalfLogoHeight);
						break;
					default:
						xPosition = bounds.getXMin() + xHalfLogoWidth;
						yPosition = bounds.getYMin() + yHalfLogoHeight;
					}

					float xScale = 1.0f;
					float yScale = 1.0f;

					Matrix matrix = new Matrix();
					matrix.setXOffset(xPosition);
					matrix.setYOffset(yPosition);
					matrix.setXScale(xScale);
					matrix.setYScale(yScale);

					// The same matrix is passed for both positions, and the time string is passed
					// as the final argument.
					template.insertObject(logoScript, 0, 0, matrix, lastFrame,
						matrix, null, currentTimeString);

					// The logo objects are released only after insertObject has used them.
					logoScript.release();
					matrix.release();
					logoBuffer.release();

				} catch (GeneratorApiException e) {
					logError(getResString("InsertMarkErr"));
					context.release();
					busy = false;
					return null;
				}
			}

			// Get the resulting Buffer.
			try {
				results = template.writeBuffer();
			} catch (GeneratorApiException e) {
				logError(getResString("MemWriteErr"));
				context.release();
				busy = false;
				return null;
			}

			// Clean up.
			template.release();
			// The template and directory are cleared so their getters return null between runs.
			template = null;
			directory = null;

			context.release();
			busy = false;
		}
		return results;
	}

	/**
	 *  Sets new background color in template.
	 *
	 *  @param newColor The RGB value of the color; null or empty clears it.
	 *
	 */
	public void setBackgroundColor(String newColor) {
		// A null or empty value clears the color. An unparsable value is logged and the previous
		// color is kept.
		if (newColor == null || newColor.length() == 0) {
			backgroundColor = null;
			return;
			}
		try {
			Color color = new Color();
			color.setRGBValue(newColor);
			// The field is assigned only after setRGBValue succeeds.
			backgroundColor = color;
		} catch (GeneratorApiException e) {
			logError(getResString("BGColorErr") + newColor);
		}
		return;
	}

	/**
	 *	Sets the data encoding.
	 *
	 * @param dataEncoding Data encoding.
	 */
	public void setDataEncoding(String dataEncoding) { this.dataEncoding = dataEncoding; }

	/**
	 * Sets the default symbol script.
	 *
	 * @param defaultSymbolScript Default symbol script.
	 */
	public void setDefaultSymbolScript(Script defaultSymbolScript) {
		this.defaultSymbolScript = defaultSymbolScript;
	}

	/**
	 * Sets the embedded string.
	 *
	 * @param embeddedString Embedded string. 
	 */
	public void setEmbeddedString(String embeddedString) {
		this.embeddedString = embeddedString;
	}

	private boolean busy;
	private boolean initialized = false;
	private byte expiredBuffer[] = Expired.expiredData;
	private byte invalidBuffer[] = Invalid.invalidData;
	private int logLevel = 1;
	private int processDepth;

	private CacheManager cacheManager;
	private FontCache fontCache = null;
	private GenInfo genInfo = null;
	private MediaCache mediaCache = null;
	private PrintWriter logWriter;
	private Serial serial;
	private StringWriter messages;
	private Hashtable classCache;

	private String externalFontLocation;
	private String dataEncoding;
	private String embeddedString = null;
	private Color backgroundColor = null;

	private static boolean limited = false;
	private File directory;
	private Script template;
	private Script defaultSymbolScript = null;
	private boolean previewMode;
}
