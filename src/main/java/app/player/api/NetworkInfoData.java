/*
 * Holds one mutable snapshot of the network, with value equality over all six fields so two
 * snapshots can be compared. setWifi and setMobile each clear the other flag, so these setters
 * never leave both true, and both start false. A fresh snapshot has type 0, an empty typeName and
 * typeString "NONE".
 */
package app.player.api;

import java.util.Objects;

/**
 * A snapshot of the active network. Type codes: 0 unknown, 1 2G, 2 3G, 3 4G, 4 5G, 5 Wi-Fi.
 * Two snapshots are equal when every field is.
 */
public class NetworkInfoData {
    private boolean connected;
    private boolean wifi;
    private boolean mobile;
    private int type;
    /**
     * Starts non-null, so a fresh snapshot compares equal to another fresh one.
     */
    private String typeName = "";
    private String typeString = "NONE";

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isWifi() {
        return wifi;
    }

    /**
     * Nothing clears both flags again; a snapshot that is neither Wi-Fi nor mobile must be a new
     * object.
     */
    public void setWifi() {
        wifi = true;
        mobile = false;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile() {
        mobile = true;
        wifi = false;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkInfoData)) return false;
        NetworkInfoData that = (NetworkInfoData) o;
        // The strings go through Objects.equals, so a typeName set to null still compares without
        // throwing.
        return connected == that.connected && wifi == that.wifi && mobile == that.mobile && type == that.type
                && Objects.equals(typeName, that.typeName) && Objects.equals(typeString, that.typeString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connected, wifi, mobile, type, typeName, typeString);
    }

    @Override
    public String toString() {
        // Leaves out wifi, mobile and the numeric type, so two unequal snapshots can print the
        // same.
        return "NetworkInfoData{connected=" + connected + ", type=" + typeString + ", typeName=" + typeName + "}";
    }
}
