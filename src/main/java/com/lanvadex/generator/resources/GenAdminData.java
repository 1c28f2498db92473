package com.lanvadex.generator.resources;

import java.util.ListResourceBundle;

/**
 * The strings of the administration servlet (GenAdmin): the messages shown
 * in the admin message movie and the lines written to GenAdmin.log.
 */
public final class GenAdminData extends ListResourceBundle {

    // All the content strings ...
    static final Object contents[][] = {

        // First line of every error message ...
        { "adminerror", "Error:" },

        // Messages for the admin message movie ...
        { "timedouterror", "Your session timed out. Please log in again." },
        { "verifyloginerror", "Your session could not be verified. Please log in again." },
        { "changessuccessful", "Your changes were saved." },
        { "changesunsuccessful", "Your changes could not be saved." },
        { "logsuccessful", "The cache hit counts were logged." },
        { "flushsuccessful", "The caches were flushed." },
        { "badusernameerror", "Please enter a user name." },
        { "badpassworderror", "Please enter the same password twice." },
        { "multiloginerror", "Another administrator is logged in from another address." },

        // Lines for GenAdmin.log ...
        { "noGenerator", "GenAdmin: no FlashGenerator servlet found, using HTTP requests." },
        { "noProptable", "GenAdmin: unable to read generator.properties." },
        { "noWriteProps", "GenAdmin: unable to write generator.properties." },
        { "unableToShutDown", "GenAdmin: requests still running, the changes were not applied." }
    };

    /**
     * ListResourceBundle calls this to build its lookup table.
     */
    public Object[][] getContents() {
        return contents;
    }
}
