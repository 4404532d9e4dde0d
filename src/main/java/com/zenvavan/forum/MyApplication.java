/*
 * Holds process-wide state that onCreate builds once: the static instance, an EventBus, Fresco,
 * the cached signed-in user and the server's base settings, which are fetched in the background.
 * Other classes reach this state through getInstance, which returns null until onCreate has run.
 */
package com.zenvavan.forum;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenvavan.forum.api.RequestApi;
import com.zenvavan.forum.callback.BaseCallback;
import com.zenvavan.forum.entity.BaseSettingEntity;
import com.zenvavan.forum.entity.UserDataEntity;
import com.zenvavan.forum.util.ACache;

import de.greenrobot.event.EventBus;

public class MyApplication extends Application {

    private static MyApplication instance;

    private static EventBus bus;

    /**
     * 服务器的基础设置，返回之前使用默认值
     */
    private BaseSettingEntity baseSettingEntity = new BaseSettingEntity();

    private UserDataEntity userDataEntity;

    private String currentCityName;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bus = new EventBus();
        Fresco.initialize(this);
        // This is null when nothing is cached under the key or the file can't be read, and that is
        // what makes isLogin false.
        userDataEntity = (UserDataEntity) ACache.get(this).getAsObject("user_data_key");
        // The default entity stays until this request answers, and for good if it fails. That
        // default opens no publish type, so checkPublishPermission refuses every type.
        new RequestApi<BaseSettingEntity>().getBaseSetting(new BaseCallback() {
            @Override
            public void onResponse(Object data) {
                super.onResponse(data);
                baseSettingEntity = (BaseSettingEntity) data;
            }
        });
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static EventBus getBus() {
        return bus;
    }

    public boolean isLogin() {
        return userDataEntity != null;
    }

    public UserDataEntity getUserDataEntity() {
        return userDataEntity;
    }

    public BaseSettingEntity getBaseSettingEntity() {
        return baseSettingEntity;
    }

    public void setCurrentCityName(String currentCityName) {
        this.currentCityName = currentCityName;
    }
}
