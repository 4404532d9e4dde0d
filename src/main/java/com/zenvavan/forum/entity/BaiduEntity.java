/*
 * Carries one location result: the location SDK's type code as errorCode, plus the city name.
 * LocationHelper fills it in.
 */
package com.zenvavan.forum.entity;

public class BaiduEntity {

    private int errorCode;

    private String city;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
