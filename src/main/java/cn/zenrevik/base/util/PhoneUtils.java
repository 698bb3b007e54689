package cn.zenrevik.base.util;

public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** The number for logs, its middle hidden: "13812345678" gives "138****5678". */
    public static String format(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        int end = phone.length() - 4;
        StringBuilder masked = new StringBuilder(phone.substring(0, 3));
        for (int i = 3; i < end; i++) {
            masked.append('*');
        }
        return masked.append(phone.substring(end)).toString();
    }
}
