/*
 * Provides a screen of buttons that run resource manager operations: installing up to ten latest
 * resources, presetting packages, clearing local data with or without protected preset entries,
 * and repeatedly querying latest installed info. All handlers are wired in onViewCreated. The size
 * label is kept in a field so that both clean handlers can refresh it from their result callbacks
 * after it is first filled at view creation.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceFilter;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceResultCallback;
import com.galdarix.uhome.uplus.resource.domain.UpPreloadResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpResourceTestFragment extends UpResourceBaseFragment {

    public UpResourceTestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.upresource_fragment_test, container, false);
    }

    /**
     * Assigned in onViewCreated; the clean callbacks reuse it to show the new size.
     */
    TextView fileSizeTextView;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        view.findViewById(R.id.btn_start).setOnClickListener(v -> testList());
        view.findViewById(R.id.btn_preset_async).setOnClickListener(v -> {
            // The preset result is only logged; nothing on screen changes.
            UpResourceInjection.presetResPkg(getContext(),result -> {
                UpResourceLog.logger().info("presetResPkg: {}", result);
            });
        });
        view.findViewById(R.id.btn_preset_sync).setOnClickListener(v -> {
            // Called with the fixed type MPAAS and name appmine, and no callback.
            UpResourceInjection.syncPresetResPkg(getContext(), UpResourceType.MPAAS,"appmine");
        });
        view.findViewById(R.id.btn_clean_up).setOnClickListener(this::cleanLocalData);
        view.findViewById(R.id.btn_clean_up_keep_res).setOnClickListener(this::showChoosePresetResDialog);
        view.findViewById(R.id.btn_other_test).setOnClickListener(this::gotoOtherTestActivity);
        fileSizeTextView = view.findViewById(R.id.resFileSize);
        getFileSizeAsync(fileSizeTextView);
        view.findViewById(R.id.btn_file_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFileSizeAsync(fileSizeTextView);
            }
        });
        view.findViewById(R.id.btn_test_sync_getLeastInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncGetLeastInstall();
            }
        });
    }

    private void gotoOtherTestActivity(View v) {
        Intent intent = new Intent(v.getContext(), OtherTestActivity.class);
        startActivity(intent);
    }

    private void showChoosePresetResDialog(View view) {
        List<String> items = getItemStrings();
        // Labels currently ticked; as a HashSet it keeps no list order, so the entries built from
        // it come out in no fixed order.
        Set<String> selectedItems = new HashSet<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

        // 设置对话框标题
        builder.setTitle("请选择需要保护的预设资源（仅保护预设资源最新版本）");
        // 显示多选项
        builder.setMultiChoiceItems(items.toArray(new String[0]), null, (dialog, which, isChecked) -> {
            // which indexes items directly, since the dialog received the items in the same order.
            String selectedItem = items.get(which);
            if (isChecked) {
                selectedItems.add(selectedItem);
            } else {
                selectedItems.remove(selectedItem);
            }
        });
        // 设置取消按钮
        builder.setNegativeButton("取消",null);
        // 设置确定按钮
        builder.setPositiveButton("开始清理缓存", (dialog, which) -> {
            // 处理确定按钮操作
            List<UpPreloadResourceInfo> selectList = new ArrayList<>();
            for (String selectedItem : selectedItems) {
                // Splits a label back into name and type: the name is the text before the first
                // '@', and the type text runs from just after it to the first space. For 'foo@bar
                // 预设' this gives name 'foo' and type text 'bar'. It relies on the label format
                // built in getItemStrings.
                selectList.add(new UpPreloadResourceInfo(selectedItem.substring(0,selectedItem.indexOf('@')),UpResourceType.fromText(selectedItem.substring(selectedItem.indexOf('@')+1,selectedItem.indexOf(' '))))) ;
            }
            UpResourceLog.logger().info("selectList = " + selectList);
            // Passes the protected entries to the manager's cleaning overload; the callback
            // reports success in a toast and refreshes the size label.
            UpResourceInjection.provideManager().cleanLocalData(selectList, result -> {
                Toast.makeText(view.getContext(), result.isSuccessful() ? "清空成功" : "清空失败", Toast.LENGTH_SHORT).show();
                getFileSizeAsync(fileSizeTextView);
            });
        });
        builder.show();
    }

    /**
     * Builds labels as name@type, two spaces, then 预设 or 非预设. Preset entries are added first, so
     * the check against the preset label hides every later entry with the same name and type. For
     * example, a preset and a non-preset version of foo@bar yield only 'foo@bar  预设'.
     */
    private List<String> getItemStrings(){
        List<UpResourceInfo> allList = UpResourceInjection.provideManager().getEntireList(null);
        List<UpResourceInfo> presetResList = UpResourceInjection.provideManager().getEntireList(new UpResourceFilter() {
            @Override
            public boolean accept(UpResourceInfo info) {
                return info.isPreset();
            }
        });
        List<String> items = new ArrayList<>();
        // A null list simply contributes no labels.
        if(presetResList != null){
            for (UpResourceInfo pInfo : presetResList){
                String desc = pInfo.isPreset()?"预设":"非预设";
                if(!items.contains(pInfo.getName()+"@"+ pInfo.getType()+"  预设")){
                    items.add(pInfo.getName()+"@"+ pInfo.getType() +"  " + desc);
                }
            }
        }
        if(allList!=null) {
            for (UpResourceInfo info : allList){
                String desc = info.isPreset()?"预设":"非预设";
                if(!items.contains(info.getName()+"@"+ info.getType()+"  预设")){
                    items.add(info.getName()+"@"+ info.getType()+"  " + desc);
                }
            }
        }
        return items;
    }

    /**
     * Runs on the caller's thread: for each resource in the full list it queries the latest
     * installed info 100 times and logs each answer, prefixed with the resource index k and the
     * repetition m, e.g. '2] 17 = latestInfo = ...'.
     */
    private void syncGetLeastInstall(){
        int k = 0 ;
        for (UpResourceInfo resInfo : getResourceManager().getEntireList(null)) {
            for (int m = 0; m < 100; m++) {
                UpResourceTestFragmentLogProxy.info("syncGetLeastInstall", k + "] " + m + " = latestInfo = " + getResourceManager().getLatestInstalledInfo(UpResourceType.fromText(resInfo.getType()),resInfo.getName()));
            }
            k++;
        }
    }
    /**
     * Shows the size the manager reports in the result's extra data, labelled in bytes, in the
     * given view.
     */
    private void getFileSizeAsync(TextView tv){
        getResourceManager().getLocalDataSizeAsync(new UpResourceResultCallback<Long>() {
            @Override
            public void onResult(UpResourceResult<Long> result) {
                tv.setText("资源文件占用存储大小： " + result.getExtraData() + " 字节");
            }
        });
    }
    /**
     * Installs the first ten entries of the latest list. With fewer than ten entries, all of
     * them are installed.
     */
    private void testList(){
        // Called with a null filter; each install below gets its own callback pair that only logs
        // results and progress.
        List<UpResourceInfo> list = getResourceManager().getLatestList(null);
        for (int i = 0; i < Math.min(10, list.size()); i ++){
            UpResourceInfo info = list.get(i);
            getResourceManager().install(info, new UpResourceCallback() {
                @Override
                public void onResult(UpResourceResult<UpResourceInfo> result) {
                    UpResourceLog.logger().warn("testList: {}", result);
                }

                @Override
                public void onPrompt(UpResourcePrompter.PromptAction action) {

                }
            }, new UpResourceListener() {
                @Override
                public void onProgressChanged(UpResourceInfo resInfo, String stage, int progress) {
                    UpResourceLog.logger().warn("testList: PC {}, {}, progress {}", resInfo.getName() + "@" + resInfo.getVersion(), stage, progress);
                }
            });
        }
    }

    private void cleanLocalData(View view) {
        // This overload takes no preset list, unlike the dialog's call; success or failure is
        // shown as a toast and the size label is refreshed.
        UpResourceInjection.provideManager().cleanLocalData(new UpResourceResultCallback<Void>() {
            @Override
            public void onResult(UpResourceResult<Void> result) {
                Toast.makeText(view.getContext(), result.isSuccessful() ? "清空成功" : "清空失败", Toast.LENGTH_SHORT).show();
                getFileSizeAsync(fileSizeTextView);
            }
        });
    }
}
