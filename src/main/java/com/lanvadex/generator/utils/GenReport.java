/*
 * Reads a file of saved statistics lines into a doubly linked list of GenReportFrame objects,
 * oldest first, and sums them into report frames for the current run and for three consecutive
 * windows that end a chosen number of time units ago. loadStats drives the flow: readFrame parses
 * one line at a time, frames are linked through firstFrame and lastFrame, and tally walks the list
 * backwards from the tail. tally reads the time unit, the offset and the debug switch from fields,
 * so setTimeFrame, setDaysBack and setReportLog must be called before loadStats to take effect.
 * Localized labels for the report fields are loaded at construction into an array indexed by the
 * int constants.
 */
package com.lanvadex.generator.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.ResourceBundle;

public class GenReport
{
    /**
     * Trimmed labels from the resource bundle, one slot per index constant from BEGIN to END.
     */
    private String [] keys = null;


    /**
     * Must equal END + 1. The constants below run from 0 (BEGIN) to 30 (END), each one more than
     * the last, so adding a constant means raising this count or loadKeys writes past the array.
     */
    public static final int KEY_COUNT = 31;

    public static final int BEGIN         = 0;

    public static final int START_TIME    = 1;
    public static final int CUR_TIME      = START_TIME     + 1;
    public static final int STAT_TIME     = CUR_TIME       + 1;
    public static final int MAX_REQUESTS  = STAT_TIME      + 1;

    public static final int SWF_CNT       = MAX_REQUESTS   + 1;
    public static final int SWF_AVG_SIZE  = SWF_CNT        + 1;
    public static final int SWF_AVG_TIME  = SWF_AVG_SIZE   + 1;
    public static final int SWF_MAX_SIZE  = SWF_AVG_TIME   + 1;
    public static final int SWF_MAX_TIME  = SWF_MAX_SIZE   + 1;

    public static final int GIF_CNT       = SWF_MAX_TIME   + 1;
    public static final int GIF_AVG_SIZE  = GIF_CNT        + 1;
    public static final int GIF_AVG_TIME  = GIF_AVG_SIZE   + 1;
    public static final int GIF_MAX_SIZE  = GIF_AVG_TIME   + 1;
    public static final int GIF_MAX_TIME  = GIF_MAX_SIZE   + 1;

    public static final int JPG_CNT       = GIF_MAX_TIME   + 1;
    public static final int JPG_AVG_SIZE  = JPG_CNT        + 1;
    public static final int JPG_AVG_TIME  = JPG_AVG_SIZE   + 1;
    public static final int JPG_MAX_SIZE  = JPG_AVG_TIME   + 1;
    public static final int JPG_MAX_TIME  = JPG_MAX_SIZE   + 1;

    public static final int PNG_CNT       = JPG_MAX_TIME   + 1;
    public static final int PNG_AVG_SIZE  = PNG_CNT        + 1;
    public static final int PNG_AVG_TIME  = PNG_AVG_SIZE   + 1;
    public static final int PNG_MAX_SIZE  = PNG_AVG_TIME   + 1;
    public static final int PNG_MAX_TIME  = PNG_MAX_SIZE   + 1;

    public static final int QTM_CNT       = PNG_MAX_TIME   + 1;
    public static final int QTM_AVG_SIZE  = QTM_CNT        + 1;
    public static final int QTM_AVG_TIME  = QTM_AVG_SIZE   + 1;
    public static final int QTM_MAX_SIZE  = QTM_AVG_TIME   + 1;
    public static final int QTM_MAX_TIME  = QTM_MAX_SIZE   + 1;

    public static final int END           = QTM_MAX_TIME + 1;

    /**
     * Head and tail of the frame list in file order; both are null when the list is empty. A
     * second load appends to this list rather than replacing it, and tally may cut frames off the
     * tail.
     */
    GenReportFrame firstFrame = null;
    GenReportFrame lastFrame = null;

    /**
     * Filled by tally. results30 sums frames with midpoints in the 30 units before the end time,
     * results60 those from 60 back to 30 units, and results90 those from 90 back to 60 units,
     * because each loop resumes at the frame where the previous one stopped.
     */
    public GenReportFrame results30   = null;
    public GenReportFrame results60   = null;
    public GenReportFrame results90   = null;
    public GenReportFrame resultsCurrent = null;   // current run


    /**
     * Length of one report unit in milliseconds, the same value setTimeFrame uses for "day".
     * daysBack and the 30/60/90 windows count these units.
     */
    private long timeFrame = 86400000;
    private int daysBack = 0;
    private boolean reportLog = false;

    public GenReport()
    {
        firstFrame = lastFrame = null;
        loadKeys();
    }

    /**
     * Appends one line to GenReportDebug.log in the logs folder under the install path system
     * property, and only when reportLog is on. If the file cannot be opened, the line is dropped
     * without notice.
     */
    private void debugLog(String s)
    {
        if (!reportLog)
        {
            return;
        }

        String separator = System.getProperty("file.separator");
        String path = System.getProperty("com.lanvadex.generator.installpath");
        String logDir   = path + separator + "logs";
        String logFile  = logDir + separator + "GenReportDebug.log";
        FileOutputStream fs = null;
        PrintWriter pw = null;
        try
        {
            fs = new FileOutputStream(logFile, true);
            pw = new PrintWriter(fs);
            pw.println(s);
            pw.flush();
            pw.close();

        }
        catch (FileNotFoundException ex)
        {
        }
    }

    /**
     * Writes the frame's mid time and GIF totals to the debug log, and does nothing unless
     * reportLog is on.
     */
    private void logFrame(GenReportFrame frame, long endTime)
    {
        if (!reportLog)
        {
            return;
        }
        long time = frame.getMidTime();
        debugLog("mid time: " + time + ", gifCnt: " + frame.gifCnt + ", totSize: " + frame.gifTotSize + ", totTime: " + frame.gifTotTime);
    }

    /**
     * Looks up each label by its bundle key for the default locale and stores it trimmed at the
     * matching index. ResourceBundle.getString throws MissingResourceException for a key absent
     * from the bundle, so one missing entry aborts the whole load.
     */
    public boolean loadKeys()
    {
        ResourceBundle resources =
            ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
                                     Locale.getDefault());

        if (resources == null)
        {
            return false;
        }

        keys = new String[KEY_COUNT];

        keys[BEGIN      ]    = resources.getString("GenStats"          ).trim();

        keys[START_TIME ]    = resources.getString("GenStatsStartup"   ).trim();
        keys[CUR_TIME   ]    = resources.getString("GenStatsCurTime"   ).trim();
        keys[STAT_TIME  ]    = resources.getString("GenStatsStatTime"  ).trim();
        keys[MAX_REQUESTS]   = resources.getString("GenStatsMaxReq"    ).trim();

        keys[SWF_CNT      ]  = resources.getString("GenStatsSwfCnt"    ).trim();
        keys[SWF_AVG_SIZE ]  = resources.getString("GenStatsSwfAvgSz"  ).trim();
        keys[SWF_AVG_TIME ]  = resources.getString("GenStatsSwfAvgTime").trim();
        keys[SWF_MAX_SIZE ]  = resources.getString("GenStatsSwfMaxSz"  ).trim();
        keys[SWF_MAX_TIME ]  = resources.getString("GenStatsSwfMaxTime").trim();

        keys[GIF_CNT      ]  = resources.getString("GenStatsGifCnt"    ).trim();
        keys[GIF_AVG_SIZE ]  = resources.getString("GenStatsGifAvgSz"  ).trim();
        keys[GIF_AVG_TIME ]  = resources.getString("GenStatsGifAvgTime").trim();
        keys[GIF_MAX_SIZE ]  = resources.getString("GenStatsGifMaxSz"  ).trim();
        keys[GIF_MAX_TIME ]  = resources.getString("GenStatsGifMaxTime").trim();

        keys[JPG_CNT      ]  = resources.getString("GenStatsJpgCnt"    ).trim();
        keys[JPG_AVG_SIZE ]  = resources.getString("GenStatsJpgAvgSz"  ).trim();
        keys[JPG_AVG_TIME ]  = resources.getString("GenStatsJpgAvgTime").trim();
        keys[JPG_MAX_SIZE ]  = resources.getString("GenStatsJpgMaxSz"  ).trim();
        keys[JPG_MAX_TIME ]  = resources.getString("GenStatsJpgMaxTime").trim();

        keys[PNG_CNT      ]  = resources.getString("GenStatsPngCnt"    ).trim();
        keys[PNG_AVG_SIZE ]  = resources.getString("GenStatsPngAvgSz"  ).trim();
        keys[PNG_AVG_TIME ]  = resources.getString("GenStatsPngAvgTime").trim();
        keys[PNG_MAX_SIZE ]  = resources.getString("GenStatsPngMaxSz"  ).trim();
        keys[PNG_MAX_TIME ]  = resources.getString("GenStatsPngMaxTime").trim();

        keys[QTM_CNT   ]     = resources.getString("GenStatsQTMCnt"    ).trim();
        keys[QTM_AVG_SIZE ]  = resources.getString("GenStatsQTMAvgSz"  ).trim();
        keys[QTM_AVG_TIME ]  = resources.getString("GenStatsQTMAvgTime").trim();
        keys[QTM_MAX_SIZE ]  = resources.getString("GenStatsQTMMaxSz"  ).trim();
        keys[QTM_MAX_TIME ]  = resources.getString("GenStatsQTMMaxTime").trim();

        keys[END          ]  = resources.getString("EndGenStats"       ).trim();

        return true;
    }


    /**
     * Returns false only when the file cannot be opened, and any exception from opening is
     * swallowed. An empty file still returns true; if the list is then empty, tally returns
     * without building any results.
     */
    public boolean loadStats(String fileName)
    {
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new FileReader(fileName));
        }
        catch (Exception ex)
        {
        }

        if (in == null)
        {
            return false;
        }

        long curTime = 0;
        // Reading stops at the first null frame. readFrame returns null at end of file, on a read
        // error, or for a line that fails to parse, so every line after a malformed one is
        // ignored.
        GenReportFrame frame = readFrame(in);
        while (frame != null)
        {
            // Link the new frame after the current tail; the first frame read also becomes the
            // head.
            frame.prevFrame = lastFrame;
            if (lastFrame != null)
            {
                lastFrame.nextFrame = frame;
            }
            if (firstFrame == null)
            {
                firstFrame = frame;
            }
            lastFrame = frame;
            long midTime = frame.getMidTime();
            // Frames are expected in rising mid-time order. A frame out of order is only logged
            // and stays where the file put it, even though tally walks back from the tail assuming
            // newest last.
            if (midTime < curTime)
            {
                debugLog("something goofy about the times here. " + curTime + " > " + midTime);
            }
            curTime = midTime;

            frame = readFrame(in);
        }
        try
        {
            in.close();
        }
        catch (IOException ex)
        {
        }

        // Results are computed right away, with whatever time unit, offset and log setting are in
        // place at this moment.
        tally();

        return true;
    }

    /**
     * Reads one line and parses it into a new frame. Returns null at end of input, on IOException,
     * or when parseReadString reports failure.
     */
    protected GenReportFrame readFrame(BufferedReader in)
    {
        GenReportFrame frame = null;
        String s = null;
        try
        {
            s = in.readLine();
            if (s == null)
            {
                return null;
            }

            frame = new GenReportFrame();
            boolean fParsed = frame.parseReadString(s);
            if (fParsed == false)
            {
               frame = null;
            }

        }
        catch (IOException ex)
        {
            return null;
        }
        if (frame != null)
        {
            debugLog("readFrame: " + frame.getMidTime() + " delta time: " + frame.statTime);
        }
        return frame;
    }

    /**
     * A negative count is rejected and the current value is kept. Zero makes the windows end at
     * the present time.
     */
    public boolean setDaysBack(int days)
    {
        if (days < 0)
        {
            return false;
        }
        daysBack = days;
        return true;
    }

    public void setReportLog(boolean value)
    {
        reportLog = value;
    }

    /**
     * Accepts sec, min, hour or day in any letter case and stores the unit in milliseconds. Any
     * other text returns false and keeps the previous unit; a null argument throws
     * NullPointerException.
     */
    public boolean setTimeFrame(String timeFrameStr)
    {
        if (timeFrameStr.equalsIgnoreCase("sec"))
        {
            timeFrame = 1000;
        }
        else if (timeFrameStr.equalsIgnoreCase("min"))
        {
            timeFrame = 1000 * 60;
        }
        else if (timeFrameStr.equalsIgnoreCase("hour"))
        {
            timeFrame = 1000 * 60 * 60;
        }
        else if (timeFrameStr.equalsIgnoreCase("day"))
        {
            timeFrame = 1000 * 60 * 60 * 24;
        }
        else
        {
            return false;
        }

        debugLog("Time frame set to: " + timeFrameStr);
        return true;
    }

    /**
     * Builds the four result frames in a fixed order: the current run first, then the removal of
     * frames past the end time, then the 30, 60 and 90 unit windows, each loop starting where the
     * previous one stopped.
     */
    private void tally()
    {
        if (firstFrame == null)
        {
            return;
        }

        long timeNow = System.currentTimeMillis();
        // Example: with the day unit and daysBack 2, endTime is now minus 172800000 ms, and
        // tally30Time is 30 days before that. The products are computed in long because timeFrame
        // is long.
        long backTime = timeFrame * daysBack;
        long endTime = timeNow - backTime;

        long tally30Time  = endTime - (timeFrame * 30);
        long tally60Time  = endTime - (timeFrame * 60);
        long tally90Time  = endTime - (timeFrame * 90);

        results30   = new GenReportFrame();
        results60   = new GenReportFrame();
        results90   = new GenReportFrame();
        resultsCurrent = new GenReportFrame();

        debugLog("Tally current set");

        // The current run is the trailing stretch of frames whose startupTime equals the last
        // frame's. It is summed before the purge, so it also includes frames newer than endTime; a
        // null startupTime on the last frame merges nothing.
        GenReportFrame frame = lastFrame;
        String startupStr = frame.startupTime;
        resultsCurrent.startupTime = startupStr;


        while (frame != null && startupStr != null && frame.startupTime != null && startupStr.equals(frame.startupTime))
        {
            logFrame(frame, endTime);
            resultsCurrent.mergeFrame(frame);
            frame = frame.prevFrame;
        }

        debugLog(" ");
        debugLog("Purge for daysback: " + endTime);

        // drop the frames newer than the end time from the tail of the list
        frame = lastFrame;
        while (frame != null)
        {
            // Frame midpoint is currentTime plus half of statTime; for example, currentTime 10000
            // and statTime 600 give 10300. Frames whose midpoint is after endTime are unlinked for
            // good.
            long frameTime = frame.currentTime + (frame.statTime >> 1);
            if (frameTime <= endTime)
            {
                break;
            }
            logFrame(frame, endTime);

            GenReportFrame newLast = frame.prevFrame;

            // Break the links in both directions so the dropped frame is detached. When no earlier
            // frame exists, the list becomes empty and the head is cleared as well.
            if (newLast != null)
            {
                frame.prevFrame = null;
                newLast.nextFrame = null;
            }
            frame = lastFrame = newLast;
            if (lastFrame == null)
            {
                firstFrame = null;
            }
        }


        debugLog(" ");
        debugLog("Tally 30 Days, " + tally30Time);
        while (frame != null)
        {
            long frameTime = frame.currentTime + (frame.statTime >> 1);
            // A frame exactly on tally30Time is still counted. The first older frame ends this
            // window and becomes the start of the 60 unit window.
            if (frameTime < tally30Time)
            {
                break;
            }
            logFrame(frame, endTime);
            results30.mergeFrame(frame);
            frame = frame.prevFrame;
        }


        debugLog(" ");
        debugLog("Tally 60 Days: " + tally60Time);
        while (frame != null )
        {
            long frameTime = frame.currentTime + (frame.statTime >> 1);
            if (frameTime < tally60Time)
            {
                break;
            }
            logFrame(frame, endTime);
            results60.mergeFrame(frame);
            frame = frame.prevFrame;
        }

        debugLog(" ");
        debugLog("Tally 90 Days: " + tally90Time);
        while (frame != null)
        {
            // Frames older than tally90Time are merged into no window result.
            long frameTime = frame.currentTime + (frame.statTime >> 1);
            if (frameTime < tally90Time)
            {
                break;
            }
            logFrame(frame, endTime);
            results90.mergeFrame(frame);
            frame = frame.prevFrame;
        }
    }
}
