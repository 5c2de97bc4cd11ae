/*
 * STAND-IN for com.mmc.man.AdListener, the ad SDK front's result listener (com.mmc.* is not in
 * the tree nor served by Maven Central). The five callbacks AdSessionHolder implements.
 */
package com.mmc.man;

public interface AdListener {
    void onAdSuccessCode(Object view, String id, String type, String status, String jsonDataString);

    void onAdFailCode(Object view, String id, String type, String status, String failMessage);

    void onAdErrorCode(Object view, String id, String type, String status, String failMessage);

    void onPermissionSetting(Object view, String id);

    void onAdEvent(Object view, String id, String type, String status, String jsonDataString);
}
