package cn.zenrevik.base.bean.fm;

import java.io.Serializable;

/**
 * The details of an FM station that FmRemoteApi loads.
 */
public class FMDetail implements Serializable {
}
