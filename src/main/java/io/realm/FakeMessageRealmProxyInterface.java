/*
 * Declares paired realmGet$ and realmSet$ accessors for eight message fields. FakeMessage
 * implements them and routes its public getters and setters through them, so those accessors reach
 * the fields only through this contract.
 */
package io.realm;

import java.util.Date;

public interface FakeMessageRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$contactName();
    public void realmSet$contactName(String value);
    public String realmGet$message();
    public void realmSet$message(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$contactNumber();
    public void realmSet$contactNumber(String value);
    public boolean realmGet$sentByUser();
    public void realmSet$sentByUser(boolean value);
    /**
     * Boxed Integer, so unlike id this value can be null when no photo id was given.
     */
    public Integer realmGet$idPhoto();
    public void realmSet$idPhoto(Integer value);
    public String realmGet$imgMediaPath();
    public void realmSet$imgMediaPath(String value);
}
