package com.lanvadex.generator.utils;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.app.FlashEnvironment;

import java.util.Properties;

/**
 * Reads a command's parameters, each with the context's values substituted.
 */
public class PropertyParser
{
    private FlashEnvironment environment;
    private Context context;
    private Properties properties;
    private boolean succeeded = false;

    /**
     * @param className The class name of the command whose parameters are read.
     * @param environment The environment the command runs in.
     * @param context The context whose values are substituted.
     * @param properties The command's parameters.
     */
    public PropertyParser(String className, FlashEnvironment environment, Context context, Properties properties)
    {
        this.environment = environment;
        this.context = context;
        this.properties = properties;
    }

    /**
     * @return True if the command string gives the parameter.
     */
    public boolean HasParam(String name)
    {
        return properties.getProperty(name) != null;
    }

    /**
     * @return True if the parameter is the word, ignoring case.
     */
    public boolean ParamEquals(String name, String word)
    {
        return GetStringParam(name).trim().equalsIgnoreCase(word);
    }

    /**
     * @return The parameter, "" when it is absent.
     */
    public String GetStringParam(String name)
    {
        return context.apply(properties.getProperty(name, ""));
    }

    /**
     * @return The parameter as an int, or the default when it is not one (see Suceeded).
     */
    public int GetIntParam(String name, int defaultValue)
    {
        succeeded = false;
        try {
            int value = Integer.parseInt(GetStringParam(name).trim());
            succeeded = true;
            return value;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return The parameter as a float, or the default when it is not one (see Suceeded).
     */
    public float GetFloatParam(String name, float defaultValue)
    {
        succeeded = false;
        try {
            float value = Float.parseFloat(GetStringParam(name).trim());
            succeeded = true;
            return value;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return True if the last GetIntParam or GetFloatParam read a number.
     */
    public boolean Suceeded()
    {
        return succeeded;
    }

    public FlashEnvironment GetEnvironment()
    {
        return environment;
    }
}
