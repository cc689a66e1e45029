// Stand-in for the Baidu location SDK's BDLocationListener: the callback that receives each
// location result on the main thread. Written from the app's callers.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
