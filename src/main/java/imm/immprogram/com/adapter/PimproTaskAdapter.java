/*
 * Shows a list of PimproTaskData in a RecyclerView as task cards, binding each row's eight text
 * fields from the item at that position. The adapter keeps the list it was given and changes it in
 * place through addItem and deleteItem, notifying the view of each change. Row clicks go from each
 * holder to one listener kept in a static field, so the listener last set through any instance
 * receives clicks from rows of every instance.
 */
package imm.immprogram.com.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import imm.immprogram.com.R;
import imm.immprogram.com.data.PimproTaskData;

import java.util.ArrayList;

public class PimproTaskAdapter extends RecyclerView
        .Adapter<PimproTaskAdapter
        .DataObjectHolder> {
    private static String LOG_TAG = "PimproTaskAdapter";
    /**
     * The caller's own list, not a copy: changes made by addItem and deleteItem show in the
     * caller's list, and changes made to it elsewhere need a matching notify call.
     */
    private ArrayList<PimproTaskData> mDataset;
    /**
     * Static, so one listener is shared by all adapters and holders; it must be set before a row
     * is clicked, as onClick calls it without a check.
     */
    private static MyClickListener myClickListener;

    /**
     * The id is a list index, such as the position passed to onItemClick; one outside 0 to size
     * minus 1 throws.
     */
    public PimproTaskData getDataById(int id) {
        return mDataset.get(id);
    }

    /**
     * Finds the card's views once when the holder is created, so binding only sets text; the
     * holder itself is the row's click listener.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView textScheduleDate ;
        TextView textCustName;
        TextView textCustAddress ;
        TextView textCustPhone;
        TextView textScheduleType ;
        TextView textDescriptionFirst;
        TextView textDescriptionLast ;
        TextView textDescriptionStatus;


        public DataObjectHolder(View itemView) {
            super(itemView);
            textScheduleDate = itemView.findViewById(R.id.textScheduleDate);
            textCustName = itemView.findViewById(R.id.textCustName);
            textCustAddress = itemView.findViewById(R.id.textCustAddress);
            textCustPhone = itemView.findViewById(R.id.textCustPhone);
            textScheduleType= itemView.findViewById(R.id.textScheduleType);
            textDescriptionFirst = itemView.findViewById(R.id.textDescriptionFirst);
            textDescriptionLast= itemView.findViewById(R.id.textDescriptionLast);
            textDescriptionStatus = itemView.findViewById(R.id.textDescriptionStatus);

            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the list, which can be
            // RecyclerView.NO_POSITION (-1) while the list is being changed.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public PimproTaskAdapter(ArrayList<PimproTaskData> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public PimproTaskAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_card_view_row, parent, false);

        return new PimproTaskAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(PimproTaskAdapter.DataObjectHolder holder, int position) {
        // A date with no digit is treated as a label row: the date text at 15dp and the task fields
        // emptied, as a recycled holder may still show another task. getDate() must not be null.
        holder.textDescriptionStatus.setBackgroundResource(0);
        if (!mDataset.get(position).getDate().matches(".*\\d.*"))
        {
            holder.textScheduleDate.setText(mDataset.get(position).getDate());
            holder.textScheduleDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            holder.textCustName.setText("");
            holder.textCustAddress.setText("");
            holder.textCustPhone.setText("");
            holder.textScheduleType.setText("");
            holder.textDescriptionFirst.setText("");
            holder.textDescriptionLast.setText("");
            holder.textDescriptionStatus.setText("");
        }
        else {
            // Rows whose date has a digit are task rows; the text size is set back to 14sp here
            // because a recycled holder may last have been a 15dp label row.
            holder.textScheduleDate.setText("Tanggal : " + mDataset.get(position).getDate());
            holder.textScheduleDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            holder.textCustName.setText( "Customer : " + mDataset.get(position).getCust_name());
            holder.textCustAddress.setText( "Alamat : " + mDataset.get(position).getCust_address());
            holder.textCustPhone.setText( "Telepon : " + mDataset.get(position).getCust_phone());
            holder.textScheduleType.setText( "Tipe penjadwalan : " + mDataset.get(position).getType());
            holder.textDescriptionFirst.setText("Keterangan awal : " + mDataset.get(position).getDescription_first());
            holder.textDescriptionLast.setText("Keterangan akhir : " + mDataset.get(position).getDescription_last());
            holder.textDescriptionStatus.setText("Status : " + mDataset.get(position).getStatus());

            // A null or other status has no background. Matching ignores case.
            if (mDataset.get(position).getStatus()!=null)
            {
                // Separate ifs rather than else-if: each status string can match at most one of
                // them, so "Done" turns sky blue and "closed" keeps the background cleared at the
                // top.
                if (mDataset.get(position).getStatus().equalsIgnoreCase("pending"))
                    holder.textDescriptionStatus.setBackgroundResource(R.color.yellow);
                if (mDataset.get(position).getStatus().equalsIgnoreCase("progress"))
                    holder.textDescriptionStatus.setBackgroundResource(R.color.green);
                if (mDataset.get(position).getStatus().equalsIgnoreCase("done"))
                    holder.textDescriptionStatus.setBackgroundResource(R.color.skyblue);
            }
        }
    }

    /**
     * The index may run from 0 to the list size; 0 puts the item first and the size appends it.
     */
    public void addItem(PimproTaskData dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // remove(int) takes the index, not an item; valid indexes are 0 to size minus 1.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
