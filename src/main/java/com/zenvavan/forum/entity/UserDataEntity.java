/*
 * Serializable so that ACache can write it whole with ObjectOutputStream; faceurl is its only
 * field.
 */
package com.zenvavan.forum.entity;

import java.io.Serializable;

/**
 * 登录用户的信息，登录后保存在 ACache 中
 */
public class UserDataEntity implements Serializable {

    private String faceurl;

    public String getFaceurl() {
        return faceurl;
    }

    public void setFaceurl(String faceurl) {
        this.faceurl = faceurl;
    }
}
