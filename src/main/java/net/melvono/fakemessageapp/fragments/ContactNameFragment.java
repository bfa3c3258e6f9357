/*
 * Shows a contact header with name, number and photo taken from the fragment arguments NUMBER,
 * NAME and the optional PHOTO. onCreateView copies the arguments into fields and inflates the
 * layout. onResume then binds those fields to the views, so the values are reapplied each time the
 * fragment resumes.
 */
package net.melvono.fakemessageapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvono.fakemessageapp.R;
import net.melvono.fakemessageapp.utilities.MediaImage;

public class ContactNameFragment extends Fragment {

    String contactNumber;
    String contactName;
    /**
     * Stays -1 when no PHOTO argument was passed.
     */
    int id_photo = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        contactNumber = getArguments().getString("NUMBER");
        contactName = getArguments().getString("NAME");

        if (getArguments().containsKey("PHOTO")) {
            id_photo = getArguments().getInt("PHOTO");
        }
        return inflater.inflate(R.layout.fragment_contact_name, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        assert getView() != null;
        TextView textViewContactName = getView().findViewById(R.id.contact_name);
        TextView textViewContactNumber = getView().findViewById(R.id.contact_number);
        ImageView imageView = getView().findViewById(R.id.img_contact);

        // Both -1 (no argument) and 0 count as no photo and fall back to the default account icon;
        // any other value is passed to MediaImage.queryContactImage.
        if (id_photo != -1 && id_photo != 0) {
            imageView.setImageBitmap(MediaImage.queryContactImage(getContext(), id_photo));
        } else {
            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ic_account_circle_white_96dp, null));
        }

        textViewContactName.setText(contactName);
        textViewContactNumber.setText(contactNumber);

    }

}
