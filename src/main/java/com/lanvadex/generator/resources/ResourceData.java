/*
 * Supplies the program's user-facing text as a Java resource bundle by mapping string keys to
 * messages through a single static two-column table, where column 0 holds each key and column 1
 * its text. The table covers command-line usage and argument errors, servlet log and error
 * messages, template and SQL errors, and statistics labels. Callers look text up by key through
 * the standard ResourceBundle methods, and an unknown key makes getString throw
 * MissingResourceException rather than return null. Three statistics labels are also public
 * constants, and the table reuses those same constants so the two routes give identical text.
 */
package com.lanvadex.generator.resources;

import java.util.ListResourceBundle;

/**
 * All UI strings used in Generator are contained and referenced from here.
 * This class can be used as a reference for the internal string components
 * used by Generator.
 */
public final class ResourceData extends ListResourceBundle {
    
    // Statistics labels, also exposed as constants ...
    public static final String strGenStatsStartupTime = "startupTime ";
    /**
     * Label for the current-time statistic, stored in the table under the key GenStatsCurTime, so
     * getString("GenStatsCurTime") returns "currentTime " and equals this constant. The trailing
     * space is part of the value, so any code that matches or splits on this label must keep it.
     * Because this is a static final String set from a literal, it is a compile-time constant that
     * javac copies into every class using it, so after changing it those classes must be
     * recompiled or they keep the old text.
     */
    public static final String strGenStatsCurTime = "currentTime ";
    /**
     * Label for the statistics-time entry, reused in the table as the value for the key
     * GenStatsStatTime, so the constant and the bundle lookup always give the same "statTime "
     * text, trailing space included. As a constant expression, its value is usable in the contents
     * initializer below whatever the order of the static fields. Editing only the table entry
     * would break the match with this constant, so change the value here.
     */
    public static final String strGenStatsStatTime = "statTime ";
    
    // All the content strings ...
    static final Object contents[][] = {

        // For generator version ...
        { "Version", "2.1.0d15" },
        { "Build", "Enterprise Edition" },
	    { "DevBuild", "Developer Edition" },
        { "BuildDate", "August 1, 2000" },
        { "Copyright", "Copyright (C) Macromedia 2000. All rights reserved." },
        { "Title", "Macromedia Generator Version" },

        // For generate usage ...
        { "Usage", "usage information: generate -help" },

        // For generate verbose usage ...
        { "VerboseUsage", 
"\nUsage: generate [options] <filename.swt>\n\n" +
"Options:\n" +
"    -help                   displays usage text\n" +
"    -swf <filename.swf>     output a Flash movie\n" +
"    -gif <filename.gif>     output a GIF movie\n" +
"    -png <filename.png>     output a PNG image\n" +
"    -qtm <filename.mov>     output a Quicktime 4.0 movie\n" +
"    -jpg <filename.jpg>     output a JPEG image\n" +
"    -txt <filename.txt>     output text within the movie\n" +
"    -smap <filename.map>    output a server-side image map\n" +
"    -cmap <filename.map>    output a client-side image map\n" +
"    -cmapname <name>        set client-side image map tag name\n" +
"    -xwin32 <filename.exe>  output a Win32 projector\n" +
"    -xmacppc <filename.hqx> output a Mac PPC projector\n" +
"    -debug <1|2|3>          specifies the debug log level\n" +
"    -log <filename.txt>     specifies the debug log file\n" +
"    -param <name> <value>   specifies a named parameter\n" +
"    -pngBitDepth <8|24|32>  specifies the bit depth with a PNG \n" +
"                            image should be rendered\n" +
"    -defaultsize <w> <h>    specifies the default width and height\n" +
"                            of outputted images\n" +
"    -embed \"<message>\"    inserts the specified message into the\n" +
"                            flash movie\n" +
"    -font <path>            specifies the location to search for \n" +
"                            Generator external font files.\n" +
"Filename:\n" +
"    Flash template file (.swt) to process." },

        // Command line options for preview window
        { "PreviewVerboseUsage",
"\r\nUsage: [options]\r\n\r\n" +
"Options:\r\n" +
"    -help                   displays usage text\r\n" +
"    -png <filename.png>     output a PNG image\r\n" +
"    -qtm <filename.mov>     output a Quicktime 4.0 movie\r\n" +
"    -jpg <filename.jpg>     output a JPEG image\r\n" +
"    -txt <filename.txt>     output text within the movie\r\n" +
"    -smap <filename.map>    output a server-side image map\r\n" +
"    -cmap <filename.map>    output a client-side image map\r\n" +
"    -cmapname <name>        set client-side image map tag name\r\n" +
"    -param <name> <value>   specifies a named parameter\r\n" +
"    -pngBitDepth <8|24|32>  specifies the bit depth with a PNG image should be rendered\n" +
"    -defaultsize <w> <h>    specifies the default width and height of outputted images\n" +
"    -embed \"<message>\"      inserts the specified message into the flash movie\n"},

        // For short command line switches ...
        { "DashFRequiresArg", "-f requires a filename argument" },
        { "DashGRequiresArg", "-g requires a filename argument" },
        { "DashSRequiresArg", "-s requires a filename argument" },
        { "DashCRequiresArg", "-c requires a filename argument" },
        { "DashNRequiresArg", "-n requires a name argument" },
        { "DashLRequiresArg", "-l requires a filename argument" },
        { "DashPRequiresArg", "-p requires name and value arguments" },
        { "DashDRequiresArg", "-d requires a numeric argument" },
        { "InvalidDashDArg", "-d argument must be 1, 2, or 3" },

        // For generator command line strings ...
        { "DashSwfRequiresArg", "-swf requires a filename argument" },
        { "DashGifRequiresArg", "-gif requires a filename argument" },
        { "DashTxtRequiresArg", "-txt requires a filename argument" },
        { "DashJpgRequiresArg", "-jpg requires a filename argument" },
        { "DashPngRequiresArg", "-png requires a filename argument" },
        { "DashQTMRequiresArg", "-qtm requires a filename argument" },
        { "DashWin32RequiresArg", "-xwin32 requires a filename argument" },
        { "DashWin16RequiresArg", "-xwin16 requires a filename argument" },
        { "DashMacFatRequiresArg", "-xmacfat requires a filename argument" },
        { "DashMac68KRequiresArg", "-xmac68k requires a filename argument" },
        { "DashWinPpcRequiresArg", "-xmacppc requires a filename argument" },
        { "DashSmapRequiresArg", "-smap requires a filename argument" },
        { "DashCmapRequiresArg", "-cmap requires a filename argument" },
        { "DashCmapnameRequiresArg", "-cmapname requires a name argument" },
        { "DashLogRequiresArg", "-log requires a filename argument"},
        { "DashDebugRequiresArg", "-debug requires a numeric argument" },
        { "InvalidDashDebugArg", "-debug argument must be 1, 2, or 3" },
        { "DashParamRequiresArg", "-param requires name and value arguments" },
        { "DashEmbedRequiresArg", "-embed requires a quoted string to insert" },
        { "DashDefaultSizeRequiresArg", "-defaultsize requires a width and a height" },
        { "DashDefaultSizeInvalidArg", "-defaultsize requires positive integer values" },
        { "DashBitDepthRequiresArg", "-pngBitDepth requires a numeric argument" },
        { "DashBitDepthInvalidArg", "-pngBitDepth has valid values of 8, 24, or 32" },
        { "DashBGColorRequiresArg", "-bgColor requires a color argument" },

        // For input and output
        { "MultipleInputFiles", "multiple input files: " },
        { "NothingToDo", "no output file specified" },
    
        // For invalid flag or arguments ...
        { "InvalidFlag", "invalid flag: " },
        { "InvalidArgs", "invalid argument: " },

        // For errors with opening/processing input files ...
        { "InputFileError", "input file error: "},
    
        // For errors with opening output files ...
        { "OutputFileError", "output file error: "},
        { "OutputFileInvalid", "invalid output file: "},
	{ "LogFileInvalid", "invalid log file: "},

        // For obsolete command switches ...
        { "DashHObsolete", "Warning: -h switch obsolete, use -help switch instead" },
        { "DashDObsolete", "Warning: -d switch obsolete, use -debug switch instead" },
        { "DashFObsolete", "Warning: -f switch obsolete, use -swf switch instead" },
        { "DashSObsolete", "Warning: -s switch obsolete, use -smap switch instead" },
        { "DashCObsolete", "Warning: -c switch obsolete, use -cmap switch instead" },
        { "DashNObsolete", "Warning: -n switch obsolete, use -cmapname switch instead" },
        { "DashGObsolete", "Warning: -g switch obsolete, use -gif switch instead" },
        { "DashLObsolete", "Warning: -l switch obsolete, use -log switch instead" },
        { "DashPObsolete", "Warning: -p switch obsolete, use -param switch instead" },
        
        // Messages from servlet log ...
        { "ServletInit", "Servlet initialized" },
        { "ServletDestroy", "Servlet destroyed" },
        { "ServletLogLevel", "Servlet logging level set to: " },
        { "ServletMaxThreads", "Servlet maximum threads set to: " },
        { "ServletQueueSize", "Servlet thread queue size set to: " },
        { "ServletTimeout", "Servlet request timeout set to: " },
        { "ServletPropertyLoadError", "Unable to load properties from file: " },
        { "ServletSerializeLoadError", "Unable to load serialization information from file: " },

        // Product names ...
        { "ServletGifGenerator", "Macromedia GIF Generator Servlet" },
        { "ServletFlashGenerator", "Macromedia Flash Generator Servlet" },
        { "ServletJpegGenerator", "Macromedia JPEG Generator Servlet" },
        { "ServletPngGenerator", "Macromedia PNG Generator Servlet" },
        { "ServletQTMGenerator", "Macromedia Quicktime Generator Servlet" },
        
        // Error messages ...
        { "ServletInvalidType", "Invalid file type requested: " },
        { "ServletInvalidMaxThreads", "Invalid maximum threads value: " },
        { "ServletInvalidQueueSize", "Invalid thread queue size value: " },
        { "ServletInvalidTimeout", "Invalid request timeout value: " },
        { "ServletInvalidFinalizersProperty", "Invalid force finalization property: " },
        { "ServletInvalidGarbageCollectionProperty", "Invalid force garbage collection property: " },
        
        // Template processing messages ...
        { "FlashCommand", "Flash command " },
        { "TemplateNotFound", ": template class not found exception." },
        { "TemplateCast", ": template class cast exception." },
        { "CommandProcess", "Error processing command string " },
        { "InfiniteLoop", "Possible infinite recursion encountered. Template processing stopped!" },
        { "InvalidURL", "Invalid URL reference to Flash Generator template: " },
        { "InvalidCall", "Invalid call while processing a template." },
        { "LoadTempError", "Unable to load the template file: " },
        { "TempPathErr", "Unable to get path to template file." },
        { "TempCreateErr", "Unable to create template object." },

        // External fonts data
        { "ExtFontWarn", "Using external font files to generate this Flash movie." },
        { "ExtFontErr", "Unable to load external font file: " },
        { "ExtFontErrProcess", "Unable to process external fonts for template." },

        // Watermark, serial number and movie modification errors
        { "InsertMarkErr", "Unable to insert watermark." },
        { "MemWriteErr", "Unable to write the template to a memory buffer." },
        { "SerialExpired", "Serial number has expired." },
        { "SerialInvalid", "Serial number is invalid." },
        { "EmbedStringErr", "Unable to embed the string into the Flash movie." },
        { "BGColorErr", "Unable to set the background color." },

        // Install path and property values
        { "GenInstallPathErr", "Install path not found, using default: " },
        { "GenTrueValue", "true" },
        { "GenDefaultValue", "default" },

        // For the -p command-line option
        { "InvalidNumPArgs", "Invalid number of parameter for -p command line option." },
        { "TooManyPArgs", "Too many parameter arguments for -p command line option." },
        
        { "DefaultSymbolFileErr", "Could not open Default Symbol File."},

        // SQL messages
        { "SQLInvalidArgument", "Invalid SQL argument/value in URL: " },        
        { "SQLMissingDrv", "Missing SQL driver in URL: " },               
        { "SQLMissingURL", "Missing SQL url in URL: " },
        { "SQLMissingUserID", "Missing SQL userid in URL: " }, 
        { "SQLMissingPassword", "Missing SQL password in URL: " },    
        { "SQLMissingQuery", "Missing SQL query in URL: " },                            
        { "SQLProcessError", "Error processing SQL query in URL: " },                            

        // Template and output errors for servlets
        { "GIFNoTemplate", "GifGenerator: no template path" },
        { "GIFWriteBuf", "GifGenerator: unable to write buffer to stream" },

        { "JPEGNoTemplate", "JPEG Generator: no template path" },
        { "JPEGWriteBuf", "JPEG Generator: unable to write buffer to stream" },

        { "PNGNoTemplate", "PNG Generator: no template path" },
        { "PNGWriteBuf", "PNG Generator: unable to write buffer to stream" }, 

        { "QTMNoTemplate", "Quicktime Generator: no template path" },
        { "QTMWriteBuf", "Quicktime Generator: unable to write buffer to stream" }, 

        // For generator statistics
        { "GenStats", ":GenStats:" },
        { "EndGenStats", ":EndGenStats:" },
        
        { "GenStatsStartup", strGenStatsStartupTime },
        { "GenStatsCurTime", strGenStatsCurTime },
        { "GenStatsStatTime", strGenStatsStatTime },
        { "GenStatsMaxReq", "MaxConcurrentReq " },
        
        { "GenStatsSwfCnt", "swfCount " },
        { "GenStatsSwfAvgSz", "swfAvgSize " },
        { "GenStatsSwfAvgTime", "swfAvgTime " },
        { "GenStatsSwfMaxSz", "swfMaxSize " },
        { "GenStatsSwfMaxTime", "swfMaxTime " },
        
        { "GenStatsGifCnt", "gifCount " },
        { "GenStatsGifAvgSz", "gifAvgSize " },
        { "GenStatsGifAvgTime", "gifAvgTime " },
        { "GenStatsGifMaxSz", "giMaxSize " },
        { "GenStatsGifMaxTime", "gifMaxTime " },
        
        { "GenStatsJpgCnt", "jpgCount " },
        { "GenStatsJpgAvgSz", "jpgAvgSize " },
        { "GenStatsJpgAvgTime", "jpgAvgTime " },
        { "GenStatsJpgMaxSz", "jpgMaxSize " },
        { "GenStatsJpgMaxTime", "jpgMaxTime " },
        
        { "GenStatsPngCnt", "pngCount " },
        { "GenStatsPngAvgSz", "pngAvgSize " },
        { "GenStatsPngAvgTime", "pngAvgTime " },
        { "GenStatsPngMaxSz", "pngMaxSize " },
        { "GenStatsPngMaxTime", "pngMaxTime " },

        { "GenStatsQTMCnt", "QTMCount " },
        { "GenStatsQTMAvgSz", "QTMAvSize " },
        { "GenStatsQTMAvgTime", "QTMAvgTime " },
        { "GenStatsQTMMaxSz", "QTMMaxSize " },
        { "GenStatsQTMMaxTime", "QTMMaxTime " },

        { "adminKeyError", "Invalid security key" }
    };
    
    /**
     * Called by ListResourceBundle when the bundle is first queried, which turns each row into one
     * key-to-value mapping for later lookups. It returns the shared static array itself, so every
     * bundle instance draws on the same rows. Each row must hold exactly a non-null String key
     * followed by a non-null value, or loading the bundle fails. For example, the row {
     * "InvalidFlag", "invalid flag: " } makes getString("InvalidFlag") return "invalid flag: ",
     * with the trailing space left for the caller to append the offending flag.
     */
    public Object[][] getContents() {
        return contents;
    }
}
