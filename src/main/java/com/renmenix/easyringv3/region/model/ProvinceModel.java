/*
 * Top node of the region tree: a province name and its CityModel list. toString prints the whole
 * subtree, so large lists produce long text.
 */
package com.renmenix.easyringv3.region.model;

import java.util.List;

public class ProvinceModel {
    private List<CityModel> cityList;
    private String name;

    public List<CityModel> getCityList() {
        return this.cityList;
    }

    public String getName() {
        return this.name;
    }

    public void setCityList(List<CityModel> list) {
        this.cityList = list;
    }

    public void setName(String str) {
        this.name = str;
    }

    @Override
    public String toString() {
        return "ProvinceModel [name=" + this.name + ", cityList=" + this.cityList + "]";
    }
}
