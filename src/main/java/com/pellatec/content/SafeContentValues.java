package com.pellatec.content;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ContentValuesが持つ各関数の部分を安全に実行するためのクラス
 *
 *
 */
public class SafeContentValues {

    /**
     * 内部変数
     */
    ContentValues cv;

    /**
     * コンストラクタ
     * @param cv
     */
    public SafeContentValues(ContentValues cv) {
        // Kept by reference, not copied. If it is null, every defaulted getter returns its default
        // because the NullPointerException is swallowed.
        this.cv = cv;
    }

    /**
     * ContentValuesを取得
     * @return
     */
    public ContentValues getContent() {
        return cv;
    }

    /**
     * boolean値で取得
     * @param key key value
     * @param defaultValue default value
     * @return valule
     */
    public boolean getAsBoolean(String key, boolean defaultValue) {
        boolean ret = defaultValue;
        try {
            if ( cv.containsKey(key) ) {
                // ContentValues returns null for a null or unconvertible value. Unboxing that null
                // throws NullPointerException, which is swallowed, so the default is kept.
                ret = cv.getAsBoolean(key);
            }
        } catch( Exception e ) {
            // exception do nothing
        }
        return ret;
    }

    /**
     * Integer値で取得
     * @param key key value
     * @param defaultValue default value
     * @return value
     */
    public int getAsInteger(String key, int defaultValue) {
        int ret = defaultValue;
        try {
            if ( cv.containsKey(key) ) {
                ret = cv.getAsInteger(key);
            }
        } catch( Exception e ) {
            // exception do nothing
        }
        return ret;
    }

    /**
     * Short値で取得
     * @param key key value
     * @param defaultValue default value
     * @return value
     */
    public short getAsShort(String key, short defaultValue) {
        short ret = defaultValue;
        try {
            if ( cv.containsKey(key) ) {
                ret = cv.getAsShort(key);
            }
        } catch( Exception e ) {
            // exception do nothing
        }
        return ret;
    }

    /**
     * Long値で取得
     * @param key key value
     * @param defaultValue default value
     * @return value
     */
    public long getAsLong(String key, long defaultValue) {
        long ret = defaultValue;
        try {
            if ( cv.containsKey(key) ) {
                ret = cv.getAsLong(key);
            }
        } catch( Exception e ) {
            // exception do nothing
        }
        return ret;
    }

    /**
     * Float値で取得
     * @param key key value
     * @param defaultValue default value
     * @return value
     */
    public float getAsFloat(String key, float defaultValue) {
        float ret = defaultValue;
        try {
            if ( cv.containsKey(key) ) {
                ret = cv.getAsFloat(key);
            }
        } catch( Exception e ) {
            // exception do nothing
        }
        return ret;
    }

    /**
     * Double値で取得
     * @param key key value
     * @param defaultValue default value
     * @return value
     */
    public double getAsDouble(String key, double defaultValue) {
        double ret = defaultValue;
        try {
            if ( cv.containsKey(key) ) {
                ret = cv.getAsDouble(key);
            }
        } catch( Exception e ) {
            // exception do nothing
        }
        return ret;
    }

    /**
     * String値で取得
     * @param key key value
     * @param defaultValue default value
     * @return value
     */
    public String getAsString(String key, String defaultValue) {
        String ret = defaultValue;
        try {
            if ( cv.containsKey(key) ) {
                ret = cv.getAsString(key);
            }
        } catch( Exception e ) {
            // exception do nothing
        }
        return ret;
    }

    /**
     * 日付型で値取得
     * @param key key value
     * @param defaultValue default value
     * @return value
     */
    public Date getAsDate(String key, Date defaultValue)
    {
    	// The first pass gets a null default, so null means the key is absent or no pattern
    	// parsed. Only then is the dash pattern tried with the caller's default.
    	Date ret = getAsDate(key,null,"yyyy/MM/dd HH:mm:ss");
    	
		if (ret == null) ret = getAsDate(key,defaultValue,"yyyy-MM-dd HH:mm:ss");
    	
		return ret;
    }
    
    /**
     * 日付型で値取得
     * @param key key value
     * @param defaultValue default value
     * @return value
     */
    public Date getAsDate(String key, Date defaultValue, String format) {
        // ret changes only on a successful parse, so an absent key, a null value or unreadable
        // text returns the default.
        Date ret = defaultValue;
        try {
            if ( cv.containsKey(key) ) {
                String dateStr = cv.getAsString(key);
                try {
                	// A new formatter is made per call because SimpleDateFormat is not
                	// thread-safe. It uses the default locale and time zone.
                	SimpleDateFormat sdformat = new SimpleDateFormat(format);
	                ret = sdformat.parse(dateStr);
                } catch ( Exception e ) {
					// Whatever format was passed, the slash pattern is retried. If it also fails,
					// the outer catch keeps the default.
					SimpleDateFormat sdformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	                ret = sdformat.parse(dateStr);
                }
            }
            
        } catch( Exception e ) {
            // exception do nothing
        }
        return ret;
    }
    /**
     * boolean値で取得
     * @param key key value
     * @return value
     */
    public boolean getAsBoolean(String key) {
        // This has no default. A missing key or unconvertible value unboxes null and throws
        // NullPointerException to the caller.
        return cv.getAsBoolean(key);
    }

    /**
     * Integer値で取得
     * @param key key value
     * @return value
     */
    public int getAsInteger(String key) {
        return cv.getAsInteger(key);
    }

    /**
     * Short値で取得
     * @param key key value
     * @return value
     */
    public short getAsShort(String key) {
        return cv.getAsShort(key);
    }

    /**
     * Long値で取得
     * @param key key value
     * @return value
     */
    public long getAsLong(String key) {
        return cv.getAsLong(key);
    }

    /**
     * Float値で取得
     * @param key key value
     * @return value
     */
    public float getAsFloat(String key) {
        return cv.getAsFloat(key);
    }

    /**
     * Double値で取得
     * @param key key value
     * @return value
     */
    public double getAsDouble(String key) {
        return cv.getAsDouble(key);
    }

    /**
     * String値で取得
     * @param key key value
     * @return value
     */
    public String getAsString(String key) {
        // Unlike the primitive getters, a missing key returns null instead of throwing.
        return cv.getAsString(key);
    }

}
