package com.lanvadex.generator.platform;

/**
 * Path forms of Mac OS, whose system paths separate their parts with colons.
 */
public class Mac {

   private static Mac mac = null;

   /**
    * @return        The Mac platform when the JVM runs on (classic) Mac OS, else null.
    */
   public static synchronized Mac getMac() {
      if (mac == null && System.getProperty("os.name", "").equals("Mac OS"))
         mac = new Mac();
      return mac;
   }

   /**
    * @param         path A system path, "Disk:Folder:File".
    * @return        The Java path, "/Disk/Folder/File".
    */
   public String makeJavaPretty(String path) {
      if (path == null || path.indexOf(':') == -1)
         return path;
      return "/" + path.replace(':', '/');
   }

   /**
    * @param         path A Java path, "/Disk/Folder/File".
    * @return        The system path, "Disk:Folder:File".
    */
   public String makeSystemPretty(String path) {
      if (path == null || path.indexOf('/') == -1)
         return path;
      if (path.startsWith("/"))
         path = path.substring(1);
      return path.replace('/', ':');
   }
}
