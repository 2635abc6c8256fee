/*
 * Plain holder for one bound family member. Each getter returns what was set, and a field that is
 * absent from the reply stays null. roleUserId is the member's own user id; the other fields are
 * display text and a picture address.
 */
package com.bralavio.user.Mode.Data;

/**
 * One family member bound to a child, one element of data.roleList.
 */
public class RoleData {
    private String name;
    private String roleName;
    private String imgUrl;
    private String roleUserId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRoleUserId() {
        return roleUserId;
    }

    public void setRoleUserId(String roleUserId) {
        this.roleUserId = roleUserId;
    }
}
