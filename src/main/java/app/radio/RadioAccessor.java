package app.radio;

import cn.zenrevik.unkeep.base.bean.BytesResult;

/**
 * 电台请求器，请求电台数据
 */
public interface RadioAccessor {

    /**
     * 请求电台信息，返回字节类型的结果
     *
     * @param fids：请求的fid
     * @return 返回的电台数据
     */
    BytesResult requestRadio(int[] fids, long timeDiv, int pn);
}
