package com.lanvadex.generator.platform;

/**
 * Unix-like systems, Linux included.
 */
public class Unix {

   private static Unix unix = null;

   /**
    * @return        The Unix platform when the JVM runs on a Unix-like system, else null.
    */
   public static synchronized Unix getUnix() {
      if (unix == null && System.getProperty("file.separator").equals("/") &&
          !System.getProperty("os.name", "").startsWith("Windows"))
         unix = new Unix();
      return unix;
   }
}
