/*
 * Shows PimproNotifData rows in a RecyclerView as notification cards of title, summary and date,
 * and reports taps through a MyClickListener. A tap travels from the row view to its holder, then
 * to the static listener with the row's position, which the listener can turn back into data with
 * getDataById.
 */
package imm.immprogram.com.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import imm.immprogram.com.R;
import imm.immprogram.com.data.PimproNotifData;

import java.util.ArrayList;

public class PimproNotifAdapter extends RecyclerView
        .Adapter<PimproNotifAdapter
        .DataObjectHolder> {
    /**
     * The caller's list itself, stored without copying, so its size and contents drive
     * getItemCount and binding.
     */
    private ArrayList<PimproNotifData> mDataset;
    /**
     * Static like PimproTaskAdapter's, so the listener set on the first adapter also serves the
     * ones that replace it.
     */
    private static MyClickListener myClickListener;

    /**
     * The argument is a list position, not the row's id field; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public PimproNotifData getDataById(int id) {
        return mDataset.get(id);
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView textNotifTitle;
        TextView textNotifSummary;
        TextView textNotifDate;

        public DataObjectHolder(View itemView) {
            super(itemView);
            textNotifTitle = itemView.findViewById(R.id.textNotifTitle);
            textNotifSummary = itemView.findViewById(R.id.textNotifSummary);
            textNotifDate = itemView.findViewById(R.id.textNotifDate);
            // Each holder registers itself, so every card's tap reaches onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        // Written through an instance but stored in the static field, so the last adapter to set
        // it decides for all of them.
        this.myClickListener = myClickListener;
    }

    public PimproNotifAdapter(ArrayList<PimproNotifData> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public PimproNotifAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; parent is still
        // passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notif_card_view_row, parent, false);
        return new PimproNotifAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(PimproNotifAdapter.DataObjectHolder holder, int position) {
        // The error row that the screens build has only a title; the other texts stay empty.
        holder.textNotifTitle.setText(mDataset.get(position).getTitle());
        holder.textNotifSummary.setText(mDataset.get(position).getSummary());
        holder.textNotifDate.setText(mDataset.get(position).getDate());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
