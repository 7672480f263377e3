/*
 * Feeds a RecyclerView with rows that each show one Reminder's title in the stock single-line list
 * layout. onCreateViewHolder inflates a row and wraps it in an ItemHolder, which sends clicks and
 * long clicks to the registered listener along with the row's adapter position. onBindViewHolder
 * hands off to bindItem to set the title text and colour. The context comes from the constructor
 * or, if that was null, from the RecyclerView when the adapter is attached.
 */
package app.calendar;

import alarm.model.Reminder;
import app.core.Prefs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        boolean onItemLongClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private Context context;
    /**
     * Raw list whose elements are read by index and cast to Reminder, so every element must be a
     * Reminder.
     */
    private List items;
    private OnItemClickListener listener;

    public ItemAdapter(LayoutInflater inflater, Context context, List items){
        this.context = context;
        this.items = items;
        this.inflater = inflater;
    }

    public Context getContext(){
        return context;
    }

    /**
     * An element that is not a Reminder throws ClassCastException here, and an out-of-range
     * position fails in the list lookup.
     */
    public Reminder getItem(int position){
        return (Reminder) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(ItemHolder holder, int position) {
        holder.title.setText(((Reminder) items.get(position)).getTitle());
        // The colour is read from Prefs under a fixed key on every bind, with opaque black passed
        // as the default value.
        holder.title.setTextColor(Prefs.getColor(getContext(), "font_color_current", Color.parseColor("#000000")));
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        // Drop focus from whatever view currently holds it before a new row appears
        if (context != null){
            // The cast assumes the context is an Activity; any other kind of context throws
            // ClassCastException here.
            View viewFocus = ((Activity)context).getCurrentFocus();
            if (viewFocus != null) viewFocus.clearFocus();
        }
        return new ItemHolder(view);
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Only swaps the reference and sends no change notification, so the caller must notify the
     * adapter before the rows refresh.
     */
    public void setItems(List items){
        this.items = items;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A context given to the constructor is kept; the RecyclerView's context is used only when
        // none was supplied.
        if (context != null) return;
        if (recyclerView.getContext() != null) context = recyclerView.getContext();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemAdapter.ItemHolder holder, int position) {
        bindItem(holder, position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView title;

        ItemHolder(View itemView){
            super(itemView);
            this.title = itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and that value is passed on unchanged.
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // The listener's result decides whether the long click is consumed; with no listener,
            // returning false leaves it unconsumed.
            if (listener != null) return listener.onItemLongClick(view, getAdapterPosition());
            return false;
        }
    }
}
