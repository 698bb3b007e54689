/*
 * Data holder for one resolved host: host name, location and ISP descriptors, client address
 * fields, and a list of candidate IpInfo entries. getBestIpInfo returns the candidate that
 * IpInfo's ordering puts first, which is the one with the highest weight.
 */
package net.zalrorix;

import java.util.Collections;
import java.util.List;

public class DomainInfo {
    private String city;
    private String cityCode;
    private String cip;
    private int cipv;
    private String host;
    private String ip;
    /**
     * Null until setIpInfos is called.
     */
    private List<IpInfo> ipInfos;
    private String isoRegion;
    private String isoRegionCode;
    private String isp;
    private String ispCode;
    private String latitude;
    private String longitude;
    private String province;
    private String provinceCode;
    private String region;
    private String regionCode;
    private int ipv;

    /**
     * Sorts the stored list in place, so the order seen through getIpInfos changes after this
     * call. The list must be mutable, or Collections.sort throws UnsupportedOperationException.
     * Example: weights 5, 20, 10 sort to 20, 10, 5, and the weight-20 entry is returned. Returns
     * null for a null or empty list.
     */
    public IpInfo getBestIpInfo() {
        List<IpInfo> ipInfos = getIpInfos();
        if (ipInfos == null || ipInfos.size() == 0) {
            return null;
        }
        Collections.sort(ipInfos);
        return ipInfos.get(0);
    }

    public List<IpInfo> getIpInfos() {
        return this.ipInfos;
    }

    public void setCip(String cip) {
        this.cip = cip;
    }

    public void setCipv(int cipv) {
        this.cipv = cipv;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIpInfos(List<IpInfo> ipInfos) {
        // Keeps the caller's list object itself. getBestIpInfo later sorts it, so the caller's
        // list is reordered too.
        this.ipInfos = ipInfos;
    }

    public void setIpv(int ipv) {
        this.ipv = ipv;
    }

    public void setIsoRegion(String isoRegion) {
        this.isoRegion = isoRegion;
    }

    public void setIsoRegionCode(String isoRegionCode) {
        this.isoRegionCode = isoRegionCode;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setIspCode(String ispCode) {
        this.ispCode = ispCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String toString() {
        // Includes every field. ipInfos appears through the list's own toString.
        return "DomainInfo{host='" + this.host + '\'' + ", ipv=" + this.ipv + ", region='" + this.region + '\'' + ", province='" + this.province + '\'' + ", city='" + this.city + '\'' + ", regionCode='" + this.regionCode + '\'' + ", provinceCode='" + this.provinceCode + '\'' + ", cityCode='" + this.cityCode + '\'' + ", isp='" + this.isp + '\'' + ", ispCode='" + this.ispCode + '\'' + ", isoRegion='" + this.isoRegion + '\'' + ", isoRegionCode='" + this.isoRegionCode + '\'' + ", longitude='" + this.longitude + '\'' + ", latitude='" + this.latitude + '\'' + ", ip='" + this.ip + '\'' + ", cip='" + this.cip + '\'' + ", cipv=" + this.cipv + ", ipInfos=" + this.ipInfos + '}';
    }
}
