package applog;

import java.util.Map;

import cn.zenrevik.base.log.sevicelevel.bean.BaseLogBean;

/**
 * A log entry with free-form parameters; its key is the "ACT" parameter.
 */
public class ParamsLogBean extends BaseLogBean {

    private Map<String, String> params;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String key() {
        String act = params == null ? null : params.get("ACT");
        return act == null ? "" : act;
    }
}
