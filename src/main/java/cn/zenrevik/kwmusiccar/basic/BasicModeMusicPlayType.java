/*
 * Enum of two basic-mode play types, BILLBOARD and SEARCH, with no fields.
 */
package cn.zenrevik.kwmusiccar.basic;

public enum BasicModeMusicPlayType {
    BILLBOARD,
    SEARCH
}
