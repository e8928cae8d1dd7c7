/*
 * Binds a list of permissions to RecyclerView rows, each showing the title, description and
 * optional icon that MultiDocManager gives for that permission, plus a checkbox. Tapping a row
 * flips its checkbox and reports the row index to the OnItemClickListener. When
 * PermissionUtil.isSystemUnderSix is true the checkbox is hidden and taps do nothing.
 */
package com.galdarix.uhome.uppermission.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.R;
import com.galdarix.uhome.uppermission.config.MultiDocManager;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;
import com.galdarix.uhome.uppermission.util.PermissionUtil;

import java.util.List;

public class MultiItemAdapter extends RecyclerView.Adapter<MultiItemAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Read by index in onBindViewHolder; getItemCount treats null as an empty list.
     */
    private List<Permission> mList;
    private OnItemClickListener onItemClickListener;

    public MultiItemAdapter(Context context, List<Permission> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.permission_item_dialog_multi, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // The holder's current adapter position is used instead of the position argument; it is
        // NO_POSITION when the item has been removed, and then the row is left unbound.
        final int itemPosition = holder.getBindingAdapterPosition();
        if (itemPosition == RecyclerView.NO_POSITION) {
            UpPermissionLog.logger().warn("onBindViewHolder view is removed position = {}, holder = {}", position, holder);
            return;
        }

        final Permission permission = mList.get(itemPosition);
        MultiDocManager multiDocManager = MultiDocManager.getInstance();
        holder.tvName.setText(multiDocManager.getPermissionTitle(permission));
        holder.tvDescription.setText(multiDocManager.getPermissionDescription(permission));
        int icon = multiDocManager.getPermissionIcon(permission);
        // -1 means there is no icon, and the image view is cleared.
        if (icon != -1) {
            Drawable drawable = ContextCompat.getDrawable(mContext, icon);
            holder.icon.setImageDrawable(drawable);
        } else {
            holder.icon.setImageDrawable(null);
        }
        // Visibility is set in both branches because a recycled holder keeps whatever the previous
        // bind left.
        if (PermissionUtil.isSystemUnderSix()) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        holder.itemLayout.setOnClickListener(v -> {
            // 6.0以下的系统点击不聚焦选择框
            if (PermissionUtil.isSystemUnderSix()) {
                return;
            }
            // The listener receives the index captured at bind time and is called without a null
            // check, so it must be set before rows can be tapped.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            onItemClickListener.onItemClick(v, itemPosition);
        });

    }

    @Override
    public int getItemCount() {
        if (mList != null && mList.size() > 0) {
            return mList.size();
        }
        return 0;
    }

    /**
     * Looks up each row's views once when the row is inflated, so later binds reuse them without
     * searching the view tree.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private TextView tvName;
        private ImageView icon;
        private TextView tvDescription;
        private CheckBox checkBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDescription = itemView.findViewById(R.id.tv_description);
            checkBox = itemView.findViewById(R.id.checkbox);
            icon = itemView.findViewById(R.id.icon);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
