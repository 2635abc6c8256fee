/*
 * Serializable bean for a bindable entry: an id, a distance, a league name and address, a school
 * name, a serviceTag and a list of SchoolBean items. The two constants hold the serviceTag values
 * 1 and 3; an unset serviceTag reads as 0 and matches neither.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;
import java.util.List;

public class BindLibListData implements Serializable {

    /**
     * Declared public static but not final, so any code can reassign them.
     */
    public static int SERVICE_VALID = 1;
    public static int SERVICE_lINUTED = 3;

    private String id;
    /**
     * Kept as a String, so no unit or number formatting is applied here.
     */
    private String distance;
    private String leagueName;
    private String leagueAddress;
    private String schoolName;
    private int serviceTag;

    private List<SchoolBean> schoolList;

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public List<SchoolBean> getSchoolList() {
        return schoolList;
    }

    public void setSchoolList(List<SchoolBean> schoolList) {
        this.schoolList = schoolList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getLeagueAddress() {
        return leagueAddress;
    }

    public void setLeagueAddress(String leagueAddress) {
        this.leagueAddress = leagueAddress;
    }

    public int getServiceTag() {
        return serviceTag;
    }

    public void setServiceTag(int serviceTag) {
        this.serviceTag = serviceTag;
    }

    /**
     * Prints only id, distance, leagueName and leagueAddress; schoolName, serviceTag and
     * schoolList are left out.
     */
    @Override
    public String toString() {
        return "BindLibListData{" +
                "id='" + id + '\'' +
                ", distance='" + distance + '\'' +
                ", leagueName='" + leagueName + '\'' +
                ", leagueAddress='" + leagueAddress + '\'' +
                '}';
    }

    /**
     * Non-static inner class, so creating one needs an enclosing BindLibListData instance.
     */
    public class SchoolBean  implements Serializable{

        private String schoolName;

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        @Override
        public String toString() {
            return "SchoolBean{" +
                    "schoolName='" + schoolName + '\'' +
                    '}';
        }
    }
}
