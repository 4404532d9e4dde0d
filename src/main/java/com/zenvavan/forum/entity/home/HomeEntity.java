/*
 * The shape of the home response that Gson fills. ret and text report the status, and data holds
 * the page with weather_open, the carousel slides and the post list. HomeDataEntity and everything
 * it holds are Serializable because page one is cached whole through ACache, and
 * ObjectOutputStream fails on any reachable object that is not Serializable.
 */
package com.zenvavan.forum.entity.home;

import java.io.Serializable;
import java.util.List;

public class HomeEntity {

    /**
     * A non-zero value marks a failed request; the home tests then expect text to be shown to the
     * user.
     */
    private int ret;

    private String text;

    private HomeDataEntity data;

    public int getRet() {
        return ret;
    }

    public String getText() {
        return text;
    }

    public HomeDataEntity getData() {
        return data;
    }

    /**
     * 首页第一页的数据，缓存在 ACache 中
     */
    public static class HomeDataEntity implements Serializable {

        private int weather_open;

        /**
         * 轮播
         */
        private List<HomeSlideEntity> slide;

        private List<HomeListEntity> list;

        public int getWeather_open() {
            return weather_open;
        }

        public List<HomeSlideEntity> getSlide() {
            return slide;
        }

        public List<HomeListEntity> getList() {
            return list;
        }

        public static class HomeSlideEntity implements Serializable {

            private String title;

            public String getTitle() {
                return title;
            }
        }

        /**
         * One row of the post list; HomeAdapter displays only its title.
         */
        public static class HomeListEntity implements Serializable {

            private int sort;

            /**
             * 是否广告, 1 ：广告
             */
            private int is_ad;

            private String title;

            public int getSort() {
                return sort;
            }

            public int getIs_ad() {
                return is_ad;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
