/*
 * A null number always fails, and a null area code is treated like 86.
 */
package cn.garretix.sightplus.general.utils;

/**
 * Phone number check by area code: 11 digits starting with 1 for +86, else 5 to 13 digits.
 */
public class PhoneUtils {

    public static boolean checkPhoneNum(String phone, String areaCode) {
        if (phone == null) {
            return false;
        }
        if (areaCode == null || "86".equals(areaCode)) {
            // matches needs the whole string to fit, so 13812345678 passes while 23812345678 or a
            // 10-digit number fails.
            return phone.matches("1\\d{10}");
        }
        return phone.matches("\\d{5,13}");
    }
}
