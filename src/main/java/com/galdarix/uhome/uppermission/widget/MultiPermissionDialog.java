/*
 * Shows a bottom dialog that lists each permission group a request still lacks, lets the user
 * toggle each one, and sends tracing events when it is shown and when a button is clicked. The
 * caller shows the dialog so onCreate binds the views, then calls update with the request. update
 * must come after onCreate because it uses recyclerView directly. update fills the texts from
 * MultiDocManager, copies the group list into the selection so all groups start selected, and
 * attaches the adapter, whose item clicks toggle entries in that selection. Either button
 * dismisses the dialog, calls the listener and sends a click trace. Content gravity and list
 * height are adjusted once layout has run.
 */
package com.galdarix.uhome.uppermission.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.R;
import com.galdarix.uhome.uppermission.config.MultiDocManager;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;
import com.galdarix.uhome.uppermission.request.PermissionRequest;
import com.galdarix.uhome.uppermission.widget.adapter.MultiItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiPermissionDialog extends PermissionDialog implements View.OnClickListener, MultiItemAdapter.OnItemClickListener {

    /**
     * Kept as an Activity for string lookups, the adapter, the decoration and dp conversion.
     */
    private final Activity context;
    private TextView tvTitle;
    private TextView tvContent;
    private RecyclerView recyclerView;
    private TextView btnCancel;
    private TextView btnAgree;
    private DialogClickListener dialogClickListener;
    /**
     * Titles of every listed group joined by TRACE_SPLIT. It is computed in update and reused as
     * the name in the click trace.
     */
    private String traceTitleStr;
    /**
     * The request's disallowed groups in display order; adapter positions index into this list.
     */
    private List<Permission> groupList;
    /**
     * Starts as a copy of groupList, so every group begins selected; onItemClick adds or removes
     * entries.
     */
    private List<Permission> selectGroupList;

    public MultiPermissionDialog(Activity context) {
        super(context, R.style.UpPermissionDialog);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_dialog_multi);

        // Fills the base class's rootView so its config-change callback can be attached below.
        rootView = findViewById(R.id.root_view);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        recyclerView = findViewById(R.id.recyclerview);
        btnCancel = findViewById(R.id.btn_cancel);
        btnAgree =  findViewById(R.id.btn_agree);
        btnCancel.setOnClickListener(this);
        btnAgree.setOnClickListener(this);

        // Re-applies the base window width, bottom offset and gravity whenever the root view
        // reports a configuration change.
        rootView.setConfigChangeListener(() -> {
            UpPermissionLog.logger().debug( "multi dialog onConfigChange");
            super.onConfigurationChanged();
        });

        // Registered once here, so every later content change is re-aligned on each layout pass.
        handleContentGravity();
    }

    @Override
    public void onClick(View view) {
        // Dismisses before the callback, so the dialog is already closed when the listener runs.
        dismiss();
        if (dialogClickListener != null) {
            String text;
            String filter;
            // Any view other than cancel is treated as agree; only the two buttons register this
            // listener.
            if (view.getId() == R.id.btn_cancel) {
                dialogClickListener.onCancelClick();
                text = btnCancel.getText().toString();
                filter = VALUE_TRACE_DISAGREE;
            } else {
                dialogClickListener.onAgreeClick();
                text = btnAgree.getText().toString();
                // The agree trace filter lists the titles still selected, not all groups offered.
                filter = getAgreePermissionStr();
            }
            dialogClickTrace(traceTitleStr, text, filter, true);
        } else {
            UpPermissionLog.logger().debug( "multi dialog dialogClickListener is null so do not response click");
        }
    }

    /**
     * Joins the selected titles with TRACE_SPLIT and adds no trailing separator. For example,
     * selected titles A and B give "A!B", and an empty selection gives an empty string.
     */
    private String getAgreePermissionStr() {
        MultiDocManager manager = MultiDocManager.getInstance();
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < selectGroupList.size();i++) {
            sb.append(manager.getPermissionTitle(selectGroupList.get(i)));
            if (i != selectGroupList.size() - 1) {
                sb.append(TRACE_SPLIT);
            }
        }
        return sb.toString();
    }

    /**
     * 设置标题
     * @param title 标题内容
     */
    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        } else {
            UpPermissionLog.logger().error( "multi dialog set title tvTitle is null!");
        }
    }

    /**
     * 设置提示内容
     * @param content 内容
     */
    public void setContent(String content) {
        if (tvContent != null) {
            tvContent.setText(content);
            // Re-checks the alignment after the new text has had a chance to lay out, because the
            // line count is only known then.
            tvContent.post(new Runnable() {
                @Override
                public void run() {
                    handleTextAlignment();
                }
            });
        } else {
            UpPermissionLog.logger().error( "multi dialog set title tvTitle is null!");
        }
    }

    /**
     * 设置取消按钮文案
     * @param text 文案
     */
    public void setCancelText(String text) {
        if (btnCancel != null) {
            btnCancel.setText(text);
        } else {
            UpPermissionLog.logger().error( "multi dialog set cancel btnCancel is null!");
        }
    }

    /**
     * 设置同意按钮文案颜色
     * @param colorStr 颜色值
     */
    public void setAgreeTextColor(String colorStr) {
        if (btnAgree != null) {
            try {
                btnAgree.setTextColor(Color.parseColor(colorStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UpPermissionLog.logger().error( "multi dialog set agree color btnAgree is null!");
        }
    }

    /**
     * 设置同意按钮文案
     * @param text 文案
     */
    public void setAgreeText(String text) {
        if (btnAgree != null) {
            btnAgree.setText(text);
        } else {
            UpPermissionLog.logger().error( "multi dialog set agree btnAgree is null!");
        }
    }

    /**
     * 点击按钮回调接口
     */
    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    /**
     * 更新布局
     * @param request 权限请求
     */
    public void update(PermissionRequest request) {
        // The title, content and agree colour come from the MultiDocManager singleton; the button
        // labels come from string resources.
        MultiDocManager manager = MultiDocManager.getInstance();
        setTitle(manager.getTitle());
        setContent(manager.getContent());
        setAgreeTextColor(manager.getAgreeTextColor());
        setCancelText( context.getString(R.string.per_btn_cancel));
        setAgreeText( context.getString(R.string.per_btn_open));
        groupList = request.getDisAllowGroup();
        // A copy, so toggling the selection leaves groupList and the adapter's list unchanged.
        selectGroupList = new ArrayList<>(groupList);
        UpPermissionLog.logger().debug( "multi dialog update groupList is {}", groupList);
        MultiItemAdapter adapter = new MultiItemAdapter(context, groupList);
        adapter.setOnItemClickListener(this);
        Decoration mDecoration = new Decoration(context, 1);
        // The divider between rows takes its colour from the divider colour resource.
        mDecoration.setDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.divider)));
        recyclerView.addItemDecoration(mDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is set; the actual measuring is posted until the rows exist.
        autoHeightSetting();
        // Built once per update, and shared by the show trace here and the later click trace.
        traceTitleStr = getTraceTitleStr();
        dialogShowTrace(traceTitleStr, "", true);
    }

    /**
     * 获取当前弹窗权限口径
     */
    private String getTraceTitleStr() {
        // Uses the same join as getAgreePermissionStr but over every listed group, so the show
        // trace names all groups offered.
        MultiDocManager manager = MultiDocManager.getInstance();
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < groupList.size();i++) {
            sb.append(manager.getPermissionTitle(groupList.get(i)));
            if (i != groupList.size() - 1) {
                sb.append(TRACE_SPLIT);
            }
        }
        return sb.toString();
    }

    /**
     * 适配不同情况下多行文本居中还是左对齐
     * ★→→1、显示行数大于2行靠左显示
     *  →→2、显示行数小于3行居中显示
     */
    private void handleContentGravity() {
        if (tvContent == null) {
            return;
        }
        // This listener is never removed, so it fires on each global layout for as long as the
        // view tree lives.
        tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleTextAlignment();
            }
        });
    }

    private void handleTextAlignment() {
        // One or two lines are centred and three or more are left-aligned; for example, 2 lines
        // gives CENTER and 4 lines gives LEFT.
        int lineCount = tvContent.getLineCount();
        int gravity = lineCount < 3 ? Gravity.CENTER : Gravity.LEFT;
        // Acts only when the gravity must change, so repeated layout callbacks with the same
        // result do nothing.
        if (tvContent.getGravity() != gravity) {
            tvContent.setGravity(gravity);
            // The tag holds the line count that last triggered a layout request. A new request is
            // made only when the count differs from it.
            if (tvContent.getTag() == null || !tvContent.getTag().equals(lineCount)) {
                tvContent.requestLayout();
                tvContent.setTag(lineCount);
            }
        }
    }

    private void autoHeightSetting() {
        // Posted so the rows are measured before their heights are read.
        recyclerView.post(() -> {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) {
                return;
            }
            // With three or fewer items, the height from the layout file is kept.
            if (adapter.getItemCount() > 3) {
                // Each row counts its height plus 12dp of spacing. For example, four 56dp rows
                // give 4*(56+12)=272dp before the cap.
                int decorationHeight = dpToPx(12);
                int totalHeight = 0;
                // Only rows currently attached as children are summed, not every adapter item.
                for(int i = 0;i < recyclerView.getChildCount();i++) {
                    View view = recyclerView.getChildAt(i);
                    if (view == null) {
                        // A null child ends the task without changing the height.
                        return;
                    }
                    totalHeight += view.getHeight() + decorationHeight;
                }
                int maxHeight = getMaxHeight();
                if (totalHeight > maxHeight) {
                    totalHeight = maxHeight;
                }
                // The cast requires the RecyclerView's parent to be a LinearLayout; any other
                // parent makes it throw.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                lp.height = totalHeight;
                recyclerView.setLayoutParams(lp);
            }
        });
    }

    private int getMaxHeight() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = dialogWindow.getWindowManager();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // Subtracts fixed allowances of 98, 76 and 88dp and the content text height from the
            // screen height. For example, a 2000px screen at density 3 with 400px of content gives
            // 2000-294-228-264-400=814px.
            return metrics.heightPixels - dpToPx(98) - dpToPx(76) - dpToPx(88) - tvContent.getHeight();
        } else {
            // Without a window, the cap falls back to 528dp.
            return dpToPx(528);
        }
    }

    public int dpToPx(float dp) {
        // Uses the Activity's display metrics and truncates toward zero; for example, 98dp at
        // density 2.625 gives 257.25, which becomes 257.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,context.getResources().getDisplayMetrics());
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes groupList. contains and remove use Permission's equals, so a
        // duplicate entry toggles the first match.
        Permission permission = groupList.get(position);
        if (selectGroupList.contains(permission)) {
            selectGroupList.remove(permission);
        } else {
            selectGroupList.add(permission);
        }
    }

    public List<Permission> getSelectGroupList() {
        // Returns the live selection list itself, which is null until update has run.
        return selectGroupList;
    }
}
