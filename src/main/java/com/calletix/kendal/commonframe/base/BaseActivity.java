/*
 * A subclass calls setContentView with its own layout; this class wraps that layout in the shared
 * frame, wires the navigation buttons, and only then calls initView, so initView is where views
 * should be looked up. Subclasses change what the buttons do by overriding onLeftNaviBtnClick and
 * onRightNaviBtnClick.
 */
package com.calletix.kendal.commonframe.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.calletix.kendal.commonframe.R;

import unnamed.BaseHelper;

/**
 * Activity基类: puts the layout under the title bar of base_content_view, binds the helper and
 * the navigation buttons, then calls initView().
 */
public class BaseActivity extends AppCompatActivity {

    private BaseHelper mHelper;

    public BaseHelper baseHelper() {
        return mHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that it already exists when any setContentView call
        // runs.
        mHelper = new BaseHelper(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        mHelper.setLayout(R.layout.base_content_view);
        View root = getLayoutInflater().inflate(R.layout.base_content_view, null);
        ViewGroup content = root.findViewById(R.id.baseContent);
        // attachToRoot true adds the subclass layout directly inside baseContent.
        getLayoutInflater().inflate(layoutResID, content, true);
        super.setContentView(root);
        mHelper.bindView(root);
        // Both buttons must exist in base_content_view, since the findViewById results are used
        // without a null check.
        final View leftBtn = root.findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftNaviBtnClick(leftBtn);
            }
        });
        final View rightBtn = root.findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightNaviBtnClick(rightBtn);
            }
        });
        initView();
    }

    protected void initView() {
    }

    /**
     * The default left action goes back through the helper; the right button does nothing unless a
     * subclass overrides it.
     */
    protected void onLeftNaviBtnClick(View view) {
        mHelper.goBack();
    }

    protected void onRightNaviBtnClick(View view) {
    }
}
