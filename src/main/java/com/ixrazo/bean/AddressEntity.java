/*
 * Mutable shipping-address record with a getter and a setter for each field. It implements
 * Serializable, so a whole address can be put into an Intent or Bundle extra. Region data is kept
 * twice, as numeric ids and as display names, and no setter links the two.
 */
package com.ixrazo.bean;

import java.io.Serializable;

public class AddressEntity implements Serializable {

    private int address_id;
    /**
     * Consignee and mobile are stored as given; no setter checks their format or rejects null.
     */
    private String consignee;
    private String mobile;
    /**
     * The province, city and district ids pair with the *_name fields below. Setting an id leaves
     * its name unchanged, so setCity must be matched by setCity_name, or the stored id and text
     * will disagree.
     */
    private int province;
    private int city;
    private int district;
    private String province_name;
    private String city_name;
    private String district_name;
    private String address;
    private int is_default;

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getDistrict() {
        return district;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}
