/*
 * Provides the lookup table that ListResourceBundle reads for the Table command's resources. Each
 * parameter word maps to itself. The messages are user-facing text, and most of them end in a
 * colon and a space so that a value can follow them. Adding a key means adding one {key, text}
 * row; a lookup of a key that has no row fails with MissingResourceException.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/**
 * The words and messages of TableCommand. The words are compared with the English words the
 * command uses itself, so they stay English.
 */
public final class TableCommandData extends ListResourceBundle {

    /**
     * Each row is {key, value}. A null key or value in any row makes the first lookup fail with
     * NullPointerException when the bundle builds its table.
     */
    static final Object contents[][] = {

        // Parameter words ...
        { "auto", "auto" },
        { "left", "left" },
        { "right", "right" },
        { "top", "top" },
        { "bottom", "bottom" },
        { "Arial", "Arial" },
        { "Times", "Times" },
        { "Courier", "Courier" },

        // Messages ...
        { "alignErr", "Table: invalid alignment, using center: " },
        { "borderErr", "Table: invalid borders value: " },
        { "colorErr", "Table: invalid border color, using black: " },
        { "scaleParamErr", "Table: invalid sizing value, using auto: " },
        { "RowFormatError", "Table: the number of rows is invalid." },
        { "ColFormatError", "Table: the number of columns must be greater than 0." },
        { "labelFormatErr", "Table: invalid label format, using Arial: " },
        { "ColLabelCountError", "Table: column count and column labels differ: " },
        { "RowLabelCountError", "Table: row count and row labels differ: " },
        { "MediaFileError", "Table: unable to load the label symbols: " },
        { "DataSourceError", "Table: unable to read the data source: " },
        { "insufficientData", "Table: too little data for the table size, rows reduced: " },
        { "extraData", "Table: more data than the table size, extra records ignored: " },
        { "UnableToFindSymbol", "Table: unable to find symbol: " },
        { "UnableToSetInstanceName", "Table: unable to set the instance name: " },
        { "ErrorCreatingTable", "Table: error creating the table." },
    };

    /**
     * The same array is returned each time and is not copied; ListResourceBundle reads it once to
     * fill its lookup table.
     */
    public Object[][] getContents() {
        return contents;
    }
}
