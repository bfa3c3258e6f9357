/*
 * Shows fake message bundles as a list, each row with a photo, a name or number under a matching
 * caption, and the message's date and time. getItemViewType picks each row's layout from the
 * message time: a time later than now gets the upcoming layout, any other time gets the past
 * layout. onCreateViewHolder then inflates by that type. Rows are only appended at the end or
 * removed by index, and each change is reported to the RecyclerView. A click passes the row's
 * current position to the listener given at construction.
 */
package net.melvono.fakemessageapp.adapters;

import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import net.melvono.fakemessageapp.FakeMessageBundle;
import net.melvono.fakemessageapp.R;
import net.melvono.fakemessageapp.utilities.TimeFormat;

public class ListMessagesAdapter extends RecyclerView.Adapter<ListMessagesAdapter.FakeMessageHolder> {

    private ArrayList<FakeMessageBundle> mData;
    private ClickItemListener clickItemListener;
    private static final int NEXT = 0;
    private static final int OLD = 1;

    public ListMessagesAdapter(ClickItemListener clickItemListener) {
        this.clickItemListener = clickItemListener;
        mData = new ArrayList<>();

    }

    static class FakeMessageHolder extends RecyclerView.ViewHolder{

        TextView contact;
        TextView date;
        TextView time;
        TextView contactTitle;
        ImageView imageView;
        CheckBox checkBox;
        View view;

        /**
         * Looks up the child views once so binding can reuse them, so the layouts of both view
         * types must contain these ids.
         */
        FakeMessageHolder(View itemView) {
            super(itemView);
            contact = itemView.findViewById(R.id.edit_contact);
            date = itemView.findViewById(R.id.edit_date);
            time = itemView.findViewById(R.id.edit_time);
            contactTitle = itemView.findViewById(R.id.contact_title);
            imageView = itemView.findViewById(R.id.image_profile);
            view = itemView;
        }
    }


    /**
     * Interfaz para tratar los clicks sobre el item
     */
    public interface ClickItemListener {
        void onItemClick(int position);
    }

    @Override
    public FakeMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View view;
        // NEXT gets the upcoming-message layout, while OLD and any other value fall to the
        // past-message layout.
        if (viewType == NEXT){
             view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_fake_message_next, parent, false);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_fake_message_old, parent, false);
        }
        return new FakeMessageHolder(view);
    }


    @Override
    public void onBindViewHolder(FakeMessageHolder holder, int position) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mData.get(position).getData());
        // Calendar.MONTH counts from zero, so one is added: a date in March reads 2 and is passed
        // as 3.
        final String data_format = TimeFormat.getCustomFormatDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE));
        final String time_format = TimeFormat.getCustomFormatTime(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));

        // Both branches set an image because the holder may be reused from a row that showed
        // another photo.
        if (mData.get(position).getPhoto() != null){
            holder.imageView.setImageBitmap(mData.get(position).getPhoto());
        }else {
            holder.imageView.setImageDrawable(ResourcesCompat.getDrawable(holder.view.getResources(),
                    R.drawable.ic_account_circle_gray_96dp, null));
        }


        // A name is shown with the name caption when present; otherwise the number is shown with
        // the number caption.
        if (mData.get(position).getContactName() != null) {
            final String infoContact = mData.get(position).getContactName();
            holder.contact.setText(infoContact);
            holder.contactTitle.setText(holder.view.getResources().getString(R.string.first_subitem_list_name));
        }else {
            final String infoContact = mData.get(position).getNumberContact();
            holder.contact.setText(infoContact);
            holder.contactTitle.setText(holder.view.getResources().getString(R.string.first_subitem_list_number));
        }
        holder.date.setText(data_format);
        holder.time.setText(time_format);

        // The position is read when the click happens, so it stays right after rows above are
        // removed.
        holder.view.setOnClickListener(v -> clickItemListener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the message time in milliseconds with the clock at the moment the type is
        // requested; a message at exactly the current millisecond counts as OLD.
        if (mData.get(position).getData().getTime() > System.currentTimeMillis()) return NEXT;
        return OLD;
    }

    /**
     * Deselecciona todos los items
     */
    public void deselectAllItems() {
        // Only clears the checked flag on each bundle; no change is reported to the RecyclerView
        // here.
        for (FakeMessageBundle item : mData) {
            item.setChecked(false);
        }
    }


    /**
     * Añade el item de datos
     * @param dataObj - Dato a procesar
     */
    public void addItem(FakeMessageBundle dataObj) {
        mData.add(dataObj);
        // The new item is always last, so its position is size minus one: with three items, the
        // insert is reported at 2.
        notifyItemInserted(mData.size() - 1);
    }

    /**
     * Elimina el item
     * @param id - Id del Item a eliminar
     */
    public void removeItem(int id) {
        // id is a list index; removing it shifts later rows up by one, which notifyItemRemoved
        // reports.
        mData.remove(id);
        notifyItemRemoved(id);
    }

    /**
     * Obtiene el item
     * @param position - id del item seleccionada
     * @return Tipo de datos Item
     */
    public FakeMessageBundle getItem(int position) {
        return mData.get(position);
    }

    public void clearData() {
        mData.clear();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
