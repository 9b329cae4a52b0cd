/*
 * Stand-in for com.drarilio.utils.Tools of the vendor's ADAS SDK. Only the activation callback
 * type that AlgoManager.init names is used; nothing calls into it.
 */
package com.drarilio.utils;

public class Tools {
    public interface ActivateCallbackInterface {
    }
}
