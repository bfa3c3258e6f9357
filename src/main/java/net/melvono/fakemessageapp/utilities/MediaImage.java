package net.melvono.fakemessageapp.utilities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;

public class MediaImage {
    private MediaImage(){}

    /**
     * Reads the contact photo stored in the contacts data row with this id (the Phone.PHOTO_ID of
     * a picked contact). Null when that row holds no photo.
     */
    @Nullable
    public static Bitmap queryContactImage(Context context, int photoId){
        byte[] imageBytes = null;
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                ContactsContract.Data._ID + "=?", new String[]{Integer.toString(photoId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                imageBytes = cursor.getBlob(0);
            cursor.close();
        }
        return imageBytes != null ? BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length) : null;
    }
}
