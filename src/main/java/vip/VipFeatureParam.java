package vip;

import login.LoginRequest;

/**
 * The VIP feature whose right is checked: the feature's kind and item.
 */
public class VipFeatureParam extends LoginRequest {
}
