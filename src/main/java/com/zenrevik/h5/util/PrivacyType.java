package com.zenrevik.h5.util;

/**
 * The privacy pages; value is the page's type parameter in the privacy URL.
 */
public enum PrivacyType {
    PRIVACY(1),
    USER_PRIVACY(2),
    VIP_USER_PRIVACY(3),
    PRIVACY_POLICY_SUMMARY(4),
    THIRD_PARTY_INFOS_LIST(5),
    USER_PARTY_INFOS_LIST(6);

    public final int value;

    PrivacyType(int value) {
        this.value = value;
    }
}
