/*
 * SAX handler that turns nested province, city and district elements into a tree of ProvinceModel,
 * CityModel and DistrictModel. Each start tag creates a fresh model named from its first
 * attribute. Each end tag appends the finished model to its parent, and a closed province joins
 * the list returned by getProvinces. Text content is ignored, and elements with other names are
 * skipped.
 */
package com.renmenix.easyringv3.region.parser;

import com.renmenix.easyringv3.region.model.CityModel;
import com.renmenix.easyringv3.region.model.DistrictModel;
import com.renmenix.easyringv3.region.model.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AreaXmlHandler extends DefaultHandler {
    CityModel currentCity;
    DistrictModel currentDistrict;
    ProvinceModel currentProvince;
    private List<ProvinceModel> provinces = new ArrayList();

    /**
     * These placeholders have null lists, so a district or city outside its parent element fails
     * when its end tag appends to the missing list.
     */
    public AreaXmlHandler() {
        this.currentProvince = new ProvinceModel();
        this.currentCity = new CityModel();
        this.currentDistrict = new DistrictModel();
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void characters(char[] cArr, int i, int i2) throws SAXException {
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void endElement(String str, String str2, String str3) throws SAXException {
        // Tags are matched by qualified name. For example, a city element whose first attribute is
        // A, holding a district with attributes B and 1, adds city A with district B and zipcode 1
        // to the enclosing province.
        if (str3.equals("district")) {
            this.currentCity.getDistrictList().add(this.currentDistrict);
            return;
        }
        if (str3.equals("city")) {
            this.currentProvince.getCityList().add(this.currentCity);
        } else if (str3.equals("province")) {
            this.provinces.add(this.currentProvince);
        }
    }

    public List<ProvinceModel> getProvinces() {
        return this.provinces;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startDocument() throws SAXException {
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public void startElement(String str, String str2, String str3, Attributes attributes) throws SAXException {
        if (str3.equals("province")) {
            this.currentProvince = new ProvinceModel();
            this.currentProvince.setName(attributes.getValue(0));
            this.currentProvince.setCityList(new ArrayList());
            return;
        }
        if (str3.equals("city")) {
            this.currentCity = new CityModel();
            this.currentCity.setName(attributes.getValue(0));
            this.currentCity.setDistrictList(new ArrayList());
            return;
        }
        if (str3.equals("district")) {
            this.currentDistrict = new DistrictModel();
            this.currentDistrict.setName(attributes.getValue(0));
            // Attributes are read by position, not by name, so the zipcode must be the second
            // attribute; when it is missing, the zipcode is null.
            this.currentDistrict.setZipcode(attributes.getValue(1));
        }
    }
}
