/*
 * Shows short custom messages in three layouts: a centered text toast, a centered image toast with
 * a title and a value, and a bottom bar with an optional action button that opens a page and then
 * calls the caller's listener. Each constructor shows its message at once. When the context is an
 * Activity, the action-bar variant adds its view straight to that Activity's WindowManager and
 * removes it after three seconds; any other context gets a long Toast made clickable by
 * reflection. Every Toast path swaps the inflated view's context on API level 25 before showing.
 */
package com.galdarix.uhome.pushui.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.pushui.R;
import com.galdarix.uhome.pushui.utils.Utils;
import com.galdarix.uhome.uplus.ui.widget.SafeToastContext;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.lang.reflect.Field;

public class MToast {

	/**
	 * Read by every show method; when null, three of the four constructors return without showing
	 * anything.
	 */
	private Context context;
	/**
	 * Toast currently owned by this instance; each Toast-based show method cancels and drops it
	 * before building a new one.
	 */
	private Toast toast;

	public MToast(Context context, int msgID) {
		this.context = context;
		if(context == null) return;
		String msg = context.getString(msgID);
		show(msg);
	}

	public MToast(Context context, String msg) {
		this.context = context;
		if(context == null) return;
		show(msg);
	}

	/**
	 * An Activity context takes the window overlay path so the bar sits in that Activity's window;
	 * other contexts fall back to a real Toast.
	 */
	public MToast(Context context, String msg, String hit, String page, View.OnClickListener listener){
		this.context = context;

		if (context instanceof Activity){
			showViewLikeToast(msg,hit,page,listener);
		}else {
			show(msg,hit,page,listener);
		}
	}
    public MToast(Context context, int resID, String hit, String value) {

        this.context = context;
        if(context == null) return;
        show(resID, hit, value);
    }
	private void show(String msg) {
		if(toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = new Toast(context);
		View hereView = LayoutInflater.from(context).inflate(R.layout.uppush_toast, null);
		TextView textView = (TextView) hereView.findViewById(R.id.uppush_message);
		// Fixes the text width to the measured width of a reference string resource, so every
		// message wraps at the same width whatever its own length.
		int width = (int) textView.getPaint().measureText(context.getString(R.string.test_length_fifteen));//获得View需求的宽度
		textView.setWidth(width);
		toast.setDuration(Toast.LENGTH_SHORT);//设置显示时间
		toast.setGravity(Gravity.CENTER, 0, 0);//设置显示位置
		toast.setView(hereView);
		textView.setText(msg);
		// On API 25 only, replaces the inflated view's context with a wrapper built from this
		// context and the toast; on other versions the call does nothing.
		setContextCompat(hereView,new SafeToastContext(context,toast));
		toast.show();
	}

	//显示带有按钮的toast
	private void show(String msg, String buttonMsg, String page, View.OnClickListener listener) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		// An empty message shows nothing, but only after any earlier toast has been cancelled
		// above; a null message passes this check.
		if ("".equals(msg)) {
			return;
		}
		
		toast = new Toast(context);
		View toastButtonLayout = LayoutInflater.from(context).inflate(R.layout.uppush_toast_button, null);
		TextView content = toastButtonLayout.findViewById(R.id.uppush_message);
		content.setText(msg);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastButtonLayout);

		// The offset from the bottom edge is computed from 99 through Utils.dp2px and truncated to
		// int.
		float dp_43 = Utils.dp2px(toast.getView().getContext(), 99);
		toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, (int) dp_43);
		TextView button = toastButtonLayout.findViewById(R.id.uppush_button);
		TextView longBotton = toastButtonLayout.findViewById(R.id.uppush_long_button);
		// No button text or no page hides both buttons; text of up to four characters, such as
		// "Open", uses the compact button; longer text such as "View details" uses the wide one.
		// Both buttons get the text and listener whether hidden or not.
		if (TextUtils.isEmpty(buttonMsg) || TextUtils.isEmpty(page)) {
			button.setVisibility(View.GONE);
			longBotton.setVisibility(View.GONE);
		}else if (buttonMsg.length() <= 4){
			button.setVisibility(View.VISIBLE);
			longBotton.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.GONE);
			longBotton.setVisibility(View.VISIBLE);
		}
		button.setText( buttonMsg);
		// The wide button's text is cut to 20 times its text size in pixels; the message below is
		// cut to 30 times.
		setEllipsizeText(longBotton, buttonMsg, 20);
		// Shared by both buttons: navigates to the page first, then notifies the caller's listener
		// with the clicked view.
		View.OnClickListener onClickListener = view -> {
			VirtualDomain.getInstance().goToPage(page);
			listener.onClick(view);
		};
		button.setOnClickListener(onClickListener);
		longBotton.setOnClickListener(onClickListener);
		setEllipsizeText(content, msg, 30);
		// Edits the toast's window parameters by reflection before it is shown.
		setToastClickable(toast);
		setContextCompat(toastButtonLayout,new SafeToastContext(context,toast));

		toast.show();
	}
     //显示图片加标题类的toast
     private void show(int resID, String hit,String value) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // An empty title shows nothing; the previous toast has still been cancelled above.
        if ("".equals(hit)||hit.isEmpty()) {
            return;
        }

        toast = new Toast(context);
        View toastButtonLayout = LayoutInflater.from(context).inflate(R.layout.uppush_toast_common, null);

        ImageView image = (ImageView)toastButtonLayout.findViewById(R.id.uppush_imageview_common);
        TextView Hit = toastButtonLayout.findViewById(R.id.uppush_message_title);
        Hit.setText(hit);

        image.setImageResource(resID);
        toast.setDuration(Toast.LENGTH_SHORT);//设置显示时间
        toast.setGravity(Gravity.CENTER, 0, 0);//设置显示位置
        toast.setView(toastButtonLayout);
        TextView Value = toastButtonLayout.findViewById(R.id.uppush_message_value);
        Value.setText(value);
        setContextCompat(toastButtonLayout,new SafeToastContext(context,toast));
        toast.show();
    }
	private void showViewLikeToast(String msg, String buttonMsg, String page, View.OnClickListener listener) {

		// Lets a direct call with a non-Activity context fall back to the Toast path.
		if (!(context instanceof Activity)){
			show(msg,buttonMsg,page,listener);
			return;
		}

		View toastButtonLayout = LayoutInflater.from(context).inflate(R.layout.uppush_toast_button, null);
		TextView content = toastButtonLayout.findViewById(R.id.uppush_message);
		content.setText(msg);
		TextView button = toastButtonLayout.findViewById(R.id.uppush_button);

		TextView longBotton = toastButtonLayout.findViewById(R.id.uppush_long_button);
		if (TextUtils.isEmpty(buttonMsg) || TextUtils.isEmpty(page)) {
			button.setVisibility(View.GONE);
			longBotton.setVisibility(View.GONE);
		}else if (buttonMsg.length() <= 4){
			button.setVisibility(View.VISIBLE);
			longBotton.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.GONE);
			longBotton.setVisibility(View.VISIBLE);
		}
		button.setText( buttonMsg);
		setEllipsizeText(longBotton, buttonMsg, 20);
		View.OnClickListener onClickListener = view -> {
			VirtualDomain.getInstance().goToPage(page);
			listener.onClick(view);

		};
		button.setOnClickListener(onClickListener);
		longBotton.setOnClickListener(onClickListener);
		setEllipsizeText(content, msg, 30);

		// Full-width, content-height window that never takes focus and, being not touch modal,
		// lets touches outside its bounds reach the windows behind it, so the Activity stays
		// usable while the bar shows.
		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
		layoutParams.x = 0;
		// With bottom gravity, y lifts the bar up from the bottom edge by 99 converted through
		// Utils.dp2px.
		layoutParams.y = (int) Utils.dp2px(context, 99);

		WindowManager windowmanager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		try{
			// If the window token is rejected, the add fails with BadTokenException, which is
			// swallowed; the view then never gets a parent.
			windowmanager.addView(toastButtonLayout, layoutParams);
		}catch(WindowManager.BadTokenException e){
		}
		// The no-argument Handler binds to the calling thread's Looper, so this must run on a
		// thread that has one, normally the main thread.
		Handler handler=new Handler();

		Runnable runnable= new Runnable() {
			@Override
			public void run() {
				// 添加失败时视图未挂载，无需移除
				if (toastButtonLayout.getParent() != null) {
					windowmanager.removeView(toastButtonLayout);
				}
			}
		};
		// The bar stays for 3000 ms; nothing else in this class removes it earlier.
		handler.postDelayed(runnable, 3000);

	}

	/**
	 * Defers trimming to a runnable queued on the view, then replaces its text with content
	 * ellipsized at the end to fit length × text size pixels, e.g. 20 × 36px = 720px; a null view
	 * or content leaves the text as it was.
	 */
	private void setEllipsizeText(TextView view, String content, int length) {
		if (view == null || content == null){
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				String text = (String) TextUtils.ellipsize(content, view.getPaint(), view.getTextSize() * length, TextUtils.TruncateAt.END);
				view.setText(text);
			}
		});
	}
	/**
	 *  设置Toast可点击
	 */
	private static void setToastClickable(Toast toast){
		// Reads the field mTN from the toast, then mParams from that object; when it is a
		// WindowManager.LayoutParams, its flags are replaced rather than added to, leaving only
		// not-focusable and keep-screen-on, and it is sized to wrap its content. Any failure is
		// printed and the toast shows unchanged.
		try {
			Object mTN = null;
			mTN = getField(toast, "mTN");
			if (mTN != null) {
				Object mParams = getField(mTN, "mParams");
				if (mParams instanceof WindowManager.LayoutParams) {
					WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
					params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					params.width = WindowManager.LayoutParams.WRAP_CONTENT;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks only at fields declared on the object's own class, not inherited ones; a missing name
	 * prints the trace and yields null, while an access failure is thrown to the caller.
	 */
	private static Object getField(Object object, String fieldName) throws IllegalAccessException {
		Field field = null;
		try {
			field = object.getClass().getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		if (field != null) {
			field.setAccessible(true);
			return field.get(object);
		}
		return null;
	}

	/**
	 * Acts only on API 25: sets View's private mContext field on the given view by reflection,
	 * then turns accessibility off again; any failure is printed and ignored.
	 */
	@SuppressLint("PrivateApi")
	private static void setContextCompat(View view , Context context) {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
			Field field;
			try {
				field = (View.class).getDeclaredField("mContext");
				field.setAccessible(true);
				field.set(view, context);
				field.setAccessible(false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
