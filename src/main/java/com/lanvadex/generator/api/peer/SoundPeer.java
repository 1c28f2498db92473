/*
 * Native create and release calls for a sound, linked from jflashgen.
 */
package com.lanvadex.generator.api.peer;

public class SoundPeer {
   public static native int New();
   public static native int Release(int pSound);
   
   
   static {
      System.loadLibrary("jflashgen");
   }
}
