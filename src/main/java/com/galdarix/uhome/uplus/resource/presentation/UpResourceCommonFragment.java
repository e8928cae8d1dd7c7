/*
 * Screen that lists normal resources. A refresh tap reads the selected resource type, the
 * "immediate" checkbox and a name filter, then asks the manager to update the resource list. The
 * result is handled on the UI thread: a successful list replaces the adapter's contents, and
 * either outcome shows a toast and hides the loading dialog. Row button actions come from the base
 * fragment's shared adapter.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.List;

public class UpResourceCommonFragment extends UpResourceBaseFragment {

    private EditText etResName;
    private AppCompatSpinner spResType;
    private AppCompatCheckBox cbImmediate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upresource_fragment_common, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView rvResourceList = view.findViewById(R.id.upresource_rv_resource_list);
        rvResourceList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvResourceList.setAdapter(getInfoAdapter());

        TextView tvResourceUpdate = view.findViewById(R.id.upresource_tv_resource_update);
        tvResourceUpdate.setOnClickListener(v -> updateResourceInfoList());

        spResType = view.findViewById(R.id.upresource_sp_resource_type);
        cbImmediate = view.findViewById(R.id.upresource_cb_immediate);
        etResName = view.findViewById(R.id.upresource_et_resource_name);
    }

    /**
     * The type and force flag are read before the loading dialog appears. The name text is read
     * when the request is built.
     */
    private void updateResourceInfoList() {
        final UpResourceType resType = getSelectResType();
        final boolean force = isImmediately();
        showLoadingIndicator();

        // The checkbox value is passed as the last argument to updateNormalResList. The whole
        // result handler is posted to the UI thread, because the adapter and dialog are touched
        // there.
        getResourceManager().updateNormalResList(resType, etResName.getText().toString(), result -> runOnUiThread(() -> {
            if (result.isSuccessful()) {
                List<UpResourceInfo> infoList = result.getExtraData();
                showToast("更新资源列表成功：" + infoList.size());
                getInfoAdapter().replaceInfo(infoList);
            } else {
                showToast("更新资源列表失败：" + result.getExtraInfo());
            }
            // The loading dialog is hidden after both success and failure.
            hideLoadingIndicator();
        }), force);
    }

    private UpResourceType getSelectResType() {
        return getSelectResType(spResType);
    }

    private boolean isImmediately() {
        return cbImmediate.isChecked();
    }
}
