// Stand-in for RFix's patch install result: no patch is ever installed.
package com.tencent.rfix.lib.entity;

public class RFixPatchResult {
}
