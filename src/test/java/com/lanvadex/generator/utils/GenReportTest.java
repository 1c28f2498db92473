/*
 * Builds GenStats.log text from GenReportFrame objects and checks GenReport.loadStats: which
 * frames count toward the current run and the 30, 60 and 90 day bands, that an unparsable line
 * ends the frames, and that a missing file gives false. log() also supplies the report data for
 * GenAdminTest.
 */
package com.lanvadex.generator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenReportTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;

    /** A one-hour frame that ends the given number of days ago. */
    static String frame(String startup, double daysAgo, long swf, long gif, long jpg, long png)
    {
        GenReportFrame f = new GenReportFrame();
        f.startupTime = startup;
        f.statTime = 3600000L;
        // For daysAgo 1: now - 86400000 - 3600000.
        f.currentTime = System.currentTimeMillis() - (long) (daysAgo * DAY) - f.statTime;
        // Each frame's peak concurrency is the sum of its counts, so the 10-day frame gets 3.
        f.maxConcurReq = swf + gif + jpg + png;
        f.swfCnt = swf;
        f.gifCnt = gif;
        f.jpgCnt = jpg;
        f.pngCnt = png;
        return f.getWriteString() + "\n";
    }

    /** The frames of a GenStats.log: an earlier run 100, 75 and 45 days ago, the current one since. */
    public static String log()
    {
        // Only the run-two frames, 10 and 1 days ago, are in the current run.
        return frame("run one", 100, 0, 0, 0, 9) + frame("run one", 75, 0, 0, 7, 0)
               + frame("run one", 45, 0, 5, 0, 0) + frame("run two", 10, 3, 0, 0, 0)
               + frame("run two", 1, 2, 0, 0, 0);
    }

    private GenReport report(String log) throws Exception
    {
        File file = temp.newFile();
        Files.write(file.toPath(), log.getBytes());
        GenReport report = new GenReport();
        // loadStats returns true once the file has been read.
        assertTrue(report.loadStats(file.getPath()));
        return report;
    }

    @Test
    public void framesFallIntoTheCurrentRunAndThe30_60_90DayBands() throws Exception
    {
        GenReport report = report(log());
        assertEquals("run two", report.resultsCurrent.startupTime);
        assertEquals(5, report.resultsCurrent.swfCnt);
        assertEquals(0, report.resultsCurrent.gifCnt);
        assertEquals(5, report.results30.swfCnt);
        // The band keeps the larger peak of its frames, 3 from 3 and 2, while statTime adds up to
        // two hours.
        assertEquals(3, report.results30.maxConcurReq);
        assertEquals(2 * 3600000L, report.results30.statTime);
        assertEquals(5, report.results60.gifCnt);
        assertEquals(0, report.results60.swfCnt);
        // The 75-day frame lands in the 90 band; the 100-day frame falls outside every band, so
        // pngCnt stays 0.
        assertEquals(7, report.results90.jpgCnt);
        assertEquals(0, report.results90.pngCnt);
    }

    @Test
    public void aLineThatDoesNotParseEndsTheFrames() throws Exception
    {
        String good = frame("run", 2, 3, 0, 0, 0);
        // A "swfCount 1" line that does not parse as a frame stops reading, so only the first
        // frame's 3 counts.
        assertEquals(3, report(good + "swfCount 1\n" + good).resultsCurrent.swfCnt);
        // A non-numeric count also ends the frames, so the third frame is not counted either.
        assertEquals(3, report(good + good.replace("swfCount 3", "swfCount x") + good).resultsCurrent.swfCnt);
    }

    @Test
    public void aMissingLogFails() throws Exception
    {
        // A file that does not exist makes loadStats return false.
        assertFalse(new GenReport().loadStats(new File(temp.getRoot(), "none.log").getPath()));
    }
}
