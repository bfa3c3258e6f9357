package net.melvono.fakemessageapp.adapters;

import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import net.melvono.fakemessageapp.FakeMessageBundle;
import net.melvono.fakemessageapp.R;
import net.melvono.fakemessageapp.utilities.TimeFormat;

/**
 * Adapter for the contacts list. Each row shows the contact name, or the number when there is no
 * name, with the last message and its hour and minute.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactChatHolder> {

    private ArrayList<FakeMessageBundle> mDataset;
    private ClickItemListener clickItemListener;

    public ContactsAdapter(ClickItemListener clickItemListener) {
        this.clickItemListener = clickItemListener;
        mDataset = new ArrayList<>();
    }

    public static class ContactChatHolder extends RecyclerView.ViewHolder{

        TextView contact;
        TextView message;
        TextView time;
        ImageView imageView;
        View view;

        public ContactChatHolder(View itemView) {
            super(itemView);
            contact = itemView.findViewById(R.id.txt_contact);
            message = itemView.findViewById(R.id.txt_message);
            time = itemView.findViewById(R.id.txt_time);
            imageView = itemView.findViewById(R.id.img_contact);
            view = itemView;
        }
    }


    /**
     * Interfaz para tratar los clicks sobre el item
     */
    public interface ClickItemListener {
        void onItemClick(int position);
        void onLongClick(final int position);
    }

    @Override
    public ContactChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);
        return new ContactChatHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactChatHolder holder, int position) {

        Calendar calendar = Calendar.getInstance();
        // getData() must not be null, because Calendar.setTime would throw.
        calendar.setTime(mDataset.get(position).getData());
        // Only hour and minute are shown. HOUR_OF_DAY runs from 0 to 23, so 2:05 PM is passed as
        // 14 and 5.
        final String time_format = TimeFormat.getCustomFormatTime(
                                    calendar.get(Calendar.HOUR_OF_DAY),
                                    calendar.get(Calendar.MINUTE));

        // A name takes precedence over the number. The photo is only looked at when a name exists;
        // a number alone gets the default icon, in place of a photo that a reused row still holds.
        if (mDataset.get(position).getContactName() != null) {
            holder.contact.setText(mDataset.get(position).getContactName());
            if (mDataset.get(position).getPhoto() != null) {
                holder.imageView.setImageBitmap(mDataset.get(position).getPhoto());
            } else {
                // Default icon for a named contact with no photo. No theme is passed.
                holder.imageView.setImageDrawable(ResourcesCompat.getDrawable(holder.view.getResources(),
                        R.drawable.ic_account_circle_gray_96dp, null));
            }
        } else {
            holder.contact.setText(mDataset.get(position).getNumberContact());
            holder.imageView.setImageDrawable(ResourcesCompat.getDrawable(holder.view.getResources(),
                    R.drawable.ic_account_circle_gray_96dp, null));
        }
        holder.message.setText(mDataset.get(position).getMessage());

        holder.time.setText(time_format);

        // The holder's current position is read at the click, as rows above may have been removed.
        holder.view.setOnClickListener(v -> clickItemListener.onItemClick(holder.getAdapterPosition()));
        // Returning true consumes the long press, so the normal click does not also fire.
        holder.view.setOnLongClickListener(v -> {
            clickItemListener.onLongClick(holder.getAdapterPosition());
            return true;
        });
    }

    /**
     * Añade el item de datos
     * @param dataObj - Dato a procesar
     */
    public void addItem(FakeMessageBundle dataObj) {
        mDataset.add(dataObj);
        // The item is always appended, so its position is size - 1. With 3 items, the new one is
        // at 3.
        notifyItemInserted(mDataset.size() - 1);
    }

    /**
     * Elimina el item
     * @param index - Index del Item a eliminar
     */
    public void deleteItem(int index) {
        // index must be in 0..size-1 or ArrayList throws IndexOutOfBoundsException. Notify only
        // after removing.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Obtiene el item
     * @param position - id del item seleccionada
     * @return Tipo de datos Item
     */
    public FakeMessageBundle getItem(int position) {
        return mDataset.get(position);
    }

    public void clearData() {
        mDataset.clear();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
