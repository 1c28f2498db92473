package com.lanvadex.generator.utils;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * One frame (a time slice) of generator statistics: FlashGenerator counts its requests into a
 * live frame and writes it to GenStats.log as one line; GenReport reads the lines back into a
 * doubly linked list of frames and merges them. Sizes of the maxima are in kilobytes, totals in
 * bytes, times in milliseconds. The line holds averages, as its labels say, so a frame read back
 * rebuilds its totals from them.
 */
public class GenReportFrame
{
    /** The ResourceData labels of the line's values, in the order of GenReport's constants. */
    private static final String[] TYPES = { "Swf", "Gif", "Jpg", "Png", "QTM" };
    private static final String[] FIELDS = { "Cnt", "AvgSz", "AvgTime", "MaxSz", "MaxTime" };

    public GenReportFrame prevFrame = null;
    public GenReportFrame nextFrame = null;

    public String startupTime = null;
    /** Start of the frame, in milliseconds since the epoch. */
    public long currentTime = 0;
    /** Length of the frame in milliseconds. */
    public long statTime = 0;
    public long maxConcurReq = 0;

    public long swfCnt = 0, swfTotSize = 0, swfMaxSize = 0, swfTotTime = 0, swfMaxTime = 0;
    public long gifCnt = 0, gifTotSize = 0, gifMaxSize = 0, gifTotTime = 0, gifMaxTime = 0;
    public long jpgCnt = 0, jpgTotSize = 0, jpgMaxSize = 0, jpgTotTime = 0, jpgMaxTime = 0;
    public long pngCnt = 0, pngTotSize = 0, pngMaxSize = 0, pngTotTime = 0, pngMaxTime = 0;
    public long qtmCnt = 0, qtmTotSize = 0, qtmMaxSize = 0, qtmTotTime = 0, qtmMaxTime = 0;

    /** True for a frame started by resetValues: its length runs until it is written. */
    private boolean live = false;

    /**
     * Zeroes the counters and starts the frame now.
     */
    public void resetValues(String startupTime)
    {
        this.startupTime = startupTime;
        currentTime = System.currentTimeMillis();
        statTime = 0;
        maxConcurReq = 0;
        swfCnt = swfTotSize = swfMaxSize = swfTotTime = swfMaxTime = 0;
        gifCnt = gifTotSize = gifMaxSize = gifTotTime = gifMaxTime = 0;
        jpgCnt = jpgTotSize = jpgMaxSize = jpgTotTime = jpgMaxTime = 0;
        pngCnt = pngTotSize = pngMaxSize = pngTotTime = pngMaxTime = 0;
        qtmCnt = qtmTotSize = qtmMaxSize = qtmTotTime = qtmMaxTime = 0;
        live = true;
    }

    /**
     * @return true when the frame counted no request.
     */
    public boolean isEmpty()
    {
        return swfCnt + gifCnt + jpgCnt + pngCnt + qtmCnt == 0;
    }

    /**
     * @return the midpoint of the frame, in milliseconds since the epoch.
     */
    public long getMidTime()
    {
        return currentTime + (statTime >> 1);
    }

    /**
     * Adds the counts, totals and length of another frame; keeps the larger maxima.
     */
    public void mergeFrame(GenReportFrame f)
    {
        statTime += f.statTime;
        maxConcurReq = Math.max(maxConcurReq, f.maxConcurReq);
        swfCnt += f.swfCnt; swfTotSize += f.swfTotSize; swfTotTime += f.swfTotTime;
        swfMaxSize = Math.max(swfMaxSize, f.swfMaxSize); swfMaxTime = Math.max(swfMaxTime, f.swfMaxTime);
        gifCnt += f.gifCnt; gifTotSize += f.gifTotSize; gifTotTime += f.gifTotTime;
        gifMaxSize = Math.max(gifMaxSize, f.gifMaxSize); gifMaxTime = Math.max(gifMaxTime, f.gifMaxTime);
        jpgCnt += f.jpgCnt; jpgTotSize += f.jpgTotSize; jpgTotTime += f.jpgTotTime;
        jpgMaxSize = Math.max(jpgMaxSize, f.jpgMaxSize); jpgMaxTime = Math.max(jpgMaxTime, f.jpgMaxTime);
        pngCnt += f.pngCnt; pngTotSize += f.pngTotSize; pngTotTime += f.pngTotTime;
        pngMaxSize = Math.max(pngMaxSize, f.pngMaxSize); pngMaxTime = Math.max(pngMaxTime, f.pngMaxTime);
        qtmCnt += f.qtmCnt; qtmTotSize += f.qtmTotSize; qtmTotTime += f.qtmTotTime;
        qtmMaxSize = Math.max(qtmMaxSize, f.qtmMaxSize); qtmMaxTime = Math.max(qtmMaxTime, f.qtmMaxTime);
    }

    /** Average size in kilobytes, rounded as FlashGenerator rounds. */
    private static long avgSize(long tot, long cnt)
    {
        return (cnt > 0) ? ((tot + (cnt >> 1)) / cnt + 500) / 1000 : 0;
    }

    /** Average time in milliseconds. */
    private static long avgTime(long tot, long cnt)
    {
        return (cnt > 0) ? tot / cnt : 0;
    }

    public long getSwfAvgSize() { return avgSize(swfTotSize, swfCnt); }
    public long getGifAvgSize() { return avgSize(gifTotSize, gifCnt); }
    public long getJpgAvgSize() { return avgSize(jpgTotSize, jpgCnt); }
    public long getPngAvgSize() { return avgSize(pngTotSize, pngCnt); }
    public long getQtmAvgSize() { return avgSize(qtmTotSize, qtmCnt); }

    public long getSwfAvgTime() { return avgTime(swfTotTime, swfCnt); }
    public long getGifAvgTime() { return avgTime(gifTotTime, gifCnt); }
    public long getJpgAvgTime() { return avgTime(jpgTotTime, jpgCnt); }
    public long getPngAvgTime() { return avgTime(pngTotTime, pngCnt); }
    public long getQtmAvgTime() { return avgTime(qtmTotTime, qtmCnt); }

    /**
     * @return the labels of the line: GenStats, the 29 value labels, EndGenStats.
     */
    private static String[] labels()
    {
        ResourceBundle resources =
            ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
                                     Locale.getDefault());
        String[] labels = new String[GenReport.KEY_COUNT];
        labels[GenReport.BEGIN] = resources.getString("GenStats");
        labels[GenReport.START_TIME] = resources.getString("GenStatsStartup");
        labels[GenReport.CUR_TIME] = resources.getString("GenStatsCurTime");
        labels[GenReport.STAT_TIME] = resources.getString("GenStatsStatTime");
        labels[GenReport.MAX_REQUESTS] = resources.getString("GenStatsMaxReq");
        for (int t = 0; t < TYPES.length; t++)
        {
            for (int f = 0; f < FIELDS.length; f++)
            {
                labels[GenReport.SWF_CNT + t * FIELDS.length + f] =
                    resources.getString("GenStats" + TYPES[t] + FIELDS[f]);
            }
        }
        labels[GenReport.END] = resources.getString("EndGenStats");
        return labels;
    }

    /**
     * @return the frame as one line, without a line end. A live frame ends now.
     */
    public String getWriteString()
    {
        if (live)
        {
            statTime = System.currentTimeMillis() - currentTime;
        }
        long[] values = {
            currentTime, statTime, maxConcurReq,
            swfCnt, getSwfAvgSize(), getSwfAvgTime(), swfMaxSize, swfMaxTime,
            gifCnt, getGifAvgSize(), getGifAvgTime(), gifMaxSize, gifMaxTime,
            jpgCnt, getJpgAvgSize(), getJpgAvgTime(), jpgMaxSize, jpgMaxTime,
            pngCnt, getPngAvgSize(), getPngAvgTime(), pngMaxSize, pngMaxTime,
            qtmCnt, getQtmAvgSize(), getQtmAvgTime(), qtmMaxSize, qtmMaxTime };
        String[] labels = labels();
        StringBuffer line = new StringBuffer(labels[GenReport.BEGIN]).append(' ');
        line.append(labels[GenReport.START_TIME]).append(startupTime).append(' ');
        for (int i = 0; i < values.length; i++)
        {
            line.append(labels[GenReport.CUR_TIME + i]).append(values[i]).append(' ');
        }
        return line.append(labels[GenReport.END]).toString();
    }

    /**
     * Reads a line written by getWriteString into this frame.
     * @return false when the line is not a frame.
     */
    public boolean parseReadString(String line)
    {
        String[] labels = labels();
        if (line == null || !line.startsWith(labels[GenReport.BEGIN]))
        {
            return false;
        }

        // each value lies between its label and the next one
        String[] text = new String[GenReport.END];
        int pos = labels[GenReport.BEGIN].length();
        for (int i = GenReport.START_TIME; i <= GenReport.END; i++)
        {
            int at = line.indexOf(labels[i], pos);
            if (at < 0)
            {
                return false;
            }
            if (i > GenReport.START_TIME)
            {
                text[i - 1] = line.substring(pos, at).trim();
            }
            pos = at + labels[i].length();
        }

        long[] v = new long[GenReport.END];
        try
        {
            for (int i = GenReport.CUR_TIME; i < GenReport.END; i++)
            {
                v[i] = Long.parseLong(text[i]);
            }
        }
        catch (NumberFormatException ex)
        {
            return false;
        }

        startupTime = text[GenReport.START_TIME];
        currentTime = v[GenReport.CUR_TIME];
        statTime = v[GenReport.STAT_TIME];
        maxConcurReq = v[GenReport.MAX_REQUESTS];
        int i = GenReport.SWF_CNT;
        swfCnt = v[i]; swfTotSize = v[i + 1] * 1000 * swfCnt; swfTotTime = v[i + 2] * swfCnt; swfMaxSize = v[i + 3]; swfMaxTime = v[i + 4];
        i = GenReport.GIF_CNT;
        gifCnt = v[i]; gifTotSize = v[i + 1] * 1000 * gifCnt; gifTotTime = v[i + 2] * gifCnt; gifMaxSize = v[i + 3]; gifMaxTime = v[i + 4];
        i = GenReport.JPG_CNT;
        jpgCnt = v[i]; jpgTotSize = v[i + 1] * 1000 * jpgCnt; jpgTotTime = v[i + 2] * jpgCnt; jpgMaxSize = v[i + 3]; jpgMaxTime = v[i + 4];
        i = GenReport.PNG_CNT;
        pngCnt = v[i]; pngTotSize = v[i + 1] * 1000 * pngCnt; pngTotTime = v[i + 2] * pngCnt; pngMaxSize = v[i + 3]; pngMaxTime = v[i + 4];
        i = GenReport.QTM_CNT;
        qtmCnt = v[i]; qtmTotSize = v[i + 1] * 1000 * qtmCnt; qtmTotTime = v[i + 2] * qtmCnt; qtmMaxSize = v[i + 3]; qtmMaxTime = v[i + 4];
        live = false;
        return true;
    }
}
