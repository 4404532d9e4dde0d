/*
 * Small app-wide helpers that read MyApplication state. One reads a boolean switch from a string
 * resource. The publish checks send signed-out users to login and refuse types that the server's
 * settings leave closed.
 */
package com.zenvavan.forum.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenvavan.forum.MyApplication;
import com.zenvavan.forum.activity.Forum.ForumPublishActivity;
import com.zenvavan.forum.activity.LoginActivity;

public class AppUtils {

    /**
     * 读取字符串资源中的开关, "true" ：开启
     */
    public static boolean getBoolean(int resId) {
        // parseBoolean ignores case: "TRUE" gives true, and anything other than "true" gives
        // false.
        return Boolean.parseBoolean(MyApplication.getInstance().getString(resId));
    }

    /**
     * 发帖：未登录先去登录
     */
    public static void openForumPublish(Context context) {
        if (!MyApplication.getInstance().isLogin()) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else if (checkPublishPermission(context, 1)) {
            context.startActivity(new Intent(context, ForumPublishActivity.class));
        }
    }

    /**
     * 服务器是否开放该发布类型, 1 ：论坛帖子，  2 ： 拍拍
     */
    public static boolean checkPublishPermission(Context context, int type) {
        // The int is boxed to an Integer so that contains matches the list's Integer values. With
        // the default empty list, every type is refused.
        if (MyApplication.getInstance().getBaseSettingEntity().getOpen_publish().contains(type)) {
            return true;
        }
        Toast.makeText(context, "暂未开放发布", Toast.LENGTH_SHORT).show();
        return false;
    }
}
