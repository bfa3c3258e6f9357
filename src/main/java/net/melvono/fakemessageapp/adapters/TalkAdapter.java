/*
 * Shows a conversation of fake message bundles as chat bubbles, with messages sent by the user on
 * the right and all others on the left. getItemViewType reads each bundle's sent flag, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills in the text, a combined
 * date and time, and an optional image. A long press on a bubble passes its current position to
 * the listener given at construction.
 */
package net.melvono.fakemessageapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.himanshusoni.chatmessageview.ChatMessageView;

import net.melvono.fakemessageapp.FakeMessageBundle;
import net.melvono.fakemessageapp.R;

public class TalkAdapter extends RecyclerView.Adapter<TalkAdapter.TalkHolder> {

    private ArrayList<FakeMessageBundle> mDataset;
    private ClickListener clickListener;
    public static final int RIGHT = 0;
    public static final int LEFT = 1;

    public TalkAdapter(ClickListener clickListener) {
        this.mDataset = new ArrayList<>();
        this.clickListener = clickListener;
    }

    public static class TalkHolder extends RecyclerView.ViewHolder
    {
        TextView message, date_time;
        View view;
        ImageView imageView;
        ChatMessageView chatMessageView;

        /**
         * The lookups use itemView, which the superclass constructor has just set to v.
         */
        public TalkHolder(View v)
        {
            super(v);
            message = itemView.findViewById(R.id.txt_message);
            date_time = itemView.findViewById(R.id.txt_time);
            imageView = itemView.findViewById(R.id.imageView);
            chatMessageView = itemView.findViewById(R.id.chat_bubble);
            view = v;
        }
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    /**
     * Any view type other than RIGHT falls to the left-hand layout.
     */
    @Override
    public TalkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        // Sentido Derecho (DEFAULT)
        if (viewType == RIGHT){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_right, parent, false);
        }else {
            // Sentido izquierda
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_left, parent, false);
        }

        return new TalkHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        FakeMessageBundle messageBundle = mDataset.get(position);

        // RIGHT and LEFT are the two types onCreateViewHolder turns into bubble layouts.
        if (messageBundle.isSentByUser()) {
            return RIGHT;
        } else {
            return LEFT;
        }
    }

    @Override
    public void onBindViewHolder(TalkHolder holder, int position) {

        // The bundle supplies both parts already formatted, and they are joined date first with
        // one space between.
        final String date_time_format = mDataset.get(position).getDataFormatted() + " "
                + mDataset.get(position).getTimeFormatted();


        holder.message.setText(mDataset.get(position).getMessage());
        holder.date_time.setText(date_time_format);


        // The image is loaded from the stored path as a bitmap sized to 300 by 300 pixels.
        // Visibility is set in both branches because a reused holder may still show an earlier
        // message's image.
        if (mDataset.get(position).getImgMediaPath() != null){
            Glide.with(holder.view.getContext())
                    .load(mDataset.get(position).getImgMediaPath())
                    .asBitmap()
                    .override(300, 300)
                    .into(holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE);
        }else {
            holder.imageView.setVisibility(View.GONE);
        }


        // Only the bubble takes a long press, and returning true consumes it. The position is read
        // at press time, so it stays right after deletions.
        holder.chatMessageView.setOnLongClickListener(v -> {
            clickListener.itemClicked(v, holder.getAdapterPosition());
            return true;
        });
    }


    /**
     * Añade el item de datos
     * @param dataObj - Dato a procesar
     */
    public void addItem(FakeMessageBundle dataObj, int index) {
        // The item always goes to the end while the insert is reported at index, so index should
        // be the new last position, size minus one.
        mDataset.add(dataObj);
        notifyItemInserted(index);
    }

    /**
     * Elimina el mensaje seleccionado
     * @param index id del mensaje a eliminar
     */
    public void deleteItem(final int index) {
        // Removes by list position; later messages move up one, which notifyItemRemoved reports.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Obtiene el item seleccionado
     * @param postion - id del item seleccionada
     * @return Dato a procesar
     */
    public FakeMessageBundle getItem(int postion) {
        return mDataset.get(postion);
    }

    public void clearData() {
        mDataset.clear();
    }

    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }
}
