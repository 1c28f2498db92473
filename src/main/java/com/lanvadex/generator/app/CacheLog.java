package com.lanvadex.generator.app;

import com.lanvadex.generator.platform.Mac;

/**
 * Wrapper for GenLog.
 *
 */
public class CacheLog extends GenLog {

   
   private final String logFileName      = "Cache.log";
   
   
   /**
    * Constructor.
    *
    * @param         logLevel Log level.
    * @param         cycleLog Log cycling method.
    * @param         logsMax Maximum number of cycled log files.
    */    
   public CacheLog(int logLevel, long cycleLog, int logsMax) {
      super(logLevel);
      // The path comes from the installpath system property, then "logs", then Cache.log. An unset
      // property makes string concatenation start the path with "null".
      setLogFilePath(logFilePath());
      setCycle(cycleLog,logsMax);
   }
   
   
      
   /**
    * Log file path.
    *
    * @return        Path for default log file.
    */    
   private String logFilePath() {
      String installPath   = System.getProperty("com.lanvadex.generator.installpath");
      String separator     = System.getProperty("file.separator");
      String filePath      = installPath + separator + "logs" + separator + logFileName;
      Mac mac              = Mac.getMac();   
      // When Mac.getMac() returns an object, the path is passed through makeSystemPretty before
      // use.
      if (mac != null)
         return mac.makeSystemPretty(filePath);
      return filePath;
   }
}
