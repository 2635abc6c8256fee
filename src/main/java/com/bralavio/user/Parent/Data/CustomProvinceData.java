/*
 * Pairs a province string with its provinceTermtrainId string, in the same way as the city and
 * area classes in this package. Values are stored as given and start null.
 */
package com.bralavio.user.Parent.Data;

public class CustomProvinceData {
    private String province;
    private String provinceTermtrainId;

    public String getProvince() {
        return this.province;
    }

    public String getProvinceTermtrainId() {
        return this.provinceTermtrainId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceTermtrainId(String provinceTermtrainId) {
        this.provinceTermtrainId = provinceTermtrainId;
    }
}
