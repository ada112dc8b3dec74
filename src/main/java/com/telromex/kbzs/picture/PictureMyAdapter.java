/*
 * Binds each file name of one folder to a grid cell that shows the image and toggles its selection
 * on tap. Selection is kept as full paths (folder path, "/", name) in a static list shared by
 * every adapter instance. Picks made in one folder therefore stay selected when another folder is
 * shown, and other code can read them through the public field.
 */
package com.telromex.kbzs.picture;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.telromex.kbzs.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 自定义一个适配器继承 PictureCommonAdapter
 *
 */
public class PictureMyAdapter extends PictureCommonAdapter<String> {
    /**
     * 用户选择的图片，存储为图片的完整路径
     */
    public static List<String> mSelectedImage = new LinkedList<String>();

    /**
     * 文件夹路径
     */
    private String mDirPath;

    public PictureMyAdapter(Context context, List<String> mDatas,
                            int itemLayoutId,
                            String dirPath)
    {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;

    }

    /**
     * Cells are reused, so each bind first resets to the placeholder, the unselected icon and no
     * filter before loading the image and reapplying the selected look; without the reset a reused
     * view would keep the previous item's state.
     */
    @Override
    public void convert(final PictureViewHolder helper, final String item) {
        //设置no_pic
        helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
        //设置no_selected
        helper.setImageResource(R.id.id_item_select,R.drawable.picture_unselected);
        //设置图片
        helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener()
        {
            //选择，则将图片变暗，反之，则反之
            @Override
            public void onClick(View v)
            {
                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath + "/" + item))
                {
                    // The toggle compares full path strings, so the same file name in two folders
                    // counts as two separate selections.
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.picture_unselected);
                    mImageView.setColorFilter(null);
                } else
                // 未选择该图片
                {
                    mSelectedImage.add(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.pictures_selected);
                    // This ARGB value is partly transparent black and dims the thumbnail; the same
                    // value is applied below to items already selected, so both paths look alike.
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                }


            }
        });
        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(mDirPath + "/" + item))
        {
            mSelect.setImageResource(R.drawable.pictures_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }

}
