// Stand-in for RFix's patch configuration: no patch server, so none is ever handed out.
package com.tencent.rfix.lib.config;

public class PatchConfig {
}
