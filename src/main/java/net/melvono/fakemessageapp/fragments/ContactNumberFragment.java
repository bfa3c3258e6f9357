/*
 * Shows a header for a number with no saved contact: the NUMBER argument and the default account
 * icon. onCreateView stores the argument and inflates the layout, and onStart writes the number
 * into the view.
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

public class ContactNumberFragment extends Fragment {

    String numberContact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        numberContact = getArguments().getString("NUMBER");

        return inflater.inflate(R.layout.fragment_contact_number, container, false);

    }

    @Override
    public void onStart() {
        super.onStart();

        assert getView() != null;
        TextView textViewNumber = getView().findViewById(R.id.contact_number);
        textViewNumber.setText(numberContact);

        ImageView imageView = getView().findViewById(R.id.img_contact);

        // No photo argument is read here, so the default icon is always used.
        imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_account_circle_white_96dp, null));
    }
}
