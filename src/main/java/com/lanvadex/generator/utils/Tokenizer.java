/*
 * Splits a string into trimmed tokens separated by a delimiter character, where an escape
 * character makes the next character literal. Callers may set the delimiter, escape and culling,
 * then call nextToken until it returns null; reset rewinds to the start.
 */
package com.lanvadex.generator.utils;

public class Tokenizer
{
   private boolean cullEmptyTokens = false;

   private String input;  // input string
   private int position;  // char position in string
   /**
    * Stays 0 when the input is null, so EOS is true at once.
    */
   private int length;    // input string length

   private char delimiter; // input string tokens delimiter
   private char escape;    // input string escape character

   public Tokenizer(String s)
   {
      input = s;
      if(input != null)
         length = input.length();
      position = 0;
      delimiter = ',';
      escape = '\\';
      cullEmptyTokens = false;
   }

   public boolean EOS()
   {
      return(position >= length);
   }

   private char charAtOrNewline(int pos)
   {
      if ((pos < 0) || (pos >= length))
         return('\n');
      return(input.charAt(pos));
   }

   public void cullEmptyTokens(boolean cull) // defaults to false
   {
      cullEmptyTokens = cull;
   }

   private char currentChar()
   {
      char c = input.charAt(position);

      // An escape yields the character after it; a trailing escape yields a space.
      if (c == escape)
      {
         if(position < length-1)
            c = input.charAt(position+1);
         else
            c = ' ';
      }
      return(c);
   }

   private void advance()
   {
      // Skips the escape and its escaped character together, matching what currentChar read.
      if (charAtOrNewline(position) == escape)
         position += 2;
      else
         position++;
   }

   private boolean atDelimiter()
   {
      if (input.charAt(position) == delimiter)
      {
         // a delimiter counts only if preceded by an even number of escapes
         int escapeCount = 0;
         int i = position-1;
         while (charAtOrNewline(i) == escape)
         {
            escapeCount++;
            i--;
         }
         // In "a\,b" one escape precedes the comma, an odd count, so the comma is kept as text.
         return((escapeCount % 2) == 0);
      }
      return(false);
   }

   public String nextToken()
   {
      String token = "";
      char c;

      if(EOS())
         return(null);
      if(cullEmptyTokens)
      {
         // Skip leading delimiters so empty tokens are dropped
         while(!EOS() && atDelimiter())
            advance();
      }
      while(!EOS() && !atDelimiter())
      {
         c = currentChar();
         token += c;
         advance();
      }
      // Steps past the delimiter that ended the token.
      advance();
      return(token.trim());
   }

   public void reset()
   {
      position = 0;
   }

   public void setDelimiter(char delim)
   {
      delimiter = delim;
   }

   public void setEscape(char esc)
   {
      escape = esc;
   }

}
