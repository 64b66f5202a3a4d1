package com.renmenix.easyringv3.region.model;

import java.util.List;

/**
 * City node of the region tree: a name plus its DistrictModel list, which AreaXmlHandler creates
 * empty when a city element starts. toString includes each district's own text.
 */
public class CityModel {
    private List<DistrictModel> districtList;
    private String name;

    public List<DistrictModel> getDistrictList() {
        return this.districtList;
    }

    public String getName() {
        return this.name;
    }

    public void setDistrictList(List<DistrictModel> list) {
        this.districtList = list;
    }

    public void setName(String str) {
        this.name = str;
    }

    @Override
    public String toString() {
        return "CityModel [name=" + this.name + ", districtList=" + this.districtList + "]";
    }
}
