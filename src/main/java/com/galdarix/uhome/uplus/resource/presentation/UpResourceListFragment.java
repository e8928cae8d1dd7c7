/*
 * Builds a filter from the user's choice of type, status, name and version, asks the resource
 * manager for matching resources from either the latest or the entire list, and shows them in the
 * inherited adapter. The views bound in onViewCreated are read when the search button is tapped,
 * and the search runs synchronously within that click. The type and status entries are added on
 * every search, while name and version are added only when their text is not blank. All entries
 * are combined into one ListFilter.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.uhome.uplus.resource.UpResourceFilter;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The Fragment of showing and doing operations on list resource filtered by different parts.
 */
public class UpResourceListFragment extends UpResourceBaseFragment {
    private AppCompatSpinner spResType;
    private AppCompatSpinner spResStatus;
    private EditText etResName;
    private EditText etResVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upresource_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView tvResSearch = view.findViewById(R.id.upresource_tv_resource_search);
        // The search is the only path that fills this list; nothing loads when the view is
        // created.
        tvResSearch.setOnClickListener(v -> searchResourceInfoList());
        RecyclerView rvResList = view.findViewById(R.id.upresource_rv_resource_list);
        rvResList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvResList.setAdapter(getInfoAdapter());
        spResType = view.findViewById(R.id.upresource_sp_resource_type);
        spResStatus = view.findViewById(R.id.upresource_sp_resource_status);
        etResName = view.findViewById(R.id.upresource_et_resource_name);
        etResVersion = view.findViewById(R.id.upresource_et_resource_version);
    }

    /**
     * Calls the manager directly on the click and applies the result at once, with no loading
     * indicator.
     */
    private void searchResourceInfoList() {
        List<UpResourceFilter> filters = new ArrayList<>();
        UpResourceType resType = getSelectResType();
        filters.add(new UpResourceFilter.TypeFilter(resType));
        // The added value is null whenever the selected status maps to no predicate, for example
        // the latest status.
        filters.add(getStatusFilter());

        String keyName = etResName.getText().toString();
        if (UpResourceHelper.isNotBlank(keyName)) {
            filters.add(new UpResourceFilter.NameFilter(keyName));
        }

        // Version matching uses an anonymous TextFilter whose text is the info's version; how the
        // key is compared with it is decided by TextFilter.
        String keyVersion = etResVersion.getText().toString();
        if (UpResourceHelper.isNotBlank(keyVersion)) {
            filters.add(new UpResourceFilter.TextFilter(keyVersion) {
                @Override
                public String getTextFromInfo(UpResourceInfo info) {
                    return info.getVersion();
                }
            });
        }

        UpResourceFilter.ListFilter filter = new UpResourceFilter.ListFilter(filters);
        // Selecting the latest status switches the source to the manager's latest list; every
        // other status reads the entire list. Example: status latest with name "x" gives
        // [TypeFilter, null, NameFilter], which is passed to getLatestList.
        List<UpResourceInfo> resourceInfos = isGettingLatest() ?
                getResourceManager().getLatestList(filter) : getResourceManager().getEntireList(filter);
        getInfoAdapter().replaceInfo(resourceInfos);
    }

    private UpResourceType getSelectResType() {
        return getSelectResType(spResType);
    }

    /**
     * Maps the status spinner's label to a predicate. The installed label (已安装) accepts active
     * infos and the preset label (预装的) accepts preset infos. A blank label, the latest label or
     * any other label gives null.
     */
    private UpResourceFilter getStatusFilter() {
        String status = (String) spResStatus.getSelectedItem();
        if (UpResourceHelper.isBlank(status)) {
            return null;
        }
        switch (status) {
            case "已安装":
                return new UpResourceFilter() {
                    @Override
                    public boolean accept(UpResourceInfo info) {
                        return info.isActive();
                    }
                };
            case "预装的":
                return new UpResourceFilter() {
                    @Override
                    public boolean accept(UpResourceInfo info) {
                        return info.isPreset();
                    }
                };
        }
        return null;
    }

    /**
     * Compares the selected status label with the latest label (最新的). The spinner's item is cast
     * to String, so its adapter must hold strings.
     */
    private boolean isGettingLatest() {
        return UpResourceHelper.equals((String) spResStatus.getSelectedItem(), "最新的");
    }
}
