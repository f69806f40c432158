package com.pellatec.content;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Mapの値を安全に取得するためのクラス
 */
public class SafeMap {

    /** 内部変数 */
    Map<String, Object> cv;

    /**
     * コンストラクタ
     * @param cv
     */
    public SafeMap(Map<String, Object> cv) {
        // Kept by reference. A null map makes every getter return its default.
        this.cv = cv;
    }

    /**
     * Mapを取得
     * @return
     */
    public Map<String, Object> getContent() {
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
                // A present key never yields the default. Only "true", ignoring case, gives true,
                // and anything else gives false, including a null value read as "null".
                ret = Boolean.parseBoolean( String.valueOf(cv.get(key)) );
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
                // Values are parsed from their string form. A Double 2.0 ("2.0"), a value above
                // Integer.MAX_VALUE or a null ("null") throws NumberFormatException and returns
                // the default.
                ret = Integer.parseInt( String.valueOf(cv.get(key)) );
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
                // Out-of-range text such as "40000" fails parseShort and returns the default
                // rather than wrapping.
                ret = Short.parseShort( String.valueOf(cv.get(key)) );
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
                ret = Long.parseLong( String.valueOf(cv.get(key)) );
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
                ret = Float.parseFloat( String.valueOf(cv.get(key)) );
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
                ret = Double.parseDouble( String.valueOf(cv.get(key)) );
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
                Object obj = cv.get(key);
                // This is checked because String.valueOf on a null object gives "null" instead of
                // the default.
                if ( null != obj ) {
                    ret = String.valueOf(obj);
                }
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
     * @see Date
     */
    public Date getAsDate(String key, Date defaultValue) {
        // Only the dash pattern is tried here, with no slash fallback.
        return getAsDate(key, defaultValue, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 指定フォーマットの日付型で値取得
     * @param key key value
     * @param defaultValue default value
     * @param format 設定するフォーマット SimpleDateFormat のフォーマットに従う
     * @return value
     */
    public Date getAsDate(String key, Date defaultValue, String format) {
        Date ret = defaultValue;
        try {
            if ( cv.containsKey(key) ) {
                // A null value becomes "null", which fails to parse, so the default is returned.
                String dateStr = String.valueOf(cv.get(key));
                SimpleDateFormat sdformat = new SimpleDateFormat(format);
                ret = sdformat.parse(dateStr);
            }
        } catch( Exception e ) {
            // exception do nothing
        }
        return ret;
    }

}
