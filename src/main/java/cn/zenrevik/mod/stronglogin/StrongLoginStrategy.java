/*
 * Strategy contract: a type code, applying a login config, and resetting.
 */
package cn.zenrevik.mod.stronglogin;

import model.StrongLoginConfig;

interface StrongLoginStrategy {
    int getType();

    void applyConfig(StrongLoginConfig config);

    void reset();
}
