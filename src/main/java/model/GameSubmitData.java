/*
 * Mutable bean the game fills with setters for one role report. Nothing here validates the fields:
 * submitType may stay null (CommonUtils.isValidSubmitType rejects null and anything outside 1..4),
 * and numeric-looking values such as level and VIP travel as strings.
 */
package model;

/**
 * Role data the game reports: submit type 1 create role, 2 log in, 3 level up, 4 exit game.
 * The SDK stamps uid and channel before the upload.
 */
public class GameSubmitData {
    /**
     * Boxed, so an unset type stays null and can be told apart from 0.
     */
    private Integer submitType;
    private String uid;
    private String channelId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vip;
    /**
     * Primitive, so an unset time reads 0.
     */
    private long createTime;
    /**
     * Like createTime, 0 when never set.
     */
    private long lastLevelUpTime;
    /**
     * Free-form text carried along with the report; nothing here parses it.
     */
    private String extraData;

    public Integer getSubmitType() {
        return submitType;
    }

    public void setSubmitType(Integer submitType) {
        this.submitType = submitType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /** The role's VIP level. */
    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /** When the role was created, as the game counts time. */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastLevelUpTime() {
        return lastLevelUpTime;
    }

    public void setLastLevelUpTime(long lastLevelUpTime) {
        this.lastLevelUpTime = lastLevelUpTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
