/*
 * Wraps a city name as an entry for the index-bar library. getTarget hands the name to the base
 * class, and the isTop flag turns off both pinyin conversion and the suspension header for that
 * entry.
 */
package com.renmenix.easyringv3.dto;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

public class CityBean extends BaseIndexPinyinBean {

    private String city;
    private boolean isTop;//是否是最上面的 不需要被ToPinyin

    public CityBean() {
    }

    public CityBean(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public CityBean setCity(String city) {
        this.city = city;
        return this;
    }

    @Override
    public String getTarget() {
        return city;
    }


    @Override
    public boolean isNeedToPinyin() {
        return !isTop;
    }

    @Override
    public boolean isShowSuspension() {
        return !isTop;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * Returns this, so it can be chained after the constructor or after setCity.
     */
    public CityBean setTop(boolean top) {
        isTop = top;
        return this;
    }
}
