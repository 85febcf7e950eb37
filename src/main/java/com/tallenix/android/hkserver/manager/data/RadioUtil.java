/*
 * Formats a radio frequency number as display text, using isFm to decide between FM and AM.
 */
package com.tallenix.android.hkserver.manager.data;

import android.util.Log;

public class RadioUtil {

    private static final String TAG = "RadioUtil";

    /**
     * 频率数值 拼接成 string .
     *
     * @param freq 频率数值
     * @param band 波段
     * @return string  如：87.50
     */
    public static String subStringFreq(int freq, int band) {
        Log.d(TAG, "freq ,band : " + freq + " ' " + band);
        String freq_str = String.valueOf(freq);
        String band_str = String.valueOf(band);
        Log.d(TAG, "freq length : " + freq_str.length());
        // FM: a five-digit value such as 10800 becomes "108.00", and a four-digit 8750 becomes
        // "87.50". Any other length returns "87.50".
        if (isFm(band)) {
            if (freq_str.length() == 5) {
                String L = freq_str.substring(0, 3);

                String R = freq_str.substring(3, 5);
                return L + "." + R;
            } else if (freq_str.length() == 4) {
                String L = freq_str.substring(0, 2);

                String R = freq_str.substring(2, 4);
                return L + "." + R;
            } else
                return "87.50";
        } else {
            // AM: the number is returned as is, for example 1008 gives "1008". Under three
            // characters gives "522". Bands outside 1 to 5 also end up here.
            if (freq_str.length() < 3)
                return "522";
            else
                return freq_str;
        }
    }

    /**
     * Returns true for 1 to 3 and false for 4 or 5. Any other value logs an error and also returns
     * false, which callers cannot tell apart from AM.
     */
    public static boolean isFm(int amfm){
        if(amfm == 1 || amfm == 2 || amfm == 3){
            return true;
        }else if(amfm == 4 || amfm == 5){
            return false;
        }else {
            Log.e(TAG, "amfm : " +amfm + " is wrong value!");
            return false;
        }
    }
}
