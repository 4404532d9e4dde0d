/*
 * The shape of the weather response that Gson fills: a status in ret and a HomeWeatherEntity
 * nested under data.weather.
 */
package com.zenvavan.forum.entity.weather;

public class WeatherEntity {

    private int ret;

    private WeatherDataEntity data;

    public int getRet() {
        return ret;
    }

    public WeatherDataEntity getData() {
        return data;
    }

    public static class WeatherDataEntity {

        private HomeWeatherEntity weather;

        public HomeWeatherEntity getWeather() {
            return weather;
        }
    }
}
