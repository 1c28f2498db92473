/*
 * Native calls that create and release a text object and set its alignment, margins, spacing,
 * color, font, position and string. Each setter takes an int text handle as its first argument.
 * The static block loads jflashgen when the class is initialized, before any of these calls can be
 * made.
 */
package com.lanvadex.generator.api.peer;

public class TextPeer {
   public static native int New();
   public static native int Release(int pText);
   
   public static native int GetBounds(int pText, int bounds[]);
   
   public static native int SetAlignment(int pText, int alignment);
   public static native int SetCenter(int pText, int centerX, int centerY);
   public static native int SetColor(int pText, int colorRef);
   public static native int SetFont(int pText, int font);
   public static native int SetIndent(int pText, int indent);
   public static native int SetLeading(int pText, int leading);
   public static native int SetLeftMargin(int pText, int leftMargin);
   public static native int SetLineWidth(int pText, int lineWidth);
   public static native int SetPosition(int pText, int pPoint);
   public static native int SetRgb(int pText, int rgb);
   public static native int SetRightMargin(int pText, int rightMargin);
   public static native int SetSize(int pText, int height);
   public static native int SetSpacing(int pText, int spacing);
   public static native int SetString(int pText, String string);   


   
   static {
      // Runs once when the class is first initialized; if jflashgen cannot be found,
      // UnsatisfiedLinkError is thrown and none of these native methods can be used.
      System.loadLibrary("jflashgen");
   }
}
