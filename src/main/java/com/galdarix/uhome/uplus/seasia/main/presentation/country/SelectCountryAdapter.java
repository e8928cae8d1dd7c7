/*
 * Binds country names into rows with a checkbox that marks at most one selected position, and
 * reports each tap to one listener with the name, row position and whether the shown list is the
 * full one. updateItems replaces the contents, the full-list flag and the selection together,
 * refilling the list given to the constructor in place. A listener must be set before any row is
 * tapped.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;

import java.util.ArrayList;

/**
 * Location country（RecyclerView）
 */
public class SelectCountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The caller's list itself, cleared and refilled by updateItems.
     */
    private ArrayList<String> data;
    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 means no row is checked.
     */
    private int selectedPosition = -1;
    private boolean isCompleteData = true;

    public SelectCountryAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_select_country_item, parent, false);
        return new CountryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CountryHolder normalHolder = (CountryHolder) holder;
        // Position is captured at bind time; updateItems rebinds every row, so it stays current.
        final String name = data.get(position);
        normalHolder.name.setText(name);
        normalHolder.chkCountry.setChecked(position == selectedPosition);
        normalHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition != position) {
                    // Refreshes both the old and new rows so only one checkbox stays checked;
                    // selecting row 5 while row 2 was checked redraws rows 2 and 5.
                    if (selectedPosition != -1) {
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                }
                CommonUtil.hideSoftInput(context, normalHolder.view);
                mOnItemClickListener.onItemClick(name, position, isCompleteData);
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Does not notify, so it only takes effect on the next bind, such as the first layout.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void updateItems(ArrayList<String> newList, boolean completeData, int position) {
        data.clear();
        data.addAll(newList);
        isCompleteData = completeData;
        selectedPosition = position;
        // A full rebind is needed because the contents and selection change together.
        notifyDataSetChanged();
    }

    public class CountryHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public View view;
        public CheckBox chkCountry;

        public CountryHolder(View view) {
            super(view);
            name = view.findViewById(R.id.country_tv_name);
            this.view = view.findViewById(R.id.country_view);
            chkCountry = view.findViewById(R.id.chk_country);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String name, int position, boolean isCompleteData);
    }
}
