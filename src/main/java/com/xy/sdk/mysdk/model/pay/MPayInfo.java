/*
 * Plain holder for one purchase request: the game fills it through setters and readers take the
 * values back through getters, with no checks or conversions in between.
 */
package com.xy.sdk.mysdk.model.pay;

/** One purchase as the game describes it; dmoney is in yuan. */
public class MPayInfo {

    /**
     * Starts as an empty string, unlike the other text fields, which stay null until set.
     */
    private String access_token = "";
    private String productId, productName, cpOrderNo, roleId, serverId;
    /**
     * Amount in yuan as a double; if never set it reads 0.0.
     */
    private double dmoney;

    public String getAccess_token() { return access_token; }

    public void setAccess_token(String access_token) { this.access_token = access_token; }

    public String getProductId() { return productId; }

    public void setProductId(String productId) { this.productId = productId; }

    public String getProductName() { return productName; }

    public void setProductName(String productName) { this.productName = productName; }

    public double getDmoney() { return dmoney; }

    public void setDmoney(double dmoney) { this.dmoney = dmoney; }

    /** The game's own order number. */
    public String getCpOrderNo() { return cpOrderNo; }

    public void setCpOrderNo(String cpOrderNo) { this.cpOrderNo = cpOrderNo; }

    public String getRoleId() { return roleId; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public String getServerId() { return serverId; }

    public void setServerId(String serverId) { this.serverId = serverId; }
}
