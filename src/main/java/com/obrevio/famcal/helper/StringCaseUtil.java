/*
 * Offers two static string helpers: one reports whether a string contains any ASCII capital letter
 * A to Z, the other lowercases it.
 */
package com.obrevio.famcal.helper;

import java.util.regex.Pattern;

public class StringCaseUtil {
   public static boolean HasHighCase(String str){

      for (int i = 0; i <= str.length(); i++) {

      }
      String regex = "[A-Z]";
      Pattern p = Pattern.compile(regex);
      if (p.matcher(str).find()) {

         return true;

      }

      else {

         return false;

      }
   }
   public static String changelowcase(String str){
      return str.toLowerCase();
   }
}
