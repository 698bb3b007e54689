package common;

import java.util.List;

/**
 * Joins the items of a list with commas, as the statistics reports list ids and names.
 */
public class ListJoiner {

    public static String join(List<?> items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(items.get(i));
        }
        return builder.toString();
    }
}
