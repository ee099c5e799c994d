/*
 * Caches the app's preference values in a map so game code can read flags and integers without
 * touching SharedPreferences. loadValues walks two XML preference definitions. For each checkbox
 * entry it stores the saved value or the XML default, and for the advanced checkboxes it also
 * stores value and default integers. setFlag and setInteger change only the cache, so the next
 * loadValues rebuilds it from storage and drops those changes. writeDefaults writes the agreement
 * defaults to storage without refreshing the cache.
 */
package app.game;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class Preferences {
	private Map values = new HashMap<>();
	private final SharedPreferences prefs;
	private final MainActivity activity;
	
	public Preferences(MainActivity activity) {
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		this.activity = activity;
		loadValues();
	}
	
	/**
	 * Missing keys and null entries read as false; a non-Boolean entry throws ClassCastException.
	 */
	public Boolean getFlag(String key) {
		Boolean result;
		if (values.get(key) != null) 
			result = (Boolean) values.get(key);
		else 
			result = false;
		return result;
	}
	
	public Integer getInteger(String key) {
		// The custom penalty amount falls back to its _default entry, which is the XML bidValue,
		// when its _value is null; loadValues sets it to null while the option is off. Any other
		// key may return null, and a non-Integer entry throws ClassCastException.
		if (key.equals("agr_penalty_custom_amount_value") && values.get(key)==null) {
			key = "agr_penalty_custom_amount_default";
		}
		return (Integer) values.get(key);
	}

    public void loadValues() {
    	// A new map, so earlier setFlag or setInteger changes are discarded.
    	values = new HashMap<>();
    	Resources res = activity.getResources();
    	XmlResourceParser xpp = res.getXml(R.xml.pref_agreement);
    	try {
    		int event;
			// Steps past the start-of-document event before the loop reads the first event type.
			xpp.next();
			event = xpp.getEventType();
    		while (event != XmlPullParser.END_DOCUMENT) {
    			if (event == XmlPullParser.START_TAG) {
    				if (xpp.getName().equals("CheckBoxPreference")) {
    					String key = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","key");
    					String def = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","defaultValue");
   						// Boolean.valueOf gives false for a missing defaultValue or any text other
   						// than "true".
   						values.put(key, prefs.getBoolean(key, Boolean.valueOf(def).booleanValue()));
    				}
    			}
    			if (event == XmlPullParser.START_TAG) {
    				if (xpp.getName().equals("CheckboxAdvPreference")) {
    					String key = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","key");
    					String def = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","defaultValue");
    					String bid = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","bidValue");
    					
    					boolean bool_val = prefs.getBoolean(key, Boolean.valueOf(def).booleanValue());
    					values.put(key,bool_val);
    					// Only an enabled option exposes its stored integer, which is 0 if none
    					// was saved; a disabled option maps to null.
    					if (bool_val) {
    						values.put(key + "_value", prefs.getInt(key + "_value", 0));
    					} else {
        					values.put(key + "_value", null);
    					}
    					// Integer.valueOf throws on a missing or non-numeric bidValue. The catch
    					// below then ends parsing of this file, keeping the entries already read.
    					values.put(key + "_default", Integer.valueOf(bid));
    				}
    			}
    			event = xpp.next();
    		}
    	} catch (Exception e) {e.printStackTrace();} finally {xpp.close();}
    	
    	xpp = res.getXml(R.xml.pref_main);
    	try {
    		int event;
			xpp.next();
			event = xpp.getEventType();
    		while (event != XmlPullParser.END_DOCUMENT) {
    			if (event == XmlPullParser.START_TAG) {
    				if (xpp.getName().equals("CheckBoxPreference")) {
    					String key = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","key");
    					String def = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","defaultValue");
   						values.put(key, prefs.getBoolean(key, Boolean.valueOf(def).booleanValue()));
    				}
    			}
    			event = xpp.next();
    		}
    	} catch (Exception e) {e.printStackTrace();} finally {xpp.close();}
    	
    	// -1 marks a missing GAMEPLAY_DIFFICULTY_1. Both numbered keys are then seeded from
    	// GAMEPLAY_DIFFICULTY, or 0 if that key is absent too. Only _1 is checked, so if _1 exists
    	// and _2 is missing, _2 reads as 0.
    	if (prefs.getInt("GAMEPLAY_DIFFICULTY_1", -1) == -1) {
    		prefs.edit().putInt("GAMEPLAY_DIFFICULTY_1", prefs.getInt("GAMEPLAY_DIFFICULTY", 0)).apply();
    		prefs.edit().putInt("GAMEPLAY_DIFFICULTY_2", prefs.getInt("GAMEPLAY_DIFFICULTY", 0)).apply();
    	}
    	values.put("GAMEPLAY_DIFFICULTY_1", prefs.getInt("GAMEPLAY_DIFFICULTY_1", 0));
    	values.put("GAMEPLAY_DIFFICULTY_2", prefs.getInt("GAMEPLAY_DIFFICULTY_2", 0));
    }
    
    /**
     * Writes only the pref_agreement defaults, including each advanced option's bidValue as its
     * _value. The values map is not touched, so loadValues must run before reads see these
     * defaults.
     */
    public void writeDefaults() {
    	XmlResourceParser xpp = activity.getResources().getXml(R.xml.pref_agreement);
    	try {
    		int event;
			xpp.next();
			event = xpp.getEventType();
    		while (event != XmlPullParser.END_DOCUMENT) {
    			if (event == XmlPullParser.START_TAG) {
    				if (xpp.getName().equals("CheckBoxPreference")) {
    					String key = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","key");
    					String def = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","defaultValue");
   						PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, Boolean.valueOf(def)).apply();
    				}
    			}
    			if (event == XmlPullParser.START_TAG) {
    				if (xpp.getName().equals("CheckboxAdvPreference")) {
    					String key = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","key");
    					String def = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","defaultValue");
    					String bid = xpp.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand","bidValue");

   						PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, Boolean.valueOf(def)).apply();
   						PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key + "_value", Integer.valueOf(bid)).apply();
    				}
    			}
    			event = xpp.next();
    		}
    	} catch (Exception e) {e.printStackTrace();} finally {xpp.close();}    	
    }
    
	/**
	 * Changes only the in-memory cache; nothing is written to SharedPreferences.
	 */
	public void setFlag(String key, boolean value) {
		values.put(key,value);
	}
	
	public void setInteger(String key, Integer value) {
		values.put(key,value);
	}

}
