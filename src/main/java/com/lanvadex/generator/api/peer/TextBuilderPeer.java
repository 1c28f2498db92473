/*
 * Declares native builder calls taking int handles, backed by the jflashgen library that is loaded
 * when the class initializes.
 */
package com.lanvadex.generator.api.peer;

public class TextBuilderPeer {
   public static native int New();
   public static native int Release(int pBuilder);
   
   public static native int Build(int pBuilder, int pText, int pBuffer);

   static {
      System.loadLibrary("jflashgen");
   }
}
