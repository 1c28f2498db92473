package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.utils.GenUtils;
import com.lanvadex.generator.utils.QueryStringParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * 
 * CacheManager is the interface for application control 
 * of the various Generator caches.
 *
 *      RequestCache: GCI caching.
 *      FontCache: External font caching.
 *      MediaCache: Persistent media caching.
 *      FileCache: Resource caching.
 *
 */
public class CacheManager {

   private boolean       enabled              = true;
   private final String  requestCacheParam    = "grc";
   private final String  requestExpireParam   = "gre";
   private final String  mediaCacheParam      = "gmc";
   private final String  mediaExpireParam     = "gme";
   private final String  newline              = "\r\n";
   
   private RequestCache  requestCache         = null;
   private FontCache     fontCache            = null;
   private MediaCache    mediaCache           = null;
   private FileCache     fileCache            = null;
   private CacheLog      cacheLog             = null;
   
   private boolean       useInternalCaches    = false;
   private long          internalFontCacheMaxSize     = 0;
   private long          internalMediaCacheMaxSize    = 0;
   
   /**
    * Constructor.
    *
    *    Creates the various caches.
    */    
   public CacheManager() {
      CacheProperties cacheProps = new CacheProperties();
      initCaches(cacheProps);
   }
   
   
   
   /**
    * Constructor.
    *
    *    Creates the various caches.
    *
    * @param         cacheProps Cache properties.
    */    
   public CacheManager(CacheProperties cacheProps) {
      initCaches(cacheProps);
   }
   
   
  
   /**
    * Add GCI request to request cache.
    * 
    *    If specified parameters indicate forced caching, any existing request is replaced,
    *    otherwise request is not cached if a match for request request is already cached.
    *
    * @param         query Request path portion of query string -- includes generator parameters.
    * @param         gci GCI buffer.
    * @return        true if request was cached.
    */    
   public boolean addRequest(String query, Buffer gci) {
      
      
      // Without a request cache, nothing is stored and false is returned.
      if (requestCache == null)
         return false;
         
   
      boolean     isForcedCache  = false;
      long        cacheExpire    = 0;
      
      
      // strip Generator specific parameters & collect property values
      
      QueryStringParser   parser = new QueryStringParser();
      Hashtable           params = parser.parse(query);
      
      if ((params != null) && (params.size() > 0)) {

         Object param = null;
         
         
         // check if caching forced           
         
         param = (String) params.get(requestCacheParam);
         
         // Values other than true or false, in any case, leave forcing off.
         if (param != null) {
            String isForced = (String) param;
            if (isForced.equalsIgnoreCase("true"))
               isForcedCache = true;
            else if (isForced.equalsIgnoreCase("false"))
               isForcedCache = false;
         }
            
            
         // collect override request expire value
         
         param  = (String) params.get(requestExpireParam);
         
         if (param != null) {
            String expire = (String) param;
            // A non-numeric gre value throws NumberFormatException out of addRequest.
            cacheExpire = Long.parseLong(expire);
         }


         // The key is stripped only when the parser found parameters. getRequestBuffer strips
         // lookups the same way, so stored keys and lookup keys must keep the same form.
         query  = stripGeneratorParams(query);
      }
      

      
      // add to cache
      
      return requestCache.addRequest(query,gci,isForcedCache,cacheExpire);
   }
   
   
   
   /**
    * Resolves file path string to File.
    * 
    *    Handles null file path, absolute path, relative path, and Mac path.
    *
    * @param         environment Environment containing new origin information if required during load.
    * @param         filePath File path string to resolve.
    * @return        File corresponding to path string.
    */    
   private File resolveFile(FlashEnvironment environment, String filePath) {
   
      
      if (filePath == null)
         return null;
         
         
        
      // pretify path if on Mac
         
      File        file  = null;   
      Mac         mac   = Mac.getMac();
      
      if (mac != null) {
         filePath    = mac.makeJavaPretty(filePath);
         file        = new File(filePath);
         // On Mac, if the converted path is not an existing file, the first character is dropped
         // and the shorter path is tried.
         if ((file == null) || (!file.exists()) || (!file.isFile()))
            file     = new File(filePath.substring(1));          
      } else
         file        = new File(filePath); 
         
      
          
         
      if (file != null) {
      
   
         
         // resolve relative file path
      
         boolean isAbsolute = file.isAbsolute();
         
         // Relative paths resolve against the environment directory. With no environment or no
         // directory, they stay relative to the working directory.
         if (!isAbsolute) {           		
            File    directory      = null;
            if (environment != null)
               directory      	= environment.getDirectory();
            if (directory != null)
               file        		= new File(directory,file.getPath());  
         }         
         
                    
      
      
         // discard path that is not an existing file
         
         if ((file != null) && ((!file.exists()) || (!file.isFile())))
            file = null; 
      }
      
      // Null unless the result names an existing regular file, so directories are rejected.
      return file;
   }
   
   
   
   /**
    * Resolves external font path string to absolute path String.
    * 
    *    Handles relative path to font, relative font path to external font location,
    *    and handles Mac browser in which case it returns URL String.
    *
    * @param         environment Environment containing new origin information if required during load.
    * @param         filePath External font path string to resolve.
    * @return        String containing absolute path corresponding to path string.
    */    
   private String resolveExternalFontPath(FlashEnvironment environment, String filePath) {

      
      // resolve relative file path from origin
      
      File    file = new File(filePath);      
      boolean isAbs = file.isAbsolute();
      
		// Relative font paths are tried against the environment directory. Without a directory, an
		// error is logged but the relative path is still tried as is, against the working
		// directory.
		if (!isAbs) {      		
         File  directory   = null;
			if (environment != null)
         	directory      = environment.getDirectory();
			if (directory != null)
            file = new File(directory,file.getPath());
			else			
				logError(environment, resourceString("ExtFontErr") + file.getPath());
      }
      
      
      // if file does not exist, then attempt to resolve against ExternalFontLocation
      
      String   filePathToUse  = null;

      if (file.exists() && file.isFile()) {
         filePathToUse        = file.getPath();
      } else {      
         // Fallback order: ExternalFontLocation plus separator plus the original filePath; then
         // that string relative to the environment directory; then, if it starts with a backslash,
         // a UNC path.
         String externalFontLocation   = null;
         if (environment != null)
            externalFontLocation       = environment.getExternalFontLocation();
         if (externalFontLocation != null) {
            // The configured location may be wrapped in double quotes, and they must go before the
            // separator is appended.
            externalFontLocation         = stripQuotes(externalFontLocation);
            String separator        	   = System.getProperty("file.separator");
            String extFontPath           = externalFontLocation + separator + filePath;
            File extFontFile        	   = new File(extFontPath);
            
            if (extFontFile.exists() && extFontFile.isFile()) {
               filePathToUse             = extFontFile.getPath();
            } else {
               // environment is non-null here because externalFontLocation is only ever set
               // through it. A null directory makes File use extFontPath alone.
               File directory     		   = environment.getDirectory();
               extFontFile                = new File(directory,extFontPath);
               if (extFontFile.exists() && extFontFile.isFile()) {
                  filePathToUse          = extFontFile.getPath();
               } else if (extFontPath.startsWith("\\")) {
                  
                  // assume extFontPath is UNC style for pointing to file on server
                  
                  filePathToUse = "http:" + extFontPath;
                  filePathToUse = filePathToUse.replace('\\','/');
               } else 
                  logError(environment, resourceString("ExtFontErr") + extFontFile.getPath());
            }
         } else
            logError(environment, resourceString("ExtFontErr") + file.getPath());  
      }
   
      
      // Null when every attempt fails. Each failing branch has logged ExtFontErr.
      return filePathToUse;      
   }

     
   
   /**
    * Resolves file path string to non-persistent URL.
    * 
    *    Handles absolute path, relative path, and Mac path. 
    *    Handles relative path by resolving to current environment directory, 
    *    which may be different than origin.
    *
    * @param         environment Environment containing new origin information if required during load.
    * @param         filePath File path string to resolve.
    * @return        URL corresponding to path string.
    */    
   private URL toURL(FlashEnvironment environment, String filePath) {
   
      
      URL url = null;

      
      // if string is a URL, then return URL
      
      try {
       
         // Strings that already parse as URLs are returned unchanged and never checked on disk.
         url    = new URL(filePath);
         return url;
          
      } catch (MalformedURLException excURL) {
         // Not a URL, so fall through to file resolution.
         ;
      }
      

      // resolve file path
      
      File file = resolveFile(environment, filePath);
      // A path that does not name an existing file gives null.
      if (file == null)
      	return null;
      
      
    	                    
      // convert to URL
         
      try {      	
         String filePathString = file.getAbsolutePath();
         
      	// A path starting with a backslash is treated as UNC. Before Java 2 GenUtils.toURL
      	// converts it; otherwise File.toURL does.
      	if (filePathString.startsWith("\\")) {
      		// UNC style
      		if (!GenUtils.isJava2())
	            url = GenUtils.toURL(file);
            else
         		url = file.toURL();
         } else {
         	String separator = System.getProperty("file.separator");      
			   // Only a single-character separator is replaced.
			   if (separator.length() == 1) {
			   	char sepChar = separator.charAt(0);
			   	if (sepChar != '/')            	
			         filePathString = filePathString.replace(sepChar,'/');
					if (filePathString.charAt(0) != '/')							// URL needs absolute path (w/ '/' prefix)
						filePathString = "/" + filePathString;
			   }
	         filePathString = "file://" + filePathString;
	         url = new URL(filePathString);
	      }
         
      } catch (MalformedURLException excMFURL) {
         url = null;
      }
      

      return url;
   }
   
   
   
   /**
    * Clean-up.
    *
    *    Disposes of all caches.
    */    
   public void dispose() {
      
      logMessage(cacheData("DisposeCache"),2);
            
      // Each field is nulled after disposal, so a second dispose skips the caches. The
      // DisposeCache message is still written again.
      if (requestCache != null) {
         requestCache.dispose();
         requestCache = null;
      }
      
      if (fontCache != null) {
         fontCache.dispose();
         fontCache = null;
      }
      
      if (mediaCache != null) {
         mediaCache.dispose();
         mediaCache = null;
      }
      
      if (fileCache != null) {
         fileCache.dispose();
         fileCache = null;
      }
   }
   


   /**
    * Finalizer.
    */    
   protected void finalize() throws Throwable {
      // After an explicit dispose, this only repeats the DisposeCache message, and all cache
      // getters return null.
      dispose();
   }
   
   
   
   /**
    * CacheLog used by CacheManager.
    *
    * @return        CacheLog in use.
    */    
   public CacheLog getCacheLog() {
      return cacheLog;
   }
   
   
   
   /**
    * String in CacheData bundle.
    *
    * @param         key Key for desired CacheData string.
    * @return        Resource string.
    */    
   private String cacheData(String key) {
      return getBundleString("com.lanvadex.generator.app.CacheData",key);
   }
   
   
   
   /**
    * FileCache connected to CacheManager.
    *
    * @return        FileCache in use.
    */    
   public FileCache getFileCache() {
      return fileCache;
   }
   
 
   
   /**
    * FontCache connected to CacheManager.
    *
    * @return        FontCache in use.
    */    
   public FontCache getFontCache() {
      return fontCache;
   } 
    
   

   /**
    * Fetches external font from given path.
    *
    * @param         environment Environment in which operations are taking place.
    * @param         fontPath Path to external font, eg, file or URL.
    * @return        Generic object representing external font, which can be set on a Text object or loaded from a URL.
    *                      Returns null if not able to fetch font or if caching disabled.
    */    
   private Object fetchExternalFont(FlashEnvironment environment, String fontPath) {

      // return if no path or cache
      
      if ((fontPath == null) || (fontCache == null))
         return null;
         
      // resolve file path to external font or ExternalFontLocation.
      
      Object externalFont  = null;
         
      // Gives either an existing file path or an "http:" string for a UNC location. toURL returns
      // the http string as a URL unchanged.
      String filePath      = resolveExternalFontPath(environment, fontPath);
      if (filePath == null)
         return null;
      
      
      // resolve path to URL
      
      URL url = toURL(environment, filePath);
      
      if (url == null)
         return null;
      
      // see if font is already in cache
      
      try {
         // Reached only when the manager's fontCache exists. The environment's font cache still
         // wins when present. Both paths fetch with forcing on and expiry 0, and environment must
         // be non-null here.
         if (environment.getFontCache() != null) {
            externalFont = environment.getFontCache().getURLData(url);
            
            // if not in cache, try adding it
            
            if (externalFont == null)
               externalFont = environment.getFontCache().fetchURLData(url, true, 0L);
         } else {
            externalFont = fontCache.getURLData(url);
            
            // if not in cache, try adding it
            
            if (externalFont == null)
               externalFont = fontCache.fetchURLData(url, true, 0L);
         }
   
         if (externalFont == null)
            logError(environment, resourceString("ExtFontErr") + url.toString());     
      } catch (IOException excIO) {
         logError(environment, resourceString("ExtFontErr") + url.toString() + ": " + excIO);     
         return null;
      }
      
      
      // return external font
      
      return externalFont;
   }
   
   
   
   /**
    * String in ResourceData bundle.
    *
    * @param         key Key for desired ResourceData string.
    * @return        Resource string.
    */    
   private String resourceString(String key) {
      return getBundleString("com.lanvadex.generator.resources.ResourceData",key);
   }
   
   
   
   /**
    * Maximum internal cache font size.
    *
    *    Only valid when enabled.
    *
    * @return        Maximum size in bytes of the internal font cache.
    */    
   public long getInternalFontCacheMaxSize() {
      // Meaningful only when useInternalCache() returns true.
      return internalFontCacheMaxSize;
   }
   
   
   
   /**
    * Maximum internal cache media size.
    *
    *    Only valid when enabled.
    *
    * @return        Maximum size in bytes of the internal media cache.
    */    
   public long getInternalMediaCacheMaxSize() {
      return internalMediaCacheMaxSize;
   }
   
   
   
   /**
    * MediaCache connected to CacheManager.
    *
    * @return        MediaCache in use.
    */    
   public MediaCache getMediaCache() {
      return mediaCache;
   }


   
   /**
    * Fetches media data from given path.
    *
    *    Handles HTTP/GCI, CGI, FILE, and PATH.
    *    If path indicates caching, caches result.
    *
    * @param         environment Environment in which operations are taking place.
    * @param         mediaPath Path to file or URL of media object.
    * @param         isCacheForced 'true' if caching forced, 'false' if not; may be overridden via gmc=true|false in the path.
    * @return        Generic object representing media data.
    */    
   public Object getMediaData(FlashEnvironment environment, String mediaPath, boolean isCacheForced) {

      Object      mediaData         = null;
      long        cacheExpire       = 0;
      
      // The URL is built from the whole path, query included. A null URL returns before any
      // parameter is read.
      URL         url               = toURL(environment,mediaPath);
      if (url == null)
         return null;

      
      // collect Generator specific property values
      
      QueryStringParser   parser = new QueryStringParser();
      Hashtable           params = parser.parse(mediaPath);
      
      if ((params != null) && (params.size() > 0)) {
         
         Object param = null;
         
         
         // check if caching forced           
         
         param = (String) params.get(mediaCacheParam);
         
         if (param != null) {
            String isForced = (String) param;
            // gmc overrides the caller's isCacheForced only when it reads true or false, in any
            // case. Any other value keeps the argument.
            if (isForced.equalsIgnoreCase("true"))
               isCacheForced = true;
            else if (isForced.equalsIgnoreCase("false"))
               isCacheForced = false;
         }            
              
         
         // collect override media expire value
         
         param  = (String) params.get(mediaExpireParam);
         
         if (param != null) {
            String expire = (String) param;
            // A non-numeric gme value throws NumberFormatException out of this method, because
            // nothing here catches it.
            cacheExpire = Long.parseLong(expire);
         }
      }
      
         
      
      // fetch data
      mediaData = fetchMediaData(environment,url,isCacheForced,cacheExpire);
      
      
      // return media data
      return mediaData;
   }
   
   
   
   /**
    * Fetches media data from cache or URL.
    *
    *    Fetches based on specified URL.
    *
    * @param         environment Environment in which operations are taking place.
    * @param         url URL identifying where media is.
    * @param         isCacheForced 'true' if caching should be forced, 'false' if not.
    * @param         cacheExpire Cache expiration in milliseconds, if path did not specify.
    * @return        Generic object representing media data.
    */    
   private Object fetchMediaData(FlashEnvironment environment, URL url, boolean isCacheForced, long cacheExpire) {

      // Returns null unless both mediaCache and fileCache exist, even when the environment's own
      // media cache would serve the request.
      Object mediaData = null;
   
   
      // one or more caches required
         
      if ((url == null) || (mediaCache == null) || (fileCache == null))
         return null;
         
      
      // get from appropriate cache
         
      try {
         // An environment media cache takes precedence and fetches with forcing on and expiry 0.
         // environment must be non-null at this point.
         if (environment.getMediaCache() != null) {
            mediaData = environment.getMediaCache().getURLData(url);
            
            // if not in cache, try adding it
         
            if (mediaData == null) {
               mediaData = environment.getMediaCache().fetchURLData(url, true, 0L);
            }
         } else {
         
            // try to get from media cache
         
            mediaData = mediaCache.getURLData(url);
            
            
            // if not in media cache, try to get from file cache
         
            if (mediaData == null) {
               mediaData = fileCache.getURLData(url);
               
               
               // if not in file cache, try adding it
               
               if (mediaData == null) {
                  // With no environment media cache, the lookup order is: media cache, file cache,
                  // fetch into the file cache, then fetch into the media cache. Data found or
                  // fetched through the file cache is copied into the media cache. That copy casts
                  // the data to byte[] for its length, so the file cache must return byte arrays.
                  mediaData     = fileCache.fetchURLData(url, isCacheForced, cacheExpire);
                  
                  
                  // if not in file cache, see if it can be fetched into the media cache
                  
                  if (mediaData == null)
                     mediaData  = mediaCache.fetchURLData(url, isCacheForced, cacheExpire);
                  else {
                  
                  
                     // else, it was fetched into the file cache, so copy it to the media cache
                  
                     mediaCache.setCacheURL(url, mediaData, ((byte [])mediaData).length, cacheExpire);
                  }
               } else {
                  
                  // datum existed in file cache, so try to copy it to the media cache
                  
                  mediaCache.setCacheURL(url, mediaData, ((byte [])mediaData).length, cacheExpire);
               }
               
            }
         }
      } catch (IOException excIO) {
         logError(environment, cacheData("ErrorReadingMediaData") + url.toString() + ": " + excIO);     
         return null;
      }
      
      if (mediaData == null)
         logMessage(cacheData("UnableToGetURLData") + url.toString(),2);
      

      return mediaData;
   }
   
    
   
   /**
    * CacheProperties corresponding to current cache settings.
    *
    * @return        CacheProperties in use.
    */    
   public CacheProperties getProperties() {
      
      // Fields with no live cache or log keep the values of a new CacheProperties. The same holds
      // for the internal cache settings.
      CacheProperties cacheProps = new CacheProperties();
      
      if (cacheLog != null) {
         cacheProps.logLevel        = cacheLog.getLevel();
         cacheProps.logCycle        = cacheLog.getCycle();
         cacheProps.logsMax         = cacheLog.getMaxLogFiles();
      }
      if (requestCache != null) {
         cacheProps.rcMaxSize       = requestCache.getMaxSize();
         cacheProps.rcForce         = requestCache.getForce();
         cacheProps.rcDefaultExpire = requestCache.getDefaultExpire();
         cacheProps.rcRecycle       = requestCache.getRecycle();
      }
      if (fontCache != null) {
         cacheProps.tcMaxSize             = fontCache.getMaxSize();
         cacheProps.tcForce               = fontCache.getForce();
         cacheProps.tcDefaultExpire       = fontCache.getDefaultExpire();
         cacheProps.tcRecycle             = fontCache.getRecycle();
         cacheProps.tcCheckModifiedSince  = fontCache.getCheckModifiedSince();
      }
      if (mediaCache != null) {
         cacheProps.mcMaxSize             = mediaCache.getMaxSize();
         cacheProps.mcForce               = mediaCache.getForce();
         cacheProps.mcDefaultExpire       = mediaCache.getDefaultExpire();
         cacheProps.mcRecycle             = mediaCache.getRecycle();
         cacheProps.mcCheckModifiedSince  = mediaCache.getCheckModifiedSince();
      }
      if (fileCache != null) {
         cacheProps.fcMaxSize             = fileCache.getMaxSize();
         cacheProps.fcForce               = fileCache.getForce();
         cacheProps.fcDefaultExpire       = fileCache.getDefaultExpire();
         cacheProps.fcRecycle             = fileCache.getRecycle();
         cacheProps.fcCheckModifiedSince  = fileCache.getCheckModifiedSince();         
         cacheProps.fcLoad                = fileCache.getLoad();                  
         
         cacheProps.diskBufferSize        = fileCache.getDiskBufferSize();
         cacheProps.netBufferSize         = fileCache.getNetBufferSize();         
      }
      
      return cacheProps;
   }
   
   
      
   /**
    * Get request buffer for matching request, if there is one.
    * 
    *    Request may have had query parameters indicating that it should be cached.
    *    
    *    If caching was indicated, then it will be cached, otherwise request will return null.
    *
    * @param         request Request string specified as URL on command line, without quotes.
    * @return        Request buffer for specified request, or null if none.
    */    
   public Buffer getRequestBuffer(String request) {
      if (requestCache != null) {
         if (request != null) {
            // Removes grc and gre as addRequest does, so the lookup compares the same form of the
            // request that was stored.
            request  = stripGeneratorParams(request);
            return   requestCache.getMatchingRequestBuffer(request);
         }  
      }
      
      return null;
   }
   
   
   
   /** 
    * RequestCache connected to CacheManager.
    *
    * @return        RequestCache in use.
    */    
   public RequestCache getRequestCache() {
      return requestCache;   
   }
   
   
   
   /**
    * Get string from resource bundle.
    *
    * @param         bundleName Bundle from which to retrieve string.
    * @param         key Name of property for which string is to be retrieved.
    * @return        String representing value corresponding to key.
    */    
   private String getBundleString(String bundleName, String key) {
   
      String      string      = null;
      
      // ResourceBundle throws MissingResourceException for a missing bundle or key instead of
      // returning null.
      ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault());
   
      if (bundle != null)
         string         = bundle.getString(key);

      return string;
   }
   
   
   
   /**
    * Initialize caches.
    *
    * @param         cacheProps Cache properties.
    */    
   private void initCaches(CacheProperties cacheProps) {
      
      // The log is created first because every cache constructor receives it.
      cacheLog = new CacheLog(cacheProps.logLevel,cacheProps.logCycle,cacheProps.logsMax);
      // While each cache is constructed, the log level drops to 0 if that cache's max size is 0.
      // The configured level is restored before the next cache.
      if ((cacheLog != null) && (cacheProps.rcMaxSize == 0))
         cacheLog.setLevel(0);
      logBlankLine();
      requestCache = new RequestCache(cacheProps.rcMaxSize,
                                      cacheProps.rcForce,
                                      cacheProps.rcRecycle,
                                      cacheProps.rcDefaultExpire,
                                      cacheLog);
      
      if (cacheLog != null) {
         cacheLog.setLevel(cacheProps.logLevel);
         if (cacheProps.tcMaxSize == 0)
            cacheLog.setLevel(0);
      }
         
      fontCache = new FontCache( cacheProps.tcMaxSize,
                                 cacheProps.tcForce,
                                 cacheProps.tcRecycle,
                                 cacheProps.tcDefaultExpire,
                                 cacheProps.tcCheckModifiedSince,
                                 cacheProps.diskBufferSize,
                                 cacheProps.netBufferSize,
                                 cacheLog);
      
      if (cacheLog != null) {
         cacheLog.setLevel(cacheProps.logLevel);
         if (cacheProps.mcMaxSize == 0)
            cacheLog.setLevel(0);
      }
         
      mediaCache = new MediaCache(  cacheProps.mcMaxSize,
                                    cacheProps.mcForce,
                                    cacheProps.mcRecycle,
                                    cacheProps.mcDefaultExpire,
                                    cacheProps.mcCheckModifiedSince,
                                    cacheProps.diskBufferSize,
                                    cacheProps.netBufferSize,
                                    cacheLog);
                        
      if (cacheLog != null) {
         cacheLog.setLevel(cacheProps.logLevel);
         if (cacheProps.fcMaxSize == 0)
            cacheLog.setLevel(0);
      }
         
      fileCache = new FileCache( cacheProps.fcMaxSize,
                                 cacheProps.fcForce,
                                 cacheProps.fcRecycle,
                                 cacheProps.fcDefaultExpire,
                                 cacheProps.fcCheckModifiedSince,
                                 cacheProps.fcLoad,
                                 cacheProps.diskBufferSize,
                                 cacheProps.netBufferSize,
                                 cacheLog);

      // Leaves the log at the configured level after the last cache is built.
      if (cacheLog != null)
         cacheLog.setLevel(cacheProps.logLevel);
         
         
      // internal cache settings
         
      useInternalCaches          = cacheProps.useInternalCaches;
      // Internal cache settings are copied here only; setProperties never changes them.
      internalFontCacheMaxSize   = cacheProps.itcMaxSize;
      internalMediaCacheMaxSize  = cacheProps.imcMaxSize;
   }
   
   
   
   /**
    * Load external fonts specified in Flash orignal source document into script.
    *
    * @param         environment Environment in which operations are taking place.
    * @param         script Script for which external fonts are to be loaded.
    * @exception     GeneratorApiException.
    */    
   public void loadExternalFonts (FlashEnvironment environment, Script script) throws GeneratorApiException {

      try {
   
         int extFontCount = script.getExternalFontCount();
         
         
         // warn if there are external fonts to embed
         if (extFontCount > 0)
            logWarning(environment,resourceString("ExtFontWarn"));
         
              
         // load the fonts
            
         Object fontObject = null;
         for (int i = 0; i < extFontCount; i++) {
            fontObject = fetchExternalFont(environment, script.getExternalFontFile(i));
            if (fontObject != null) {
               Buffer externalFont = new Buffer();
               // The fetched font must be a byte array. A null fetch skips that index, and each
               // Buffer is released after its load, or its failure.
               try {
                  externalFont.write((byte[]) fontObject);
                  script.loadExternalFontBuffer(i, externalFont);
               } finally {
                  externalFont.release();
               }
            }
         }
      } catch (GeneratorApiException excApi) {
         // The failure is logged, then the same exception is rethrown.
         logError(environment, resourceString("ExtFontErrProcess"));
         throw excApi; 
      }
   }
   
   
   
   /**
    * Put a blank line in the cache log if there is a cache log.
    */        
   private void logBlankLine() {
      logBlankLine(false);
   }
  
  
   
   /**
    * Put a blank line in the cache log if there is a cache log.
    *
    *    @param forceLog If true, log bypasses normal logging threshold set by Cache Manager.
    */         
   private void logBlankLine(boolean forceLog) {
      if (cacheLog != null) {
         if (forceLog) {
            // Forcing is switched off again right after, so only this blank line bypasses the
            // level.
            cacheLog.setForce(true);
         }
         cacheLog.logMessage("", false);
         if (forceLog) {
            cacheLog.setForce(false);
         }
      }
   }
   
   
   
   /**
    * Write string to log, if there is a log.
    *
    * @param         msg String message to be logged.
    * @param         level Log level.
    */    
   private void logMessage(String msg, int level) {
      // A message is written only when its level is at most the log's current level. Level 2
      // messages need a log level of 2 or more.
      if ((cacheLog != null) && (level <= cacheLog.getLevel()))
         cacheLog.logMessage(msg);
   }

   
   
   /**
    * Write error string to the environment, or to stdout if there is no environment.
    *
    * @param         environment Environment for which error is being noted.
    * @param         error String error message to be logged.
    */    
   private void logError(FlashEnvironment environment, String error) {
      if (environment != null)
         environment.logError(error);
      else
         System.out.println(error);
   }  

   
   
   /**
    * Log hit counts of caches.
    *
    *    Surrounded by forced blank lines in the cache log.
    */    
   public void logHitCounts() {
      
      logBlankLine(true);
      if (requestCache != null)
         requestCache.logHitCounts();
         
      if (fontCache != null)
         fontCache.logHitCounts();
         
      if (mediaCache != null)
         mediaCache.logHitCounts();
   
      if (fileCache != null)
         fileCache.logHitCounts();
         
      logBlankLine(true);
   }

   
   
   /**
    * Write warning string to the environment, or to stdout if there is no environment.
    *
    * @param         environment Environment for which warning is being noted.
    * @param         warning String warning message to be logged.
    */    
   private void logWarning(FlashEnvironment environment, String warning) {
      if (environment != null)
         environment.logWarning(warning);
      else
         System.out.println(warning);
   }  

   
   
   /**
    * Make request string for caching from file path and query string.
    * 
    *    Sticks '?' between file and query string if query specified.   
    *
    * @param         inputFile Request path portion of query string.
    * @param         query String portion of query string.
    * @return        Request String.
    */    
   public String makeRequestString (String inputFile, String query) {
      
      if (inputFile == null)
         return null;
      
      // Example: "a.swt" and "x=1" give "a.swt?x=1". A null query gives "a.swt", and an empty
      // query gives "a.swt?".
      return (inputFile + (query!=null?"?" + query:""));
   }
   
  
              
   /**
    * Purges all caches.
    */    
   public void purgeCaches() {
      
      if ( requestCache != null)
         requestCache.purge();
      
      if (fontCache != null)
         fontCache.purge();
      
      if (mediaCache != null)
         mediaCache.purge();
      
      if (fileCache != null)
         fileCache.purge();
   }

   
   
   /**
    * Set cache properties.
    *
    * @param         cacheProps Cache properties.
    */    
   public void setProperties(CacheProperties cacheProps) {
      
      if (cacheLog != null) {
         // The blank line and message are written under the old level, because the new level is
         // set afterwards.
         logBlankLine();
         logMessage(cacheData("SettingCacheProps"),2);
         cacheLog.setLevel(cacheProps.logLevel);
         cacheLog.setCycle(cacheProps.logCycle,cacheProps.logsMax);
      }
      // Only caches that already exist are updated. A null cache is not recreated, and the
      // internal cache settings are left unchanged.
      if (requestCache != null) {
         requestCache.setMaxSize(cacheProps.rcMaxSize);
         requestCache.setForce(cacheProps.rcForce);
         requestCache.setDefaultExpire(cacheProps.rcDefaultExpire);
         requestCache.setRecycle(cacheProps.rcRecycle);
      }
      if (fontCache != null) {
         fontCache.setMaxSize(cacheProps.tcMaxSize);
         fontCache.setForce(cacheProps.tcForce);
         fontCache.setDefaultExpire(cacheProps.tcDefaultExpire);
         fontCache.setRecycle(cacheProps.tcRecycle);
         fontCache.setCheckModifiedSince(cacheProps.tcCheckModifiedSince);
         fontCache.setBufferSize(cacheProps.diskBufferSize,cacheProps.netBufferSize);
      }
      if (mediaCache != null) {
         mediaCache.setMaxSize(cacheProps.mcMaxSize);
         mediaCache.setForce(cacheProps.mcForce);
         mediaCache.setDefaultExpire(cacheProps.mcDefaultExpire);
         mediaCache.setRecycle(cacheProps.mcRecycle);
         mediaCache.setCheckModifiedSince(cacheProps.mcCheckModifiedSince);
         mediaCache.setBufferSize(cacheProps.diskBufferSize,cacheProps.netBufferSize);
         
      }
      if (fileCache != null) {
         fileCache.setMaxSize(cacheProps.fcMaxSize);
         fileCache.setForce(cacheProps.fcForce);
         fileCache.setDefaultExpire(cacheProps.fcDefaultExpire);
         fileCache.setRecycle(cacheProps.fcRecycle);
         fileCache.setCheckModifiedSince(cacheProps.fcCheckModifiedSince);
         fileCache.setBufferSize(cacheProps.diskBufferSize,cacheProps.netBufferSize);
         fileCache.setLoad(cacheProps.fcLoad);
         
      }
      if (cacheLog != null)
         logBlankLine();
   }

   
      
   /**
    * Strip Generator-specific parameters from request String.
    *
    * @param         request Request string specified as URL on command line, without quotes.
    * @return        Request string with generator-specific parameters removed.
    */    
   public String stripGeneratorParams(String request) {
      
      if (request == null)
         return null;
         
      String   newRequest = request;
      
      // check for query delimiter
      int queryIndex = request.indexOf('?');
      if (queryIndex > -1) {
         
         newRequest       = request.substring(0,queryIndex + 1);
         String   query   = request.substring(queryIndex + 1,request.length());

         // StringTokenizer skips empty tokens, so "x=1&&y=2" is rebuilt as "x=1&y=2".
         StringTokenizer st = new StringTokenizer(query,"&");
         
         String   token = null;
         boolean  firstOne = true;
         while (st.hasMoreTokens()) {
            token = st.nextToken();
            // Drops the tokens named "grc" or "gre"; "greeting=hi" and gmc and gme tokens stay.
            // When '?' is the first character, no token survives.
            // Example: "a.swt?x=1&grc=true&gre=500" becomes "a.swt?x=1".
            String name = (token.indexOf('=') > -1) ? token.substring(0,token.indexOf('=')) : token;
            if ((queryIndex > 0) && (!name.equals(requestCacheParam)) && (!name.equals(requestExpireParam))) {
               if (!firstOne)
                  newRequest = newRequest + "&";
               newRequest = newRequest + token;
               firstOne = false;
            }
         }
         
         // A query left empty loses its dangling '?'. "a.swt?grc=true" becomes "a.swt", and "?x=1"
         // becomes the empty string.
         if (newRequest.endsWith("?"))
            newRequest = newRequest.substring(0,newRequest.length() - 1);
      }
         
      return newRequest;
   }
   
   
   
   /**
    * Strip a leading and a trailing double quote from file path String.
    *
    * @param         filePath File path, possibly enclosed in double quotes.
    * @return        File path with surrounding double quotes removed.
    */    
   private String stripQuotes(String filePath) {
   
      // Removes at most one quote at each end, independently. "\"C:\fonts\"" becomes C:\fonts, and
      // a lone quote becomes empty.
      if (filePath.startsWith("\"")) 
         filePath = filePath.substring(1);
      if (filePath.endsWith  ("\"")) 
         filePath = filePath.substring(0,filePath.length() - 1);
         
      return filePath;
   }
   
   
   
   /** 
    * Whether internal caches are being used.
    *
    * @return        True if internal font and media caching is enabled, false if not.
    */    
   public boolean useInternalCache() {
      return useInternalCaches;   
   }
}
