/*
 * Reduces a stream of FakeMessage items to one bundle per contact number, holding that contact's
 * most recent message whose date is already past. Each onNext may add or replace the map entry for
 * the message's number. onCompleted hands the whole map to the listener. onError does nothing, so
 * on an error the listener is never called.
 */
package net.melvono.fakemessageapp.observers;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.melvono.fakemessageapp.FakeMessage;
import net.melvono.fakemessageapp.FakeMessageBundle;
import net.melvono.fakemessageapp.utilities.MediaImage;

import rx.Observer;

public class ContactsObserver implements Observer<FakeMessage> {

    private Context context;
    /**
     * Keyed by contact number; filled by onNext and read once in onCompleted.
     */
    private Map<String, FakeMessageBundle> values;
    private ContactsObserverListener contactsObserverListener;

    public ContactsObserver(Context context,
                            ContactsObserverListener contactsObserverListener) {
        this.context = context;
        values = new HashMap<>();
        this.contactsObserverListener = contactsObserverListener;
    }

    @Override
    public void onCompleted() {
        contactsObserverListener.afterOnCompleted(values);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(FakeMessage fakeMessage) {
        FakeMessageBundle fakeMessageBundle;
        // An entry is replaced when the new date is equal to or later than the stored one, so on a
        // tie the message arriving later wins: stored 1000, new 1000, and the new message replaces
        // it.
        if (!values.containsKey(fakeMessage.getContactNumber()) ||
                after(fakeMessage.getDate().getTime(), values.get(fakeMessage.getContactNumber()).getDataCustom().getTime())) {
            // Messages dated in the future are skipped even if they are later than the stored one:
            // with the clock at 5000, a message at 6000 is ignored.
            if (before(fakeMessage.getDate().getTime())) {
                fakeMessageBundle = new FakeMessageBundle();
                fakeMessageBundle.setMessage(fakeMessage.getMessage());
                fakeMessageBundle.setNumberContact(fakeMessage.getContactNumber());
                fakeMessageBundle.setData(fakeMessage.getDate());
                fakeMessageBundle.setFakeMessageId(fakeMessage.getId());

                if (fakeMessage.getContactName() != null) {
                    fakeMessageBundle.setContactName(fakeMessage.getContactName());
                }
                if (fakeMessage.getIdPhoto() != null) {
                    // The contact image is loaded here, once for each bundle created.
                    fakeMessageBundle.setPhoto(MediaImage
                            .queryContactImage(context, fakeMessage.getIdPhoto()));
                    fakeMessageBundle.setIdPhoto(fakeMessage.getIdPhoto());
                }
                values.put(fakeMessage.getContactNumber(), fakeMessageBundle);
            }
        }
    }

    private boolean after(long time_new, long time_old) {
        return time_new >= time_old;
    }

    /**
     * Compares against the clock at each call, so the cutoff moves forward as the stream is
     * processed.
     */
    private boolean before(long time_new) {
        return time_new < System.currentTimeMillis();
    }


    public interface ContactsObserverListener {
        void afterOnCompleted(Map<String, FakeMessageBundle> values);
    }
}
