/*
 * Adjusts counter strings by one, converts between yuan strings and integer fen, and formats
 * numbers with at most two decimals.
 */
package com.tormevex.base.util;

import java.text.DecimalFormat;

public class NumberUtil {

    /**
     * 对数字字符串进行加1操作，无法解析时返回1
     */
    public static int getAddNum(String str) {
        // "5" gives 6. For null or "abc", parseInt throws NumberFormatException and the result is
        // 1.
        int num = 1;
        try {
            num = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            num = 1;
            return num;
        }
        return num + 1;
    }

    public static int getMinusNum(String str) {
        int num;
        if (str == null) {
            return 1;
        }
        try {
            num = Integer.parseInt(str);
            // Never decrements to 0 or below: "5" gives 4, "1" stays 1, "0" stays 0 and "-3" stays
            // -3.
            return num - 1 <= 0 ? num : num - 1;
        } catch (NumberFormatException e) {
            num = 1;
            return 1;
        }
    }

    /**
     * 将数字转换成最多两位小数的字符串
     */
    public static String getDiskSize(double num) {
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(num);
    }

    /**
     * 将RMB元转换成分
     */
    public static int getRMBFen(String num) {
        // "12.34" gives 1234 and "0.5" gives 50. Non-numeric input throws NumberFormatException.
        return (int) Math.round(100 * Double.parseDouble(num));
    }

    public static String getRMBYuan(int num) {
        DecimalFormat df = new DecimalFormat("###.##");
        // 1234 gives "12.34" and 500 gives "5".
        return df.format(num / (double) 100);
    }
}
