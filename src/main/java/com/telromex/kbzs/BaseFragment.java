/*
 * Gives fragments a shared base: an image loader taken from the library singleton when the
 * fragment is constructed, a loading dialog built on request, dismissal of that dialog when the
 * fragment is destroyed, and a fallback text for messages that may be null. Subclasses must
 * provide initFragment.
 */
package com.telromex.kbzs;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment {
	
	protected Dialog dialog;
	
	protected Animation animation;
	
	protected ImageLoader imageLoader;
	
	public BaseFragment() {
		imageLoader = ImageLoader.getInstance();
	}
	
	protected abstract void initFragment();
	
	protected void initDialog(){
		dialog=new Dialog(getActivity(), R.style.loading_dialog);
		View view=View.inflate(getActivity(), R.layout.dialog_loading, null);
		ImageView mImageView = (ImageView) view.findViewById(R.id.loading_image);
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_loading);
		mImageView.setAnimation(animation);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		// Showing and then hiding at once builds the dialog's window now but leaves it hidden
		// until a subclass shows it.
		dialog.show();
		dialog.hide();
	}
	
	@Override
	public void onDestroy() {
		if(dialog != null)dialog.dismiss();
		super.onDestroy();
	}
	
	protected String getMessage(Object obj) {
		return obj != null ? obj.toString() :"未知错误";
	}

}
