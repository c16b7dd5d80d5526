package com.rentatec.navigator_select.service.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Utility class that calculates MD5 value for a given file or uses the
 * previously computed value if the file was stored in internal cache
 */
public class Md5Calculator
{
      private static HashMap<String, String> cache; // used to store file names
      // and their MD5 values
      
      /**
       * Method used to compute MD5 values of files and store them into a HashMap
       * 
       * @param file is of File type. Represents the file which MD5 value needs
       *           to be calculated
       * @return String - represents the MD5 value as String, or an empty String on error
       */
      public static String computeMd5( File file )
      {
            String digest = "";
            if ( cache.containsKey( file.getName() ) )
            {
                  Log.d( "MD5 Partner" , "MD5 found cached for " + file.getName() + "-" + cache.get( file.getName() ) );
                  return cache.get( file.getName() );
            }
            try
            {
                  MessageDigest md = MessageDigest.getInstance( "MD5" );
                  FileInputStream fis = new FileInputStream( new File( file.getPath() ) );
                  
                  byte[] dataBytes = new byte[ 1024 ];
                  int bytesCounter = 0;
                  try
                  {
                        while ( ( bytesCounter = fis.read( dataBytes ) ) != -1 )
                        {
                              md.update( dataBytes , 0 , bytesCounter );
                        }
                  }
                  finally
                  {
                        fis.close();
                  }
                  
                  byte[] bytes = md.digest();
                  
                  StringBuffer sb = new StringBuffer();
                  for ( int i = 0; i < bytes.length; i++ )
                  {
                        sb.append( Integer.toString( ( bytes[ i ] & 0xff ) + 0x100 , 16 ).substring( 1 ) );
                  }
                  
                  StringBuffer hexString = new StringBuffer();
                  for ( int i = 0; i < bytes.length; i++ )
                  {
                        String hex = Integer.toHexString( 0xFF & bytes[ i ] );
                        if ( hex.length() == 1 )
                        {
                              hexString.append( '0' );
                        }
                        hexString.append( hex );
                  }
                  
                  Log.d( "MD5 Partner" , "MD5 For file: " + file.getName() + ", digest(in hex format): " + hexString.toString() );
                  
                  cache.put( file.getName() , hexString.toString() );
                  
                  digest = hexString.toString();
            }
            
            catch ( Exception e )
            {
                  Log.d( "Filecheker" , "Error when computing MD5 for file: " + file.getName() + ". " + e );
            }
            
            return digest;
      }
      
      /**
       * Method that sets the cache unordered HashMap
       * 
       * @param cache is of HashMap type. HashMap parameter; contains the
       *           computed MD5 values
       */
      public static void setCache( HashMap<String, String> cache )
      {
            Md5Calculator.cache = cache;
      }
}
