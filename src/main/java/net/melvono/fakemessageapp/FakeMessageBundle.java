/*
 * In-memory form of a conversation message for the UI, carrying contact details, text, a photo
 * bitmap, a checked flag and the message date. The date is kept twice: setData stores the Date and
 * also splits it into year, month, day, hour and minute fields. getData rebuilds a Date from those
 * split fields instead of returning the stored one. The formatted date and time getters read the
 * split fields but return null while no Date has been stored. Every static factory goes through
 * setData, so the split fields always match the date it was given.
 */
package net.melvono.fakemessageapp;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;

import net.melvono.fakemessageapp.utilities.TimeFormat;

public class FakeMessageBundle {

    private int day;
    /**
     * Holds Calendar's zero-based month as copied by setData (January is 0); getDataFormatted adds
     * one before formatting.
     */
    private int month;
    private int year;
    private int hour;
    private int minute;
    private String contactName;
    private String numberContact;
    private int idFakeMessage;
    private String message;
    /**
     * The Date exactly as passed to setData; getDataCustom returns it unchanged, and whether it is
     * null decides if the formatted getters return text.
     */
    private Date data;
    /**
     * Primitive int, so a bundle whose photo id was never set reports 0 here, unlike FakeMessage's
     * nullable Integer.
     */
    private int idPhoto;
    private Bitmap photo;
    private boolean sentByUser;
    private boolean checked;
    private String imgMediaPath;

    public String getImgMediaPath() {
        return imgMediaPath;
    }

    public void setImgMediaPath(String imgMediaPath) {
        this.imgMediaPath = imgMediaPath;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isSentByUser() {
        return sentByUser;
    }

    public void setSentByUser(boolean sentByUser) {
        this.sentByUser = sentByUser;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getIdPhoto() {
        return idPhoto;
    }

    public void setIdPhoto(int id_photo) {
        this.idPhoto = id_photo;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * A null name is meaningful: ContactsActivity treats it as a number-only conversation and
     * passes just the number on.
     */
    public void setContactName(@Nullable String contactName) {
        this.contactName = contactName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setData(Date data) {
        this.data = data;
        // The Calendar uses the default time zone, so the split fields are local wall-clock
        // values; data must be non-null because setTime reads it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        setYear(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so a March date stores month 2.
        setMonth(calendar.get(Calendar.MONTH));
        setDay(calendar.get(Calendar.DAY_OF_MONTH));
        setHour(calendar.get(Calendar.HOUR_OF_DAY));
        setMinute(calendar.get(Calendar.MINUTE));
    }

    public void setFakeMessageId(int id) {
        idFakeMessage = id;
    }

    public void setNumberContact(String numberContact) {
        this.numberContact = numberContact;
    }

    public String getMessage() {
        return message;
    }

    public Date getData() {
        // Rebuilds from the split fields on a Calendar that starts at the current time.
        // Calendar.set leaves seconds and milliseconds at the current values, so the result can
        // differ from getDataCustom below the minute and between calls.
        Calendar calendar = Calendar.getInstance();
        calendar.set(getYear(), getMonth(), getDay(),
                getHour(), getMinute());
        return calendar.getTime();
    }

    public Date getDataCustom() {
        return data;
    }

    public int getFakeMessageId() {
        return idFakeMessage;
    }

    public String getNumberContact() {
        return numberContact;
    }

    public String getDataFormatted() {
        // Adds one to the stored month, so month 2 is formatted as 3.
        return (data != null) ? TimeFormat
                .getCustomFormatDate(year, month + 1, day) : null;
    }

    public String getTimeFormatted() {
        return (data != null) ? TimeFormat.getCustomFormatTime(hour, minute) : null;
    }

    /**
     * Fills message, number, date, id and name, and leaves the photo null.
     */
    public static FakeMessageBundle getInstanceWithContactName(String message, String numberContact,
                                                               Date data, int id, String contactName) {
        FakeMessageBundle fakeMessageBundle = new FakeMessageBundle();
        fakeMessageBundle.setMessage(message);
        fakeMessageBundle.setNumberContact(numberContact);
        fakeMessageBundle.setData(data);
        fakeMessageBundle.setFakeMessageId(id);
        fakeMessageBundle.setContactName(contactName);
        return fakeMessageBundle;
    }

    /**
     * Same as the five-argument version, plus the photo bitmap; getInstance below builds an
     * identical bundle.
     */
    public static FakeMessageBundle getInstanceWithContactName(String message, String numberContact,
                                                               Date data, int id, @Nullable String contactName,
                                                               Bitmap photo) {
        FakeMessageBundle fakeMessageBundle = new FakeMessageBundle();
        fakeMessageBundle.setMessage(message);
        fakeMessageBundle.setNumberContact(numberContact);
        fakeMessageBundle.setData(data);
        fakeMessageBundle.setFakeMessageId(id);
        fakeMessageBundle.setContactName(contactName);
        fakeMessageBundle.setPhoto(photo);
        return fakeMessageBundle;
    }

    /**
     * Leaves contactName null, which ContactsActivity treats as a conversation known only by its
     * number.
     */
    public static FakeMessageBundle getInstanceWithOutContactName(String message, String numberContact,
                                                                  Date data, int id) {
        FakeMessageBundle fakeMessageBundle = new FakeMessageBundle();
        fakeMessageBundle.setMessage(message);
        fakeMessageBundle.setNumberContact(numberContact);
        fakeMessageBundle.setData(data);
        fakeMessageBundle.setFakeMessageId(id);
        return fakeMessageBundle;
    }

    /**
     * Same fields as the six-argument getInstanceWithContactName. data must be non-null (see
     * setData).
     */
    public static FakeMessageBundle getInstance(String message, String numberContact,
                                                Date data, int id, @Nullable String contactName,
                                                Bitmap photo) {
        FakeMessageBundle fakeMessageBundle = new FakeMessageBundle();
        fakeMessageBundle.setMessage(message);
        fakeMessageBundle.setNumberContact(numberContact);
        fakeMessageBundle.setData(data);
        fakeMessageBundle.setFakeMessageId(id);
        fakeMessageBundle.setContactName(contactName);
        fakeMessageBundle.setPhoto(photo);
        return fakeMessageBundle;
    }
}
