/*
 * Persisted message record stored through Realm. Each row is keyed by an int id and holds the
 * contact's name and number, the text, a timestamp, whether the user sent it, an optional photo id
 * and a media path. The public getters and setters never touch the fields directly: each forwards
 * to the matching realmGet$ or realmSet$ method, which here just reads or writes the field.
 * Because of this single path per field, a subclass that overrides a realmGet$/realmSet$ pair
 * changes what every caller of the public accessors sees.
 */
package net.melvono.fakemessageapp;

import io.realm.FakeMessageRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class FakeMessage extends RealmObject implements FakeMessageRealmProxyInterface {

    /**
     * Public no-argument constructor, which Realm needs to create instances.
     */
    public FakeMessage() {
    }

    /**
     * Realm primary key, so each stored FakeMessage needs a distinct id.
     */
    @PrimaryKey
    private int id;

    private String contactName;
    private String message;
    private String contactNumber;
    /**
     * ContactsActivity's delete query compares this with lessThanOrEqualTo against the current
     * time, so messages dated in the future survive a conversation delete.
     */
    private Date date;
    private boolean sentByUser;
    /**
     * Nullable for messages without a photo id; FakeMessageBundle keeps the same value as a
     * primitive int instead.
     */
    private Integer idPhoto;
    private String imgMediaPath;

    /**
     * Forwards to realmGet$imgMediaPath; every public getter and setter below forwards the same
     * way.
     */
    public String getImgMediaPath() {
        return realmGet$imgMediaPath();
    }

    public void setImgMediaPath(String imgMediaPath) {
        realmSet$imgMediaPath(imgMediaPath);
    }

    public Integer getIdPhoto() {
        return realmGet$idPhoto();
    }

    public void setIdPhoto(Integer idPhoto) {
        realmSet$idPhoto(idPhoto);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public boolean isSentByUser() {
        return realmGet$sentByUser();
    }

    public void setSentByUser(boolean sentByUser) {
        realmSet$sentByUser(sentByUser);
    }

    public String getContactName() {
        return realmGet$contactName();
    }

    public void setContactName(String contactName) {
        realmSet$contactName(contactName);
    }

    public String getMessage() {
        return realmGet$message();
    }

    public void setMessage(String message) {
        realmSet$message(message);
    }

    public String getContactNumber() {
        return realmGet$contactNumber();
    }

    public void setContactNumber(String contactNumber) {
        realmSet$contactNumber(contactNumber);
    }

    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }

    /**
     * Plain field reads and writes that implement the proxy interface; they are the only code here
     * touching the fields.
     */
    @Override
    public String realmGet$contactName() {
        return contactName;
    }

    @Override
    public String realmGet$contactNumber() {
        return contactNumber;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public Integer realmGet$idPhoto() {
        return idPhoto;
    }

    @Override
    public String realmGet$imgMediaPath() {
        return imgMediaPath;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public boolean realmGet$sentByUser() {
        return sentByUser;
    }

    @Override
    public void realmSet$contactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public void realmSet$contactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$idPhoto(Integer idPhoto) {
        this.idPhoto = idPhoto;
    }

    @Override
    public void realmSet$imgMediaPath(String imgMediaPath) {
        this.imgMediaPath = imgMediaPath;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$sentByUser(boolean sentByUser) {
        this.sentByUser = sentByUser;
    }
}
