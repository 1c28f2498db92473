package com.lanvadex.generator.utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers that stand in for what the Java 2 library has, on any JVM.
 */
public class GenUtils
{
    /**
     * @return true on a Java 2 (1.2 or later) JVM.
     */
    public static boolean isJava2()
    {
        String version = System.getProperty("java.specification.version", "1.0");
        return !(version.startsWith("1.0") || version.startsWith("1.1"));
    }

    /**
     * Makes a file: URL of a file, a UNC path ("\\server\share\file") included.
     */
    public static URL toURL(File file) throws MalformedURLException
    {
        String path = file.getAbsolutePath().replace(File.separatorChar, '/');
        if (!path.startsWith("/"))
            path = "/" + path;
        if (file.isDirectory() && !path.endsWith("/"))
            path = path + "/";
        return new URL("file", "", path);
    }

    /**
     * @return The values of the table.
     */
    public static Vector hashtableToVector(Hashtable table)
    {
        Vector values = new Vector(table.size());
        for (Enumeration e = table.elements(); e.hasMoreElements();)
            values.addElement(e.nextElement());
        return values;
    }

    /**
     * @return The files of the names in the folder, or null.
     */
    public static File[] makeFileArray(File dir, String[] names)
    {
        if (dir == null || names == null)
            return null;
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++)
            files[i] = new File(dir, names[i]);
        return files;
    }

    /**
     * Creates the file when it does not exist yet.
     *
     * @return true when the file was created.
     */
    public static boolean createNewFile(File file) throws IOException
    {
        return file.createNewFile();
    }

    public static File createTempFile(String prefix, String suffix, File dir) throws IOException
    {
        return File.createTempFile(prefix, suffix, dir);
    }

    public static File getParentFile(File file)
    {
        return file.getParentFile();
    }

    /**
     * Replaces each occurrence of a string by a character.
     */
    public static String replace(String source, String find, char with)
    {
        if (source == null || find == null || find.length() == 0)
            return source;
        StringBuffer result = new StringBuffer(source.length());
        int start = 0;
        int i;
        while ((i = source.indexOf(find, start)) != -1) {
            result.append(source.substring(start, i)).append(with);
            start = i + find.length();
        }
        return result.append(source.substring(start)).toString();
    }
}
