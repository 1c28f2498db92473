package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/**
 * The words, messages and instance names of TickerCommand. The words are compared with the
 * parameters as given, so they stay English.
 */
public final class TickerCommandData extends ListResourceBundle {

    static final Object contents[][] = {

        // Parameter words ...
        { "horizontal", "horizontal" },
        { "auto", "auto" },
        { "left", "left" },
        { "right", "right" },
        { "top", "top" },
        { "bottom", "bottom" },

        // Instance names of the two strips ...
        { "contents", "contents" },
        { "contents_2", "contents_2" },

        // Messages ...
        { "StepError", "Ticker: step size too small, using the smallest step." },
        { "DataSourceFormatError", "Ticker: the data source has no records: " },
        { "ClipColumnNotFound", "Ticker: no clip column in the data source: " },
        { "UnableToFindSymbol", "Ticker: unable to find symbol: " },
        { "ErrorCreatingTicker", "Ticker: error creating the ticker." },
    };

    public Object[][] getContents() {
        return contents;
    }
}
