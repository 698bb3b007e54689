/*
 * RFix proxy entry point that hands KwApp's class name, with null as the second argument, to
 * RFixProxyApplication.
 */
package cn.zenrevik.kwmusiccar;

import com.tencent.rfix.loader.app.RFixProxyApplication;

/**
 * RFix 代理应用类，实际应用类为 KwApp
 */
public class KWProxyApplication extends RFixProxyApplication {

    public KWProxyApplication() {
        super("cn.zenrevik.kwmusiccar.KwApp", null);
    }

}
