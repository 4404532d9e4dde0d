/*
 * The weather for the home header: a status code and the line that HomeAdapter shows. The setters
 * let code fill it without a server response.
 */
package com.zenvavan.forum.entity.weather;

public class HomeWeatherEntity {

    /**
     * -1 ：定位失败，  -2 ： 获取天气失败，  1 ： 天气正常
     */
    private int weather_type;

    private String weather;

    public void setWeather_type(int weather_type) {
        this.weather_type = weather_type;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
