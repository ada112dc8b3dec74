/*
 * Base class for the app's screens, which shares a loading dialog with a spinning image, an
 * options menu that clears the image caches, keyboard hiding on a touch and a fallback text for
 * error messages. Subclasses call initDialog before they use dialog or animation, and they
 * implement initFragment to load their first data. The keyboard is hidden only in subclasses that
 * assign inPutManager.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected Animation animation;
	protected Dialog dialog;
	protected InputMethodManager inPutManager;

	/**
	 * 初始化等待视图
	 */
	protected void initDialog(){
		// Builds the dialog with a spinning image; it is not cancelable, so the back key cannot
		// close it while a request is running.
		dialog = new Dialog(this, R.style.loading_dialog);
		View view = View.inflate(this, R.layout.dialog_loading, null);
		ImageView loadingImg = (ImageView)view.findViewById(R.id.loading_image);
		animation = AnimationUtils.loadAnimation(this, R.anim.anim_loading);
		loadingImg.setAnimation(animation);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		
		// Showing and then hiding the dialog creates its window up front, so later show() and
		// hide() calls only toggle its visibility.
		dialog.show();
		dialog.hide();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.item_clear_memory_cache:
			imageLoader.clearMemoryCache();
			break;
		case R.id.item_clear_disc_cache:
			imageLoader.clearDiscCache();
			break;
		// Returning false for other items leaves them to default menu handling.
		default:
			result = false;
		}

		return result;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event){
        // Only ACTION_DOWN events that no view consumed reach here, and the keyboard is hidden
        // only when inPutManager is set and a focused view has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {  
            // 隐藏软键盘  
        	if(inPutManager != null)
        	{
	            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {  
	                inPutManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	            }  
        	}
        }  
        return super.onTouchEvent(event);    
    }
	
	@Override
	protected void onDestroy() {
		// dismiss() releases the dialog window that subclasses only hide between requests.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	

	protected String getMessage(Object object) {
		// A null message object gives the fallback text "未知错误", for example when an EXECUTE_ERROR
		// message carries no obj.
		return object != null ? object.toString() : "未知错误";
	}

	protected abstract void initFragment();
}
