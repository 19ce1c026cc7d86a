/*
 * Lenient parsers that turn bad or missing input into defaults instead of exceptions: numbers,
 * dates, JSON strings and bundles, a brace-delimited key=value format for online parameters, hex
 * text, and a weighted random pick. getParam and getWeightItem build on parseParams and parseInt,
 * and the int parser routes decimal strings through parseFloat.
 */
package com.alvelix.plugin.utility;

import android.os.Bundle;
import android.text.TextUtils;

import com.alvelix.plugin.context.DexApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {

    public static String getJsonString(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String jsonStr = "";
        // getFileStreamPath resolves the name inside the app's private files directory. A missing
        // file makes the Scanner throw, which is caught, so the result is "".
        File jsonFile = DexApplication.instance.getFileStreamPath(fileName);
        if (jsonFile != null) {
            try {
                Scanner scanner = new Scanner(jsonFile, "UTF-8");
                StringBuilder stringBuilder = new StringBuilder();
                while (scanner.hasNextLine()) {
                    // Lines are joined with no separator, so line breaks are dropped.
                    stringBuilder.append(scanner.nextLine());
                }
                jsonStr = stringBuilder.toString();
                scanner.close();
            } catch (Exception e) {
            }
        }
        return jsonStr;
    }

    public static String getParam(String onlineParam, String key) {
        String ret = parseParams(onlineParam).get(key);
        return ret == null ? "" : ret;
    }

    public static int getRandom(int n, int m) {
        return (int) (Math.random() * (m - 1 + n) + 1);
    }

    public static String getStrFromJson(JSONObject json, String key) {
        String value = "";
        try {
            // A null json throws inside the try and is caught, so it gives "" just like an absent
            // key.
            if (json.has(key)) {
                value = json.getString(key);
            }
        } catch (Exception e) {

        }
        return value;
    }

    public static String getWeightItem(Map<String, String> positions) {
        if (positions == null || positions.size() == 0) {
            return "";
        }
        int total = 0;
        int seed = 0;
        for (Map.Entry<String, String> entry : positions.entrySet()) {
            // Blank, non-numeric or non-positive values add nothing to the total. For example,
            // {a=3, b=1, c=x} gives total 4. If a comes first in iteration order, a is picked for
            // seeds 1 to 3 and b for seed 4.
            int weight = parseInt(entry.getValue());
            if (weight > 0) {
                total += weight;
            }
        }
        if (total > 0) {
            // getRandom(1, total) yields 1 to total; for example, total 4 gives 1, 2, 3 or 4. The
            // first key whose running sum reaches the seed is returned.
            seed = getRandom(1, total);
            int partTotal = 0;
            for (Map.Entry<String, String> entry : positions.entrySet()) {
                int weight = parseInt(entry.getValue());
                if (weight >= 0) {
                    partTotal += weight;
                }
                if (partTotal >= seed) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        // Each pair of characters gives one byte, high nibble first, and a trailing odd character
        // is ignored. Only uppercase digits are in the lookup string, and the bytes are decoded
        // with the platform default charset. For example, "4869" gives "Hi".
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte)(n & 0xff);
        }
        return new String(bytes);
    }

    public static boolean isBlankString(String value) {
        return TextUtils.isEmpty(value);
    }

    public static Bundle parseBundle(String str) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(str);
            Iterator<?> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                if (key != null) {
                    // Every JSON value is first turned into text, so nested objects and arrays
                    // arrive as their JSON string.
                    String val = json.get(key).toString();
                    try {
                        // Whole numbers that fit in an int are stored with putInt, and everything
                        // else is stored as a string. For example, {"lv":"12","r":1.5} stores lv
                        // as int 12 and r as string "1.5".
                        int v = Integer.parseInt(val);
                        bundle.putInt(key, v);
                    } catch (Exception ex) {
                        bundle.putString(key, val);
                    }
                }
            }
        } catch (JSONException e) {

        }
        return bundle;
    }

    public static long parseData(String str) {
        try {
            // Parses in the device's default time zone and returns epoch milliseconds. Unparsable
            // or null input gives 0.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(str);
            return date.getTime();
        } catch (Exception ex) {
            return 0;
        }
    }

    public static double parseDouble(String value, double defaultValue) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String value) {
        if (ParseUtils.isBlankString(value)) {
            return 0;
        }
        // A decimal string is parsed as a float and truncated toward zero, so "3.7" gives 3 and
        // "-2.9" gives -2. Blank or unparsable input gives 0.
        if (value.contains(".")) {
            return (int)parseFloat(value, 0);
        }
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Long parseLong(String value, Long defaultLong) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultLong;
        }
    }


    public static Map<String,String> parseParams(String params)
    {
        Map<String,String> ret = new HashMap();
        // Expects entries like "{a=1}{b=2}", which give a→1 and b→2. Text outside braces is
        // ignored, and keys and values are trimmed.
        if(params == null || "".equals(params.trim())){
            return ret;
        }
        params = params.trim();
        while(params.indexOf('{') >= 0){
            int p1 = params.indexOf('{');
            int p2 = params.indexOf('}');
            if(p2 > 0){
                String param = params.substring(p1 + 1,p2);
                // An entry with no '=' or with '=' as its first character, such as "{=1}", is
                // skipped. A later duplicate key overwrites the earlier one.
                if(param.indexOf("=") > 0){
                    int s = param.indexOf("=");
                    String key = param.substring(0, s).trim();
                    String value = param.substring(s + 1).trim();
                    ret.put(key, value);
                }
                // Only the text after this '}' is kept for the next round, so a value cannot
                // itself contain '}'.
                params = params.substring(p2 + 1);
            }else{
                // When no '}' remains, parsing stops and the entries found so far are returned.
                return ret;
            }
        }
        return ret;
    }

    /**
     * Encodes the bytes in the default charset as uppercase hex pairs, with no separators, as
     * hexStr2Str reads them. For example "Hi" gives "4869".
     */
    public static String str2HexStr(String str) {
        if(str.isEmpty()){
            return "";
        }
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // getBytes uses the platform default charset, which matches the decoding in hexStr2Str.
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // The mask drops the byte's sign extension, so the high nibble stays in 0 to 15.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString();
    }
}
