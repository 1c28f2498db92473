/*
 * Checks that a stats line round-trips: a filled frame is written as a line, parsed into a fresh
 * frame and written again, which must give the same text; malformed lines must make the parse
 * return false.
 */
package com.lanvadex.generator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GenReportFrameTest
{
    @Test
    public void theLineIsReadBackAsWritten() throws Exception
    {
        GenReportFrame frame = new GenReportFrame();
        frame.resetValues("Wed Dec 17 15:26:00 UTC 2025");
        assertTrue(frame.isEmpty());
        frame.maxConcurReq = 3;
        frame.gifCnt = 2;
        frame.gifTotSize = 5000;   // 2.5 kB each: 3 rounded
        frame.gifMaxSize = 3;
        frame.gifTotTime = 41;
        frame.gifMaxTime = 30;
        frame.qtmCnt = 1;
        String line = frame.getWriteString();
        assertTrue(line, line.startsWith(":GenStats: startupTime Wed Dec 17 15:26:00 UTC 2025 currentTime "));
        // The expected average time is 20 for a total of 41 over 2 gifs, while the size average of
        // 2.5 is expected as 3.
        assertTrue(line, line.contains(" gifCount 2 gifAvgSize 3 gifAvgTime 20 giMaxSize 3 gifMaxTime 30 "));

        GenReportFrame read = new GenReportFrame();
        assertTrue(read.parseReadString(line));
        assertEquals(line, read.getWriteString());
        assertEquals("Wed Dec 17 15:26:00 UTC 2025", read.startupTime);
        assertEquals(3, read.getGifAvgSize());
        assertFalse(read.isEmpty());

        // A lone field is not a full line, so the parse fails.
        assertFalse(new GenReportFrame().parseReadString("swfCount 1"));
        assertFalse(new GenReportFrame().parseReadString(line.replace("gifCount 2", "gifCount x")));
    }
}
