/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no package registry serves:
 * only the members that the app calls.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
