package com.lanvadex.generator.servlets;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.Serial;
import com.lanvadex.generator.app.CacheProperties;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.utils.GenReport;
import com.lanvadex.generator.utils.GenReportFrame;
import com.lanvadex.generator.utils.GenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * GenAdmin makes up the server-side of the administration interface for the
 * Flash Generator Tool. Requests to this servlet can either be for the admin
 * HTML page, an HTTP request from the admin client, or an HTTP proxy request
 * to generate the appropriate admin interface (whether logon, logged, or simple
 * modal message).
 *
 */
public class GenAdmin extends HttpServlet {

    private final boolean flagOff = false;
    private final boolean flagOn  = true;


    // Template file names
    public static final String TEMPLATE_LOGON = "AdminLogon.swt";
    public static final String TEMPLATE_MESSAGE  = "AdminMessage.swt";
    public static final String TEMPLATE_SERVICE = "AdminService.swt";

    public static final String TEMPLATE_LOGON_PROXY = "__Admin__Logon__.swt";
    public static final String TEMPLATE_MESSAGE_PROXY  = "__Admin__Message__.swt";
    public static final String TEMPLATE_SERVICE_PROXY = "__Admin__Service__.swt";

    // HTTP no cache headers
    private final String cacheControlPrivate     = "private";
    private final String cacheControlNoCache     = "no-cache";
    private final long   expireZero = 0L;
    private final long   modifiedZero   = 0L;

    // Admin parameters, keys, calls, etc.
    private final String keyParam          = "key";
    private final String adminCallParam    = "adminCall";
    private final String callGenerate      = "callGenerate";
    private final String callReturn        = "callReturn";
    private final String callLogin         = "callLogin";
    private final String callLogout        = "callLogout";
    private final String callUpdateProps   = "callUpdateProps";
    private final String callUpdateCache   = "callUpdateCache";
    private final String callUpdateUser    = "callUpdateUser";
    private final String callUpdateStats   = "callUpdateStats";
    private final String callLogHits       = "callLogHits";
    private final String callFlush         = "callFlush";
    private final String callMessage       = "callMessage";
    private final String callMessageOk     = "callMessageOk";
    private final String callHelp          = "callHelp";
    private final String callStatistics    = "callStatistics";
    private final String callDenyAccess    = "callDenyAccess";
    private final String adminUser         = "admin";
    private final String adminCheckParam   = "adminCheck";

    private final String logonUsernameParam = "logonusername";
    private final String logonPasswordParam = "logonpassword";
    private final String serialParam = "serial";
    private final String datetimeParam = "datetime";
    private final String adminMessageParam = "adminmessage";

    private final String daysBackParam = "daysBack";

    private final String fiveSpaces = "     ";
    private final String tenSpaces = "          ";

    private String startupTime = null;
    
    // Various generator statistics
    int   swfCount    = 0;
    long  swfAvgSize  = 0;
    long  swfAvgTime  = 0;
    long  swfMaxSize  = 0;
    long  swfMaxTime  = 0;
    int   jpegCount   = 0;
    long  jpegAvgSize = 0;
    long  jpegAvgTime = 0;
    long  jpegMaxSize = 0;
    long  jpegMaxTime = 0;
    int   pngCount    = 0;
    long  pngAvgSize  = 0;
    long  pngAvgTime  = 0;
    long  pngMaxSize  = 0;
    long  pngMaxTime  = 0;
    int   gifCount    = 0;
    long  gifAvgSize  = 0;
    long  gifAvgTime  = 0;
    long  gifMaxSize  = 0;
    long  gifMaxTime  = 0;
    int   xgifCount   = 0;
    long  xgifAvgSize = 0;
    long  xgifAvgTime = 0;
    long  xgifMaxSize = 0;
    long  xgifMaxTime = 0;
    int   qtmCount    = 0;
    long  qtmAvgSize  = 0;
    long  qtmAvgTime  = 0;
    long  qtmMaxSize  = 0;
    long  qtmMaxTime  = 0;
    private long threadCount = 0;

    /// Generator properties
    private Properties genProperties = null;
    private String genVersion = null;
    private String genBuild = null;
    private String genBuildDate = null;
    private String genCopyright = null;

    /// Cache properties
    private final int cacheParamCount = 25; // Number of entries in cachePropNames and cacheParamNames
    private final String[] cachePropNames = {
        "requestCacheMaxSize",
        "requestCacheForce",
        "requestCacheDefaultExpire",
        "requestCacheRecycle",

        "fontCacheMaxSize",
        "fontCacheForce",
        "fontCacheDefaultExpire",
        "fontCacheRecycle",
        "fontCacheCheckModifiedSince",

        "mediaCacheMaxSize",
        "mediaCacheForce",
        "mediaCacheDefaultExpire",
        "mediaCacheRecycle",
        "mediaCacheCheckModifiedSince",

        "fileCacheMaxSize",
        "fileCacheForce",
        "fileCacheDefaultExpire",
        "fileCacheRecycle",
        "fileCacheCheckModifiedSince",
        "fileCacheLoadIndex",

        "cacheDiskBufferSize",
        "cacheNetBufferSize",
        "cacheLoggingLevel",
        "cacheLogCycle",
        "cacheLogMaxFiles"
    };

    private final String[] cacheParamNames = {
        "rMaxSize",
        "rForce",
        "rExpire",
        "rRecycle",

        "tMaxSize",
        "tForce",
        "tExpire",
        "tRecycle",
        "tModified",

        "mMaxSize",
        "mForce",
        "mExpire",
        "mRecycle",
        "mModified",

        "fMaxSize",
        "fForce",
        "fExpire",
        "fRecycle",
        "fModified",
        "fLoad",

        "cDiskSize",
        "cNetSize",
        "cLogLevel",
        "cLogCycle",
        "cLogsMax"
    };


    private final String loggingLevelName = "loggingLevel";
    private final String fontPathName = "fontpath";
    private final String maxThreadsName = "maxThreads";
    private final String requestTimeoutName = "requestTimeout";
    private final String defaultSymbolFileName = "defaultSymbolFile";
    private final String userClassPathName = "userclasspath";
    
    private final int genPropCount = 6;
    private final String[] genPropNames = {
        loggingLevelName,
        fontPathName,
        maxThreadsName,
        requestTimeoutName,
        defaultSymbolFileName,
        userClassPathName
    };

    private final String serverNameKey = "serverName";
    private final String serverPortKey = "serverPort";
    private final String startupTimeKey = "startuptime";
    private final String installPathKey = "installPath";
    private final String genVersionKey = "genVersion";
    private final String genBuildKey = "genBuild";
    private final String genBuildDateKey = "genBuildDate";
    private final String generatorCopyrightKey = "generatorCopyright";
    private final String osKey = "os";
    private final String javaVersionKey = "javaVersion";
    private final String serverInfoKey = "serverInfo";

    private final String swfCntKey = "swfCnt";
    private final String swfAvgSizeKey = "swfAvgSize";
    private final String swfAvgTimeKey = "swfAvgTime";
    private final String swfMaxSizeKey = "swfMaxSize";
    private final String swfMaxTimeKey = "swfMaxTime";
    private final String jpegCntKey = "jpegCnt";
    private final String jpegAvgSizeKey = "jpegAvgSize";
    private final String jpegAvgTimeKey = "jpegAvgTime";
    private final String jpegMaxSizeKey = "jpegMaxSize";
    private final String jpegMaxTimeKey = "jpegMaxTime";
    private final String pngCntKey = "pngCnt";
    private final String pngAvgSizeKey = "pngAvgSize";
    private final String pngAvgTimeKey = "pngAvgTime";
    private final String pngMaxSizeKey = "pngMaxSize";
    private final String pngMaxTimeKey = "pngMaxTime";
    private final String gifCntKey = "gifCnt";
    private final String gifAvgSizeKey = "gifAvgSize";
    private final String gifAvgTimeKey = "gifAvgTime";
    private final String gifMaxSizeKey = "gifMaxSize";
    private final String gifMaxTimeKey = "gifMaxTime";
    private final String xgifCntKey = "xgifCnt";
    private final String xgifAvgSizeKey = "xgifAvgSize";
    private final String xgifAvgTimeKey = "xgifAvgTime";
    private final String xgifMaxSizeKey = "xgifMaxSize";
    private final String xgifMaxTimeKey = "xgifMaxTime";
    private final String qtmCntKey = "qtmCnt";
    private final String qtmAvgSizeKey = "qtmAvgSize";
    private final String qtmAvgTimeKey = "qtmAvgTime";
    private final String qtmMaxSizeKey = "qtmMaxSize";
    private final String qtmMaxTimeKey = "qtmMaxTime";
    private final String threadCountKey = "threadCount";
    
    private final int statParamCount = 42;
    private final String[] statKeyNames = {
         serverNameKey,
         serverPortKey,
         startupTimeKey,
         installPathKey,
         genVersionKey,
         genBuildKey,
         genBuildDateKey,
         generatorCopyrightKey, 
         osKey, 
         serverInfoKey, 
         javaVersionKey,
         swfCntKey,
         swfAvgSizeKey,
         swfAvgTimeKey,
         swfMaxSizeKey,
         swfMaxTimeKey,
         jpegCntKey,
         jpegAvgSizeKey,
         jpegAvgTimeKey,
         jpegMaxSizeKey,
         jpegMaxTimeKey,
         pngCntKey,
         pngAvgSizeKey,
         pngAvgTimeKey,
         pngMaxSizeKey,
         pngMaxTimeKey,
         gifCntKey,
         gifAvgSizeKey,
         gifAvgTimeKey,
         gifMaxSizeKey,
         gifMaxTimeKey,
         xgifCntKey,
         xgifAvgSizeKey,
         xgifAvgTimeKey,
         xgifMaxSizeKey,
         xgifMaxTimeKey,
         qtmCntKey,
         qtmAvgSizeKey,
         qtmAvgTimeKey,
         qtmMaxSizeKey,
         qtmMaxTimeKey,
         threadCountKey
    };  

    // Servlet init parameters, filled in by init.
    private final int maxInitParams = 32;
    private int     initParamCount = 0;
    private String[] initParamValues = new String[maxInitParams];
    private String[] initParamNames = new String[maxInitParams];

    private boolean loggedIn = false; /// Server is logged in/out
    private boolean invalidLogon = false; /// True if the last logon failed

    /// Standard parameters 
    private FlashGenerator generator = null;
    private String proxyUrl = null;
    private String serverBaseUrl = null;
    
    private String installPath = null;
    private String currentUser = null;
    private String locale      = null;
    private String adminHtmlType = null;
    private boolean httpsAdmin = false;
    private long lastRequestTime = 0L;
    private String serverName = null;
    private int serverPort = 0;
    private String osName = null;
    private String javaVersion = null;
    private String serverInfo = null;

    /// Admin parameters
    private String sessionKey = null;
    private String sessionAddress = null;
    private String adminMessage = null; /// This is dynamically generated

    /// Constants for making calls into the FlashGenerator object for proxy
    /// calls.
    static public final String PROP_LOG_HIT_COUNTS = "logHitCounts";
    static public final String PROP_FLUSH_CACHES = "flushCaches";
    static public final String PROP_LOGGING_LEVEL = "loggingLevel";
    static public final String PROP_EXTERNAL_FONT_PATH = "extFontPath";
    static public final String PROP_PROPERTIES_PATH = "propPath";
    static public final String PROP_SERIAL = "serial";
    static public final String PROP_SERVER_NUMBER = "serverNumber";
    static public final String PROP_STARTUP_TIME = "startupTime";
    static public final String PROP_LOG_STATS = "logstats";

    public static final String PROP_SWF_CNT = "swfCnt";
    public static final String PROP_SWF_AVG_SIZE = "swfAvgSz";
    public static final String PROP_SWF_AVG_TIME = "swfAvgTime";
    public static final String PROP_SWF_MAX_SIZE = "swfMaxSz";
    public static final String PROP_SWF_MAX_TIME = "swfMaxTime";
    public static final String PROP_GIF_CNT = "gifCnt";
    public static final String PROP_GIF_AVG_SIZE = "gifAvgSz";
    public static final String PROP_GIF_AVG_TIME = "gifAvgTime";
    public static final String PROP_GIF_MAX_SIZE = "gifMaxSz";
    public static final String PROP_GIF_MAX_TIME = "gifMaxTime";
    public static final String PROP_XGIF_CNT = "xgifCnt";
    public static final String PROP_XGIF_AVG_SIZE = "xgifAvgSz";
    public static final String PROP_XGIF_AVG_TIME = "xgifAvgTime";
    public static final String PROP_XGIF_MAX_SIZE = "xgifMaxSz";
    public static final String PROP_XGIF_MAX_TIME = "xgifMaxTime";
    public static final String PROP_JPG_CNT = "jpgCnt";
    public static final String PROP_JPG_AVG_SIZE = "jpgAvgSz";
    public static final String PROP_JPG_AVG_TIME = "jpgAvgTime";
    public static final String PROP_JPG_MAX_SIZE = "jpgMaxSz";
    public static final String PROP_JPG_MAX_TIME = "jpgMaxTime";
    public static final String PROP_PNG_CNT = "pngCnt";
    public static final String PROP_PNG_AVG_SIZE = "pngAvgSz";
    public static final String PROP_PNG_AVG_TIME = "pngAvgTime";
    public static final String PROP_PNG_MAX_SIZE = "pngMaxSz";
    public static final String PROP_PNG_MAX_TIME = "pngMaxTime";
    public static final String PROP_QTM_CNT = "qtmCnt";
    public static final String PROP_QTM_AVG_SIZE = "qtmAvgSz";
    public static final String PROP_QTM_AVG_TIME = "qtmAvgTime";
    public static final String PROP_QTM_MAX_SIZE = "qtmMaxSz";
    public static final String PROP_QTM_MAX_TIME = "qtmMaxTime";
    public static final String PROP_THREAD_COUNT = "threadCount";

    public static final String PROP_MAX_THREADS = "maxThreads";
    public static final String PROP_TIMEOUT = "timeout";
    public static final String PROP_DISABLE_REQUESTS = "disableReqs";
    public static final String PROP_CUR_JOB_COUNT = "curJobCount";
    
    public static final String kReportKey     = "com.lanvadex.generator.reportkey";
    public static final String kReportDebug     = "com.lanvadex.generator.reportdebug"; // optional : set to "true" to print log info during reporting

    private int daysBack = 0; /// number of days to go back for non-cumulative stats


    // Random source for the keys of proxy property requests
    Random random = null;

    /**
     * Add the cache entries to the contribution using the list of parameter
     * names and the list of cache property name values.
     *
     * @param contribution Vector of String[] name/value pairs.
     */
    private Vector addCacheEntries(Vector contribution) {
        int index;
        String[] entry;

        for (index = 0; index < cacheParamCount; ++index) {
            entry = new String[2];
            entry[0] = cacheParamNames[index];
            entry[1] = getValueFor(cachePropNames[index]);
            
            if (isSet(entry[1])) {
                contribution.addElement(entry);
            }
        }

        return contribution;
    }

    /**
     * Add the multiple login error
     * 
     * @param contribution Incoming contribution.
     */
    private Vector addMultiLoginError(Vector contribution) {
        String multiloginerror;
        Locale locale = Locale.getDefault();
        ResourceBundle resourceBundle = ResourceBundle.getBundle("com.lanvadex.generator.resources.GenAdminData", locale);
        multiloginerror = resourceBundle.getString("multiloginerror");

        String[] entry;

        // Message
        entry = new String[2];
        entry[0] = adminMessageParam;
        entry[1] = multiloginerror;
        contribution.addElement(entry);

        return contribution;  
    }

    /**
     * Add the admin and misc parameter fields to the incoming contribution
     * Vector.
     *
     * @param contribution Incoming contribution.
     */
    private Vector addAdminFields(Vector contribution) {
        String[] entry;

        // Generator properties
        for (int index = 0; index < genPropCount; ++index) {
            entry = new String[2];
            entry[0] = genPropNames[index];
            entry[1] = getValueFor(entry[0]);
            contribution.addElement(entry);            
        }

        // Statistics
        for (int index = 0; index < statParamCount; ++index) {
            entry = new String[2];
            entry[0] = statKeyNames[index];
            entry[1] = getValueFor(entry[0]);
            contribution.addElement(entry);
        }
        
        // Current user
        entry = new String[2];
        entry[0] = logonUsernameParam;
        entry[1] = currentUser;
        contribution.addElement(entry);

        // Version
        entry = new String[2];
        entry[0] = serialParam;
        if (generator != null) {
            entry[1] = generator.getServerNumber();
        } else {
            entry[1] = getRemoteProp(PROP_SERVER_NUMBER);
        }
        contribution.addElement(entry);

        // Time
        entry = new String[2];
        entry[0] = datetimeParam;
        entry[1] = new Date().toString();
        contribution.addElement(entry);

        return contribution;
    }

    /**
     * Add the misc parameter fields to the incoming contribution
     * Vector.
     *
     * @param contribution Incoming contribution.
     */
    private Vector addAdminMessage(Vector contribution) {
        String[] entry;

        // Message
        entry = new String[2];
        entry[0] = adminMessageParam;
        entry[1] = adminMessage;
        contribution.addElement(entry);

        return contribution;
    }

    /**
     * Adds the current session key to the contribution vector.
     *
     * @param contribution Incoming contribution vector.
     *
     * @return A Vector containing the key session parameter.
     */
    private Vector addKey(Vector contribution) {
        String[] entry;

        entry = new String[2];
        entry[0] = keyParam;
        entry[1] = sessionKey;
        contribution.addElement(entry);

        return contribution;
    }

    /**
     * Adds the base fields to the incoming contribution Vector.
     *
     * @param contribution The incoming contribution Vector.
     *
     * @return A Vector containing the base fields for generating the SWF
     */
    private Vector addBaseFields(Vector contribution) {
        String[] entry;

        for (int index = 0; index < 2; ++index) {
            entry = new String[2];
            entry[0] = statKeyNames[index];
            entry[1] = getValueFor(entry[0]);
            contribution.addElement(entry);            
        }

        // Did we have an invalid logon?
        if (invalidLogon) {
            entry = new String[2];
            entry[0] = logonUsernameParam; 
            entry[1] = "Invalid logon!";
            contribution.addElement(entry);
        }

        return contribution;
    }

    /**
     * Logs an admin action to the log file.
     *
     * @param message The message to be logged
     */   
    private synchronized void logMessage(String message) {
        String path = getLogFilePath();

        if (path == null) {
            return;
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path, true /*append*/);
            PrintWriter printWriter = new PrintWriter(fileOutputStream);
            printWriter.println(message);
            printWriter.flush();
            printWriter.close();
        } catch (Exception e) {
            // Ignore logging problems
        }
    }

    private void refreshStats() {
        if (generator != null) {
            startupTime = generator.getStartupTime();
        } else {
            startupTime = getRemoteProp(PROP_STARTUP_TIME);
        }

        if (generator != null) {
            swfCount    = generator.getSwfCnt();
            swfAvgSize  = generator.getSwfAvgSize();
            swfAvgTime  = generator.getSwfAvgTime();
            swfMaxSize  = generator.getSwfMaxSize();
            swfMaxTime  = generator.getSwfMaxTime();
            jpegCount   = generator.getJpegCnt();
            jpegAvgSize = generator.getJpegAvgSize();
            jpegAvgTime = generator.getJpegAvgTime();
            jpegMaxSize = generator.getJpegMaxSize();
            jpegMaxTime = generator.getJpegMaxTime();
            pngCount    = generator.getPngCnt();
            pngAvgSize  = generator.getPngAvgSize();
            pngAvgTime  = generator.getPngAvgTime();
            pngMaxSize  = generator.getPngMaxSize();
            pngMaxTime  = generator.getPngMaxTime();
            gifCount    = generator.getGifCnt();
            gifAvgSize  = generator.getGifAvgSize();
            gifAvgTime  = generator.getGifAvgTime();
            gifMaxSize  = generator.getGifMaxSize();
            gifMaxTime  = generator.getGifMaxTime();
            xgifCount   = generator.getXGifCnt();
            xgifAvgSize = generator.getXGifAvgSize();
            xgifAvgTime = generator.getXGifAvgTime();
            xgifMaxSize = generator.getXGifMaxSize();
            xgifMaxTime = generator.getXGifMaxTime();
            qtmCount    = generator.getQtmCnt();
            qtmAvgSize  = generator.getQtmAvgSize();
            qtmAvgTime  = generator.getQtmAvgTime();
            qtmMaxSize  = generator.getQtmMaxSize();
            qtmMaxTime  = generator.getQtmMaxTime();

            threadCount = generator.getThreadCount();
        } else {
            swfCount    = getIntProp(PROP_SWF_CNT);
            swfAvgSize  = getLongProp(PROP_SWF_AVG_SIZE);
            swfAvgTime  = getLongProp(PROP_SWF_AVG_TIME);
            swfMaxSize  = getLongProp(PROP_SWF_MAX_SIZE);
            swfMaxTime  = getLongProp(PROP_SWF_MAX_TIME);
            jpegCount   = getIntProp(PROP_JPG_CNT);
            jpegAvgSize = getLongProp(PROP_JPG_AVG_SIZE);
            jpegAvgTime = getLongProp(PROP_JPG_AVG_TIME);
            jpegMaxSize = getLongProp(PROP_JPG_MAX_SIZE);
            jpegMaxTime = getLongProp(PROP_JPG_MAX_TIME);
            pngCount    = getIntProp(PROP_PNG_CNT);
            pngAvgSize  = getLongProp(PROP_PNG_AVG_SIZE);
            pngAvgTime  = getLongProp(PROP_PNG_AVG_TIME);
            pngMaxSize  = getLongProp(PROP_PNG_MAX_SIZE);
            pngMaxTime  = getLongProp(PROP_PNG_MAX_TIME);
            gifCount    = getIntProp(PROP_GIF_CNT);
            gifAvgSize  = getLongProp(PROP_GIF_AVG_SIZE);
            gifAvgTime  = getLongProp(PROP_GIF_AVG_TIME);
            gifMaxSize  = getLongProp(PROP_GIF_MAX_SIZE);
            gifMaxTime  = getLongProp(PROP_GIF_MAX_TIME);
            xgifCount   = getIntProp(PROP_XGIF_CNT);
            xgifAvgSize = getLongProp(PROP_XGIF_AVG_SIZE);
            xgifAvgTime = getLongProp(PROP_XGIF_AVG_TIME);
            xgifMaxSize = getLongProp(PROP_XGIF_MAX_SIZE);
            xgifMaxTime = getLongProp(PROP_XGIF_MAX_TIME);
            qtmCount    = getIntProp(PROP_QTM_CNT);
            qtmAvgSize  = getLongProp(PROP_QTM_AVG_SIZE);
            qtmAvgTime  = getLongProp(PROP_QTM_AVG_TIME);
            qtmMaxSize  = getLongProp(PROP_QTM_MAX_SIZE);
            qtmMaxTime  = getLongProp(PROP_QTM_MAX_TIME);

            threadCount = getLongProp(PROP_THREAD_COUNT);
        }

        /// Get the version info...
        ResourceBundle resourceBundle;
        Locale locale = Locale.getDefault();
        resourceBundle = ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData", locale);
        genVersion = resourceBundle.getString("Version");
        genBuild = resourceBundle.getString("Build");
        genBuildDate = resourceBundle.getString("BuildDate");
        genCopyright = resourceBundle.getString("Copyright");
    }

    private String getValueFor(String key) {
        String value = null;

        if (key.equalsIgnoreCase(startupTimeKey)) {
            value = startupTime;
        } else if (key.equalsIgnoreCase(swfCntKey)) {
            value = Integer.toString(swfCount);
        } else if (key.equalsIgnoreCase(swfAvgSizeKey)) {
            value = Long.toString(swfAvgSize);
        } else if (key.equalsIgnoreCase(swfAvgTimeKey)) {
            value = Long.toString(swfAvgTime);
        } else if (key.equalsIgnoreCase(swfMaxSizeKey)) {
            value = Long.toString(swfMaxSize);
        } else if (key.equalsIgnoreCase(swfMaxTimeKey)) {
            value = Long.toString(swfMaxTime);
        } else if (key.equalsIgnoreCase(jpegCntKey)) {
            value = Integer.toString(jpegCount);
        } else if (key.equalsIgnoreCase(jpegAvgSizeKey)) {
            value = Long.toString(jpegAvgSize);
        } else if (key.equalsIgnoreCase(jpegAvgTimeKey)) {
            value = Long.toString(jpegAvgTime);
        } else if (key.equalsIgnoreCase(jpegMaxSizeKey)) {
            value = Long.toString(jpegMaxSize);
        } else if (key.equalsIgnoreCase(jpegMaxTimeKey)) {
            value = Long.toString(jpegMaxTime);
        } else if (key.equalsIgnoreCase(pngCntKey)) {
            value = Integer.toString(pngCount);
        } else if (key.equalsIgnoreCase(pngAvgSizeKey)) {
            value = Long.toString(pngAvgSize);
        } else if (key.equalsIgnoreCase(pngAvgTimeKey)) {
            value = Long.toString(pngAvgTime);
        } else if (key.equalsIgnoreCase(pngMaxSizeKey)) {
            value = Long.toString(pngMaxSize);
        } else if (key.equalsIgnoreCase(pngMaxTimeKey)) {
            value = Long.toString(pngMaxTime);
        } else if (key.equalsIgnoreCase(gifCntKey)) {
            value = Integer.toString(gifCount);
        } else if (key.equalsIgnoreCase(gifAvgSizeKey)) {
            value = Long.toString(gifAvgSize);
        } else if (key.equalsIgnoreCase(gifAvgTimeKey)) {
            value = Long.toString(gifAvgTime);
        } else if (key.equalsIgnoreCase(gifMaxSizeKey)) {
            value = Long.toString(gifMaxSize);
        } else if (key.equalsIgnoreCase(gifMaxTimeKey)) {
            value = Long.toString(gifMaxTime);
        } else if (key.equalsIgnoreCase(xgifCntKey)) {
            value = Integer.toString(xgifCount);
        } else if (key.equalsIgnoreCase(xgifAvgSizeKey)) {
            value = Long.toString(xgifAvgSize);
        } else if (key.equalsIgnoreCase(xgifAvgTimeKey)) {
            value = Long.toString(xgifAvgTime);
        } else if (key.equalsIgnoreCase(xgifMaxSizeKey)) {
            value = Long.toString(xgifMaxSize);
        } else if (key.equalsIgnoreCase(xgifMaxTimeKey)) {
            value = Long.toString(xgifMaxTime);
        } else if (key.equalsIgnoreCase(qtmCntKey)) {
            value = Integer.toString(qtmCount);
        } else if (key.equalsIgnoreCase(qtmAvgSizeKey)) {
            value = Long.toString(qtmAvgSize);
        } else if (key.equalsIgnoreCase(qtmAvgTimeKey)) {
            value = Long.toString(qtmAvgTime);
        } else if (key.equalsIgnoreCase(qtmMaxSizeKey)) {
            value = Long.toString(qtmMaxSize);
        } else if (key.equalsIgnoreCase(qtmMaxTimeKey)) {
            value = Long.toString(qtmMaxTime);
        } else if (key.equalsIgnoreCase(threadCountKey)) {
            value = Long.toString(threadCount);
        } else if (key.equalsIgnoreCase(serverNameKey)) {
            value = serverName;
        } else if (key.equalsIgnoreCase(serverPortKey)) {
            value = Integer.toString(serverPort);
        } else if (key.equalsIgnoreCase(installPathKey)) {
            value = installPath;
        } else if (key.equalsIgnoreCase(genVersionKey)) {
            value = genVersion;
        } else if (key.equalsIgnoreCase(genBuildKey)) {
            value = genBuild;
        } else if (key.equalsIgnoreCase(genBuildDateKey)) {
            value = genBuildDate;
        } else if (key.equalsIgnoreCase(generatorCopyrightKey)) {
            value = genCopyright;
        } else if (key.equalsIgnoreCase(osKey)) {
            value = osName;
        } else if (key.equalsIgnoreCase(javaVersionKey)) {
            value = javaVersion;
        } else if (key.equalsIgnoreCase(serverInfoKey)) {
            value = serverInfo;
        } else if (key.equalsIgnoreCase("currentUser")) {
            value = currentUser;
        } else {
            value = findGenProperty(key);
        }

        return value;
    }

    /**
     * streamUrl fetches the specified URL and writes its content to the
     * response as Flash.
     *
     * @param urlString
     * @param response HTTP response object
     */
    private void streamUrl(String urlString, HttpServletResponse response) {
        OutputStream outStream = null;
        InputStream inStream = null;
        int     byteRead = 0;
        long    timeMillis = 0;

        try {
            URL url = new URL(urlString);

            URLConnection conn = url.openConnection();
            inStream = conn.getInputStream();
            timeMillis = System.currentTimeMillis();
            response.setContentType("application/x-shockwave-flash");
            response.setDateHeader("Expires", expireZero);
            response.setDateHeader("Last-modified", timeMillis);
            int count = 0;

            outStream = response.getOutputStream();

            for (byteRead = inStream.read(); -1 != byteRead; byteRead = inStream.read()) {
                ++count;
                outStream.write((byte)(byteRead));
            }

            response.setContentLength(count);
            inStream.close();
            outStream.close();
            return;
        } catch (Exception e) {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException ioe) {
            }
            // Report the failure to the client.
            try {
                response.sendError(response.SC_INTERNAL_SERVER_ERROR);
            } catch (IOException ioe) {
            }
        }
    }

    private void initBaseUrls(HttpServletRequest request) {
        // Return immediately if we already know the base
        if (proxyUrl != null) {
            return;
        }

        String serverName;
        String portString;
        serverName = request.getServerName();
        portString = Integer.toString(request.getServerPort());
        proxyUrl = adminHtmlType + "://" + serverName + ":" + portString + "/" + "ttttttt.swt" + "?";
        serverBaseUrl = adminHtmlType + "://" + serverName + ":" + portString + "/";
    }

    /**
     * clearAdminMessage does something like it says. This needs to be called
     * so we don't return this message forever.
     */
    private void clearAdminMessage() {
        adminMessage = null;
    }

    /**
     * Servlet destructor.
     */
    public void destroy() {}

    /**
     * This method is called when a client HTTP GET request is routed into the
     * GenAdmin class. This could be either for the admin HTML page or the
     * admin SWF. 
     *
     * @param request HTTP request object.
     * @param response HTTP response object
     */
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        String adminCall = null;
 
        try {

            // Default admin call type
            adminCall = null;

            // Requests from another address while logged in are denied.
            if (!isAddressAllowed(request)) {
                adminCall = callDenyAccess;
            } else {
                // Check for time outs first. If the session just timed out
                // then we don't want incoming param processing to take place.
                if (checkSessionTimeout()) {
                    setMessage("timedouterror", flagOn);
                    adminCall = callMessage;
                    logout();
                } else {
                    // Stash away base URLs if we haven't already.
                    if (null == generator && null == proxyUrl) {
                        initBaseUrls(request);
                    }
                        
                    // Main dispatching entry
                    adminCall = dispatchAdminCall(request, response);   

                    // A null call means serve the admin HTML page.
                    if (null == adminCall) {
                        serveAdminHtml(request, response);
                        return;
                    }

                    // If this is the return call then send a little reply
                    if (adminCall.equals(callReturn)) {
                        writeResponseText(response, "varsLoaded=yes");
                        return;
                    }
                
                    // If we have a message then run through the process of building
                    // a message for the message Swf. Note that this takes priority
                    // of any call parsed in through the parameters.
                    if (getAdminMessage() != null) {
                        adminCall = callMessage;
                    } else if (adminCall.equals(callHelp)) {
                        // Admin UI help has been requested.
                        serveHelp(request, response, adminCall);
                        return;
                    } else if (adminCall.equals(callStatistics)) {
                        // Admin UI statistics have been requested. 
                        serveStatistics(request, response, adminCall);
                        return;
                    } else {
                        // Refresh generator statistics if applicable.
                        refreshStats();
                    }
                }
            }

            serveFlash(request, response, adminCall);
        } catch (ServletException se) {
            logMessage("Admin Exception: " + se);
            throw se;
        } catch (Exception e) {
            logMessage("Admin Exception: " + e);
        }
    }


    /**
     * serveFlash manages the process of building an HTTP response
     * stream to contain the admin Flash output. This includes running
     * Generator on the local *.swt template file, or performing a proxy HTTP
     * call to the app container.
     *
     * @param request HTTP request object.
     * @param response HTTP response object.
     * @param adminCall String containing the active adminCall (if any)
     *
     * @exception ServletException
     * @exception IOException
     */
    private void serveFlash(HttpServletRequest request, HttpServletResponse response, String adminCall) throws ServletException, IOException {
        // If generator is null then we are configured for proxy mode and
        // will need to fetch the Flash and return it that way, otherwise
        // we just serve using the local generator instance.
        if (generator == null) {
            serveRemoteTemplate(request, response, adminCall);
            return;
        } else {
            // Stash server name and port (this may not always be necessary).
            serverName = request.getServerName();
            serverPort = request.getServerPort();
        }

        // Find the appropriate template file...
        File templateFile = getTemplateFile(adminCall);

        // Ok, if the template file can't be found then we need to just leave it at that.
        if (templateFile != null) {
            // Buffer where the flash output from generator will go
            Buffer buffer = null;
            OutputStream outStream = null;
            // Clear buffer
            buffer = null;

            // Assemble the parameters, variables, etc
            Vector params = buildParams(adminCall);

            // Run time for our generator service (note that we do slight
            // variations to the admin work path when processing the different
            // templates).
            if (buffer == null) {
                Serial serial = createSerial();
                FlashEnvironment environment = null;

                // This should never happen, but if there is an issue with
                // configuring a complete Admin servlet we don't want to complain
                // or blow up.
                if (null != generator) {
                    environment = new FlashEnvironment(generator.getLoggingLevel(), false /*clientStreaming*/, FlashGenerator.serial, generator.getExternalFontPath(), FlashGenerator.cacheMgr);
                } else {
                    environment = new FlashEnvironment(getIntProp(PROP_LOGGING_LEVEL), false /*clientStreaming*/, serial, getRemoteProp(PROP_EXTERNAL_FONT_PATH), null /*cachemgr*/);
                }

                try {
                    buffer = environment.processTemplate(templateFile, params);
                } catch (Exception e) {
                    if (buffer != null) {
                        buffer.release();
                        buffer = null;
                    }

                    // No access to the ServletErrorStream. If we have no
                    // buffer, there is no point in continuing.
                    response.sendError(response.SC_INTERNAL_SERVER_ERROR);
                    logMessage("Something bad happened: " + e);
                }

                // Reset the buffer
                resetSerialPeer(serial);
            }

            // Write the generated buffer out.
            if (buffer != null) {
                try {
                    byte[] outBuffer = null;
                    int    bufferCount = 0;

                    long  timeMillis = 0;
                    timeMillis = System.currentTimeMillis();
                    response.setContentType("application/x-shockwave-flash");
                    response.setContentLength(buffer.getSize());
                    response.setDateHeader("Expires", expireZero);
                    response.setDateHeader("Last-modified", timeMillis);

                    // Buffer checks
                    bufferCount = buffer.getBufferCount();

                    // Go for it...
                    outStream = response.getOutputStream();

                    for (int bufferIndex = 0; bufferIndex < bufferCount; bufferIndex++) {
                        outBuffer = buffer.getBuffer(bufferIndex);
                        if (outBuffer != null) {
                            outStream.write(outBuffer);
                        }
                    }

                    outStream.close();

                    buffer.release();
                    return;
                } catch (Exception e) {
                    if (buffer != null) {
                        buffer.release();
                    }

                    response.sendError(response.SC_INTERNAL_SERVER_ERROR);
                }
            }
        } else {
            logMessage("AdminService.swt is missing!");
            response.sendError(response.SC_SERVICE_UNAVAILABLE);
        }

    }

    private void serveHelp(HttpServletRequest request,
                           HttpServletResponse response,
                           String adminCall) throws ServletException, IOException {
        String panel = "0";

        Enumeration parmEnum = request.getParameterNames();
        while (parmEnum.hasMoreElements()) {
            String parmName = (String)parmEnum.nextElement();
            if (parmName.equalsIgnoreCase("panel")) {
                String parmValues[] = request.getParameterValues(parmName);
                panel = parmValues[0];
                break;
            }
        }

        if (response == null) {
            return;
        }

        if ((locale != null) && (locale.equalsIgnoreCase("japanese"))) {
            response.setContentType("text/html; charset=Shift_JIS");
        } else {
            response.setContentType("text/html");
        }
        
        // Setup output stream
        PrintWriter printWriter = response.getWriter();
        if (printWriter == null) {
            return;
        }
        
        String serverName = request.getServerName();
        String portString = Integer.toString(request.getServerPort());
        String fileSeparator = System.getProperty("file.separator");

        // Now fetch the selected file.
        String adminPath = installPath + fileSeparator + "admin";
        String filePath = adminPath + fileSeparator + "GenAdminHelp" + panel + ".html";
        
        File helpFile = new File(filePath);
        
        if (helpFile != null && isInFolder(helpFile, new File(adminPath)) && helpFile.exists()) {
            // Open up the file
            FileReader fileReader = new FileReader(helpFile);
            if (fileReader == null) {
                return;
            }
            
            // Read the whole thing in
            char[] helpBuffer = new char[(int)helpFile.length()];
            fileReader.read(helpBuffer);
            if (helpBuffer.length == 0) {
                return;
            }        
            fileReader.close();
            
            // Working with char buffer we can now replace all of the server/port
            // token fields so that hypertext links work.
            helpBuffer = replaceHostToken(serverName, portString, helpBuffer);
            
            // Write out the file...
            printWriter.write(helpBuffer);
            printWriter.close();
        } else {
            response.sendError(response.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * isInFolder tells whether the file lies directly in the given folder.
     *
     * @param file The file to check
     * @param folder The folder the file is expected in
     *
     * @return true if the file's parent is the folder
     */
    private boolean isInFolder(File file, File folder) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return (parent != null) && parent.equals(folder.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    private synchronized void serveStatistics(HttpServletRequest request,
                                              HttpServletResponse response,
                                              String adminCall) throws ServletException, IOException {
        int days = daysBack;
        daysBack = 0;

        if (response == null) {
            return;
        }

        if ((locale != null) && (locale.equalsIgnoreCase("japanese"))) {
            response.setContentType("text/html; charset=Shift_JIS");
        } else {
            response.setContentType("text/html");
        }
        
        // Setup output stream
        PrintWriter printWriter = response.getWriter();
        if (printWriter == null) {
            return;
        }
        
        String serverName = request.getServerName();
        String portString = Integer.toString(request.getServerPort());
        String fileSeparator = System.getProperty("file.separator");

        // Now fetch the selected file.
        String filePath = installPath + fileSeparator + "admin" + fileSeparator + "GenAdminReport.html";
        
        File statusFile = new File(filePath);
        
        if (statusFile != null && statusFile.exists()) {
            // Open up the file
            FileReader fileReader = new FileReader(statusFile);
            if (fileReader == null) {
                return;
            }
            
            // Read the whole thing in
            char[] fileBuffer = new char[(int)statusFile.length()];
            fileReader.read(fileBuffer);
            if (fileBuffer.length == 0) {
                return;
            }        
            fileReader.close();
            
            // Working with char buffer we can now replace all of the server/port
            // token fields so that hypertext links work.
            fileBuffer = replaceHostToken(serverName, portString, fileBuffer);

            String logpath = installPath + fileSeparator + "admin" + fileSeparator + "GenStats.log";

            GenReport report = new GenReport();
            report.setDaysBack(days);
            long timeScale = (60 * 60 * 24 * 1000);

            String reportDay = System.getProperty("com.lanvadex.generator.reportday");
            if (reportDay != null) {
                logMessage("reportDay: " + reportDay);
                report.setTimeFrame(reportDay);
                if (reportDay.equalsIgnoreCase("sec")) {
                    timeScale = 1000; // 1 sec
                } else if (reportDay.equalsIgnoreCase("min")) {
                    timeScale = 1000*60; // 1 min
                } else if (reportDay.equalsIgnoreCase("hour")) {
                    timeScale = 1000*3600; //1 hour
                }}
            
            String reportDebug = System.getProperty(kReportDebug);
            report.setReportLog(reportDebug != null ? reportDebug.equalsIgnoreCase("true") : false);

            if (!report.loadStats(logpath)) {
                response.sendError(response.SC_INTERNAL_SERVER_ERROR);
                return; }

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            java.util.Date currentDate = calendar.getTime();
            String dateString = currentDate.toString();

            fileBuffer = replaceToken("__date__",dateString,fileBuffer);
            String reportModtime = dateString;
            if (days != 0) {
                reportModtime += " minus " + days +" days";
            }
            fileBuffer = replaceToken("__modate__",reportModtime,fileBuffer);

            if (report.resultsCurrent != null) {
                fileBuffer = replaceToken("__gendate__",report.resultsCurrent.startupTime,fileBuffer);
                fileBuffer = replaceToken("__swfCnt__",Long.toString(report.resultsCurrent.swfCnt),fileBuffer);
                fileBuffer = replaceToken("__gifCnt__",Long.toString(report.resultsCurrent.gifCnt),fileBuffer);
                fileBuffer = replaceToken("__jpgCnt__",Long.toString(report.resultsCurrent.jpgCnt),fileBuffer);
                fileBuffer = replaceToken("__pngCnt__",Long.toString(report.resultsCurrent.pngCnt),fileBuffer);
                fileBuffer = replaceToken("__qtmCnt__",Long.toString(report.resultsCurrent.qtmCnt),fileBuffer);
                fileBuffer = replaceToken("__swfASz__",Long.toString(report.resultsCurrent.getSwfAvgSize()),fileBuffer);
                fileBuffer = replaceToken("__gifASz__",Long.toString(report.resultsCurrent.getGifAvgSize()),fileBuffer);
                fileBuffer = replaceToken("__jpgASz__",Long.toString(report.resultsCurrent.getJpgAvgSize()),fileBuffer);
                fileBuffer = replaceToken("__pngASz__",Long.toString(report.resultsCurrent.getPngAvgSize()),fileBuffer);
                fileBuffer = replaceToken("__qtmASz__",Long.toString(report.resultsCurrent.getQtmAvgSize()),fileBuffer);
                fileBuffer = replaceToken("__swfMSz__",Long.toString(report.resultsCurrent.swfMaxSize),fileBuffer);
                fileBuffer = replaceToken("__gifMSz__",Long.toString(report.resultsCurrent.gifMaxSize),fileBuffer);
                fileBuffer = replaceToken("__jpgMSz__",Long.toString(report.resultsCurrent.jpgMaxSize),fileBuffer);
                fileBuffer = replaceToken("__pngMSz__",Long.toString(report.resultsCurrent.pngMaxSize),fileBuffer);
                fileBuffer = replaceToken("__qtmMSz__",Long.toString(report.resultsCurrent.qtmMaxSize),fileBuffer);
                fileBuffer = replaceToken("__swfATm__",Long.toString(report.resultsCurrent.getSwfAvgTime()),fileBuffer);
                fileBuffer = replaceToken("__gifATm__",Long.toString(report.resultsCurrent.getGifAvgTime()),fileBuffer);
                fileBuffer = replaceToken("__jpgATm__",Long.toString(report.resultsCurrent.getJpgAvgTime()),fileBuffer);
                fileBuffer = replaceToken("__pngATm__",Long.toString(report.resultsCurrent.getPngAvgTime()),fileBuffer);
                fileBuffer = replaceToken("__qtmATm__",Long.toString(report.resultsCurrent.getQtmAvgTime()),fileBuffer);
                fileBuffer = replaceToken("__swfMTm__",Long.toString(report.resultsCurrent.swfMaxTime),fileBuffer);
                fileBuffer = replaceToken("__gifMTm__",Long.toString(report.resultsCurrent.gifMaxTime),fileBuffer);
                fileBuffer = replaceToken("__jpgMTm__",Long.toString(report.resultsCurrent.jpgMaxTime),fileBuffer);
                fileBuffer = replaceToken("__pngMTm__",Long.toString(report.resultsCurrent.pngMaxTime),fileBuffer);
                fileBuffer = replaceToken("__qtmMTm__",Long.toString(report.resultsCurrent.qtmMaxTime),fileBuffer);
            }

            for (int periodIndex = 0; periodIndex < 3; periodIndex++) {
                long timeIncrement = -1;
                long periodCount = -1;
                String suffix = null;
                GenReportFrame currentReportFrame = null;

                // Do this tab...
                switch (periodIndex) {
                    case 0:
                        currentReportFrame = report.results30;
                        suffix = "_30";
                        timeIncrement = timeScale;
                        periodCount = 30;
                        break;
                    case 1:
                        currentReportFrame = report.results60;
                        suffix = "_60";
                        timeIncrement = timeScale;
                        periodCount = 30;
                        break;
                    case 2:
                        currentReportFrame = report.results90;
                        suffix = "_90";
                        timeIncrement = timeScale;
                        periodCount = 30;
                        break;
                }
    
                if (currentReportFrame != null) {
                    long totalRequests = currentReportFrame.swfCnt + currentReportFrame.gifCnt + currentReportFrame.jpgCnt + currentReportFrame.pngCnt + currentReportFrame.qtmCnt;
                    String avgReq = Long.toString((totalRequests + (periodCount >> 1)) / (periodCount));
                    fileBuffer = replaceToken(suffix + "AReq_",avgReq,fileBuffer);
                    String peakReq = Long.toString(currentReportFrame.maxConcurReq);
                    fileBuffer = replaceToken(suffix + "PReq_",peakReq,fileBuffer);
                    long uptime = (currentReportFrame.statTime+(timeIncrement>>1))/timeIncrement; // All this stuff is in milliseconds
                    if (uptime > 30) {
                        uptime = 30; }
                    String uptimeString = Long.toString(uptime);
                    fileBuffer = replaceToken(suffix + "Up_",uptimeString,fileBuffer);
                    long avgRespTime = (currentReportFrame.swfTotTime + currentReportFrame.gifTotTime + currentReportFrame.jpgTotTime + currentReportFrame.pngTotTime + currentReportFrame.qtmTotTime);
                    String avgRespTimeString = Long.toString(totalRequests > 0 ? ((avgRespTime + (totalRequests>>1))/(totalRequests)) : 0);
                    fileBuffer = replaceToken(suffix + "ARes_",avgRespTimeString,fileBuffer);
                }
            }
            
            // Write out the file...
            printWriter.write(fileBuffer);
            printWriter.close();
        } else {
            response.sendError(response.SC_INTERNAL_SERVER_ERROR);
        }
    }

    private void serveRemoteTemplate(HttpServletRequest request,
                                     HttpServletResponse response,
                                     String adminCall) throws ServletException, IOException {
        // Stash server name and port so that we can determine proxy url
        // if we need to later.
        serverName = request.getServerName();
        serverPort = request.getServerPort();

        // Find the appropriate template file to fetch...
        String templateName = getProxyTemplateName(adminCall);

        // Form an http request to fetch the file, and place the supplied
        // parameter fields in the request.
        String proxyTemplateUrl = serverBaseUrl + templateName;

        // Assemble the parameters, variables, etc
        Vector params = buildParams(adminCall);

        // The request URL, extended with each parameter.
        String paramBuffer = proxyTemplateUrl;

        // Place parameters into URL params, make sure to only place each
        // parameter once.
        int paramCount = 0;
        Hashtable nameHash = new Hashtable();
        Enumeration paramEnum = params.elements();
        while (paramEnum.hasMoreElements()) {
            String[] paramNameValue = (String[])paramEnum.nextElement();

            // Check for a bad param value
            if (null == paramNameValue) {
                continue;
            } else if (paramNameValue.length != 2) {
                continue;
            }

            // Get the name and the encoding
            String paramName = paramNameValue[0];
            String paramValue = paramNameValue[1];

            if ((paramName != null) && (paramName.length() > 0) && (paramValue != null) && (paramValue.length() > 0)) {
                // First one uses ? next ones use &
                char connector = '?';

                // Make sure we only place each parameter once
                if (null == nameHash.get(paramName)) {
                    paramValue = URLEncoder.encode(paramValue, "UTF-8");
                    if (paramCount == 0) {
                        paramBuffer = paramBuffer + connector;
                    } else {
                        paramBuffer = paramBuffer + '&';
                    }

                    ++paramCount;
                    paramBuffer = paramBuffer + paramName + "=" + paramValue;
                    
                    // Stick in the hash so that we don't place duplicate values in
                    // they query.
                    nameHash.put(paramName, paramValue);
                } else {
                    // We already have a param with this name value so skip this one.
                    continue;
                }
            }
        }

        // Fetch the Swf from the server and stream the request back out to
        // the client.
        streamUrl(paramBuffer, response);
    }


    /**
     * syncGeneratorProperties copies the current cache property values from
     * the Generator instance (or the remote one) into the property table.
     */
    private boolean syncGeneratorProperties() {
        boolean   success = true;
        int        propIndex = 0;
        String     propName = null;
        String     genPropName = null;
        CacheProperties        cacheProperties = null;

        if (generator != null) {
            cacheProperties = generator.getCacheProperties(true);
        }
        if (genProperties == null) {
            return false;
        }

        // Apply most of the properties.
        for (propIndex = 0; propIndex < cacheParamCount; ++propIndex) {
            propName = cachePropNames[propIndex];
            genPropName = "com.lanvadex.generator." + propName;

            // Apply the property
            String propertyValue = null;
            
            if (cacheProperties != null) {
                propertyValue = cacheProperties.toString(genPropName);
            } else {
                propertyValue = getRemoteCacheProp(propName);
            }

            if (isSet(propertyValue)) {
                setProperty(genPropName, propertyValue);
            }
        }

        // Return success flag
        return success;
    }

    /**
     * getRemoteCacheProp gets the specified property from a remote Generator
     * instance.
     *
     * @param propName The cache property name.
     *
     * @return String containing the cache property value.
     */
    private String getRemoteCacheProp(String propName) {
        String propURL = proxyUrl + "getCacheProp=" + propName;
        return fetchUrlText(propURL);
    }

    
    /**
     * getRemoteProp gets the specified property from a remote Generator
     * instance.
     *
     * @param propName The property name.
     *
     * @return String containing the property value.
     */
    private String getRemoteProp(String propName) {
        String propURL = proxyUrl + "getProp=" + propName;
        return fetchUrlText(propURL);
    }

    /**
     * createSerial returns the Serial object used when running Generator on
     * the admin templates. Without a local Generator instance a new one is
     * created and given the remote serial value.
     *
     * @return A Serial object.
     */
    private Serial createSerial() {
        Serial serial = null;

        // Initialize and exception check the serial object
        if (generator != null) {
            serial = FlashGenerator.serial;
        } else {
            serial = new Serial();
            serial.release();

            // Apply the serial number (if any)
            serial.setPeer(getIntProp(PROP_SERIAL));
        }

        return serial;
    }

    /**
     * @param key
     */
    private String getRemoteSysProp(String key) {
        String propURL = proxyUrl + "getSysProp=" + key;
        return fetchUrlText(propURL);
    }

    /**
     * @param request
     */
    private Hashtable parseQuery(HttpServletRequest request) {
        // Pull the query from the request and parse it into a Hashtable using
        // the standard HTTPUtils parser.
        Hashtable parsedQuery = null;
        String query = request.getQueryString();
        if (query != null) {
            parsedQuery = HttpUtils.parseQueryString(query);
            if (null != parsedQuery) {
                return parsedQuery;
            }
        }

        return null;
    }

    /**
     * loadGeneratorProperties loads the Generator settings into the property
     * table and populates the appropriate fields.
     */
    private boolean loadGeneratorProperties() {
        if (genProperties == null) {
            return false;
        }

        // Apply the maximum threads property
        int rawValue;
        String value = null;

        if (generator != null) {
            rawValue = generator.getMaxThreads();
        } else {
            rawValue = getIntProp(PROP_MAX_THREADS);
        }
        value = Integer.toString(rawValue);
        setProperty(maxThreadsName, value);
        
        // Apply the request timeout property
        if (generator != null) {
            rawValue = generator.getTimeout();
        } else {
            rawValue = getIntProp(PROP_TIMEOUT);
        }
        value = Integer.toString(rawValue);
        setProperty(requestTimeoutName, value);
        
        // Apply the logging level property
        if (generator != null) {
            rawValue = generator.getLoggingLevel();
        } else {
            rawValue = getIntProp(PROP_LOGGING_LEVEL);
        }
        value = Integer.toString(rawValue);
        setProperty(loggingLevelName, value);
    
        // Apply the external font path property
        if (generator != null) {
            value = generator.getExternalFontPath();
        } else {
            value = getRemoteProp(PROP_EXTERNAL_FONT_PATH);
        }
        setProperty(fontPathName, value);

        // Apply the default symbol file property
        if (generator != null) {
            value = generator.getSystemProperty("com.lanvadex.generator.defaultSymbolFile");
        } else {
            value = getRemoteSysProp("com.lanvadex.generator.defaultSymbolFile");
        }
        setProperty(defaultSymbolFileName, value);

        // Apply the user class path property
        if (generator != null) {
            value = generator.getSystemProperty("com.lanvadex.generator.userclasspath");
        } else {
            value = getRemoteSysProp("com.lanvadex.generator.userclasspath");
        }
        setProperty(userClassPathName, value);
        
        return syncGeneratorProperties();
    }

    /**
     * @param key
     *
     * @return The integer property value, or -1 if it is missing or invalid.
     */
    private int getIntProp(String key) {
        String strValue = null;
        int returnValue = -1;

        String propURL = proxyUrl + "getProp=" + key;
        strValue = fetchUrlText(propURL);
        if (null != strValue) {
            try {
                returnValue = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                logMessage("getIntFGProperty NumberFormatException: " + e);
                returnValue = -1;
            }
        }

        return returnValue;
    }

    public long getLastModified(HttpServletRequest request) {
        return System.currentTimeMillis();
    }

    /**
     * @param key
     *
     * @return The long property value, or -1 if it is missing or invalid.
     */
    private long getLongProp(String key) {
        String strValue = null;
        long returnValue = -1;

        String propURL = proxyUrl + "getProp=" + key;
        strValue = fetchUrlText(propURL);
        if (null != strValue) {
            try {
                returnValue = Long.parseLong(strValue);
            } catch (NumberFormatException e) {
                returnValue = -1;
            }
        }

        return returnValue;
    }

    /**
     * getAdminMessage returns the pending admin message, if any.
     *
     * @return String containing the admin message or null.
     */
    private String getAdminMessage() {
        return adminMessage;
    }

    /**
     * buildParams fills in a Vector with the server and other parameter values
     * that any of the admin Swfs may use.
     *
     * @param adminCall String containing current admin call (if any)
     *
     * @return Vector containing parameters to process
     */
    private Vector buildParams(String adminCall) {
        final int   maxParams = 32;
        Vector contribution = new Vector(maxParams, maxParams);

        contribution = addBaseFields(contribution);

        // callMessage and callDenyAccess takes higher priority than
        // generating the "standard" SWFS.
        if (adminCall != null && adminCall.equals(callMessage)) {
            contribution = addAdminMessage(contribution);
        } else if (adminCall != null && adminCall.equals(callDenyAccess)) {
            contribution = addMultiLoginError(contribution);
        } else if (loggedIn) {
            contribution = addKey(contribution);
            contribution = addAdminFields(contribution);
            contribution = addCacheEntries(contribution);
        }

        return contribution;
    }

    /**
     * findGenProperty returns the value string associated with the specified
     * property key.
     *
     * @param propertyKey The property key.
     *
     * @return String containing the property value.
     */
    private String findGenProperty(String propertyKey) {
        String propertyValue = null;
        Enumeration propertyEnum   = null;

        if (genProperties == null) {
            return null;
        }

        // Generator properties always get the prefix so that they can be
        // processed in the same way as cache property values.
        if (!propertyKey.startsWith("com.lanvadex.generator.")) {
            propertyKey = "com.lanvadex.generator." + propertyKey;
        }

        for (propertyEnum = genProperties.keys(); propertyEnum.hasMoreElements();) {
            String currentProp = (String)propertyEnum.nextElement();

            if (currentProp.equalsIgnoreCase(propertyKey)) {
                propertyValue = (String)genProperties.get(currentProp);
                propertyValue = propertyValue.trim();
                
                if (isSet(propertyValue)) {
                    break;
                } else {
                    propertyValue = null;
                }
            }
        }

        return propertyValue;
    }

    /**
     * getTemplateFile returns the appropriate file object for the template
     * given the current role of the user and the requested admin call (if any).
     *
     * @param adminCall String containing current admin call (if any)
     *
     * @return File object or null if not found
     */
    private File getTemplateFile(String adminCall) {
        String tempFileName = null;
        String fileSeparator = System.getProperty("file.separator");

        // Get file, first call takes priority
        if ((adminCall != null) && (adminCall.equals(callMessage) || adminCall.equals(callDenyAccess))) {
            tempFileName = installPath + fileSeparator + "admin" + fileSeparator + TEMPLATE_MESSAGE;
        } else if (loggedIn) {
            tempFileName = installPath + fileSeparator + "admin" + fileSeparator + TEMPLATE_SERVICE;
        } else {
            tempFileName = installPath + fileSeparator + "admin" + fileSeparator + TEMPLATE_LOGON;
        }


        File templateFile = new File(tempFileName);
        if (!templateFile.exists()) {
            logMessage(tempFileName + " not found!");
            return null;
        }

        return templateFile;
    }

    /**
     * getProxyTemplateName returns the appropriate proxy file name
     * for the proxy template associated with the file used for running
     * Generator on (AdminLogon, AdminService, AdminMessage, etc.)
     *
     * @param adminCall String containing current admin call (if any)
     *
     * @return String containing the proxy template name
     */
    private String getProxyTemplateName(String adminCall) {
        String tempFileName = null;

        // Get file, first call takes priority
        if ((adminCall != null) && (adminCall.equals(callMessage) || adminCall.equals(callDenyAccess))) {
            tempFileName = TEMPLATE_MESSAGE_PROXY;
        } else if (loggedIn) {
            tempFileName = TEMPLATE_SERVICE_PROXY;
        } else {
            tempFileName = TEMPLATE_LOGON_PROXY;
        }

        return tempFileName;
    }

    /**
     * Servlet initialization function. The user space variables for the
     * generator application are initialized here.
     *
     * @param config Servlet configuration object
     *
     * @exception ServletException
     */
    public void init(ServletConfig config) throws ServletException {
        try {
            // Standard variables
            super.init(config);

            // Fetch servlet initialization parameters (if any).
            Enumeration eList;
            initParamCount = 0;
            for (eList = getInitParameterNames(); eList.hasMoreElements() && (initParamCount < maxInitParams);) {
                initParamNames[initParamCount] = eList.nextElement().toString();
                initParamValues[initParamCount] = getInitParameter(initParamNames[initParamCount]);
                ++initParamCount;
            }

            // We need to determine if the generator servlet has been loaded. If
            // this is the case then we can us it directly and avoid http calls
            // and memory copying.
            try {
                generator = (FlashGenerator)getServletContext().getServlet("FlashGenerator");
            } catch (Exception e) {
                // No generator... If this happened we had a serious problem.
                logLocalizedError("noGenerator");
                System.out.println("GenAdmin Init ServletException: " + e);
            }

            // forceHTTP forces the servlet to use proxy requests over http.
            String forceHttpText = config.getInitParameter("forceHTTP");
            if ((forceHttpText != null) && (forceHttpText.equalsIgnoreCase("true"))) {
                generator = null;
            }

            // Standard parameters
            locale = System.getProperty("com.lanvadex.generator.locale");

            installPath = System.getProperty("com.lanvadex.generator.installpath");
            if (installPath == null) {
                // If this property wasn't set then we fall back on the
                // InstallPath servlet parameter.
                installPath = config.getInitParameter("InstallPath");
                if (null == installPath) {
                    System.err.println("Genadmin: Unable to locate InstallPath for GenAdmin Servlet.");
                }
            }

            if (generator == null) {
                logMessage("FlashGenerator Admin Servlet: Http arguments");
            }

            adminHtmlType = System.getProperty("com.lanvadex.generator.AdminHTMLtype");
            if (adminHtmlType == null) {
                // Default to http.
                adminHtmlType = "http";
                httpsAdmin = false;
            } else {
                httpsAdmin = true;
            }
        
            loggedIn = false;
            osName = System.getProperty("os.name") + " " + System.getProperty("os.arch");
            javaVersion = System.getProperty("java.version");
            serverInfo = getServletContext().getServerInfo();
            
            if (generator == null && random == null) {
                random = new SecureRandom();
            }            

            logMessage("Admin servlet initialized");
        } catch (Exception e) {
            System.out.println("GenAdmin Init Exception: " + e);
        }
    }

    /**
     * writeEmbedPage writes a minimal HTML page embedding the admin SWF.
     *
     * @param serverName Server host name
     * @param portString Server port
     * @param printWriter Output writer
     */
    private void writeEmbedPage(String serverName, String portString, PrintWriter printWriter) throws IOException {
        if ((serverName == null) || (portString == null)) {
            return;
        }

        // Write the header for this file.
        printWriter.print("<HTML>");
        printWriter.print("<HEAD><TITLE>Generator Admin</TITLE></HEAD>");
        printWriter.print("<BODY>");

        printWriter.print("<embed src=\"" + adminHtmlType + "://");
        printWriter.print(serverName);
        printWriter.print(":");
        printWriter.print(portString);
        printWriter.print("/servlet/GenAdmin?adminCall=callGenerate\" type=\"application/x-shockwave-flash\" width=100% height=100%></embed>");

        // Write the footer part.        
        printWriter.print("</BODY>");
        printWriter.print("</HTML>");
    }

    /**
     * loadPropertyTable causes the loading of the generator property file
     * (if it has not already been loaded). 
     */
    private boolean loadPropertyTable() {
        // No-op if the table has already been loaded.
        if (genProperties != null) {
            return true;
        }

        // Get the path of the property file.
        String propPath = null;

        if (generator != null) {
            propPath = generator.getPropertiesPath();
        } else {
            propPath = getRemoteProp(PROP_PROPERTIES_PATH);
        }

        if ((propPath == null) || (propPath.equals(""))) {
            return false;
        }

        // Open an input stream to the file for loading.
        FileInputStream inputStream = null;
        genProperties = new Properties();

        try {
            // Create the stream and load the file data into properties table
            inputStream = new FileInputStream(propPath);
            if (inputStream == null) {
                logMessage("loadPropertyTables: inputStream = null");
                return false;
            }

            try {
                genProperties.load(inputStream);
            } catch (Exception e) {
                inputStream.close();
                logMessage("Exception loading generator.properties: " + e);
                genProperties = null;
                return false;
            }

            inputStream.close();
        } catch (Exception e) {
            genProperties = null;
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ioe) {
                return false;
            }
            logLocalizedError("noProptable");
            return false;
        }

        return true;
    }

    /**
     * loadAllProperties concatenates the load property table and load generator
     * property calls.
     *
     * @return boolean value indicating success.
     */
    private boolean loadAllProperties() {
        // Load from file if necessary.
        if (!loadPropertyTable()) {
            return false;
        }

        return loadGeneratorProperties();
    }
    
    /**
     * login marks the session as logged in for the given user and remembers
     * the address the request came from.
     */ 
    private void login(String currentUser, HttpServletRequest request) {
        loggedIn = true;
        this.currentUser = currentUser;
        sessionAddress = request.getRemoteAddr();
        
        setSessionKey(false);
    }

    /**
     * Called when the Admin user chooses to log out of the admin application.
     * They can choose to do this, or it will automatically happen if they leave
     * the admin application powered up and idle for over 30 minutes.
     */
    private void logout() {
        loggedIn = false;
        currentUser = null;
        sessionAddress = null;

        setSessionKey(true);
    }

    /**
     * getLogFilePath returns the log file path. The file is located in the
     * logs subdirectory of the install path.
     *
     * @return String containing the log file name
     */
    private String getLogFilePath() {
        String logFilePath = null;

        if (null == installPath) {
            logFilePath = "GenAdmin.log";
        } else {
            String   fileSeparator = System.getProperty("file.separator");
            logFilePath = installPath + fileSeparator + "logs" + fileSeparator + "GenAdmin.log";
        }

        return logFilePath;
    }

    /**
     * applyCachePage figures out which form page the user clicked and then
     * applies them to the property table using the user space cache parameter
     * names.
     */
    private boolean applyCachePage(Hashtable parsedQuery) {
        String   pageString = null;
        String[] pageParam = null;
        boolean  success = true;
        boolean  allFields = true;  // all fields are required for now...
        int      paramIndex = 0;
        int      cachePageStart = 0;
        int      cachePageEnd = cacheParamCount - 1;

        // Due to the way we have separated the Admin cache values up among
        // several pages, the user needs to tell us what page we are coming
        // from.
        if (parsedQuery != null) {
            pageParam = (String[])parsedQuery.get("cachePage");
        }
        
        if (null != pageParam) {
            pageString = pageParam[0];
            try {
                switch (Integer.parseInt(pageString)) {
                    case 1: {
                        cachePageStart = 0;
                        cachePageEnd = cachePageStart + 4 - 1;
                        break;
                    }
                    case 2: {
                        cachePageStart = 4;
                        cachePageEnd = cachePageStart + 5 - 1;
                        break;
                    }
                    case 3: {
                        cachePageStart = 9;
                        cachePageEnd = cachePageStart + 5 - 1;
                        break;
                    }
                    case 4: {
                        cachePageStart = 14;
                        cachePageEnd = cachePageStart + 6 - 1;
                        break;
                    }
                    case 5: {
                        cachePageStart = 20;
                        cachePageEnd = cachePageStart + 5 - 1;
                        break;
                    }
                    default: {
                        logMessage("Invalid cache page: " + pageString);
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                logMessage("Invalid cache page: " + pageString);
            }
        }

        // Grab all of the fields (from the specified page only) and set their
        // appropriate properties in the property table.
        for (paramIndex = cachePageStart; paramIndex <= cachePageEnd; ++paramIndex) {
            String[] paramValue = (String[])parsedQuery.get(cacheParamNames[paramIndex]);
            if (null != paramValue && isSet(paramValue[0])) {
                setProperty(cachePropNames[paramIndex], paramValue[0]);
            } else {
                if (allFields) {
                    setProperty(cachePropNames[paramIndex], "");
                }
            }
        }

        return success;
    }


    /**
     * dispatchAdminCall handles the parsing of the query data for any admin
     * specific actions. Note that other FG run actions (like generating a
     * SWF from a template) will get parsed in later in the buildParam process.
     *
     * @param request HTTP request data member.
     * @param response HTTP response data member.
     *
     * @return String containing the dispatch admin call or null if we should
     *               just write a logon form.
     */
    private String dispatchAdminCall(HttpServletRequest request,
                                     HttpServletResponse response) {
        // Safety...
        if (request == null || response == null) {
            return null;
        }

        // Pull the adminCall parameter. If we don't have one, then this
        // is not a call we are interested in handling.
        Hashtable parsedQuery = parseQuery(request);
        if (null == parsedQuery) {
            return null;
        }

        String[] adminParam = (String[])parsedQuery.get(adminCallParam);
        if (null == adminParam) {
            return null;
        }

        String adminCall = adminParam[0];

        // Dispatch the call
        if (null != adminCall) {
            // Login
            if (adminCall.equals(callLogin)) {
                handleLogin(parsedQuery, request);
                return callReturn;
            } else if (adminCall.equals(callLogout)) {
                // Logout
                logout();
                return callReturn;
            } else if (adminCall.equals(callUpdateProps)) {
                // Verify that this is user is indeed who they say they are.
                if (!verifyRequest(parsedQuery, request)) {
                    setMessage("verifyloginerror", flagOn);
                    return null;
                }
            
                // Updating the properties for Generator.
                boolean success = updateGeneratorSettings(parsedQuery);
                if (success) {
                    setMessage("changessuccessful", flagOff);
                } else {
                    setMessage("changesunsuccessful", flagOn);
                }
                return callMessage;
            } else if (adminCall.equals(callUpdateCache)) {
                // Verify that this is user is indeed who they say they are.
                if (!verifyRequest(parsedQuery, request)) {
                    setMessage("verifyloginerror", flagOn);
                    return null;
                }

                // Updating cache settings.
                boolean success = updateCacheSettings(parsedQuery);
                if (success) {
                    setMessage("changessuccessful", flagOff);
                } else {
                    setMessage("changesunsuccessful", flagOn);
                }
                return callMessage;
            } else if (adminCall.equals(callUpdateUser)) {
                // Updating the user.

                // Verify that this is user is indeed who they say they are.
                if (!verifyRequest(parsedQuery, request)) {
                    setMessage("verifyloginerror", flagOn);
                    return null;
                }

                boolean success = updateUser(parsedQuery);
                if (success) {
                    setMessage("changessuccessful", flagOff);
                } else {
                    setMessage("changesunsuccessful", flagOn);
                }
                return callMessage;
            } else if (adminCall.equals(callUpdateStats)) {
                // Refreshing the statistics.

                // Verify that this is user is indeed who they say they are.
                if (!verifyRequest(parsedQuery, request)) {
                    setMessage("verifyloginerror", flagOn);
                    return null;
                }

                updateStats(parsedQuery);

                return adminCall;
            } else if (adminCall.equals(callLogHits)) {
                // Verify that this is user is indeed who they say they are.
                if (!verifyRequest(parsedQuery, request)) {
                    setMessage("verifyloginerror", flagOn);
                    return null;
                }

                // This actually calls a method in FlashGenerator to dump the
                // current hit counts values into the hit counts file.
                if (generator != null) {
                    generator.logHitCounts();
                } else {
                    setRemoteProp(PROP_LOG_HIT_COUNTS);
                }

                setMessage("logsuccessful", flagOff);
                return callMessage;
            } else if (adminCall.equals(callFlush)) {
                // Tell the generator instance to dump it caches. Needs
                // to be safe.
                if (!verifyRequest(parsedQuery, request)) {
                    setMessage("verifyloginerror", flagOn);
                    return null;
                }

                if (generator != null) {
                    generator.flushCaches();
                } else {
                    setRemoteProp(PROP_FLUSH_CACHES);
                }
                setMessage("flushsuccessful", flagOff);
                return callMessage;
            } else if (adminCall.equals(callGenerate)) {
                return adminCall;
            } else if (adminCall.equals(callHelp)) {
                return callHelp;
            } else if (adminCall.equals(callMessageOk)) {
                // Clear this message, if we get this call there is no
                // message to be shown, so just return an all clear
                // callReturn.
                clearAdminMessage();
                return callReturn;
            } else if (adminCall.equals(callStatistics)) {
                // Updating statistics. Needs to be safe.
                if (!verifyRequest(parsedQuery, request)) {
                    setMessage("verifyloginerror", flagOn);
                    return null;
                }

                String[] reportFlushParam = (String[])parsedQuery.get("reportnoflush");

                boolean doFlush = true;

                if (reportFlushParam != null) {
                    if (reportFlushParam[0].equals("true")) {
                        doFlush = false;
                    }
                    logMessage("Report flush: " + doFlush);
                }

                if (doFlush) {
                    if (generator != null) {
                        generator.logStats();
                    } else {
                        setRemoteProp(PROP_LOG_STATS);
                    }
                }
                    
                String[] daysParam = (String[])parsedQuery.get(daysBackParam);
                if (daysParam != null) {
                    try {
                        daysBack = Integer.parseInt(daysParam[0]);
                    } catch (NumberFormatException nfe) {
                        // Do nothing, just reuse current setting
                    }
                }

                return callStatistics;
            }

        }

        return null;
    }

    /**
     * applyGeneratorSettings adjusts the appropriate property values (but not
     * the cache properties -- those must be handled seperately).
     *
     * @param parsedQuery Hashtable containing all of the HTML form values.
     *
     * @return True on success.
     */
    private boolean applyGeneratorSettings(Hashtable parsedQuery) {
        boolean  success = true;
        int      paramIndex = 0;
        
        for (paramIndex = 0; paramIndex < genPropCount; ++paramIndex) {
            String[] paramValue = (String[])parsedQuery.get(genPropNames[paramIndex]);

            if (null != paramValue && isSet(paramValue[0])) {
                setProperty(genPropNames[paramIndex], paramValue[0]);
            } else {
                setProperty(genPropNames[paramIndex], "");
            }
        }

        return success;
    }

    /**
     * handleLogin loads the current state of the Generator properties,
     * validates the incoming logon fields, and logs the user in on success.
     *
     * @param parsedQuery Hashtable containing all of the HTML form values.
     */
    private void handleLogin(Hashtable parsedQuery,
                                     HttpServletRequest httpRequest) {
        // Make sure the properties are loaded before checking the logon.
        loadAllProperties();

        // Load the appropriate field values.
        parseLogon(parsedQuery, httpRequest);
    }

    /**
     * Validates the logon user name and password fields.
     *
     * @param parsedQuery Hashtable containing all of the HTML form values.
     */
    private boolean parseLogon(Hashtable parsedQuery,
                               HttpServletRequest httpRequest) {
        String[] usernameParam = null;
        String[] passwordParam = null;
        boolean success = false;
        
        try {
            usernameParam = (String[])parsedQuery.get(logonUsernameParam);
            if (usernameParam != null) {
                // Assume the logon fails until the credentials check out.
                invalidLogon = true;

                // Logon password
                passwordParam = (String[])parsedQuery.get(logonPasswordParam);
                
                // All fields must be there
                if (passwordParam != null) {
                    success = checkCredentials(usernameParam[0], passwordParam[0]);
                    if (success) {
                        login(usernameParam[0], httpRequest);
                        invalidLogon = false;
                    }
                }
                                
            }
            
            if (invalidLogon) {
                String logonAttempt = null;
                if (null == usernameParam) {
                    logonAttempt = "";
                } else {
                    logonAttempt = usernameParam[0];
                }
                logMessage("Invalid login attempt: " + logonAttempt);
            }

        } catch (Exception e) {
            logMessage("parseLogonFields: " + e);
        }

        return success;
    }


    /**
     * updateCacheSettings parses the field values of the submitted cache
     * settings page, applies them and saves the properties.
     *
     * @param parsedQuery Hashtable containing all of the HTML form values.
     */
    private boolean updateCacheSettings(Hashtable parsedQuery) {
        // Reload properties into memory (any changes saved to file earlier
        // will thus be loaded into memory as well).
        if (!loadAllProperties()) {
            return false;
        }

        // Apply the appropriate values to the appropriate property table
        // entries.
        if (!applyCachePage(parsedQuery)) {
            return false;
        }

        return applyAndSave();
    }

    /**
     * updateGeneratorSettings parses the appropriate field values that
     * correspond to the generator HTML form. 
     *
     * @param parsedQuery Hashtable containing all of the HTML form values.
     *
     * @return boolean value indicating success
     */
    private boolean updateGeneratorSettings(Hashtable parsedQuery) {
        // Reload properties into memory (any changes saved to file earlier
        // will thus be loaded into memory as well).
        if (!loadAllProperties()) {
            return false;
        }

        // Apply the appropriate values to the appropriate property table
        // entries.
        if (!applyGeneratorSettings(parsedQuery)) {
            return false;
        }

        return applyAndSave();
    }

    /**
     * Force a refresh of Statistics if necessary
     *
     * @param parsedQuery Hashtable containing all of the HTML form values.
     */
    private void updateStats(Hashtable parsedQuery) {
        refreshStats();
    }

    /**
     * updateUser validates and updates the appropriate property values related
     * to the user name and password of the generator administrator.
     *
     * @param parsedQuery Hashtable containing all of the HTML form values.
     *
     * @return boolean value indicating success
     */
    private boolean updateUser(Hashtable parsedQuery) {
        boolean   success = true;
        
        // Load properties  memory if necessary
        success = loadAllProperties();
        if (success) {
            success = validateUserFields(parsedQuery);
        
            if (success) {
                success = applyAndSave();
            }
        }

        return success;
    }

    /**
     * validateUserFields verifies that the incoming user name and password
     * fields are valid and stores them in the property table.
     *
     * @param parsedQuery Hashtable containing all of the HTML form values.
     *
     * @return boolean value indicating success
     */
    private boolean validateUserFields(Hashtable parsedQuery) {
        String   reqFieldText = null;
        String[] reqFieldParam = null;
        String[] checkParam = null;
        boolean  success = true;

        // User name must be specified
        reqFieldParam = (String[])parsedQuery.get("adminUserName");
        if (reqFieldParam != null && isSet(reqFieldParam[0])) {
            // Will do password check (below)
            reqFieldText = reqFieldParam[0];
        } else {
            setMessage("badusernameerror", flagOn);
            success = false;
            return success;
        }

        // The password fields must match
        reqFieldParam = (String[])parsedQuery.get("adminPassword");
        checkParam = (String[])parsedQuery.get(adminCheckParam);
        if (reqFieldParam == null || !isSet(reqFieldParam[0]) || checkParam == null || !isSet(checkParam[0]) || !reqFieldParam[0].equals(checkParam[0])) {
            setMessage("badpassworderror", flagOn);
            success = false;
            return success;
        }

        // Write the username and passwords to the application prop table...
        setProperty("adminUserName", reqFieldText);
        setProperty("adminPassword", reqFieldParam[0]);

        return success;
    }

    /**
     * logLocalizedError adds an error item to the current log.
     *
     * @param resourceKey String that corresponds to the ResourceBundle entry
     *                    for the error message.
     */
    private void logLocalizedError(String resourceKey) {
        ResourceBundle resourceBundle;
        Locale locale = Locale.getDefault();
        String errorMessage;

        resourceBundle = ResourceBundle.getBundle("com.lanvadex.generator.resources.GenAdminData", locale);
        errorMessage = resourceBundle.getString(resourceKey);

        // logMessage the line out to the file.
        logMessage(errorMessage);
    }

    /**
     * fetchUrlText fetches the contents of the specified URL and returns
     * the results as a String object. This function is used internally.
     *
     * @param urlString String containing the target URL.
     *
     * @return String containing the content of the URL call.
     */
    private String fetchUrlText(String urlString) {
        int   byteRead = 0;
        String returnString = "";

        try {
            // Publish a one-time key in the system properties and pass it
            // along with the request.
            String randomNumber = Integer.toString(random.nextInt());
            System.getProperties().put(kReportKey, randomNumber);

            String urlNumbered = urlString + "&" + kReportKey + "=" + randomNumber;

            URL url = new URL(urlNumbered);

            URLConnection conn = url.openConnection();
            InputStream serverStream = conn.getInputStream();
            byteRead = serverStream.read();

            while (byteRead != -1) {
                returnString = returnString + (char)(byteRead);
                byteRead = serverStream.read();
            }

            serverStream.close();

            if (returnString.length() == 0) {
                returnString = null;
            }

            return returnString;
        } catch (MalformedURLException mue) {
        } catch (IOException ioe) {
        }

        return returnString;
    }

    /**
     * resetSerialPeer clears the peer of a locally created serial object.
     *
     * @param serial Serial object to be reset
     */
    private void resetSerialPeer(Serial serial) {
        // Reset the buffer
        if (generator == null) {
            serial.setPeer(0);
        }
    }

    /**
     * @param selectString
     */
    private String encodeSpaces(String selectString) {
        // Quick and dirty replace of spaces
        int   spaceIndex = selectString.lastIndexOf(' ');
        String part1 = null;
        String part2 = null;

        while (spaceIndex != -1) {
            part1 = selectString.substring(0, spaceIndex);
            part2 = selectString.substring(spaceIndex + 1);

            selectString = part1 + "%20" + part2;
            spaceIndex = selectString.lastIndexOf(' ');
        }

        return selectString;
    }

    /**
     * replaceToken replaces every occurrence of a token in the buffer.
     *
     * @param eraseToken Token to be replaced
     * @param replacement Replacement text
     * @param htmlBuffer Input characters
     *
     * @return The buffer with the token replaced
     */
    private char[] replaceToken(String eraseToken, String replacement, char[] htmlBuffer) {
        int   tokenIndex = 0;
        String outputString = new String(htmlBuffer);

        tokenIndex = outputString.indexOf(eraseToken);

        while ( tokenIndex != -1 ) {
            outputString = outputString.substring(0, tokenIndex) + replacement + outputString.substring(tokenIndex + eraseToken.length(), outputString.length());

            // Now look for the next place we can use the new string
            tokenIndex = outputString.indexOf(eraseToken, tokenIndex + 1);
        }

        htmlBuffer = new char[outputString.length()];
        outputString.getChars(0, outputString.length(), htmlBuffer, 0);

        return htmlBuffer;
    }

    /**
     * saveProperties writes the property table to the Generator properties
     * file.
     *
     * @return boolean value indicating success.
     */
    private boolean saveProperties() {
        FileOutputStream outputStream = null;
        String propertyPath = null;
        boolean success = true;

        if (generator != null) {
            propertyPath = generator.getPropertiesPath();
        } else {
            propertyPath = getRemoteProp(PROP_PROPERTIES_PATH);
        }

        try {
            outputStream = new FileOutputStream(propertyPath);
            if (outputStream != null ) {
                try {
                    ensureProtocolHandler();

                    if (!GenUtils.isJava2()) {
                        genProperties.save(outputStream, "Generator Properties");
                    } else {
                        genProperties.store(outputStream, "Generator Properties");
                    }

                    outputStream.close();                            
                } catch (Exception e) {
                    outputStream.close();
                    logMessage("Error writing properties file");
                    success = false;
                }
            }
        } catch (Exception e) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ioe) {
                return false;
            }
            logLocalizedError("noWriteProps");
            success = false;
        }

        return success;
    }


    /**
     * applyAndSave applies the property table to the Generator instance and
     * saves it to the properties file.
     *
     * @return boolean value indicating if saving succeeded.
     */
    private boolean applyAndSave() {
        quiesceGenerator();
        
        return saveProperties();
    }


    /**
     * fetchUrlQuietly calls the specified URL. This is used for
     * actions where the output isn't important but the server action is.
     *
     * @param urlString String containing the target URL.
     */
    private void fetchUrlQuietly(String urlString) {
        int   byteRead = 0;

        try {
            String randomNumber = Integer.toString(random.nextInt());
            System.getProperties().put(kReportKey, randomNumber);

            String urlNumbered = urlString + "&" + kReportKey + "=" + randomNumber;

            URL url = new URL(urlNumbered);
            URLConnection conn = url.openConnection();
            InputStream serverStream = conn.getInputStream();
            byteRead = serverStream.read();

            while (byteRead != -1) {
                byteRead = serverStream.read();
            }

            serverStream.close();
        } catch (MalformedURLException mue) {
        } catch (IOException ioe) {
        }
    }

    /**
     * setRemoteCacheProp sets the specified cache property into a remote
     * Generator instance.
     */
    private void setRemoteCacheProp(String propName, String propValue) {
        String propURL = proxyUrl + "setCacheProp=" + propName + "&value=" + propValue;

        fetchUrlQuietly(propURL);
    }
    
    /**
     * setRemoteProp triggers the named action on a remote Generator instance.
     *
     * @param key Name of the property.
     */
    private void setRemoteProp(String key) {
        String propURL = proxyUrl + "setProp=" + key;
        fetchUrlQuietly(propURL);
    }

    /**
     * setRemoteProp set a string type property in Generator.
     *
     * @param key Name of the property.
     * @param value Value of the property.
     */
    private void setRemoteProp(String key, String value) {
        String propURL = proxyUrl + "setProp=" + key + (value == null ? "" : "&value=" + value);
        fetchUrlQuietly(propURL);
    }

    /**
     * @param key
     * @param value
     */
    private void setRemoteSysProp(String key, String value) {
        String propURL = proxyUrl + "setSysProp=" + key + (value == null ? "" : "&value=" + value);
        fetchUrlQuietly(propURL);
    }

    /**
     * writeResponseText is a simple way to send a form value pair back to
     * the client. Expects text input to use the &name=value params style.
     *
     * @param response HTTP response data member.
     * @param text String containing the return text.
     */
    private void writeResponseText(HttpServletResponse response,
                                   String text) throws IOException {
        if (response == null || text == null) {
            return;
        }

        response.setContentType("application/x-www-urlformencoded");
        response.setContentLength(text.length());
        PrintWriter printWriter = response.getWriter();

        if (printWriter != null) {
            printWriter.print(text);
        }
    }

    /**
     * quiesceGenerator waits until no more jobs are running before making
     * changes to the Generator instance.
     *
     * @return boolean value indicating success.
     */
    private boolean quiesceGenerator() {
        // Try and wait for quiescence
        int   count = 0;
        int   jobCount = 0;

        // Disable
        if (generator != null) {
            generator.disableRequests(true);
        } else {
            setRemoteProp(PROP_DISABLE_REQUESTS, "true");
        }

        try {
            if (generator != null) {
                jobCount = generator.getCurrentJobCount();
            } else {
                jobCount = getIntProp(PROP_CUR_JOB_COUNT);
            }
        
            while (jobCount > 0 && count < 100) {
                try {
                    wait(100);
                } catch (Exception e) {
                    if (generator != null) {
                        generator.disableRequests(false);
                    } else {
                        setRemoteProp(PROP_DISABLE_REQUESTS, "false");
                    }
                    logMessage("Exception: " + e);
                }

                if (generator != null) {
                    jobCount = generator.getCurrentJobCount();
                } else {
                    jobCount = getIntProp(PROP_CUR_JOB_COUNT);
                }
                ++count;
            }

            

            // Give up, return error
            if (count >= 100) {
                logLocalizedError("unableToShutDown");
                if (generator != null) {
                    generator.disableRequests(false);
                } else {
                    setRemoteProp(PROP_DISABLE_REQUESTS, "false");
                }
                return false;
            }

            applyAllProperties();
            
            pushCacheProperties();
        } catch (Exception e) {
            if (generator != null) {
                generator.disableRequests(false);
            } else {
                setRemoteProp(PROP_DISABLE_REQUESTS, "false");
            }

            logMessage("SetGeneratorValues: " + e);
            return false;
        }

        // Re-enable
        if (generator != null) {
            generator.disableRequests(false);
        } else {
            setRemoteProp(PROP_DISABLE_REQUESTS, "false");
        }

        return true;
    }


    /**
     * replaceHostToken replaces every _HOST_ token with server:port.
     *
     * @param serverName Server host name
     * @param portString Server port
     * @param htmlBuffer Input characters
     *
     * @return The buffer with the host token replaced
     */
    private char[] replaceHostToken(String serverName, String portString, char[] htmlBuffer) {
        int tokenIndex = 0;

        // The tokens are hardcoded in the html input files.
        final String constHostToken = "_HOST_";
        String outputString = new String(htmlBuffer);
        tokenIndex = outputString.indexOf(constHostToken);

        while (tokenIndex != -1) {
            outputString = outputString.substring(0, tokenIndex) + serverName + ":" + portString + outputString.substring(tokenIndex + constHostToken.length(), outputString.length());

            // Now look for the next place we can use the new string
            tokenIndex = outputString.indexOf(constHostToken, tokenIndex + 1);
        }

        // Ok, now replace those old html values with our new ones
        htmlBuffer = new char[outputString.length()];
        outputString.getChars(0, outputString.length(), htmlBuffer, 0);

        return htmlBuffer;
    }

    /**
     * setMessage performs the necessary buffer manipulation to 
     * incorporate a new line of text into the current message.
     *
     * @param messageKey String containing the resource bundle key for
     *                   the current message.
     * @param isError boolean indicating if this is an error or not
     */
    private void setMessage(String messageKey, boolean isError) {
        ResourceBundle resourceBundle;
        Locale locale = Locale.getDefault();

        // Don't overwrite an existing message
        if (getAdminMessage() != null) {
            return;
        }

        resourceBundle = ResourceBundle.getBundle("com.lanvadex.generator.resources.GenAdminData", locale);

        // Build up the message, prefixed with the error line for errors.
        adminMessage = "";
        if (isError) {
            if (resourceBundle != null) {
                adminMessage = resourceBundle.getString("adminerror") + '\r';
            } else {
                adminMessage = "Error:\r";
            }
        }

        if (resourceBundle != null) {
            adminMessage = adminMessage + resourceBundle.getString(messageKey);
        } else {
            adminMessage = adminMessage + messageKey;
        }
    }

    /**
     * setProperty loads in new name/value pairs for the various generator property
     * settings.
     *
     * @param propertyName FG property name.
     * @param propertyValue The property value.
     *
     * @return true if an existing property was updated.
     */
    private boolean setProperty(String propertyName,
                                String propertyValue) {
        Enumeration propertyEnum   = null;

        if (genProperties == null) {
            return false;
        }

        if ((propertyValue == null) || (propertyValue.equalsIgnoreCase("null"))) {
            return false;
        }

        // Generator property names always get the prefix so that we can
        // process them in the same loop as the cache property values.
        if (!propertyName.startsWith("com.lanvadex.generator.")) {
            propertyName = "com.lanvadex.generator." + propertyName;
        }

        // To handle unsetting properties we track down and remove the
        // properties if property values is set to an empty string.
        if (propertyValue.equals("")) {
            applyProperty(propertyName, propertyValue);
            for (propertyEnum = genProperties.keys(); propertyEnum.hasMoreElements();) {
                String currentProp = (String)propertyEnum.nextElement();
                if (currentProp.equalsIgnoreCase(propertyName)) {
                    genProperties.remove(currentProp);
                }
            }
            return false;
        }

        for (propertyEnum = genProperties.keys(); propertyEnum.hasMoreElements();) {
            String currentProp = (String)propertyEnum.nextElement();
            
            if (currentProp.equalsIgnoreCase(propertyName)) {
                genProperties.put(currentProp, propertyValue);
                return true;
            }
        }

        // We couldn't find the property, so it is new. We need to create a
        // new key and value entry.
        genProperties.put(propertyName, propertyValue);

        return false;
    }

    /**
     * setSessionKey creates a new random session key on login and clears
     * it on logout.
     *
     * @param removeKey Boolean value that indicates if we should actually set
     *                  a key, or turn them off.
     */
    private void setSessionKey(boolean removeKey) {
        // Called when a login or logout takes place.
        if (!removeKey) {
            // Log in
            sessionKey = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        } else {
            sessionKey = null;
        }
    }


    /**
     * checkSessionTimeout compares the current system time with the
     * last request time, and determines whether or not the session has timed out.
     * It then resets the lastRequestTime.
     *
     * @return boolean value that indicates if the session has timed out.
     */
    private boolean checkSessionTimeout() {
        /// 30 minutes
        final long sessionTimeout = (1000*60*30);
        boolean timedOut = false;

        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastRequestTime;

        if (loggedIn && (timeDiff > sessionTimeout)) {
            logMessage("Session timed out.");
            timedOut = true;
        }

        // No matter if we time out, log in, or not, reset our timer.
        lastRequestTime = currentTime;

        return timedOut;
    }


    private boolean pushCacheProperties() {
        Enumeration propertyEnum   = null;
        String     propName = null;
        String     propValue = null;

        if (genProperties == null) {
            return false;
        }

        for (propertyEnum = genProperties.keys(); propertyEnum.hasMoreElements();) {
            propName = (String)propertyEnum.nextElement();
            propValue = (String)genProperties.get(propName);
            propValue = propValue.trim();
            if (generator != null) {
                generator.setCacheProperty(propName, propValue);
            } else {
                setRemoteCacheProp(propName, propValue);
            }
        }

        // Now, enable cache properties and let 'er rip.
        if (generator != null) {
            generator.updateCacheProperties();
        } else {
            setRemoteCacheProp("all", null);
        }

        return true;
    }

    private boolean applyProperty(String propName, String propValue) {
        if (!propName.startsWith("com.lanvadex.generator.")) {
            propName = "com.lanvadex.generator." + propName;
        }

        // Equality check
        if (propName.equalsIgnoreCase("com.lanvadex.generator.maxThreads")) {
            if (isSet(propValue)) {
                try {
                    int maxThreads = Integer.valueOf(propValue).intValue();
                    if (generator != null) {
                        generator.setMaxThreads(maxThreads);
                    } else {
                        setRemoteProp(PROP_MAX_THREADS, Integer.toString(maxThreads));
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            } else {
                // Default
                if (generator != null) {
                    generator.setMaxThreads(20);
                } else {
                    setRemoteProp(PROP_MAX_THREADS, "20");
                }
            }
        } else if (propName.equalsIgnoreCase("com.lanvadex.generator.requestTimeout")) {
            if (isSet(propValue)) {
                try {
                    int timeout = Integer.valueOf(propValue).intValue();
                    if (timeout < 0) {
                        timeout = 0;
                    }
                    if (generator != null) {
                        generator.setTimeout(timeout);
                    } else {
                        setRemoteProp(PROP_TIMEOUT, Integer.toString(timeout));
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            } else {
                // Default
                if (generator != null) {
                    generator.setTimeout(1000);
                } else {
                    setRemoteProp(PROP_TIMEOUT, "1000");
                }
            }
        } else if (propName.equalsIgnoreCase("com.lanvadex.generator.loggingLevel")) {
            if (isSet(propValue)) {
                try {
                    int loggingLevel = Integer.valueOf(propValue).intValue();
                    if (loggingLevel < 0) {
                        loggingLevel = 0; 
                    }
                    if (loggingLevel > 3) {
                        loggingLevel = 3; 
                    }
                    if (generator != null) {
                        generator.setLoggingLevel(loggingLevel);
                    } else {
                        setRemoteProp(PROP_LOGGING_LEVEL, Integer.toString(loggingLevel));
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            } else {
                // Default
                if (generator != null) {
                    generator.setLoggingLevel(1);
                } else {
                    setRemoteProp(PROP_LOGGING_LEVEL, "1");
                }
            }
        } else if (propName.equalsIgnoreCase("com.lanvadex.generator.fontpath")) {
            if (isSet(propValue)) {
                if (generator != null) {
                    generator.setExternalFontPath(propValue);
                } else {
                    setRemoteProp(PROP_EXTERNAL_FONT_PATH, propValue);
                }
            } else {
                // Default
                if (generator != null) {
                    generator.setExternalFontPath(null);
                } else {
                    setRemoteProp(PROP_EXTERNAL_FONT_PATH, null);
                }
            }
        } else if (propName.equalsIgnoreCase("com.lanvadex.generator.defaultSymbolFile")) {
            if (isSet(propValue)) {
                if (generator != null) {
                    generator.setSystemProperty("com.lanvadex.generator.defaultSymbolFile", propValue);
                } else {
                    setRemoteSysProp("com.lanvadex.generator.defaultSymbolFile", propValue);
                }
            } else {
                // Default
                if (generator != null) {
                    generator.setSystemProperty("com.lanvadex.generator.defaultSymbolFile", null);
                } else {
                    setRemoteSysProp("com.lanvadex.generator.defaultSymbolFile", null);
                }
            }
        } else if (propName.equalsIgnoreCase("com.lanvadex.generator.userclasspath")) {
            if (isSet(propValue)) {
                if (generator != null) { 
                    generator.setSystemProperty("com.lanvadex.generator.userclasspath", propValue);
                } else {
                    setRemoteSysProp("com.lanvadex.generator.userclasspath", propValue);
                }
            } else {
                // Default
                if (generator != null) {
                    generator.setSystemProperty("com.lanvadex.generator.userclasspath", null);
                } else {
                    setRemoteSysProp("com.lanvadex.generator.userclasspath", null);
                }
            }
        }

        return true;
    }

    private boolean applyAllProperties() {
        Enumeration propertyEnum = null;

        if (genProperties == null) {
            return false;
        }

        for (propertyEnum = genProperties.keys(); propertyEnum.hasMoreElements();) {
            String propName = (String)propertyEnum.nextElement();
            String propValue =  (String)genProperties.get(propName);
            propValue = propValue.trim();

            applyProperty(propName, propValue);
        }
        
        return true;
    }

    /**
     * Validates the username and password login fields according to the
     * information that was read in from the property table.
     *
     * @param username Incoming username
     * @param password Incoming logon password
     *
     * @return boolean value indicating success.
     */
    private boolean checkCredentials(String username, String password) {
        boolean  success = true;

        if ((username == null) || (password == null)) {
            success = false;
            return success;
        }

        password = password.trim();
        loadPropertyTable();
        
        String adminUserName = findGenProperty("adminUserName");
        
        if (adminUserName == null && !username.equalsIgnoreCase(adminUser)) {
            success = false;

            // User property wasn't found and it isn't the default admin.
            return success;
        } else if (adminUserName != null && !adminUserName.equalsIgnoreCase(username)) {
            success = false;
            return success;
        }    
        
        String adminPassword = findGenProperty("adminPassword");
        
        if (adminPassword == null) {
            // Default is to fall back on the generator serial number
            String serialNumber = null;

            if (generator != null) {
                serialNumber = generator.getServerNumber();
            } else {
                serialNumber = getRemoteProp(PROP_SERVER_NUMBER);
            }

            if (serialNumber != null) {
                if (serialNumber.startsWith("x") || serialNumber.startsWith("X")) {
                    // We have an eval serial and no password was specified.
                    success = false;
                } else if (password.equalsIgnoreCase(serialNumber)) {
                    // We fell back on the serial number as the password and the
                    // password was correct
                    success = true;
                } else {
                    // We didn't have an actual password, and the serial number
                    // wasn't what was specified here.
                    success = false;
                }
            } else {
                success = false;
            }
        } else if (!adminPassword.equalsIgnoreCase(password)) {
            // We have a password, and it wasn't a match.
            success = false;
            return success;
        }
     
        return success;
    }


    /**
     * checkSessionAddress prevents another user from coming in from
     * a different system while one user is already logged in.
     *
     * @param request HTTP request data member.
     *
     * @return boolean value indicating if the user's address is correct or not
     */
    private boolean checkSessionAddress(HttpServletRequest request) {
        if (!loggedIn) {
            // If we haven't logged in yet, then it is always ok.
            return true;
        }

        String remoteHost = request.getRemoteHost();
        String remoteAddr = request.getRemoteAddr();

        if ((remoteAddr == null) || (sessionAddress == null)) {
            return false;
        }

        // Compare using the host address; local requests are also accepted.
        if (sessionAddress.equals(remoteAddr) || remoteHost.equals("localhost")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * verifyRequest checks the incoming parameter hashtable and validates that
     * the incoming session key and the address of the session are valid.
     *
     * @param parsedQuery Hashtable filled in with the query parameters.
     * @param request HTTP request data member.
     *
     * @return boolean value indicating if all tests succeeded, or false if
     *         any test failed.
     */
    private boolean verifyRequest(Hashtable parsedQuery,
                                  HttpServletRequest request) {
        // The session addresses must match
        if (!checkSessionAddress(request)) {
            return false;
        }

        // Check the existence and accuracy of the session key (used for URL
        // security).
        String[] params = null;
        params = (String[])parsedQuery.get(keyParam);
        if (null == params || !isSessionKey(params[0]) || !loggedIn) {
            return false;
        }

        return true;
    }


    /**
     * ensureProtocolHandler sets the java.protocol.handler.pkgs property to
     * com.lanvadex.generator.protocol if it is not set yet.
     */
    private void ensureProtocolHandler() {
        String handlerPart = "com.lanvadex.generator.protocol";
        String handlerProp = "java.protocol.handler.pkgs";

        // Look for the field
        String propertyValue = (String)genProperties.get(handlerProp);
        if (isSet(propertyValue)) {
            return;
        }

        genProperties.put(handlerProp, handlerPart);
    }

    /**
     * isAddressAllowed is used at startup to make sure the requesting
     * client address is allowed access.
     *
     * @param request HTTP request data member.
     *
     * @return boolean value indicating if the address is okay.
     */
    private boolean isAddressAllowed(HttpServletRequest request) {
        // Only the session address check is applied.
        if (!checkSessionAddress(request)) {
            return false;
        }

        return true;
    }

    /**
     * isSessionKey returns a boolean that indicates whether or not the
     * key passed in represents the current session.
     *
     * @param key String containing the session key.
     *
     * @return boolean value indicating if tests passed or not.
     */
    private boolean isSessionKey(String key) {
        if ((key != null) && (sessionKey != null) && sessionKey.equals(key)) {
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * isSet returns true if the input string is set. This would include
     * any string that is not an empty string or a null.
     *
     * @param inputString The string to be tested.
     *
     * @return boolean value indicating if the string has been set or not.
     */
    private boolean isSet(String inputString) {
        if ((inputString != null) && (!inputString.equals("")) && (!inputString.equalsIgnoreCase("null"))) {
            return true;
        }

        return false;
    }


    private void serveAdminHtml(HttpServletRequest request,
                                HttpServletResponse response) throws IOException {
        if (response == null) {
            return;
        }
        
        if ((locale != null) && (locale.equalsIgnoreCase("japanese"))) {
            response.setContentType("text/html; charset=Shift_JIS");
        } else {
            response.setContentType("text/html");
        }

        // Setup output stream
        PrintWriter printWriter = response.getWriter();
        if (printWriter == null) {
            return;
        }
        
        String serverName = request.getServerName();
        String portString = Integer.toString(request.getServerPort());

        String fileSeparator = System.getProperty("file.separator");

        // Load the template HTML file and process the contents to populate
        // the appropriate server and port variables.
        String filePath = null;
        if (!httpsAdmin) {
            filePath = installPath + fileSeparator + "admin" + fileSeparator + "GenAdmin.html";
        } else {
            filePath = installPath + fileSeparator + "admin" + fileSeparator + "GenAdminHTTPS.html";
        }
        
        File htmlFile = new File(filePath);
        
        if (htmlFile != null && htmlFile.exists()) {
            // Open up the file
            FileReader fileReader = new FileReader(htmlFile);
            if (fileReader == null) {
                return;
            }
            
            // Read the whole thing in
            char[] htmlBuffer = new char[(int)htmlFile.length()];
            fileReader.read(htmlBuffer);
            if (htmlBuffer.length == 0) {
                return;
            }        
            fileReader.close();
            
            // Working with char buffer we can now replace all of the server/port
            // token fields so that hypertext links work.
            htmlBuffer = replaceHostToken(serverName, portString, htmlBuffer);
            
            // Write out the file...
            printWriter.write(htmlBuffer);
        } else {
            // No GenAdminHTML? No problem!
            writeEmbedPage(serverName, portString, printWriter);
        }

        printWriter.close();        
    }       
}
