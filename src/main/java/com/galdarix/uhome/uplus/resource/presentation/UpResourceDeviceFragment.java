/*
 * Lets the user fill in a device query (resource type, model, type id, type code, product number
 * and network type) and asks the resource manager to refresh the device resource list with it,
 * then shows the result in the inherited info adapter. onCreateView inflates the layout, and
 * onViewCreated binds the list and the input views and wires the update button. The fields it sets
 * are read by updateResourceInfoList, which runs from that button's click. The manager's callback
 * is handled inside runOnUiThread before the adapter, toast and loading indicator are touched.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.List;

/**
 * The Fragment of showing list resource to be sourced from the server.
 */
public class UpResourceDeviceFragment extends UpResourceBaseFragment {
    private AppCompatSpinner spResType;
    private AppCompatCheckBox cbImmediate;
    private EditText etModel;
    private EditText etTypeId;
    private EditText etTypeCode;
    private AppCompatRadioButton rbDeviceNet,rbNotDeviceNet;
    private EditText etProdNo;
    private RadioGroup rgDeviceNetType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upresource_fragment_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView rvResList = view.findViewById(R.id.upresource_rv_resource_list);
        rvResList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvResList.setAdapter(getInfoAdapter());
        TextView tvResUpdate = view.findViewById(R.id.upresource_tv_resource_update);
        // Tapping the update text starts a refresh; no query is made when the view is created.
        tvResUpdate.setOnClickListener(v -> updateResourceInfoList());
        spResType = view.findViewById(R.id.upresource_sp_resource_type);
        cbImmediate = view.findViewById(R.id.upresource_cb_immediate);
        etModel = view.findViewById(R.id.upresource_et_resource_model);
        etTypeId = view.findViewById(R.id.upresource_et_resource_type_id);
        etTypeCode = view.findViewById(R.id.upresource_et_resource_type_code);
        etProdNo = view.findViewById(R.id.upresource_et_resource_prod_no);
        rgDeviceNetType = view.findViewById(R.id.radio_group_deviceNetType);
        rbDeviceNet = view.findViewById(R.id.radio_yes_device_net);
        rbNotDeviceNet = view.findViewById(R.id.radio_no_device_net);
    }

    /**
     * Reads every input at tap time, shows the loading indicator, and sends one device condition
     * to the manager. The condition constructor takes prodNo before typeCode, so keep that
     * argument order when changing it.
     */
    private void updateResourceInfoList() {
        UpResourceType resType = getSelectResType();
        boolean immediately = isImmediately();
        // Empty text fields are passed on as empty strings, not as null.
        String model = etModel.getText().toString();
        String typeId = etTypeId.getText().toString();
        String typeCode = etTypeCode.getText().toString();
        String prodNo = etProdNo.getText().toString();
        String deviceNetType = getSelectDeviceNetType();

        // The indicator is hidden again in the callback on both success and failure, so it goes
        // away only once the callback runs.
        showLoadingIndicator();

        UpResourceCondition.DeviceCondition condition = new UpResourceCondition.DeviceCondition(
                resType, model, typeId, prodNo, typeCode, deviceNetType);
        // The result is handled inside runOnUiThread so the adapter and toasts are updated on the
        // UI thread; the last argument is the checkbox's immediate flag.
        getResourceManager().updateDeviceResList(condition, result -> runOnUiThread(() -> {
            if (result.isSuccessful()) {
                // On success the extra data is taken as the new list of resource infos; its size
                // goes into the success toast and it replaces every row in the adapter.
                List details = result.getExtraData();
                showToast("更新设备资源列表成功：" + details.size());
                getInfoAdapter().replaceInfo(details);
            } else {
                // On failure the adapter keeps its old rows and the toast shows the result's extra
                // info.
                showToast("更新设备资源列表失败：" + result.getExtraInfo());
            }
            hideLoadingIndicator();
        }), immediately);
    }

    private UpResourceType getSelectResType() {
        return getSelectResType(spResType);
    }

    /**
     * Maps the checked radio button to the network type string put into the condition: the yes
     * button gives "device" and the no button gives "notNetDevice". With nothing checked,
     * getCheckedRadioButtonId returns -1, which matches neither button, so the result is null.
     */
    public String getSelectDeviceNetType(){
        int radioButtonId = rgDeviceNetType.getCheckedRadioButtonId();
        if(radioButtonId == rbDeviceNet.getId()) {
            return "device";
        } else if(radioButtonId == rbNotDeviceNet.getId()) {
            return "notNetDevice";
        }
        return null;
    }

    private boolean isImmediately() {
        return cbImmediate.isChecked();
    }
}
