/*
 * Mutable holder for in-game player data: area id and name, role id, name and level, combat value,
 * chapter and point value. Every field is a plain string with an unchecked getter and setter, so
 * any of them may be null until set. Numeric-looking values such as the level are stored as text
 * without parsing.
 */
package com.ec.union.ecu.spg.model;

/**
 * 游戏内用户的相关信息，包括已扩展的一些信息
 */
public class UserGameInfo{

    private String areaId;
    private String areaName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String combatValue;
    private String chapter;
    private String pointValue;

    public void setPointValue(String pointValue) {
        this.pointValue=pointValue;
    }
    public String getRoleName() {
        return roleName;
    }

    public void setRoleLevel(String level) {
        this.roleLevel=level;
    }

    public void setAreaName(String areaName) {
        this.areaName=areaName;
    }

    public void setCombatValue(String combatValue) {
        this.combatValue=combatValue;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setRoleId(String roleId) {
        this.roleId=roleId;
    }

    public String getChapter() {
        return chapter;
    }

    public String getCombatValue() {
        return combatValue;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setAreaId(String areaId) {
        this.areaId=areaId;
    }

    public void setChapter(String chapter) {
        this.chapter=chapter;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleName(String name) {
        this.roleName=name;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getPointValue() {
        return pointValue;
    }
}
