/*
 * Starts the location SDK client and turns its first result into a BaiduEntity for the caller;
 * later results are ignored.
 */
package com.zenvavan.forum.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zenvavan.forum.entity.BaiduEntity;

public class LocationHelper {

    /**
     * 在 client 上注册监听并开始定位，第一次的结果交给 callback
     */
    public void startLocation(LocationClient client, final LocationCallback callback) {
        client.registerLocationListener(new BDLocationListener() {

            // There is one flag per listener, so each startLocation call reports at most once. The
            // listener stays registered, and the client is not stopped here.
            private boolean received = false;

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (received) {
                    return;
                }
                received = true;
                BaiduEntity entity = new BaiduEntity();
                // The SDK's location type code is passed on as errorCode.
                entity.setErrorCode(location.getLocType());
                entity.setCity(location.getCity());
                callback.response(entity);
            }
        });
        client.start();
    }

    public interface LocationCallback {
        void response(BaiduEntity entity);
    }
}
