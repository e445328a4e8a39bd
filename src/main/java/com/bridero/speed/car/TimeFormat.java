/*
 * Turns a time in seconds into a minutes:seconds.hundredths string, truncating rather than
 * rounding at each step.
 */
package com.bridero.speed.car;

public final class TimeFormat
{
   public static String formatTime(float time)
   {
      int intTime = (int)(time * 1000.0f);

      String currentString;
      int minutes;
      int seconds;
      int hundredth;

      // Example: 83.456 gives about 83456 ms, then 45 hundredths, 1 minute and 23 seconds, so
      // "01:23.45".
      hundredth = intTime - intTime / 1000 * 1000;
      hundredth = hundredth / 10;
      seconds = intTime / 1000;
      minutes = seconds / 60;
      seconds = seconds - minutes * 60;

      currentString = String.format("%02d:%02d.%02d", minutes, seconds, hundredth);

      return(currentString);
   }
}
