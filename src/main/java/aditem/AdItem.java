package aditem;

import java.io.Serializable;

/**
 * One commercial item of the home page, as the ad service lists them.
 */
public class AdItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
