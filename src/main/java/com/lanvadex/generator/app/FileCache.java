package com.lanvadex.generator.app;

import com.lanvadex.generator.utils.GenUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
  * See base class for documentation.
  */

public class FileCache extends URLCache {

    private final String indexFileName = "index.dat";
    private final String indexHeader = "Generator Disk Cache Index - DO NOT EDIT!";
    private final String pathSeparator = "/";
    
    private String   cachePath = null;              //  Path to the cache
    private boolean  flushed   = false;
    private boolean  load      = false;             //  Load the index on startup?

    /**
      * See base class for documentation.
      */

    public FileCache( long          maxSize,
                      boolean       force,
                      boolean       recycle,
                      long          expire,
                      boolean       checkModifiedSince,
                      boolean       load,
                      int           diskBufferSize,
                      int           netBufferSize,
                      CacheLog      log )
    {
        super( maxSize,
               force,
               recycle,
               expire,
               checkModifiedSince,
               diskBufferSize,
               netBufferSize,
               log );

        this.load = load;

        if ( this.load )
            loadIndex();
        else if ( maxSize > 0 ) 
            cleanCache( true );
    }
    
    /**
      * Clean up the cache directory.  Removes expired cache entries and any
      * files in the directory that have no entry in the index.  The index file
      * itself is only removed when called from the constructor.
      */

    private synchronized void cleanCache( boolean inConstructor ) 
    {
        if ( mIndex == null )
            return;
        
        logCacheMessage( getResString( "CleaningCacheDirectory" ), 2 );

        //
        //  Locate the index file and the cache directory.
        //

        File indexFile = getIndexFile();
        String indexFileStr = null;
        if ( indexFile != null && indexFile.exists() ) {
            indexFileStr = indexFile.getPath();
        }

        String cacheFilePath = getCachePath();
        if ( cacheFilePath == null ) {
            return;
        }

        File dir = new File( makeJavaPretty( cacheFilePath ) );
        if ( dir == null ) {
            return;
        }
        
        //
        //  Process all of the files in the directory removing any stale
        //  files.
        //
        
        GenCacheEntry   entry  = null;
        boolean         delete = false;
    
        File fileList[];

        if ( GenUtils.isJava2() )
        {
            fileList = dir.listFiles();

            if ( fileList == null ) {
                return;
            }
        }
        else
        {
            String nameList[] = dir.list();
        
            if ( nameList == null ) {
                return;
            }
            
            fileList = GenUtils.makeFileArray( dir, nameList );
            if ( fileList == null ) {
                return;
            }
        }

        int max = Array.getLength( fileList );

        for ( int i = 0; i < max; i++ ) 
        {
            if ( fileList[i] == null )
                continue;
            
            String cacheFile = fileList[i].getPath();

            if ( (! inConstructor) && indexFileStr != null && cacheFile.equals( indexFileStr ) )
                //  We don't delete the index file at runtime, only when the object is constructed.
                continue;

            //
            //  Make sure we have an entry in the cache for this file, and
            //  that the entry is still valid.
            //
            
            delete = true;
            entry = null;
            
            Enumeration enumera = mIndex.elements();
            if ( enumera == null )
                return;

            while ( enumera.hasMoreElements() )
            {
                GenCacheEntry candidate = (GenCacheEntry)enumera.nextElement();
                if ( candidate.value.equals( cacheFile ) )
                {
                    entry = candidate;
                    if ( ! isCacheEntryExpired( entry ) )
                        delete = false;
                
                    break;
                }
            }

            if ( delete == true )
            {
                if ( entry != null )
                    removeCacheEntry( entry );
                else
                {
                    logCacheMessage( getResString( "DeletingCacheFile" ) + 
                                     fileList[i].toString(), 2 );
                    fileList[i].delete();
                }
            }
        }
    }

    /**
     *  Create a new index file, either brand new or truncated.
     *
     *  @return The index file or null if something failed.
     */

    private File createIndexFile()
    {
        File indexFile = null;

        try 
        {
            indexFile = getIndexFile();
            if ( indexFile == null ) {
                throw new IOException( getResString( "CouldntGetIndexFile" ) );
            }

            if ( indexFile.exists() ) {
                indexFile.delete();
                if ( GenUtils.createNewFile( indexFile ) == false ) {
                    throw new IOException( getResString( "CreateNewFileFailed" ) );
                }
            }
            else {
                if ( GenUtils.createNewFile( indexFile )  == false ) {
                    throw new IOException( getResString( "CreateNewFileFailed" ) );
                }
            }
        }
        catch ( IOException exp ) {
            System.out.println( exp );
            indexFile = null;
        }
        catch ( SecurityException exp ) 
        {
            System.out.println( exp );
            indexFile = null;
        }

        return indexFile;
    }

    //------------------------------------------------------------------------
    //
    //  Create a new cache file.  
    //                                      
    //  return The new file or null if something failed.
    //
    //------------------------------------------------------------------------

    private File createCacheFile( String ext )
    {
        File retFile = null;
        
        try 
        {
            if ( ext.length() != 4 )
                ext = ".gen";

            String cacheFilePath = getCachePath();
            if ( cacheFilePath == null ) {
                throw new IOException( getResString( "InvalidCachePath" ) );
            }
            File dir = new File( makeJavaPretty( cacheFilePath ) );
            if ( dir == null ) {
                throw new IOException( getResString( "InvalidCacheDirectory" ) );
            }

            //
            //  Create a unique file in the cache directory.
            //

            retFile = GenUtils.createTempFile( "gen", ext, dir );
            logCacheMessage( getResString( "CreatedNewCacheFile" ) + retFile.getName(), 5 );
        }
        catch ( IOException exp ) {
            System.out.println( exp );
            retFile = null;
        }

        return retFile;
    }

    /**
      * Flushes the cache unless it has already been flushed.
      */
    
    protected void dispose() 
    {
        if ( flushed )
            return;
        
        flush();
    }
    
    /**
      * See base class for documentation.
      */

    public void flush()
    {
        if ( ! isCacheEnabled() )
            return;
        
        logCacheMessage( getResString( "Flushing" ), 2 );
        writeIndex();
        flushed = true;
    }

    /**
     *  Get a File for the index file.
     *
     *  @return The index file or null if something failed.
     */

    private File getIndexFile() 
    {
        String cacheFilePath = getCachePath();
        if ( cacheFilePath == null )
            return null;
        
        String indexFilePath = new StringBuffer( cacheFilePath )
                                .append( pathSeparator ).append( indexFileName ).toString();
        
        return new File( makeJavaPretty( indexFilePath ) );
    }
    
    /**
     *  Get the path to the cache directory, creating it if necessary.
     *
     *  @return The path or null if something failed.
     */
    
    private String getCachePath()
    {
        if ( cachePath == null )
        {
            String installPath = System.getProperty( "com.lanvadex.generator.installpath" );
            cachePath = installPath.replace( System.getProperty( "file.separator" ).charAt( 0 ), pathSeparator.charAt( 0 ) );
            cachePath = cachePath + pathSeparator + "cache" + pathSeparator;
            
            File cacheDir = new File( makeJavaPretty( cachePath ) );
            if ( ! cacheDir.exists() )
                if ( ! cacheDir.mkdir() )
                    return null;
        }
        
        return cachePath;
    }

    /**
      * See base class for documentation.
      */
    
    protected Object getCacheURL( URL url )
    {
        Object path = null;

        if ( ( path = super.getCacheURL( url ) ) == null )
            return null;

        try 
        {
            return readFile( (String)path );
        }
        catch ( IOException exp ) {
            return null;
        }
    }

    /**
     *  Get the setting of the flag to read the index file on startup.
     *
     *  @return True if the flag is set, false otherwise.
     */

    public boolean getLoad()
    {
        return load;
    }

    /**
     *  Load the index file if the Cache is enabled.
     */

    public void loadIndex()
    {
        logCacheMessage( getResString( "LoadingIndex" ), 2 );
        
        if ( isCacheEnabled() )
            readIndex();
    }

    /**
      * See base class for documentation.
      */

    protected void logCacheMessage( String message, int logLevel )
    {
        if ( mLog != null )
            super.logCacheMessage( "FileCache: " + message, logLevel );
    }

    
    //------------------------------------------------------------------------
    /**
     *  Given a generic filename, return the matching File if it exists.
     *
     *  @param fileName The cannonical file name.
     *  @return The file if it exists, null otherwise.
     */
    //------------------------------------------------------------------------

    private File getExistingFile( String fileName )
    {
        File file = null;
        
        if ( fileName == null )
            return file;

        file = new File( makeJavaPretty( fileName ) );
        
        if ( file.exists() )
            return file;

        return null;
    }

    /**
     *  Read in the existing index file.
     */

    private synchronized void readIndex() 
    {
        if ( mIndex == null )
            return;
        
        //
        //  See if the file exists.
        //

        File indexFile = getIndexFile();
        
        if ( indexFile == null || ! indexFile.exists() )
            //
            //  If the file doesn't exist, just return.
            //
            return;

        //
        //  Make sure the cache directory is available.
        //

        String cacheFilePath = getCachePath();
        if ( cacheFilePath == null ) {
            return;
        }

        File dir = new File( makeJavaPretty( cacheFilePath ) );
        if ( dir == null ) {
            return;
        }
        
        try 
        {
            FileInputStream fin = new FileInputStream( indexFile );

            BufferedReader br = new BufferedReader( new InputStreamReader( fin ) );

            try 
            {
                String txtln;
                
                //
                //  Verify that the header is correct.
                //
                
                txtln = br.readLine();
                if ( ! indexHeader.equals( txtln ) )
                    return;

                //
                //  Load the cache index.
                //      
                
                for ( txtln = br.readLine(); txtln != null ; txtln = br.readLine() )
                {
                    //  The key may hold commas: the last four fields are read from the right.
                    int split = txtln.length();
                    for ( int i = 0; i < 4; i++ )
                        split = txtln.lastIndexOf( ',', split - 1 );
                    StringTokenizer st = new StringTokenizer( txtln.substring( split + 1 ), "," );
                    GenCacheEntry entry = new GenCacheEntry();
                    entry.key = txtln.substring( 0, split );
                    entry.value = st.nextToken();
                    entry.size = Long.parseLong( st.nextToken() );
                    entry.time = Long.parseLong( st.nextToken() );
                    entry.expires = Long.parseLong( st.nextToken() );
                    entry.hits = 0;
                    
                    if ( isCacheEntryExpired( entry ) == false )
                        //
                        //  Skip entries that have already expired.
                        //
                    {
                        //
                        //  See if there is a file associated with the key.
                        //
                        
                        boolean fileExists = fileExists( (String)entry.value );
                        if ( fileExists )
                        {
                            //
                            //  The file exists so insert the entry into the cache.
                            //

                            boolean cacheAvailable = setCacheEntry( entry );
                            if ( ! cacheAvailable )
                                break;
                        }
                    }
                }
                
                cleanCache( false );
            }
            catch ( IOException exp ) {
                System.out.println( exp );
            }
            finally {
                try { br.close(); } catch ( IOException exp ) { }
            }
        }
        catch ( FileNotFoundException exp ) {
            System.out.println( exp );
        }
    }
    
    /**
      * See base class for documentation.
      */

    protected byte[] readURLInputStream( URL url, InputStream is, long length, 
        int bufferSize, boolean cache, long expire ) throws IOException
    {
        byte[] data = null;

        try
        {
            //
            //  Only cache the stream when caching is enabled and either forced or requested.
            //
            
            if ( isCacheEnabled() && ( getForce() || cache ) )
            {
                //
                //  Remove all of the extra stuff from the file name so that the extension remains.
                //  Example: file.ext?x=0,y=100 is reduced to .ext.
                //

                String fileName = url.getFile();

                int extOffset = fileName.lastIndexOf( '.' );
                
                if ( extOffset != -1 )
                    fileName = fileName.substring( extOffset );
                
                int fileOffset = fileName.indexOf( '?' );
                
                if ( fileOffset != -1 )
                    fileName = fileName.substring( 0, fileOffset );
                
                //
                //  Create the cache file to hold the stream.
                //

                File cacheFile = createCacheFile( fileName );

                if ( cacheFile == null )
                    throw new IOException( getResString( "ErrorCreatingNewCacheFile" ) );

                //
                //  Write the stream to the cache file.
                //

                data = readInputStream( is, length, bufferSize );
                if ( data == null ) {
                    throw new IOException( getResString( "ErrorReadingInputStream" ) );
                }
                
                FileOutputStream fos = new FileOutputStream( cacheFile );

               //
               //  Write out the data.
               //

                try
                {
                    fos.write( data, 0, data.length );
                }
                finally {
                    fos.close();
                }

                //
                //  Set the data in the local cache hashtable.
                //

                String fullPath = cacheFile.getPath();

                if ( fullPath == null )
                    throw new IOException( getResString( "ErrorReadingInputStream" ) );

                setCacheURL( url, fullPath, data.length, expire );
            }
        }
        catch ( IOException exp ) {
            throw exp;
        }        
        
        return data;
    }

    /**
     *  Local files are not cached by this class; always returns null.
     */

    protected byte[] readURLLocalFile( URL url, boolean force, long expire ) throws IOException
    {
        byte[] retBytes = null;

        return retBytes;
    }

    /**
      * See base class for documentation.
      */

    protected synchronized void removeCacheEntry( GenCacheEntry entry )
    {
        if ( entry == null )
            return;

        File file = getExistingFile( (String)entry.value );
        if ( file != null )
            file.delete();

        super.removeCacheEntry( entry );
    }

    /**
     *  Set the flag to read the index file on startup.
     */

    public void setLoad( boolean setValue )
    {
        load = setValue;
    }
    
    //------------------------------------------------------------------------
    /**
     *  Check whether the given generic filename refers to an existing file.
     *
     *  @param fileName The cannonical file name.
     *  @return True if the file exists, false otherwise.
     */
    //------------------------------------------------------------------------

    private boolean fileExists( String fileName )
    {
        boolean returnValue = false;
        
        fileName = makeJavaPretty( fileName );

        File file = new File( fileName );

        if ( file != null)
            returnValue = file.exists();

        return returnValue;
    }

    /**
      * See base class for documentation.
      */

    protected boolean verifyCacheValue( GenCacheEntry entry )
    {
        if ( entry == null )
            return false;

        return (getExistingFile( (String)entry.value ) != null);
    }

    /**
      * Write the in-memory index to disk.
      */

    private synchronized void writeIndex()
    {
        if ( mIndex == null || mIndex.size() == 0 )
            //
            //  There is no index to write, just return.
            //
            return;

        //
        //  Clean out the cache.
        //
        
        cleanCache( false );
        
        FileWriter fw = null;
        try 
        {
            //
            //  Get a new index file, either brand new or truncated.
            //      

            File indexFile = createIndexFile();
            if ( indexFile == null ) {
                throw new IOException( getResString( "CouldntCreateIndexFile" ) );
            }

            fw = new FileWriter( indexFile );
            fw.write( indexHeader + "\r\n" );
            
            //
            //  Dump the contents of the hash into the index file.
            //

            Enumeration enumera = mIndex.keys();

            while ( enumera.hasMoreElements())
            {
                String key = (String)enumera.nextElement();
                GenCacheEntry ce = (GenCacheEntry)mIndex.get( key );

                if ( isCacheEntryExpired( ce ) == true )
                    continue;

                if ( fileExists( (String)ce.value ) )
                    //  Only write the index entry if the file exists.
                {   
                    fw.write( ce.key + "," + ce.value + "," + ce.size + "," + ce.time + "," + ce.expires + "\r\n" );
                }
            }

            fw.flush();
        }
        catch ( IOException exp ) {
            System.out.println( exp );
        }
        finally {
            try { if ( fw != null ) fw.close(); } catch ( IOException exp ) { }
        }
    }
}
