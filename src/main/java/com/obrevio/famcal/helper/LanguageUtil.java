/*
 * Applies the language stored in the app's default shared preferences to its resources and checks
 * whether the current default locale still matches it. The setting_language value is a string
 * index from 0 to 8: init maps it to a locale, sets that on the resource configuration and as the
 * JVM default, and fixes the font scale at 1.1. isSameWithSetting maps the default locale's
 * language back through the same index table, so both switch statements must stay in step. The
 * remaining methods only set the font scale, to 1.1 or 1.0.
 */
package com.obrevio.famcal.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LanguageUtil {

    public static void changeAppLanguage(Context c) {

		init(c);

    }
    
	
	public static void init(Context c) {
		SharedPreferences sharedPrefs = c.getSharedPreferences(c.getPackageName() 
				+"_preferences", Context.MODE_PRIVATE);
		// With no stored value nothing changes and the system locale stays; a non-numeric value
		// makes parseInt throw.
		if(!sharedPrefs.getString("setting_language", "").equals("")){
	    	int language = Integer.parseInt(sharedPrefs.getString("setting_language", ""));
			
	        Resources res = c.getResources();
	        DisplayMetrics dm = res.getDisplayMetrics();
	        Configuration config = res.getConfiguration();

	        Locale newLocale = Locale.US;


	        	// Any index outside 0 to 8 falls back to US English.
	        	switch (language)
		    	{
		    	 case 0:
		    		 newLocale = Locale.US;
		    	    break; 
		    	 case 1:
		    		 newLocale = Locale.GERMANY;
		    		break;
		    	 case 2:
		    		 newLocale = new Locale("es", "ES");
		    		break;
		    	 case 3:
		    		 newLocale = new Locale("fi", "FI");
		    		break;
		    	 case 4:
		    		 newLocale = Locale.FRANCE;
		    		break;
		    	 case 5:
		    		 newLocale = Locale.ITALY;
		    		break;
		    	 case 6:
		    		 newLocale = Locale.JAPAN;
		    		break;
		    	 case 7:
		    		 newLocale = new Locale("pt", "PT");
		    		break;
		    	 case 8:
		    		 newLocale = Locale.CHINA;
		    		break;
		    	 default:
		    		 newLocale = Locale.US;
		    		break;
		    	} 
			
	        if (Build.VERSION.SDK_INT >= 17) {
				config.setLocale(newLocale);
			} else {
				config.locale = newLocale;
			}

	        // Setting the JVM default as well is what isSameWithSetting reads back later.
	        Locale.setDefault(newLocale);
			config.fontScale = 1.1f;
	        // updateConfiguration changes these Resources in place, so later lookups through them
	        // use the new locale and scale.
	        res.updateConfiguration(config, dm);
		
	        if(android.os.Build.VERSION.SDK_INT>23){
	        	c.createConfigurationContext(config);

	        }
		}
    }    


    public static boolean isSameWithSetting(Context c) {
    	boolean issame=true;
		SharedPreferences sharedPrefs = c.getSharedPreferences(c.getPackageName()
				+"_preferences", Context.MODE_PRIVATE);
		// With no stored language the result stays true.
		if(!sharedPrefs.getString("setting_language", "").equals("")){
	    	
			String mylanger= StringCaseUtil.changelowcase(Locale.getDefault().getLanguage());
	    	
	    	int language = 0;
	        	// Only the language code is compared, so a default of de_AT still maps to 1; any
	        	// unlisted language, en included, maps to 0 and so matches a stored 0.
	        	switch (mylanger)
		    	{
		    	 case "de":
		    		 language=1;
		    	    break; 
		    	 case "es":
		    		 language=2;
		    		break;
		    	 case "fi":
		    		 language=3;
		    		break;
		    	 case "fr":
		    		 language=4;
		    		break;
		    	 case "it":
		    		 language=5;
		    		break;
		    	 case "ja":
		    		 language=6;
		    		break;
		    	 case "pt":
		    		 language=7;
		    		break;
		    	 case "zh":
		    		 language=8;
		    		break;
		    	 default:
		    		 language=0;
		    		break;
		    	}
	                    
	
	    	int oldsetlanger=Integer.parseInt(sharedPrefs.getString("setting_language", ""));
			Log.v("mtest","onDraw  default1111"+mylanger+"  "+oldsetlanger);
	    	
	    	if(oldsetlanger==language) {
				issame = true;
	    	}else{
				issame = false;
	    	}
		
		}
    	
		return issame;
    }

	public static void setfontscale(Context c, SPHelper spHelper) {
        Resources res = c.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
		config.fontScale = 1.1f;
        res.updateConfiguration(config, dm);
	}

	/**
	 * Resets the scale to 1.0, undoing the 1.1 that init and setfontscale apply.
	 */
	public static void setfontscalenormal(Activity activity, SPHelper spHelper) {
		Resources res = activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration config = res.getConfiguration();
		config.fontScale = 1.0f;
		res.updateConfiguration(config, dm);
	}

	public static void setfontscale(Activity activity, SPHelper spHelper) {
		Resources res = activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration config = res.getConfiguration();
		config.fontScale = 1.1f;
		res.updateConfiguration(config, dm);
	}
}
