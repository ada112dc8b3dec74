/*
 * Shows the product-introduction layout under a title bar whose action icon is hidden and whose
 * back arrow closes the screen. Unlike the password screen, it extends Activity directly, so it
 * has no inherited dialog.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 产品介绍
 */
public class IntroduceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);

        this.initTitle();
    }

    private void initTitle() {
        ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
        ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
        TextView mTitleView = (TextView) findViewById(R.id.title_text_view);

        // GONE also frees the icon's layout space, which INVISIBLE would keep.
        mOpImage.setVisibility(View.GONE);
        mTitleView.setText("产品介绍");

        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
