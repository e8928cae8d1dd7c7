/*
 * Provides the base dialog that applies a stored gravity and horizontal padding each time it is
 * shown. It also picks an open animation from the gravity. It declares no-op setters and listener
 * hooks that subclasses override, so callers can configure any subclass through this type. Calls
 * they don't support do nothing.
 */
package com.galdarix.uhome.uplus.bind.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnCheckDialogClickListener;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnCheckPermissionListener;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnEditDialogClickListener;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnSingleBtnClickListener;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnThreeBtnClickListener;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;

/**
 * Android开发中对话框分为非模态（Modaless）和模态（Modal）两种。非模态是指当处于激活状态的window自身提示框的时候，
 * 其他的window仍然可以继续接受用户输入和指令。模态是指当激活状态的window自身提示框的时候，
 * 其他的window不能接受用户的输入和指令，除非这个提示框处于关闭状态。AlertDialog应用模态(Modal)。
 */

public class UplusDialog extends Dialog {

  public UplusDialog(Context context, int theme) {
    super(context, theme);
  }

  /*
   *  默认居中显示
   */
  int gravity = Gravity.CENTER;

  /*
   * 横向两侧的边距
   */
  int padding = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs on creation, after the constructors, so any subclass dialog ends up cancelable,
    // including by touching outside, whatever its constructor set.
    this.setCancelable(true);
    this.setCanceledOnTouchOutside(true);
  }

  /**
   * 描述：设置弹框位置
   * @param gravity Gravity.BOTTOM
   */
  public void setGravity(int gravity) {
    // Takes effect on the next show(), since the window attributes are written only there.
    this.gravity = gravity;
  }

  /**
   * 描述：设置弹框间距
   * @param padding 50
   */
  public void setPadding(int padding) {
    this.padding = padding;
  }

  @Override
  public void show() {
    try {
      // The window size is set after super.show() and applies to the window being shown. For
      // example, a 1080-pixel-wide display with padding 144 gives a width of 1080 - 288 = 792
      // pixels, and the height wraps the content.
      super.show();
      Window window = this.getWindow();
      if (window == null) {
        return;
      }
      WindowManager.LayoutParams lp = window.getAttributes();
      Display d = window.getWindowManager().getDefaultDisplay();
      // 宽度为屏幕宽度减去两侧边距
      lp.width = d.getWidth() - padding * 2;
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      // 设置弹框出现的动画
      if (gravity == Gravity.CENTER) {
            window.getAttributes().windowAnimations = R.style.center_dialog_open;
        } else {
            window.getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        }
        window.setAttributes(lp);
      window.setGravity(gravity);
    } catch (Exception ex) {
      // Failures while showing or sizing are logged and not rethrown.
      BindProtocolKt.getLoggerClient().error("show uplus dialog error",ex);
    }
  }

    /**
     * The methods from here down have empty bodies. Subclasses override the ones their layout
     * supports, for example title, content, button text and button listeners.
     */
    public void setTitle(String str) {
    }

    public void setContent(String str) {
    }

    public void setButtonText(String... text) {

    }

    public void setOnItemClickListener() {

    }

    public void setIsNeedForceCheck(boolean needForceCheck) {        //设置是否需要被强制勾选
    }

    public void setDefaultChecked(boolean isDefaultCheched) {
    }

    public void setCheckHit(String hint) {     //设置复选按钮的提示语

    }

    public void setOnSingleBtnClickListener(OnSingleBtnClickListener singleBtnClickListener) {

    }

    public void setOnDoubleBtnClickListener(OnDoubleBtnClickListener doubleBtnClickListener) {

    }

    public void setOnThreeBtnClickListener(OnThreeBtnClickListener threeBtnClickListener) {

    }

    public void setOnCheckPermissionListener(OnCheckPermissionListener checkPermissionListener) {

    }

    public void setOnCheckDialogListener(OnCheckDialogClickListener cListener) {
    }

    public void setEditDialogHit(String hit) {

    }

    public void setInputFilter(InputFilter inputFilter) {

    }

    public void setOnEditDialogClickListener(OnEditDialogClickListener inputListener) {

    }
}
