package com.lanvadex.generator.servlets;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.GifBuilder;
import com.lanvadex.generator.api.JPEGBuilder;
import com.lanvadex.generator.api.PngBuilder;
import com.lanvadex.generator.api.Serial;
import com.lanvadex.generator.app.CacheManager;
import com.lanvadex.generator.app.CacheProperties;
import com.lanvadex.generator.app.FlashCommandLog;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenLog;
import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.platform.Unix;
import com.lanvadex.generator.utils.GenReportFrame;
import com.lanvadex.generator.utils.GenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
   Servlet that serves Flash, GIF, JPEG, PNG and QuickTime content
   generated from Generator templates.
**/

public class FlashGenerator extends HttpServlet implements FlashCommandLog
{


      //
      //  SHARED DATA MEMBERS
      //

    /** Admin statistics */
    protected boolean m_adminLogging = true;
    protected int admin_maxThreads = 0;
    protected int admin_averageThreads = 0;
    protected int admin_currentRequests = 0;
    protected int admin_getRequests = 0;
    protected int admin_getReleases = 0;

    protected long admin_nSWFRequests = 0;
    protected long admin_nSWFAveSize = 0;
    protected long admin_nSWFMinSize = -1;
    protected long admin_nSWFMaxSize = 0;
    protected long admin_nSWFMinReqTime = 0;
    protected long admin_nSWFAveReqTime = 0;
    protected long admin_nSWFMaxReqTime = 0;

    /** The language-specific resources */
    protected ResourceBundle resources;

    /** The path to the install directory */
    protected String installPath = null;

    protected static String cacheDirective = "private";
    protected static String cachePragma = "no-cache";
    protected static long cacheExpires = 0;
    protected static long cacheLastModified = 0;

    protected static int cacheMSoftSSLFix = 0;

    protected static boolean gifAltHeader = false;
    protected static long gifCacheExpires = (5 * 60 * 1000);
    protected static long gifCacheLastModified = 0;


    String externalFontPath = null;
    
    /** Type constants */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_SWF = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_JPG = 3;
    public static final int TYPE_PNG = 4;
    public static final int TYPE_XGIF = 5;
    public static final int TYPE_ADMIN = 6;
    public static final int TYPE_QTM = 7;

    protected static CacheManager cacheMgr = null;

    protected CacheProperties cacheProps = null;

    protected static int maxThreads = 20;
    protected static int timeout = 1000;
    protected static int loggingLevel = 1;
    protected static int ticketQueueSize = 5;

    protected static long jobCountSinceLastGC = 0;
    protected static long garbageCollectAfterJobCount = 0;
    protected static boolean forceFinalizers = false;
    protected static boolean forceGarbageCollection = false;

    protected static boolean initialized = false;
    protected static boolean publishSerialNum = true;
    protected static Serial serial = null;

    private final int minThreads = 5;
    private final int maxThreadLimit = 1000;
    private final boolean disabledByDefault = false;

    private final int defaultLogLevel = 1;

      //
      // EXTERNAL DATA SOURCE MEMBERS
      //

    // When set, the request, response and servlet context are handed
    // to the processing environment.
    private static boolean extDataSource = false;

    // Flag to indicate if admin requests are handled by this servlet
    private static boolean parseAdminArgs = false;

    // Set when the serial number is limited; requests are then served in FIFO order
    private static boolean limited = false;

      //
      // STATISTICS MEMBERS
      //

    protected static int swfCnt = 0;
    protected static long swfTotSize = 0;
    protected static long swfTotTime = 0;
    protected static long swfMaxSize = 0;
    protected static long swfMaxTime = 0;

    protected static int gifCnt = 0;
    protected static long gifTotSize = 0;
    protected static long gifTotTime = 0;
    protected static long gifMaxSize = 0;
    protected static long gifMaxTime = 0;

    protected static int xgifCnt = 0;
    protected static long xgifTotSize = 0;
    protected static long xgifTotTime = 0;
    protected static long xgifMaxSize = 0;
    protected static long xgifMaxTime = 0;

    protected static int jpegCnt = 0;
    protected static long jpegTotSize = 0;
    protected static long jpegTotTime = 0;
    protected static long jpegMaxSize = 0;
    protected static long jpegMaxTime = 0;

    protected static int pngCnt = 0;
    protected static long pngTotSize = 0;
    protected static long pngTotTime = 0;
    protected static long pngMaxSize = 0;
    protected static long pngMaxTime = 0;

    protected static int qtmCnt = 0;
    protected static long qtmTotSize = 0;
    protected static long qtmTotTime = 0;
    protected static long qtmMaxSize = 0;
    protected static long qtmMaxTime = 0;

    protected static long totalJobCount = 0;

    protected static int maxSimultaneousRequests = 0;

    protected static String startupTime = null;

    protected static long statStartTime = 0;
    private static GenReportFrame reportFrame = null;

    /** Stores the number of jobs currently running. */
    protected static int currentJobCount = 0;

    /** Used to disable requests for maintenance. */
    protected static boolean requestLock = false;


      //
      // SEMAPHORE MEMBERS
      //

    /** Keeps track if stats have been initialized */
    private static boolean statsInitialized = false;

    /** Disables writing of statistics */
    private static boolean noStats = false;

    private static int ticketCounter = 0;

    /** Next ticket number issued when limiting resources. */
    private static long nextTicket = 0L;

    /** Counts tickets served when limiting resources. */
    private static long servedTickets = 0l;

    /** Locks for the ticket FIFO queue and the semaphore count */
    private static Object fifoLock;
    private static Object semaLock;

    private static int pendingCount = 0;

    private static int pendingLimit = 0;


      //
      // Logging members
      //

    private static GenLog activityLog = null;
    private static GenLog statsLogFile = null;

    private static Runtime rt = null;

    private static boolean unixOs = false;


    /*                                                            */
    /*------------------------------------------------------------*/
    /*                                                            */
    /*  STANDARD THREAD-SAFE SYNCHRONIZED SEMAPHORES              */
    /*                                                            */

    protected int waitCount = 0;
    protected static int semaCount = 20;


    /*----------------------------------------------------------------*/
    /*----                                                        ----*/
    /*----  The Constants                                         ----*/
    /*----                                                        ----*/

    public static final String STATS_FILE_NAME = "GenStats.log";
    private static long reportInterval = (24 * 60 * 60 * 1000);


      //
      // SHARED METHODS
      //

    /**
    @param message the message to append to the file
    **/
    protected synchronized void appendMessageToLogFile(String message)
    {
        try
        {
            String stream = new Date().toString() + ": " + message
                    + System.getProperty("line.separator", "\n");
            RandomAccessFile logFile = new RandomAccessFile(new File(getLoggingPath()), "rw");
            logFile.seek(logFile.length());
            logFile.write(stream.getBytes());
            logFile.close();
        }
        catch (IOException ioErr)
        {
            log(message);
        }
    }



    /**
    @param url the header line written before the messages
    @param messages the messages to append to the file
    **/
    protected synchronized void appendMessagesToLogFile(String url, String messages)
    {
      if (messages.length() > 0)
      {
        try
        {
            String stream = new Date().toString() + ": " + url
                    + System.getProperty("line.separator", "\n");

            RandomAccessFile logFile = new RandomAccessFile(new File(getLoggingPath()), "rw");
            logFile.seek(logFile.length());
            logFile.write(stream.getBytes());
            logFile.write(messages.getBytes());
            logFile.close();
        }
        catch (IOException ioErr)
        {
            log(messages);
        }
      }
    }





    /**
	Runs finalization and garbage collection as configured.
    **/
    public void cleanUpMemory()
    {
        // Allows tuning of Garbage Collection frequency with this property.
        if (garbageCollectAfterJobCount > 0) {
            jobCountSinceLastGC++;

            if (jobCountSinceLastGC > garbageCollectAfterJobCount) {
                System.runFinalization();
                System.gc();
                jobCountSinceLastGC = 0;
            }
        }

        if (forceFinalizers)
           System.runFinalization();

        if (forceGarbageCollection)
           System.gc();
    }



    /**
     Stops the servlet and releases its resources.
    **/
    public void destroy()
    {
	if (cacheMgr != null)
	{
	  cacheMgr.dispose();
	  cacheMgr = null;
	}

        logStats();

        logMessage(getResString("ServletDestroy"));
        super.destroy();
    }


    /**
    * This sets the request lock, and, if the request lock is set, then
    *  no requests will be processed by the servlet until it is lifted.
    * @param lock - the new lock setting
    **/
    public void disableRequests(boolean lock)
    {
      requestLock = lock;
    }




    /**
    * This method processes requests directed at the Flash Generator.
    * @param request - the request
    * @param response - the response
    **/
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
                      throws ServletException,
                             IOException
    {
        int type;

        if (parseAdminArgs)
            if (processAdminRequest(request, response))
                return;

        // Requests are refused while the lock is set
        if (requestLock)
        {
          response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
          return;
        }

        // Count the jobs
        synchronized (FlashGenerator.class)
        {
        currentJobCount++;
        if (currentJobCount > maxSimultaneousRequests)
        {
          maxSimultaneousRequests = currentJobCount;
        }

        // Current concurrent requests on the fly
        if (currentJobCount > reportFrame.maxConcurReq)
          reportFrame.maxConcurReq = currentJobCount;
        }

        // When the current time is some interval since the last update,
        // update the report
        if ((System.currentTimeMillis() - statStartTime) > reportInterval)
          logStats();

        // Update the job count
        synchronized (FlashGenerator.class)
        {
          totalJobCount++;
        }
        if (totalJobCount > 10000)
          logStats();

        // Figures out the content type of request
        // process the request according to content type
        try
        {
          type = getRequestType(request);
          switch (type)
          {
            case TYPE_SWF:
              if (m_adminLogging){
                  admin_nSWFRequests++;
              }
              doGetForFlash(request, response);
              break;
            case TYPE_GIF:
              doGetForGif(request, response, false);
              break;
            case TYPE_JPG:
              doGetForJpeg(request, response);
              break;
            case TYPE_PNG:
              doGetForPng(request, response);
              break;
            case TYPE_QTM:
              doGetForQTM(request, response);
              break;
            case TYPE_XGIF:
              doGetForGif(request, response, true);
              break;
            case TYPE_ADMIN:
              break;
            default:
            {
              if (loggingLevel > 0)
                logMessage(getResString("ServletInvalidType") + request.getRequestURI());
              // assume SWF unless otherwise told
              doGetForFlash(request, response);
              break;
            }
          }

          synchronized (FlashGenerator.class) { currentJobCount--; }
        }
        catch (Exception doGetErr)
        {
          synchronized (FlashGenerator.class) { currentJobCount--; }
          if (loggingLevel >= 1)
            logMessage("Exception (doGet): : " + doGetErr);
          System.runFinalization();
          System.gc();

          response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        // Same thing for Errors
        catch (Error doGetError)
        {
          synchronized (FlashGenerator.class) { currentJobCount--; }
          if (loggingLevel >= 1)
            logMessage("Exception (doGet): : " + doGetError);
          System.runFinalization();
          System.gc();

          response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

    }


    /**
     Processes the requested template and sends the resulting SWF back
     via the specified response, or a 404 error if the template was not found.
     @param request the request to process
     @param response the response for the request
     @exception Exception if anything goes wrong during processing the request
    **/
    public void doGetForFlash(HttpServletRequest request, HttpServletResponse response) throws Exception, Error
    {
        long t0 = System.currentTimeMillis();
        long t1;
        int ssize = 0;
        File reqFile = null;
        byte[] buf;
        Buffer swfFile = null;

        // Get the file to process ...
        reqFile = getRequestFile(request);

        if (reqFile != null)
        {
            Vector reqParms = null;
            FlashEnvironment env = null;

            reqParms = getRequestParameters(request);

            String exStr = cacheMgr.makeRequestString(reqFile.toString(), request.getQueryString());

            //Try to retrieve SWF from cache.
            swfFile = cacheMgr.getRequestBuffer(exStr);

            if (swfFile == null)
            {
              // Set up the environment for processing the file
              env = new FlashEnvironment(loggingLevel,false,serial,externalFontPath,cacheMgr);
              // Store the HTTP request-response objects.
              if (extDataSource) {
                  env.getGenInfo().setRequestBuffer(request);
                  env.getGenInfo().setResponseBuffer(response);
                  env.getGenInfo().setServletContext(getServletContext());
              }

              if (take())
              {
                try
                {

                  // Get the SWF from the template
                  swfFile = env.processTemplate(reqFile,reqParms);
                  if (swfFile != null)
                  {
                    cacheMgr.addRequest(exStr, swfFile);
                  }
                }
                catch (Exception doSwfErr)
                {
                  releaseOnError(swfFile, response, true);
                  throw doSwfErr;
                }
                catch (Error doSwfErr)  // include Errors
                {
                  releaseOnError(swfFile, response, true);
                  throw doSwfErr;
                }

                release();              // release the thread slot
              }
              else
              {
                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
              }
            }

            if (swfFile != null)
            {
              try
              {
                t1 = System.currentTimeMillis();

                // Set content type for SWF file
                response.setContentType("application/x-shockwave-flash");

                //Set size to be sent back.
                ssize = swfFile.getSize();
                response.setContentLength(ssize);

                if (cacheMSoftSSLFix != 1) {
                    response.setDateHeader("Expires", t1 + cacheExpires);
                    response.setHeader("Cache-Control", cacheDirective);
                    response.setHeader("Pragma", cachePragma);
                }
                else {
                    response.setDateHeader("Expires", 0);
                }

                response.setDateHeader("Last-modified", t1 + cacheLastModified);

                int bufCount = swfFile.getBufferCount();
                OutputStream out = response.getOutputStream();
                for (int count = 0; count < bufCount; count++) {
                   buf = swfFile.getBuffer(count);
                   if (buf != null) {
                     out.write(buf);
                   }
                }
                out.close();

                // Release the buffer and cleanup
                swfFile.release();
              }
              catch (Exception doSwfErr)
              {
                releaseOnError(swfFile, response, false);
                throw doSwfErr;
              }
              catch (Error doSwfErr)  // include Errors
              {
                releaseOnError(swfFile, response, false);
                throw doSwfErr;
              }
            }

            // Log the messages of the processing environment
            if (env != null)
              appendMessagesToLogFile(request.getRequestURI(), env.getMessages());
        }
        else
        {
            // template not found
            if (loggingLevel > 0)
                logMessage(getResString("InvalidURL") + request.getRequestURI());
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }

        cleanUpMemory();

        //
        // Statistical tracking
        //

        // SWF count
        swfCnt++;

        // Size in kilobytes, rounded
        int kbSize = (ssize + 500) / 1000;

        swfTotSize += ssize;
        if (kbSize > swfMaxSize)
           swfMaxSize = kbSize;

        // Calculate the total processing time.
        long requestTime = System.currentTimeMillis() - t0;
        swfTotTime += requestTime;

        if (requestTime > swfMaxTime)
            swfMaxTime = requestTime;

        // online statistics
        if (reportFrame != null)
        {
          synchronized(reportFrame)
          {
            reportFrame.swfCnt++;
            reportFrame.swfTotSize += ssize;
            if (kbSize > reportFrame.swfMaxSize)
              reportFrame.swfMaxSize = kbSize;
            reportFrame.swfTotTime += requestTime;
            if (requestTime > reportFrame.swfMaxTime)
              reportFrame.swfMaxTime = requestTime;
          }
        }
    }

    /**
     This method retrieves and processes the GIF file
     and sends its information back via the specified response.
     @param request the request to process
     @param response the response for the request
     @param xgif true if using highest quality GIF generation (slower)
     @exception Exception if anything goes wrong during processing the request
    **/
    public void doGetForGif(HttpServletRequest request, HttpServletResponse response, boolean xgif) throws Exception, Error
    {
        long t0 = System.currentTimeMillis();
        long t1;
        int gApplet;
        int ssize = 0;
        byte[] buf;
        File reqFile = null;
        Buffer gifFile = null;

        // Get the file to process ...
        reqFile = getRequestFile(request);

        if (reqFile != null)
        {
            GifBuilder gifBuilder;
            Vector reqParms = null;
            FlashEnvironment env = null;
            Buffer returnBuffer;
            // Standard Gif Variables
            int gWidth = -1;
            int gHeight = -1;
            int gLoopCount = 0;
            int gDitherType = 2;
            int gPaletteType = 0;
            boolean gAnimated = true;
            int gMaxColors = 64;
            int gTransparentThreshold = 128;
            boolean gDither = false;

            boolean gSmooth = true;
            boolean gInterlace = false;
            boolean gTransparent = false;
            boolean gTransparentSmart = false;
            boolean gNoGradients = false;
            boolean gColorOpt = true;
            String gPaletteFile = "";
            reqParms = getRequestParameters(request);

            String exStr = cacheMgr.makeRequestString(reqFile.toString(), request.getQueryString());

            //Try to retrieve GIF from cache.
            gifFile = cacheMgr.getRequestBuffer(exStr);

            if (gifFile  == null)
            {
              // Set up the environment for processing the file.
              env = new FlashEnvironment(loggingLevel,false,serial,externalFontPath,cacheMgr);
              // Store the HTTP request-response objects.
              if (extDataSource) {
                  env.getGenInfo().setRequestBuffer(request);
                  env.getGenInfo().setResponseBuffer(response);
                  env.getGenInfo().setServletContext(getServletContext());
              }
              if (take())
              {
                try
                {
                  // Get the SWF from the template
                  returnBuffer = env.processTemplate(reqFile,reqParms);

                  if (returnBuffer != null)
                  {
                    Boolean ginit = (Boolean) env.get("GifInitialized");
                    if (ginit != null)
                      if (ginit.booleanValue() == true)
                      {
                        gWidth  = ((Integer) env.get("GifWidth")).intValue();
                        gHeight = ((Integer) env.get("GifHeight")).intValue();
                        gLoopCount = ((Integer) env.get("GifLoopCount")).intValue();
                        gAnimated = ((Boolean) env.get("GifAnimated")).booleanValue();
                        gDither = ((Boolean) env.get("GifDither")).booleanValue();
                        gDitherType = ((Integer) env.get("GifDitherType")).intValue();
                        gSmooth = ((Boolean) env.get("GifSmooth")).booleanValue();
                        gInterlace = ((Boolean) env.get("GifInterlace")).booleanValue();
                        gTransparent = ((Boolean) env.get("GifTransparent")).booleanValue();
                        gTransparentSmart = ((Boolean) env.get("GifTransparentSmart")).booleanValue();
                        gTransparentThreshold = ((Integer) env.get("GifTransparentThreshold")).intValue();
                        gNoGradients = ((Boolean) env.get("GifNoGradients")).booleanValue();
                        gColorOpt = ((Boolean) env.get("GifColorOpt")).booleanValue();
                        gPaletteType = ((Integer) env.get("GifPaletteType")).intValue();
                        gMaxColors = ((Integer) env.get("GifMaxColors")).intValue();
                        gPaletteFile = (String) env.get("GifPaletteFile");
                      }

                    gifBuilder = new GifBuilder();

                    gifBuilder.setSerial(serial);
                    gifBuilder.setDither(gDither);
                    gifBuilder.setSmooth(gSmooth);
                    gifBuilder.setInterlace(gInterlace);
                    gifBuilder.setTransparent(gTransparent);
                    gifBuilder.setTransparentSmart(gTransparentSmart);
                    gifBuilder.setTransparentThreshold(gTransparentThreshold);
                    gifBuilder.setGradient(gNoGradients);
                    gifBuilder.setLoopCount(gLoopCount);
                    gifBuilder.setDitherType(gDitherType);
                    gifBuilder.setColorOptimization(gColorOpt);
                    gifBuilder.setPaletteType(gPaletteType);
                    gifBuilder.setMaxColors(gMaxColors);
                    gifBuilder.setQuality(xgif);
                    gifBuilder.setAnimated(gAnimated);

                    // pretty platform-dependent stuff
                    Mac mac = Mac.getMac();
                    if (mac != null)
                    {
                        gPaletteFile = mac.makeSystemPretty( gPaletteFile );
                    }

                    // set file palette
                    gifBuilder.setFilePalette( gPaletteFile );

                    if ( (gWidth > 0) && ( gHeight > 0) ) // if width and Height is gt 0 then set
                     {
                       gifBuilder.setDimensions(gWidth,gHeight);
                     }

                    gifFile = new Buffer();

                    gifBuilder.build(returnBuffer, gifFile);

                    returnBuffer.release();
                    gifBuilder.release();
                  }

                  if (gifFile  != null)
                  {
                    cacheMgr.addRequest(exStr, gifFile);
                  }
                }
                catch (Exception gifErr)
                {
                  releaseOnError(gifFile, response, true);
                  throw gifErr;
                }
                catch (Error gifErr)
                {
                  releaseOnError(gifFile, response, true);
                  throw gifErr;
                }

                release();
              }
              else
              {
                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
              }
            }

            if (gifFile != null)
            {
              try
              {
                t1 = System.currentTimeMillis();

                // determine the browser type to choose the headers to send back
                String browser = request.getHeader("User-Agent");

                gApplet = 1;
                if (browser != null)
                   if ( (browser.startsWith("Mozilla")) &&
                        (browser.indexOf("compatible") < 0) )
                    gApplet = 0; // Mozilla browser that is not a "compatible" one

                if ( (gApplet == 0) && (gLoopCount != 1) )
                {
                  response.setContentType("image/gif");

                  //Set length of file to be sent back.
                  ssize = gifFile.getSize();
                  response.setContentLength(ssize);

                  response.setHeader("Cache-Control", cacheDirective);

                  if (gifAltHeader == false) {
                    response.setDateHeader("Expires", t1 + (5 * 60 * 1000) + cacheExpires);
                    response.setDateHeader("Last-modified", t1 + cacheLastModified);
                  }
                  else {
                     Calendar cal = Calendar.getInstance();
                     cal.add((Calendar.MILLISECOND), (int)(gifCacheExpires));
                     response.setDateHeader("Expires", cal.getTimeInMillis());
                     cal = Calendar.getInstance();
                     cal.add((Calendar.MILLISECOND), (int)(gifCacheLastModified));
                     response.setDateHeader("Last-modified", cal.getTimeInMillis());
                   }
                }
                else
                {
                  response.setContentType("image/gif");
                  response.setContentLength(gifFile.getSize());
                  response.setDateHeader("Last-modified", t1 + cacheLastModified);
                  response.setDateHeader("Expires", t1 + cacheExpires);
                  response.setHeader("Pragma", cachePragma);
                  response.setHeader("Cache-Control", cacheDirective);
                  ssize = gifFile.getSize();
                }

                //-- Now send the generated gif back

                int bufCount = gifFile.getBufferCount();
                OutputStream out = response.getOutputStream();
                for (int count = 0; count < bufCount; count++) {
                   buf = gifFile.getBuffer(count);
                   out.write(buf);
                }
                out.close();

                // Release the buffer and cleanup
                gifFile.release();
              }
              catch (Exception gifErr)
              {
                releaseOnError(gifFile, response, false);
                throw gifErr;
              }
              catch (Error gifErr)  // include Errors
              {
                releaseOnError(gifFile, response, false);
                throw gifErr;
              }
            }

            if (env != null)
              appendMessagesToLogFile(request.getRequestURI(), env.getMessages());
        }
        else
        {
            // template not found
            if (loggingLevel > 0)
                logMessage(getResString("InvalidURL") + request.getRequestURI());
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }


        cleanUpMemory();

        //
        // Statistical tracking
        //

        // Add one to the GIF count
        if (xgif)
          xgifCnt++;
        else
          gifCnt++;

        // Size in kilobytes, rounded
        int kbSize = (ssize + 500) / 1000;

        // Calculate the total processing time.
        long requestTime = System.currentTimeMillis() - t0;

        if (xgif)
        {
          xgifTotSize += ssize;
          if (kbSize > xgifMaxSize)
            xgifMaxSize = kbSize;
          xgifTotTime += requestTime;
          if (requestTime > xgifMaxTime)
            xgifMaxTime = requestTime;
        }
        else
        {
        gifTotSize += ssize;
        if (kbSize > gifMaxSize)
          gifMaxSize = kbSize;

        gifTotTime += requestTime;

        if (requestTime > gifMaxTime)
            gifMaxTime = requestTime;
        }

        // online statistics
        if (reportFrame != null)
        {
          synchronized(reportFrame)
          {
            reportFrame.gifCnt++;
            reportFrame.gifTotSize += ssize;
            if (kbSize > reportFrame.gifMaxSize)
              reportFrame.gifMaxSize = kbSize;
            reportFrame.gifTotTime += requestTime;
            if (requestTime > reportFrame.gifMaxTime)
              reportFrame.gifMaxTime = requestTime;
          }
        }
    }

    /**
     Processes the requested template and sends the resulting JPEG back
     via the specified response, or a 404 error if the template was not found.
     @param request the request to process
     @param response the response for the request
     @exception Exception if anything goes wrong during processing the request
    **/
    public void doGetForJpeg(HttpServletRequest request, HttpServletResponse response) throws Exception, Error
    {
        long t0 = System.currentTimeMillis();
        long t1;

        int ssize = 0;
        byte[] buf;
        File reqFile = null;
        Buffer jpgFile = null;

        // Get the file to process ...
        reqFile = getRequestFile(request);

        if (reqFile != null)
        {
            Vector reqParms = null;
            FlashEnvironment env = null;
            Buffer returnBuffer;

            reqParms = getRequestParameters(request);

            String exStr = cacheMgr.makeRequestString(reqFile.toString(), request.getQueryString());

            //Try to retrieve JPEG from cache.
            jpgFile = cacheMgr.getRequestBuffer(exStr);

            if (jpgFile  == null)
            {
              // Set up the environment for processing the file
              env = new FlashEnvironment(loggingLevel,false,serial,externalFontPath,cacheMgr);
              // Store the HTTP request-response objects.
              if (extDataSource) {
                  env.getGenInfo().setRequestBuffer(request);
                  env.getGenInfo().setResponseBuffer(response);
                  env.getGenInfo().setServletContext(getServletContext());
              }
              if (take())
              {
                try
                {

                  // Get the SWF from the template
                  returnBuffer = env.processTemplate(reqFile,reqParms);

                  if (returnBuffer != null){

                      Boolean ginit = (Boolean) env.get("JPEGInitialized");

                      // Standard JPEG values
                      int gWidth = -1;
                      int gHeight = -1;
                      int gQuality = 50;
                      boolean gProg = true;

                      if (ginit != null)
                       if (ginit.booleanValue() == true)
                        {
                          gWidth  = ((Integer) env.get("JPEGWidth")).intValue();
                          gHeight = ((Integer) env.get("JPEGHeight")).intValue();
                          gQuality = ((Integer) env.get("JPEGQuality")).intValue();
                          gProg = ((Boolean) env.get("JPEGProgressive")).booleanValue();
                        }

                      // Perform settings completed.  Create JPEG now
                      JPEGBuilder jpgBuilder = new JPEGBuilder();
                      jpgBuilder.setSerial(serial);

                      if ((gWidth > 0) && (gHeight > 0)) // if width and Height is gt 0 then set
                          jpgBuilder.setDimensions(gWidth,gHeight);

                      jpgBuilder.setQuality(gQuality);
                      jpgBuilder.setProgressive(gProg);

                      jpgFile = new Buffer();
                      jpgBuilder.build(returnBuffer, jpgFile);

                      returnBuffer.release();
                      jpgBuilder.release();
                  }

                  if (jpgFile != null)
                  {
                     cacheMgr.addRequest(exStr, jpgFile);
                  }
                }
                catch (Exception jpgErr)
                {
                  releaseOnError(jpgFile,response, true);
                  throw jpgErr;
                }
                catch (Error jpgErr)
                {
                  releaseOnError(jpgFile, response, true);
                  throw jpgErr;
                }

                release();              // releases the thread slot
              }
              else
              {
                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
              }
            }

            if (jpgFile != null)
            {
              try
              {
                t1 = System.currentTimeMillis();

                //-- just set the content type for a jpeg file
                response.setContentType("image/jpeg");

                //Set length of file to be sent back.
                ssize = jpgFile.getSize();
                response.setContentLength(ssize);

                response.setDateHeader("Expires", t1 + cacheExpires);
                response.setDateHeader("Last-modified", t1 + cacheLastModified);
                response.setHeader("Pragma", cachePragma);
                response.setHeader("Cache-Control", cacheDirective);


                //-- Now send the generated jpeg back

                int bufCount = jpgFile.getBufferCount();
                OutputStream out = response.getOutputStream();
                for (int count = 0; count < bufCount; count++) {
                   buf = jpgFile.getBuffer(count);
                   out.write(buf);
                }
                out.close();

                // Release Buffer
                jpgFile.release();
              }
              catch (Exception jpgErr)
              {
                releaseOnError(jpgFile, response, false);
                throw jpgErr;
              }
              catch (Error jpgErr)  // include Errors
              {
                releaseOnError(jpgFile, response, false);
                throw jpgErr;
              }
            }

            if (env != null)
              appendMessagesToLogFile(request.getRequestURI(), env.getMessages());
        }
        else
        {
            // template not found
            if (loggingLevel > 0)
                logMessage(getResString("InvalidURL") + request.getRequestURI());
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }

        cleanUpMemory();

        //
        // Statistical tracking
        //

        // JPEG count
        jpegCnt++;

        // Size in kilobytes, rounded
        int kbSize = (ssize + 500) / 1000;

        jpegTotSize += ssize;
        if (kbSize > jpegMaxSize)
           jpegMaxSize = kbSize;

        // Calculate the total processing time.
        long requestTime = System.currentTimeMillis() - t0;
        jpegTotTime += requestTime;

        if (requestTime > jpegMaxTime)
            jpegMaxTime = requestTime;

        // online statistics
        if (reportFrame != null)
        {
          synchronized(reportFrame)
          {
            reportFrame.jpgCnt++;
            reportFrame.jpgTotSize += ssize;
            if (kbSize > reportFrame.jpgMaxSize)
              reportFrame.jpgMaxSize = kbSize;
            reportFrame.jpgTotTime += requestTime;
            if (requestTime > reportFrame.jpgMaxTime)
              reportFrame.jpgMaxTime = requestTime;
          }
        }
    }



    /**
     Processes the requested template and sends the resulting PNG back
     via the specified response, or a 404 error if the template was not found.
     @param request the request to process
     @param response the response for the request
     @exception Exception if anything goes wrong during processing the request
    **/
    public void doGetForPng(HttpServletRequest request, HttpServletResponse response) throws Exception, Error
    {
        long t0 = System.currentTimeMillis();
        long t1;

        int ssize = 0;
        byte[] buf;
        File reqFile = null;
        Buffer pngFile = null;

        // Get the file to process ...
        reqFile = getRequestFile(request);

        if (reqFile != null)
        {
            Vector reqParms = null;
            FlashEnvironment env = null;
            Buffer returnBuffer;


            reqParms = getRequestParameters(request);

            String exStr = cacheMgr.makeRequestString(reqFile.toString(), request.getQueryString());

            //Try to retrieve PNG from cache.
            pngFile = cacheMgr.getRequestBuffer(exStr);

            if (pngFile  == null)
            {

              // Set up the environment for processing the file
              env = new FlashEnvironment(loggingLevel,false,serial,externalFontPath,cacheMgr);
              // Store the HTTP request-response objects.
              if (extDataSource) {
                  env.getGenInfo().setRequestBuffer(request);
                  env.getGenInfo().setResponseBuffer(response);
                  env.getGenInfo().setServletContext(getServletContext());
              }

              if (take())
              {
                try
                {

                  // Get the SWF from the template
                  returnBuffer = env.processTemplate(reqFile,reqParms);

                  if (returnBuffer != null) {

                      Boolean ginit = (Boolean) env.get("PNGInitialized");

                      // Standard PNG values
                      int gType = 0;
                      int gWidth = -1;
                      int gHeight = -1;
                      int gOption = 0;
                      int gDitherType = 0;
                      int gPaletteType = 0;
                      boolean gInterlace =  true;
                      boolean gSmooth = true;
                      boolean gDither = true;
                      int gMaxColors = 64;
                      boolean gNoGradients = false;
                      boolean gColorOpt = true;
                      String gPaletteFile = "";

                      if (ginit != null)
                       if (ginit.booleanValue() == true)
                        {
                          gType = ((Integer) env.get("PNGType")).intValue();
                          gWidth  = ((Integer) env.get("PNGWidth")).intValue();
                          gHeight = ((Integer) env.get("PNGHeight")).intValue();
                          gOption = ((Integer) env.get("PNGOption")).intValue();
                          gDitherType = ((Integer) env.get("PNGDitherType")).intValue();
                          gInterlace = ((Boolean) env.get("PNGInterlace")).booleanValue();
                          gSmooth = ((Boolean) env.get("PNGSmooth")).booleanValue();
                          gDither = ((Boolean) env.get("PNGDither")).booleanValue();
                          gNoGradients = ((Boolean) env.get("PNGNoGradients")).booleanValue();
                          gColorOpt = ((Boolean) env.get("PNGColorOpt")).booleanValue();
                          gPaletteType = ((Integer) env.get("PNGPaletteType")).intValue();
                          gMaxColors = ((Integer) env.get("PNGMaxColors")).intValue();
                          gPaletteFile = (String) env.get("PNGPaletteFile");
                        }

                      // Perform settings completed.  Create PNG now
                      //
                      PngBuilder builder = new PngBuilder();
                      builder.setSerial(serial);

                      builder.setType(gType);
                      builder.setOption(gOption);
                      builder.setDitherType(gDitherType);
                      builder.setInterlace(gInterlace);
                      builder.setSmooth(gSmooth);
                      builder.setDither(gDither);
                      builder.setGradient(gNoGradients);
                      builder.setColorOptimization(gColorOpt);
                      builder.setPaletteType(gPaletteType);
                      builder.setMaxColors(gMaxColors);

                       // pretty platform-dependent stuff
                       Mac mac = Mac.getMac();
                       if (mac != null)
                       {
                           gPaletteFile = mac.makeSystemPretty( gPaletteFile );
                       }

                      // set file palette
                      builder.setFilePalette( gPaletteFile );

                      if (gWidth > 0 && gHeight > 0) // if width and Height is gt 0 then set
                          builder.setDimensions(gWidth,gHeight);

                      pngFile = new Buffer();
                      builder.build(returnBuffer, pngFile);

                      returnBuffer.release();
                      builder.release();
                  }

                  if (pngFile != null)
                  {
                     cacheMgr.addRequest(exStr, pngFile);
                  }
                }
                catch (Exception pngErr)
                {
                  releaseOnError(pngFile, response, true);
                  throw pngErr;
                }
                catch (Error pngErr)
                {
                  releaseOnError(pngFile, response, true);
                  throw pngErr;
                }

                release();              // releases the thread slot
              }
              else
              {
                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
              }
            }

            if (pngFile != null)
            {
              try
              {
                // Set Content type
                t1 = System.currentTimeMillis();
                //-- just set the content type for a png file
                response.setContentType("image/png");

                //Set sized to be sent back
                ssize = pngFile.getSize();
                response.setContentLength(ssize);

                response.setDateHeader("Expires", t1 + cacheExpires);
                response.setDateHeader("Last-modified", t1 + cacheLastModified);
                response.setHeader("Pragma", cachePragma);
                response.setHeader("Cache-Control", cacheDirective);

                //-- Now send the generated png back

                int bufCount = pngFile.getBufferCount();
                OutputStream out = response.getOutputStream();
                for (int count = 0; count < bufCount; count++) {
                   buf = pngFile.getBuffer(count);
                   out.write(buf);
                }
                out.close();

                // Release Buffer
                pngFile.release();
              }
              catch (Exception pngErr)
              {
                releaseOnError(pngFile, response, false);
                throw pngErr;
              }
              catch (Error pngErr)  // include Errors
              {
                releaseOnError(pngFile, response, false);
                throw pngErr;
              }
            }

            if (env != null)
              appendMessagesToLogFile(request.getRequestURI(), env.getMessages());
        }
        else
        {
            // template not found
            if (loggingLevel > 0)
                logMessage(getResString("InvalidURL") + request.getRequestURI());
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }

        cleanUpMemory();

        //
        // Statistical tracking
        //

        // PNG count
        pngCnt++;

        // Size in kilobytes, rounded
        int kbSize = (ssize + 500) / 1000;

        pngTotSize += ssize;
        if (kbSize > pngMaxSize)
           pngMaxSize = kbSize;

        // Calculate the total processing time.
        long requestTime = System.currentTimeMillis() - t0;
        pngTotTime += requestTime;

        if (requestTime > pngMaxTime)
            pngMaxTime = requestTime;

        // online statistics
        if (reportFrame != null)
        {
          synchronized(reportFrame)
          {
            reportFrame.pngCnt++;
            reportFrame.pngTotSize += ssize;
            if (kbSize > reportFrame.pngMaxSize)
              reportFrame.pngMaxSize = kbSize;
            reportFrame.pngTotTime += requestTime;
            if (requestTime > reportFrame.pngMaxTime)
              reportFrame.pngMaxTime = requestTime;
          }
        }
    }



    /**
     Processes the requested template and sends the resulting QuickTime movie
     back via the specified response, or a 404 error if the template was not found.
     @param request the request to process
     @param response the response for the request
     @exception Exception if anything goes wrong during processing the request
    **/
    public void doGetForQTM(HttpServletRequest request, HttpServletResponse response) throws Exception, Error
    {
        long t0 = System.currentTimeMillis();
        long t1;

        int ssize = 0;
        byte[] buf;
        File reqFile = null;
        Buffer qtmFile = null;

        // Get the file to process ...
        reqFile = getRequestFile(request);

        if (reqFile != null)
        {
            Vector reqParms = null;
            FlashEnvironment env = null;

            reqParms = getRequestParameters(request);

            String exStr = cacheMgr.makeRequestString(reqFile.toString(), request.getQueryString());

            //Try to retrieve Movie from cache.
            qtmFile = cacheMgr.getRequestBuffer(exStr);

            if (qtmFile  == null)
            {

              // Set up the environment for processing the file
              env = new FlashEnvironment(loggingLevel,false,serial,externalFontPath,cacheMgr);
              // Store the HTTP request-response objects.
              if (extDataSource) {
                  env.getGenInfo().setRequestBuffer(request);
                  env.getGenInfo().setResponseBuffer(response);
                  env.getGenInfo().setServletContext(getServletContext());
              }

              if (take())
              {
                try
                {

                  // Get the movie from the template
                  qtmFile = env.processTemplate(reqFile,reqParms);

                  if (qtmFile != null)
                  {
                     cacheMgr.addRequest(exStr, qtmFile);
                  }
                }
                catch (Exception qtmErr)
                {
                  releaseOnError(qtmFile, response, true);
                  throw qtmErr;
                }
                catch (Error qtmErr)
                {
                  releaseOnError(qtmFile, response, true);
                  throw qtmErr;
                }

                release();              // releases the thread slot
              }
              else
              {
                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
              }
            }

            if (qtmFile != null)
            {
              try
              {
                // Set Content type
                t1 = System.currentTimeMillis();
                // Just set the content type for a QTM file
                response.setContentType("video/quicktime");

                //Set sized to be sent back, with the 8 header bytes written before the data
                ssize = qtmFile.getSize();
                response.setContentLength(ssize + 8);

                response.setDateHeader("Expires", t1 + cacheExpires);
                response.setDateHeader("Last-modified", t1 + cacheLastModified);
                response.setHeader("Pragma", cachePragma);
                response.setHeader("Cache-Control", cacheDirective);

                byte[] signature = { 0x53, 0x57, 0x46,
                                 0x4C, 0x74, 0x65, 0x78, 0x74 };

                // Write the header bytes before the movie data
                int bufCount = qtmFile.getBufferCount();
                OutputStream out = response.getOutputStream();
                out.write(signature);

                // Send Movie back
                for (int count = 0; count < bufCount; count++) {
                   buf = qtmFile.getBuffer(count);
                   out.write(buf);
                }

                out.close();

                // Release Buffer
                qtmFile.release();
              }
              catch (Exception qtmErr)
              {
                releaseOnError(qtmFile, response, false);
                throw qtmErr;
              }
              catch (Error qtmErr)  // include Errors
              {
                releaseOnError(qtmFile, response, false);
                throw qtmErr;
              }
            }

            if (env != null)
              appendMessagesToLogFile(request.getRequestURI(), env.getMessages());
        }
        else
        {
            // template not found
            if (loggingLevel > 0)
                logMessage(getResString("InvalidURL") + request.getRequestURI());
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }

        cleanUpMemory();

        //
        // Statistical tracking
        //

        // QTM count
        qtmCnt++;

        // Size in kilobytes, rounded
        int kbSize = (ssize + 500) / 1000;

        qtmTotSize += ssize;
        if (kbSize > qtmMaxSize)
           qtmMaxSize = kbSize;

        // Calculate the total processing time.
        long requestTime = System.currentTimeMillis() - t0;
        qtmTotTime += requestTime;

        if (requestTime > qtmMaxTime)
            qtmMaxTime = requestTime;

        // Synchronize statistics information
        if (reportFrame != null)
        {
          synchronized( reportFrame )
          {
            reportFrame.qtmCnt++;
            reportFrame.qtmTotSize += ssize;
            if (kbSize > reportFrame.qtmMaxSize)
              reportFrame.qtmMaxSize = kbSize;
            reportFrame.qtmTotTime += requestTime;
            if (requestTime > reportFrame.qtmMaxTime)
              reportFrame.qtmMaxTime = requestTime;
          }
        }
    }



        /**
         * Flushes all cached files.
         */
    public void flushCaches() {
	if(cacheMgr != null)
	{
	  cacheMgr.purgeCaches();
	}
    }


    /**
     * Get the cache properties object for this Servlet
     */
    public CacheProperties getCacheProperties(boolean create) {
	  if(cacheMgr != null)
	  {
        	  cacheProps = cacheMgr.getProperties();
	  }
	  if(cacheProps == null && create)
	  {
        	  cacheProps = new CacheProperties();
        }
        return cacheProps;
    }


    /**
    Get the value of a Cache Property
    @param property the property key to fetch
    **/
    protected String getCacheProperty(String property)
    {
      if (cacheProps != null)
        return cacheProps.toString(property);
      else
        return null;
    }


    /**
    * This method returns the number of current jobs running.
    **/
    public int getCurrentJobCount()
    {
      return currentJobCount;
    }



    /**
     Get the external font path used by editable tags
    **/
    public String getExternalFontPath() {
        return getSystemProperty("com.lanvadex.generator.fontpath");       
    }




    /**
    * This method gets Average Size of Gif.
    * @return The average size of a Gif
    **/
    public long getGifAvgSize() {
       return gifCnt > 0 ? ((gifTotSize + (gifCnt >> 1)) / gifCnt + 500) / 1000 : 0;
    }



    /**
    * This method gets Average Time of Gif.
    * @return The average time of a Gif
    **/
    public long getGifAvgTime() {
       return (gifCnt > 0)? gifTotTime/gifCnt : 0;
    }



    /**
    * This method gets the number of gifs processed.
    * @return Number of Gif created
    **/
    public int getGifCnt() {
       return gifCnt;
    }



    /**
    * This method gets the maximum Gif created
    * @return Maximum Gif created
    **/
    public long getGifMaxSize() {
       return gifMaxSize;
    }


    /**
    * This method gets the maximum time for creating an Gif
    * @return The maximum processing time to create an Gif
    **/
    public long getGifMaxTime() {
       return gifMaxTime;
    }


    /**
     This returns the path to the install directory.
    **/
    public String getInstallPath()
    {
        return installPath;
    }

   /**
    * This method gets Average Size of Jpeg.
    * @return The average size of a jpeg
    **/
   public long getJpegAvgSize() {
      return (jpegCnt > 0) ? ((jpegTotSize + (jpegCnt >> 1)) / jpegCnt + 500) / 1000 : 0;
   }


   /**
    * This method gets Average Time of Jpeg.
    * @return The average time of a jpeg
    **/
    public long getJpegAvgTime() {
       return (jpegCnt > 0) ? jpegTotTime/jpegCnt : 0;
    }


   /**
    * This method gets the number of jpegs processed.
    * @return Number of jpegs created
    **/
    public int getJpegCnt() {
       return jpegCnt;
    }



   /**
    * This method gets the maximum jpeg created
    * @return Maximum jpeg created
    **/
    public long getJpegMaxSize() {
       return jpegMaxSize;
    }


   /**
    * This method gets the maximum time for creating an jpeg
    * @return The maximum processing time to create an jpeg
    **/
    public long getJpegMaxTime() {
       return jpegMaxTime;
    }


    /**
     Get logging level is more like amount of messages to be sent to the Errorlog
    **/
    public int getLoggingLevel()
    {
        return loggingLevel;
    }


    /**
     Get the logging path. This is the path to the logging file
     @return the path to the logging file
    **/
    public String getLoggingPath()
    {
        String installPath = getSystemProperty("com.lanvadex.generator.installpath");
        String fileSeparator = System.getProperty("file.separator");
        return installPath + fileSeparator + "logs" + fileSeparator + "Generator.log";
    }


    /**
    * Gets the maximum number of threads in the Generator engine
    * @return Maximum threads
    **/
    public int getMaxThreads() {
       return maxThreads;
    }


    /**
    * This method gets Average Size of Png.
    * @return The average size of a png
    **/
    public long getPngAvgSize() {
       return (pngCnt > 0) ? ((pngTotSize + (pngCnt >> 1)) / pngCnt + 500) / 1000 : 0;
    }


    /**
    * This method gets Average Time of Png.
    * @return The average time of a png
    **/
    public long getPngAvgTime() {
       return (pngCnt > 0) ? pngTotTime/pngCnt : 0;
    }


    /**
    * This method gets the number of pngs processed.
    * @return Number of pngs created
    **/
    public int getPngCnt() {
       return pngCnt;
    }



    /**
    * This method gets the maximum png created
    * @return Maximum png created
    **/
    public long getPngMaxSize() {
       return pngMaxSize;
    }


    /**
    * This method gets the maximum time for creating an png
    * @return The maximum processing time to create an png
    **/
    public long getPngMaxTime() {
       return pngMaxTime;
    }

    /**
    * Gets the path used by the Generator product. This is the path to the property file
    * @return The path
    **/
    public String getPropertiesPath() {
       String installPath = System.getProperty("com.lanvadex.generator.installpath");
       String fileSeparator = System.getProperty("file.separator");
       return installPath + fileSeparator + "properties" +
              fileSeparator + "generator.properties";
    }


    /**
    * This method gets Average Size of QuickTime.
    * @return The average size of a movie
    **/
    public long getQtmAvgSize() {
       return (qtmCnt > 0) ? ((qtmTotSize + (qtmCnt >> 1)) / qtmCnt + 500) / 1000 : 0;
    }


    /**
    * This method gets Average Time of QuickTime.
    * @return The average time of a movie
    **/
    public long getQtmAvgTime() {
       return (qtmCnt > 0) ? qtmTotTime/qtmCnt : 0;
    }


    /**
    * This method gets the number of movies processed.
    * @return number of movies created
    **/
    public int getQtmCnt() {
       return qtmCnt;
    }



    /**
    * This method gets the maximum movies created
    * @return Maximum movies created
    **/
    public long getQtmMaxSize() {
       return qtmMaxSize;
    }


    /**
    * This method gets the maximum time for creating an QuickTime
    * @return The maximum processing time to create a movie
    **/
    public long getQtmMaxTime() {
       return qtmMaxTime;
    }

    /**
     This gets the file to provide as the source for the template
     in the specified request. Returns null if the file does not exist.
     @param request the request to process
    **/
    protected File getRequestFile(HttpServletRequest request)
    {
        File reqFile = null;
        String reqFilePath = null;
        String[] reqFileParam = null;

        // Use the templatePath parameter if one exists,
        // otherwise the path of the request itself.
        reqFileParam = request.getParameterValues("templatePath");
        if ((reqFileParam == null) || (reqFileParam.length == 0))
        {
            // check if they are using the path_info section
            if (request.getPathInfo() != null) // they are
                reqFilePath = request.getPathTranslated();
            else
                // try with the rest of the stuff
                reqFilePath = request.getRealPath(request.getServletPath());
        }
        else
        {
            reqFilePath = reqFileParam[0];
            // if the path isn't absolute, then don't assume site root, assume servlet path
            if (reqFilePath.indexOf("/") != 0)
            {
                String truePath = request.getPathTranslated();
                if (truePath == null) // no path info under an extension mapping
                    truePath = request.getRealPath(request.getServletPath());
                truePath = truePath.substring(0, truePath.lastIndexOf("/")+1);

                reqFilePath = truePath+reqFilePath;
            }

            // the template must lie inside the site
            try
            {
                String siteRoot = new File(request.getRealPath("/")).getCanonicalPath() + File.separator;
                if (!new File(reqFilePath).getCanonicalPath().startsWith(siteRoot))
                    return null;
            }
            catch (Exception e)
            {
                return null;
            }
        }

        // Map the admin template names to the admin files of the install directory
        if (parseAdminArgs)
        {
            String fSeparator = System.getProperty("file.separator");
            String pathToGen = getSystemProperty("com.lanvadex.generator.installpath");
            if (pathToGen != null && !pathToGen.endsWith(fSeparator))
                pathToGen = pathToGen + fSeparator;

           int fileIndex = reqFilePath.lastIndexOf(fSeparator) >= 0 ? reqFilePath.lastIndexOf(fSeparator)+1 : 0;
           String fileName = reqFilePath.substring(fileIndex);
           if (fileName.equalsIgnoreCase("__Admin__Logon__.swt"))
              reqFilePath = pathToGen+"admin"+fSeparator+"AdminLogon.swt";
           else if (fileName.equalsIgnoreCase("__Admin__Message__.swt"))
              reqFilePath = pathToGen+"admin"+fSeparator+"AdminMessage.swt";
           else if (fileName.equalsIgnoreCase("__Admin__Service__.swt"))
              reqFilePath = pathToGen+"admin"+fSeparator+"AdminService.swt";
        }


        // if filepath exists then make a file object
        if (reqFilePath != null)
        {
           reqFile = new File(reqFilePath);
           if ((reqFile == null) || (!reqFile.exists()) || (!reqFile.isFile()))
           {
              reqFile = null;
           }
        }

        // return the file if it exists
        return reqFile;
    }

    /**
     Get the request parameters from the specified request to process
     @param request the request to process
     @return a vector of request parameters
    **/
    protected Vector getRequestParameters(HttpServletRequest request) {

      // Japanese Windows client on a Unix server: parameter values are re-decoded
      boolean isWinJPN = false;

      if (unixOs == true)
        {
          if ( (request.getHeader("User-Agent") != null) && (request.getHeader("Accept-Language") != null) )
           if ( (request.getHeader("User-Agent").indexOf("Win") != -1) && (
             request.getHeader("Accept-Language").indexOf("ja") != -1) )
            isWinJPN = true;
        }


      Vector reqParms = new Vector(16,16);
      Enumeration reqEnum = request.getParameterNames();

      while (reqEnum.hasMoreElements()) {
        String[] pair = new String[2];
          pair[0] = (String) reqEnum.nextElement();
          pair[1] = new String("");
          String[] parmList = request.getParameterValues(pair[0]);

          // Multiple values are joined with spaces
          for (int n = 0; n < parmList.length; n++) {
              if (n == 0) {
                pair[1] = parmList[n];

                if (isWinJPN) {
                  try {
                    pair[1] = new String(pair[1].getBytes("ISO-8859-1"), "JISAutoDetect");
                  }
                  catch (Exception e) {
                  }
                }
              }
              else {
                pair[1] += " " + parmList[n];
            }
          }

        pair[1] = GenUtils.replace(pair[1], "\\r", '\r');
        pair[1] = GenUtils.replace(pair[1], "\\n", '\n');

          reqParms.addElement(pair);
      }

      return reqParms;
    }




    /**
     This is the routine used by other methods to actually
     determine the request type.
     @param request the request to process
    **/
    protected int getRequestType(HttpServletRequest request)
    {
      int rType;
      String type = "swf";

      Enumeration reqEnum = request.getParameterNames();
      while (reqEnum.hasMoreElements()) {
        String name = (String) reqEnum.nextElement();
        if (name.equalsIgnoreCase("type"))
        {
          type = request.getParameterValues(name)[0];
          break;
        }
      }

      if (type.equalsIgnoreCase("swf"))
        rType = TYPE_SWF;
      else if (type.equalsIgnoreCase("gif"))
        rType = TYPE_GIF;
      else if (type.equalsIgnoreCase("xgif"))
        rType = TYPE_XGIF;
      else if (type.equalsIgnoreCase("jpg"))
         rType = TYPE_JPG;
      else if (type.equalsIgnoreCase("png"))
         rType = TYPE_PNG;
      else if (type.equalsIgnoreCase("admin"))
         rType = TYPE_ADMIN;
      else if (type.equalsIgnoreCase("mov"))
         rType = TYPE_QTM;
      else
        rType = TYPE_UNKNOWN;

      return rType;
    }




    /**
    Extracts the string from the resource bundle.
    @return the string necessary
    **/
    public String getResString(String resName)
    {
        return resources.getString(resName);
    }


    /**
    * Gets the path of the Serialization file
    * @return serialization path
    **/
    public String getSerializePath()
    {
        String installPath = System.getProperty("com.lanvadex.generator.installpath");
        String fileSeparator = System.getProperty("file.separator");
        return installPath + fileSeparator + ".serialize";
    }


    /**
    * Gets the server number from the serial object
    * @return the server number
    **/
    public String getServerNumber()
    {
      if (serial != null)
        return serial.getServerNumber();
      else
        return null;
    }


    /**
    @return the information for the servlet.
    **/
    public String getServletInfo()
    {
        return getResString("ServletFlashGenerator");
    }

    /**
    * Gets the time at which the servlet started.
    * @return The time as a string
    **/
    public String getStartupTime() {
      return startupTime;
    }



    /**
    * Gets the path of the Statistics file
    * @return statistics path
    **/
    public String getStatsPath()
    {
        String installPath = getSystemProperty("com.lanvadex.generator.installpath");
        String fileSeparator = System.getProperty("file.separator");
        return installPath + fileSeparator + "admin" + fileSeparator + STATS_FILE_NAME;
    }


    /**
    * This method gets Average Size of Swf.
    * @return The average size of a swf
    **/
    public long getSwfAvgSize() {
       return (swfCnt > 0) ? ((swfTotSize + (swfCnt >> 1)) / swfCnt + 500) / 1000 : 0;
    }


    /**
    * This method gets Average Time of Swf.
    * @return The average time of a swf
    **/
    public long getSwfAvgTime() {
       return (swfCnt > 0) ? swfTotTime/swfCnt : 0;
    }



    /**
    * This method gets the number of swfs processed.
    * @return number of swfs created
    **/
    public int getSwfCnt() {
       return swfCnt;
    }



    /**
    * This method gets the maximum swf created
    * @return Maximum swf created
    **/
    public long getSwfMaxSize() {
       return swfMaxSize;
    }




    /**
    * This method gets the maximum time for creating an swf
    * @return The maximum processing time to create an swf
    **/
    public long getSwfMaxTime() {
       return swfMaxTime;
    }



    /**
     Get a Generator system property; the key is matched ignoring case.
    **/
    public String getSystemProperty(String propName)
    {
        String myPropName = null;
        String myPropValue = null;

        if (propName == null)
            return null;

        Hashtable myProps = System.getProperties();
        if (myProps == null)
            return null;

        if (propName.startsWith("com.lanvadex.generator.") == false)
            myPropName = "com.lanvadex.generator."+propName;
        else
            myPropName = propName;

        String key = null;
        // case is ignored in this loop
        for (Enumeration e = myProps.keys() ; e.hasMoreElements() ;)
        {
            String nextKey = (String)e.nextElement();
            if (nextKey.equalsIgnoreCase(myPropName))
            {
                key = nextKey;
                break; // match found
            }
        }

        if (key != null)
        {
            myPropValue = (String)myProps.get(key);
            myPropValue = (myPropValue != null) ? myPropValue.trim() : myPropValue;
        }

        return myPropValue;
    }

    /**
    * Obtains the number of active threads
    */
    public long getThreadCount()
    {
	return (limited ? 1 : getMaxThreads()) - semaCount;
    }
    /**
    * Gets the timeout of a thread.
    * @return timeout
    **/
    public int getTimeout() {
       return timeout;
    }

    /**
    * This method gets Average Size of Xgif
    * @return The average size of an xgif
    **/
    public long getXGifAvgSize() {
       return (xgifCnt > 0) ? ((xgifTotSize + (xgifCnt >> 1)) / xgifCnt + 500) / 1000 : 0;
    }


    /**
    * This method gets Average Time of Xgif
    * @return The average time of an xgif
    **/
    public long getXGifAvgTime() {
       return (xgifCnt > 0) ? xgifTotTime/xgifCnt : 0;
    }


    /**
    * This method gets the number of xgifs processed.
    * @return number of xgifs created
    **/
    public int getXGifCnt() {
       return xgifCnt;
    }



    /**
    * This method gets the maximum xgif created
    * @return Maximum xgif created
    **/
    public long getXGifMaxSize() {
       return xgifMaxSize;
    }


    /**
    * This method gets the maximum time for processing a xgif
    * @return The maximum processing time to create an xgif
    **/
    public long getXGifMaxTime() {
       return xgifMaxTime;
    }




    /**
    Releases the buffer and, if asked, the thread slot after an error.
    @param buf the buffer to release
    @param response the response of the request
    @param release true to release the thread slot
    **/
    private void releaseOnError( Buffer buf, HttpServletResponse response, boolean release) throws IOException
    {
        if (buf != null){
           buf.release();
        }
        if (release)
           release();
    }


    /**
     The servlet is initialized using the parameters passed to the servlet.
     @param config the configuration information
     @exception ServletException if anything goes wrong
    **/
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);

        // set the install path, if not previously set by the servlet.
        if (initialized != true)
        {
            String iPath = config.getInitParameter("InstallPath");
            if (iPath == null)
                iPath = System.getProperty("com.lanvadex.generator.installpath");
            if (iPath == null)
            {
                iPath = (installPath == null) ? "/" : installPath;
                config.getServletContext().log("Flash Generator: Install path not found, using default: "+iPath);
            }

            // init parameter first, then the system property
            extDataSource = false;
            String varExtVal = config.getInitParameter("extDataSource");
            if (varExtVal == null)
                varExtVal = System.getProperty("com.lanvadex.generator.extdatasource");

            if (varExtVal != null)
                if (varExtVal.equalsIgnoreCase("true"))
                    extDataSource = true;

            varExtVal = System.getProperty("com.lanvadex.generator.nostats");
            if (varExtVal != null)
                if (varExtVal.equalsIgnoreCase("true"))
                    noStats = true;

            // if the parseAdminArgs init parameter is defined then use it, otherwise
            // use the system property
            parseAdminArgs = false;
            varExtVal = config.getInitParameter("parseAdminArgs");
            if (varExtVal == null)
                varExtVal = System.getProperty("com.lanvadex.generator.parseAdminArgs");

            if (varExtVal != null)
                if (varExtVal.equalsIgnoreCase("true"))
                    parseAdminArgs = true;

            System.getProperties().put("com.lanvadex.generator.installpath", iPath);
        }

        initResources();
        initProperties();

        // Set this before initSerialization is called
        Hashtable props = System.getProperties();
        String osModel = (String)props.get("os.name");
        unixOs = ( ((osModel.indexOf("SunOS") != -1) || (osModel.indexOf("Linux") != -1) ) ||
                    (osModel.indexOf("AIX") != -1) ) ? true : false;

        String ival = (String)props.get("com.lanvadex.generator.reportday");
        if (ival != null)
        {
          logMessage("reportDay = " + ival);
          if (ival.equalsIgnoreCase("sec"))
            reportInterval = 1000;
          else if (ival.equalsIgnoreCase("min"))
            reportInterval = (60 * 1000);
          else if (ival.equalsIgnoreCase("hour"))
            reportInterval = (60 * 60 * 1000);
          else if (ival.equalsIgnoreCase("day"))
            reportInterval = (24 * 60 * 60 * 1000);
        }

        initSerialization();
        initCaches();

        if (initialized != true)
        {
          // Serialization is done before this so that the limited flag is known
          if (limited)
          {
            semaCount = 1;
            // Allocate locks for FIFO queue
            fifoLock = new Object();
            semaLock = new Object();
          }
          else
          {
            // this has to come after initProperties, as it depends on the properties's input
            semaCount = getMaxThreads();
          }

          waitCount = 0;
        }

        externalFontPath = getExternalFontPath();

        // Disable multiple initialization
        initialized = true;
        logMessage(getResString("ServletInit"));

        // Initialize counting statistics
        resetStats();
    }




    /**
    * Resets the statistics
    **/
    private void resetStats()
    {
      if (statsInitialized == false)
      {
        startupTime = Calendar.getInstance().getTime().toString();
        swfCnt = 0;
        swfTotSize = 0;
        swfTotTime = 0;
        swfMaxSize = 0;
        swfMaxSize = 0;
        gifCnt = 0;
        gifTotSize = 0;
        gifTotTime = 0;
        gifMaxSize = 0;
        gifMaxSize = 0;
        xgifCnt = 0;
        xgifTotSize = 0;
        xgifTotTime = 0;
        xgifMaxSize = 0;
        xgifMaxSize = 0;
        jpegCnt = 0;
        jpegTotSize = 0;
        jpegTotTime = 0;
        jpegMaxSize = 0;
        jpegMaxSize = 0;
        pngCnt = 0;
        pngTotSize = 0;
        pngTotTime = 0;
        pngMaxSize = 0;
        pngMaxSize = 0;
        qtmCnt = 0;
        qtmTotSize = 0;
        qtmTotTime = 0;
        qtmMaxSize = 0;
        qtmMaxSize = 0;
        statsInitialized = true;

        // resetting max simultaneous requests
        maxSimultaneousRequests = 0;

        // On the fly current statistics
        reportFrame = new GenReportFrame();
      }

      synchronized(reportFrame)
      {
        // Initialize the current stats for online viewing
        reportFrame.resetValues(startupTime);

        // set start time
        statStartTime = System.currentTimeMillis();
        totalJobCount = 0;
      }
    }



    /**
     Initialize the Cache Handler from the properties files.
    **/
    protected void initCaches()
    {
        if (initialized != true)
        {
            if (cacheProps != null)
                cacheMgr = new CacheManager(cacheProps);
            else
                cacheMgr = new CacheManager();
        }
    }



    /**
     Initialize the properties for this servlet
    **/
    protected void initProperties()
    {
      Enumeration keys;
      String key = null;
      String value = null;
      Properties props;

      if (initialized != true)
      {
        props = new Properties();
        // log Generator and Generator version
        if (loggingLevel >= 3)
          log(getResString("Title")+" "+getResString("Version")+" "+
              " - "+getResString("BuildDate"));

        try {
          FileInputStream pFile = new FileInputStream(getPropertiesPath());
          props.load(pFile);
          pFile.close();
        }
        catch (IOException ioErr) {
          logMessage(getResString("ServletPropertyLoadError")+getPropertiesPath());
        }

        // Generator property settings
        cacheProps = new CacheProperties();
        Hashtable myProps = System.getProperties();

        keys = props.keys();
        while(keys.hasMoreElements())
        {
          key = (String)keys.nextElement();
          value = ((String)props.get(key)).trim(); // trim whitespace, is safe

          if (key.equalsIgnoreCase("com.lanvadex.generator.userclasspath") == true)
          {
              // append the value to the classpath property
              String myClass = (String)myProps.get("java.class.path");
              myClass += myProps.get("path.separator");
              myClass += value;
              myProps.put("java.class.path", myClass);
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.garbageCollectAfterJobCount") == true)
          {
             try
              {
                garbageCollectAfterJobCount = new Long(value);
                logMessage("Setting garbageCollectAfterJobCount = " + value);
              }
              catch (NumberFormatException numErr)
              {
                  logMessage("Invalid setting for garbageCollectAfterJobCount " + value);
              }
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.loggingLevel") == true)
          {
            logMessage(getResString("ServletLogLevel") + value);

            // We can handle numeric or string values
            loggingLevel = defaultLogLevel;
            loggingLevel = (value.equalsIgnoreCase("None") || (value.equals("0"))) ? 0 : loggingLevel;
            loggingLevel = (value.equalsIgnoreCase("Errors") || (value.equals("1"))) ? 1 : loggingLevel;
            loggingLevel = (value.equalsIgnoreCase("Warnings") || (value.equals("2"))) ? 2 : loggingLevel;
            loggingLevel = (value.equalsIgnoreCase("Verbose") || (value.equals("3"))) ? 3 : loggingLevel;
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.cacheDirective") == true)
          {
            cacheDirective = value;
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.expires") == true)
          {
            try
            {
              cacheExpires = new Long(value);
              logMessage("Setting cache expires to " + value);
            }
            catch (NumberFormatException numErr)
            {
              logMessage("Invalid setting for cache Expires " + value);
            }
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.gifAltHeader") == true)
          {
            gifAltHeader = ((value.equalsIgnoreCase("true")) ? true : false);
            logMessage("Setting gif alternate header to " + gifAltHeader);
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.gifExpires") == true)
          {
            try
            {
              gifCacheExpires = new Long(value);
              logMessage("Setting gif cache expires to " + value);
            }
            catch (NumberFormatException numErr)
            {
              logMessage("Invalid setting for cache Expires " + value);
            }
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.cachePragma") == true)
          {
            cachePragma = value;
            logMessage("Setting cache pragma to " + cachePragma);
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.cacheMSoftSSL") == true)
          {
            if (value.equalsIgnoreCase("true")) {
               cacheMSoftSSLFix = 1;
               logMessage("Enabling flag to disable HTTP cache settings.  This flag should be set when using IIS with");
               logMessage("the Secure Socket Layer in order to avoid the problem of IIS not putting the resulting SWF");
               logMessage("This was specifically to fix a bug in Micorsoft IIS.");
            }
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.lastModified") == true)
          {
            try
            {
              cacheLastModified = new Long(value);
              logMessage("Setting last modified to " + value);
            }
            catch (NumberFormatException numErr)
            {
              logMessage("Invalid setting for last modified " + value);
            }
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.gifLastModified") == true)
          {
            try
            {
              gifCacheLastModified = new Long(value);
              logMessage("Setting gif last modified to " + value);
            }
            catch (NumberFormatException numErr)
            {
              logMessage("Invalid setting for gif last modified " + value);
            }
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.maxThreads") == true)
          {
            try
            {
              maxThreads = new Integer(value);
              logMessage(getResString("ServletMaxThreads")+value);
            }
            catch (NumberFormatException numErr)
            {
              logMessage(getResString("ServletInvalidMaxThreads")+value);
            }
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.requestTimeout") == true)
          {
            try
            {
              timeout = new Integer(value);
              logMessage(getResString("ServletTimeout")+value);
            }
            catch (NumberFormatException nfErr)
            {
              logMessage(getResString("ServletInvalidTimeout")+value);
            }
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.forceFinalizers") == true)
          {
              forceFinalizers = false;

              if (value.equalsIgnoreCase("true"))
                  forceFinalizers = true;
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.forceGarbageCollection") == true)
          {
              forceGarbageCollection = false;

              if (value.equalsIgnoreCase("true"))
                  forceGarbageCollection = true;
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.fontpath") == true)
          {
              myProps.put(key, value);
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.qastud") == true) {
            if (value.equalsIgnoreCase("qa-override")) {
              publishSerialNum = false;

              if (serial != null)
                serial.setPublished(publishSerialNum);
            }
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.nostats") == true) {
              if (value.equalsIgnoreCase("true"))
                  noStats = true;
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.parseadminargs") == true)
          {
              if (value.equalsIgnoreCase("true"))
                  parseAdminArgs = true;
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.extdatasource") == true)
          {
              if (value.equalsIgnoreCase("true"))
                  extDataSource = true;
          }
          else if (key.equalsIgnoreCase("com.lanvadex.generator.queueSize")) {
            try
            {
              int qSize = new Integer(value);
              if (qSize > 0)
              {
                ticketQueueSize = qSize;
                logMessage(getResString("ServletQueueSize")+value);
              }
              else 
                logMessage(getResString("ServletInvalidQueueSize")+value);
            }
            catch (NumberFormatException numErr)
            {
              logMessage(getResString("ServletInvalidQueueSize")+value);
            }
          }
          else if (setCacheProperty(key,value) == false)
          {
              // anything else gets put into the system properties
              myProps.put(key, value);
          }
        }

        // Log all system properties when verbose
        if (loggingLevel > 2)
        {
            keys = myProps.keys();
            while(keys.hasMoreElements())
            {
                key = (String)keys.nextElement();

                // Keep the admin report key out of the log
                if (key.equalsIgnoreCase("com.lanvadex.generator.reportkey"))
                    logMessage("System Property '"+key+"' = '********'");
                else
                    logMessage("System Property '"+key+"' = '"+(String)myProps.get(key)+"'");
            }
        }
      }
    }


    /**
     Initialize the resources handler.
    **/
    protected void initResources()
    {
        resources = ResourceBundle.getBundle(
            "com.lanvadex.generator.resources.ResourceData",
            Locale.getDefault());
    }


    /**
     Initialize serialization information
    **/
    protected void initSerialization()
    {
      Properties props;

      if ( serial == null )
      {
          serial = new Serial();

          // the serialization file is only read on Unix
          Unix unix = Unix.getUnix();
          if (unix != null)
          {
              props = new Properties();

              try {
                 FileInputStream sFile = new FileInputStream(getSerializePath());
                 props.load(sFile);
                 sFile.close();
              }
              catch (IOException ioErr) {
                 logMessage(getResString("ServletSerializeLoadError")+getSerializePath());
              }

              // Get the serialization parameters
              serial.setFirstName((String)props.get("FirstName"));
              serial.setMiddleName((String)props.get("MiddleName"));
              serial.setLastName((String)props.get("LastName"));
              serial.setOrganization((String)props.get("Organization"));
              serial.setServerNumber((String)props.get("ServerNumber"));
          }

          serial.setPublished(publishSerialNum);
          limited = serial.getLimited();
      }
    }



    /**
    * Determines whether or not the serial number is limited.
    * @return Whether or not the serial number is limited.
    **/
    public static boolean isLimited()
    {
      return limited;
    }


    /**
    * This method logs the number of times each file is accessed
    **/
    public void logHitCounts() {
        if (cacheMgr != null)
          cacheMgr.logHitCounts();
    }


    /**
     Returns the current logging level.
     @return current logging level
    **/
    public int logLevel()
    {
        return loggingLevel;
    }

    /**
    logs a plain message.
    @param msg the message to log
    **/
    public void logMessage(String msg)
    {
        appendMessageToLogFile(msg);
    }

    /**
     logs a message from a resource bundle followed by an extra message
     @param packageName the name of the resource bundle
     @param translationResourceKey the key of the message
     @param exceptionMessage the text appended to the message
    **/
    public void logMessage(String packageName, String translationResourceKey, String exceptionMessage)
    {
        // 1) get the resource which is already localized
        ResourceBundle resourceFile =
            ResourceBundle.getBundle(packageName, Locale.getDefault());

        // 2) get the key and the localized message
        if (exceptionMessage == null)
            exceptionMessage = "";

        logMessage(resourceFile.getString(translationResourceKey) + exceptionMessage);
    }


    /**
    * Appends the current statistics to the stats file and resets them.
    **/
    public void logStats() {
          if (noStats) {
              resetStats();
              return;
          }

          if (reportFrame == null) {
              reportFrame = new GenReportFrame();
              reportFrame.resetValues(startupTime);
              return;
          }

          synchronized(reportFrame)
          {
            // Otherwise, report away
            if (reportFrame.isEmpty() == false)
            {
              try {
                FileOutputStream fs = new FileOutputStream(getStatsPath(), true);
                PrintWriter out = new PrintWriter(fs);
                out.println(reportFrame.getWriteString());
                out.flush();
                out.close();
              }
              catch(FileNotFoundException e) {
                // Missing folder or file
              }

              // reset values
              resetStats();
            }
          }
        }


    /**
    * This method processes an admin request, and sends the proper data back.
    **/
    protected boolean processAdminRequest(HttpServletRequest request, HttpServletResponse response)
    {
      boolean validRequest = false;
      boolean validate = false;

      boolean getProp = false;
      boolean setProp = false;
      boolean getSysProp = false;
      boolean setSysProp = false;
      boolean getCacheProp = false;
      boolean setCacheProp = false;
      String propName = null;
      String propValue = null;
      String repKey = null;

      Enumeration admEnum = request.getParameterNames();
      if (admEnum == null) return false;

      while (admEnum.hasMoreElements())
      {
        String name = (String)admEnum.nextElement();
        if (name.equalsIgnoreCase("setProp"))
        {
          String[] admArray = request.getParameterValues(name);
          if ((admArray != null) && (admArray.length > 0))
          {
            propName = admArray[0];
            setProp = true;
          }
        }
        else if (name.equalsIgnoreCase("setSysProp"))
        {
          String[] admArray = request.getParameterValues(name);
          if ((admArray != null) && (admArray.length > 0))
          {
            propName = admArray[0];
            setSysProp = true;
          }
        }
        else if (name.equalsIgnoreCase("setCacheProp"))
        {
          String[] admArray = request.getParameterValues(name);
          if ((admArray != null) && (admArray.length > 0))
          {
            propName = admArray[0];
            setCacheProp = true;
          }
        }
        else if (name.equalsIgnoreCase("getProp"))
        {
          String[] admArray = request.getParameterValues(name);
          if ((admArray != null) && (admArray.length > 0))
          {
            propName = admArray[0];
            getProp = true;
          }
        }
        else if (name.equalsIgnoreCase("getSysProp"))
        {
          String[] admArray = request.getParameterValues(name);
          if ((admArray != null) && (admArray.length > 0))
          {
            propName = admArray[0];
            getSysProp = true;
          }
        }
        else if (name.equalsIgnoreCase("getCacheProp"))
        {
          String[] admArray = request.getParameterValues(name);
          if ((admArray != null) && (admArray.length > 0))
          {
            propName = admArray[0];
            getCacheProp = true;
          }
        }
        else if (name.equalsIgnoreCase("value"))
        {
          String[] admArray = request.getParameterValues(name);
          if ((admArray != null) && (admArray.length > 0))
          {
            propValue = admArray[0];
          }
        }
        else if (name.equalsIgnoreCase("com.lanvadex.generator.reportkey"))
        {
          String[] admArray = request.getParameterValues(name);
          if ((admArray != null) && (admArray.length > 0))
          {
            repKey = admArray[0];
          }
        }
      }

      // Are we going to do something? if so, then validate it
      if (getProp || setProp || getSysProp || setSysProp || getCacheProp || setCacheProp)
      {
        // Validate against the report key
        if ((repKey != null) && (repKey.equals(System.getProperty("com.lanvadex.generator.reportkey"))))
          validate = true;

        validRequest = true;

        if (!validate)
        {
          logMessage(getResString("adminKeyError"));
        }
      }

      if (!validRequest || !validate)
        return validRequest;

      // may result in a null value, in order to get a property and return no value if it's missing
      String reqResult = null;

      if (getSysProp)
      {
        reqResult = getSystemProperty(propName);
      }
      else if (setSysProp)
      {
        setSystemProperty(propName, propValue);
        // do not return anything
      }
      else if (getCacheProp)
      {
        reqResult = getCacheProperty(propName);
      }
      else if (setCacheProp)
      {
        // update all cache properies
        if (propName.equalsIgnoreCase("all"))
          updateCacheProperties();
        else
          setCacheProperty(propName,propValue);
      }
      // if we get here, then it's to get or set a property. Note that this may run methods, not just properties
      else if (propName.equalsIgnoreCase("logHitCounts"))
      {
        logHitCounts();
      }
      else if (propName.equalsIgnoreCase("flushCaches"))
      {
        flushCaches();
      }
      else if (propName.equalsIgnoreCase("logstats"))
      {
        logStats();
      }
      else if (propName.equalsIgnoreCase("loggingLevel"))
      {
        if (getProp)
          reqResult = Integer.toString(getLoggingLevel());
        else if (propValue != null)
          { try { setLoggingLevel(Integer.parseInt(propValue)); } catch(NumberFormatException nfe) {}; }
      }
      else if (propName.equalsIgnoreCase("startupTime"))
      {
        reqResult = getStartupTime();
      }
      else if (propName.equalsIgnoreCase("extFontPath"))
      {
        if (getProp)
          reqResult = getExternalFontPath();
        else
          setExternalFontPath(propValue);
      }
      else if (propName.equalsIgnoreCase("serial"))
      {
        reqResult = Integer.toString(serial.getPeer());
      }
      else if (propName.equalsIgnoreCase("serverNumber"))
      {
        reqResult = getServerNumber();
      }
      else if (propName.equalsIgnoreCase("propPath"))
      {
        reqResult = getPropertiesPath();
      }
      else if (propName.equalsIgnoreCase("swfAvgSz"))
      {
        reqResult = Long.toString(getSwfAvgSize());
      }
      else if (propName.equalsIgnoreCase("swfMaxSz"))
      {
        reqResult = Long.toString(getSwfMaxSize());
      }
      else if (propName.equalsIgnoreCase("swfAvgTime"))
      {
        reqResult = Long.toString(getSwfAvgTime());
      }
      else if (propName.equalsIgnoreCase("swfMaxTime"))
      {
        reqResult = Long.toString(getSwfMaxTime());
      }
      else if (propName.equalsIgnoreCase("swfCnt"))
      {
        reqResult = Integer.toString(getSwfCnt());
      }
      else if (propName.equalsIgnoreCase("pngCnt"))
      {
        reqResult = Integer.toString(getPngCnt());
      }
      else if (propName.equalsIgnoreCase("gifCnt"))
      {
        reqResult = Integer.toString(getGifCnt());
      }
      else if (propName.equalsIgnoreCase("jpgCnt"))
      {
        reqResult = Integer.toString(getJpegCnt());
      }
      else if (propName.equalsIgnoreCase("qtmCnt"))
      {
        reqResult = Integer.toString(getQtmCnt());
      }
      else if (propName.equalsIgnoreCase("pngAvgSz"))
      {
        reqResult = Long.toString(getPngAvgSize());
      }
      else if (propName.equalsIgnoreCase("pngMaxSz"))
      {
        reqResult = Long.toString(getPngMaxSize());
      }
      else if (propName.equalsIgnoreCase("pngAvgTime"))
      {
        reqResult = Long.toString(getPngAvgTime());
      }
      else if (propName.equalsIgnoreCase("pngMaxTime"))
      {
        reqResult = Long.toString(getPngMaxTime());
      }
      else if (propName.equalsIgnoreCase("jpgAvgSz"))
      {
        reqResult = Long.toString(getJpegAvgSize());
      }
      else if (propName.equalsIgnoreCase("jpgMaxSz"))
      {
        reqResult = Long.toString(getJpegMaxSize());
      }
      else if (propName.equalsIgnoreCase("jpgAvgTime"))
      {
        reqResult = Long.toString(getJpegAvgTime());
      }
      else if (propName.equalsIgnoreCase("jpgMaxTime"))
      {
        reqResult = Long.toString(getJpegMaxTime());
      }
      else if (propName.equalsIgnoreCase("gifAvgSz"))
      {
        reqResult = Long.toString(getGifAvgSize());
      }
      else if (propName.equalsIgnoreCase("gifMaxSz"))
      {
        reqResult = Long.toString(getGifMaxSize());
      }
      else if (propName.equalsIgnoreCase("gifAvgTime"))
      {
        reqResult = Long.toString(getGifAvgTime());
      }
      else if (propName.equalsIgnoreCase("gifMaxTime"))
      {
        reqResult = Long.toString(getGifMaxTime());
      }
      else if (propName.equalsIgnoreCase("xgifCnt"))
      {
        reqResult = Integer.toString(getXGifCnt());
      }
      else if (propName.equalsIgnoreCase("xgifAvgSz"))
      {
        reqResult = Long.toString(getXGifAvgSize());
      }
      else if (propName.equalsIgnoreCase("xgifMaxSz"))
      {
        reqResult = Long.toString(getXGifMaxSize());
      }
      else if (propName.equalsIgnoreCase("xgifAvgTime"))
      {
        reqResult = Long.toString(getXGifAvgTime());
      }
      else if (propName.equalsIgnoreCase("xgifMaxTime"))
      {
        reqResult = Long.toString(getXGifMaxTime());
      }
      else if (propName.equalsIgnoreCase("qtmAvgSz"))
      {
        reqResult = Long.toString(getQtmAvgSize());
      }
      else if (propName.equalsIgnoreCase("qtmMaxSz"))
      {
        reqResult = Long.toString(getQtmMaxSize());
      }
      else if (propName.equalsIgnoreCase("qtmAvgTime"))
      {
        reqResult = Long.toString(getQtmAvgTime());
      }
      else if (propName.equalsIgnoreCase("qtmMaxTime"))
      {
        reqResult = Long.toString(getQtmMaxTime());
      }
      else if (propName.equalsIgnoreCase("threadCount"))
      {
        reqResult = Long.toString(getThreadCount());
      }
      else if (propName.equalsIgnoreCase("maxThreads"))
      {
        if (getProp)
          reqResult = Integer.toString(getMaxThreads());
        else if (propValue != null)
          { try { setMaxThreads(Integer.parseInt(propValue)); } catch(NumberFormatException nfe) {}; }
      }
      else if (propName.equalsIgnoreCase("timeout"))
      {
        if (getProp)
          reqResult = Integer.toString(getTimeout());
        else if (propValue != null)
        { try { setTimeout(Integer.parseInt(propValue)); } catch(NumberFormatException nfe) {}; }
      }
      else if (propName.equalsIgnoreCase("curJobCount"))
      {
        reqResult = Integer.toString(getCurrentJobCount());
      }
      else if (propName.equalsIgnoreCase("disableReqs"))
      {
        if (propValue != null)
          disableRequests(propValue.equalsIgnoreCase("true") ? true : false);
      }
      else
      {
        logMessage("Invalid Admin property: "+propName);
      }

      if (reqResult != null)
      {
        try {
          response.setContentType("text/html");
          ServletOutputStream sOut = response.getOutputStream();
          sOut.print(reqResult);
          sOut.close();
        }
        catch (IOException e) {
        }
      }

      return validRequest;
    }



    /**
     Releases one thread resource and wakes the threads waiting in
     take() or takeFIFO().
    **/
    public void release()
    {
      if (isLimited())
      {
        synchronized(semaLock) {
          semaCount++;
        }

        if (waitCount > 0)
        {
          synchronized (fifoLock) {
            fifoLock.notifyAll();
          }
        }
      }
      else
      {
        synchronized (this)
        {
          semaCount++;

          // wake one waiting thread
          if (waitCount > 0)
            this.notify();
        }
      }
    }




    /**
     Set the cache properties
    **/
    public void setCacheProperties(CacheProperties prop) {
        if ((cacheMgr != null) && (prop != null))
            cacheMgr.setProperties(prop);
    }




    /**
    Set the value of a Cache Property
    @param property the property key to set
    @param value the value to set
    **/
    protected boolean setCacheProperty(String property, String value)
    {
      if (cacheProps != null)
        return cacheProps.set(property, value);
      else
        return false;
    }



    /**
     Set the external font path used by editable tags
    **/
    public void setExternalFontPath(String aPath) {
        externalFontPath = aPath;

        setSystemProperty("com.lanvadex.generator.fontpath", externalFontPath);
    }


    /**
     This is called to set the install path.
     @param inPath the path to set
    **/
    public void setInstallPath(String inPath)
    {
        installPath = inPath;
        if (installPath != null)
            System.getProperties().put("com.lanvadex.generator.installpath", installPath);
    }


    /**
     Sets logging level is more like amount of messages to be sent to the Errorlog
     @param level the logging level, limited to 0..3
    **/
    public void setLoggingLevel(int level)
    {
        // Normalize the logging level
        loggingLevel = (level < 0) ? 0 : level;
        loggingLevel = (loggingLevel > 3) ? 3 : loggingLevel;
    }



    /**
    * Sets the maximum threads used by this servlet
    * @param new_max the new maximum number of threads allowed
    **/
    public void setMaxThreads(int new_max)
    {
        // Normalize these threads
        new_max = (new_max < minThreads) ? minThreads : new_max;
        new_max = (new_max > maxThreadLimit) ? maxThreadLimit : new_max;
        maxThreads = new_max;
    }

    /**
     This is called to set a system property
     @param propName the name of the system property
     @param propValue the value of the system property
    **/
    public void setSystemProperty(String propName, String propValue)
    {
        String myPropName = null;

        if (propName == null)
            return;

        Hashtable myProps = System.getProperties();
        if (myProps == null)
            return;

        if (propName.startsWith("com.lanvadex.generator.") == false)
            myPropName = "com.lanvadex.generator."+propName;
        else
            myPropName = propName;

        // case is ignored in this loop
        String key = null;
        for (Enumeration e = myProps.keys() ; e.hasMoreElements() ;)
        {
            String nextKey = (String)e.nextElement();
            if (nextKey.equalsIgnoreCase(myPropName))
            {
               key = nextKey;
               break; // match found
            }
        }

        // resetting a property value
        if (key != null)
        {
            if (propValue != null)
                myProps.put(key, propValue.trim());
            else
                myProps.remove(key); // just remove it from the environment
        }
        else if (propValue != null)
        {
            // insert this property
            myProps.put(myPropName, propValue);
        }
    }



    /**
     Sets the time in milliseconds a request waits for a thread resource.
     @param new_timeout the length in milliseconds
    **/
    public void setTimeout(int new_timeout) {
        timeout = new_timeout;
    }



    /**
     This is the routine used to 'take' one of the thread resources.
     If one is available, then it will continue.
     If no thread is available it will return FALSE as soon as the timeout is
     reached.

     @return TRUE if the semaphore was taken successfully, false otherwise
    **/
    public boolean take()
    {
        if (isLimited() == true)
          return takeFIFO(timeout);
        else
          return take(timeout);
    }


    /**
    Gets a thread resource, waiting up to "timeout_len" milliseconds
    for one to be released (forever if 0).

    @param timeout_len the length to wait
    @return TRUE if the semaphore was taken, false on timeout or interruption
    **/
    public synchronized boolean take(int timeout_len) {

        boolean gotSema = false;

        try {
          // First, try to get the resource
          while (!gotSema)
          {
            if (semaCount >= 1)
            {
              gotSema = true;

              // Take the resource
              semaCount--;
            }
            else
            {
              // Couldn't get resource.
              // Wait for release to be called from some other thread.
              try
              {
                waitCount++;
                this.wait(timeout_len);
              }
              finally
              {
                waitCount--;
              }

              if (timeout_len != 0)
              {
                // still no resource after the wait: give up
                if (!(semaCount >= 1))
                {
                   gotSema = false;
                   break;
                }
              }
            }
          }
        }
        catch (InterruptedException ie) {
        }

        return gotSema;
    }

    /**
     Takes a thread resource in the order the requests arrived.
     Returns FALSE at once if the ticket queue is full.

     @param timeout_length the length of time in milliseconds to wait between tries
     @return TRUE if the semaphore was taken successfully, false otherwise
    **/
    public boolean takeFIFO(int timeout_length) {
      boolean gotSema = false;

      // The locks must be allocated.
      if ((semaLock == null) || (fifoLock == null)) {
        logMessage("Error occurred in processing synchronization resources.");
        return take(timeout_length);
      }

      // Draw a ticket
      long ticket = 0;
      synchronized(semaLock)
      {
        if ((nextTicket - servedTickets) > ticketQueueSize)
          return false;

        ticket = nextTicket;
        nextTicket++;
      }

      // It is important to attempt to gain the resource inside the
      // synchronized block, since otherwise, release() could be called
      // in the middle of a take() method.
      try {
        while (!gotSema)
        {
          boolean sleepOnTicket = true;
          synchronized(semaLock)
          {
            // Resource available?
            if (semaCount > 0)
            {
              // Ticket in turn to be served?
              sleepOnTicket = false;
              if (ticket <= servedTickets) {
                semaCount--;
                servedTickets++;
                gotSema = true;
              }
            }
          }

          if (sleepOnTicket)
          {
             synchronized(fifoLock) {
               waitCount++;
               try
               {
                  fifoLock.wait(timeout_length);
               }
               finally
               {
                 waitCount--;
               }
             }
          }
        }
      }
      catch(InterruptedException ie) {
      }

      return gotSema;
    }


    /**
     Applies the cache properties to the cache manager.
    **/
    public void updateCacheProperties()
    {
        if ((cacheMgr != null) && (cacheProps != null))
            cacheMgr.setProperties(cacheProps);
    }


}
