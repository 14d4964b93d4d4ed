/*
 * Accepts an ID number after trimming and upper-casing it. A 15-character number must be all
 * digits with a valid date; an 18-character number must match the digit pattern, carry a valid
 * date and end with the weighted check character.
 */
package com.ixrazo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验：15位（全数字）或18位（前17位数字，末位数字或X），
 * 校验出生日期，18位时校验末位校验码（GB 11643-1999）。
 */
public class IdcardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 15位或18位身份证号是否有效
     */
    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        // Upper-casing lets a lowercase x in the last position pass both the pattern and the check
        // comparison.
        idcard = idcard.trim().toUpperCase();
        if (idcard.length() == 15) {
            // A 15-digit number stores a two-digit year, so "19" is put in front of its six date
            // digits to form yyyyMMdd.
            return idcard.matches("\\d{15}") && isValidDate("19" + idcard.substring(6, 12));
        }
        if (idcard.length() == 18) {
            return idcard.matches("\\d{17}[\\dX]")
                    && isValidDate(idcard.substring(6, 14))
                    && idcard.charAt(17) == getCheckCode(idcard);
        }
        return false;
    }

    //18位号码的校验码
    private static char getCheckCode(String idcard) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 characters is multiplied by its weight; the pattern check runs
            // first in the && chain, so only digits reach this point.
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 selects the character: a remainder of 2 gives 'X' and a remainder of 0 gives
        // '1'.
        return CHECK_CODES[sum % 11];
    }

    //yyyyMMdd 是否为1900年以后、不晚于今天的真实日期
    private static boolean isValidDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible values such as month 13 or day 32 instead of
        // rolling them over.
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            // Years before 1900 and dates later than the current moment are refused.
            return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
