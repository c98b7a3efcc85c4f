/*
 * Shows a help screen with two tabs, methods and introduction, each owning its own panel, plus a
 * return button that closes the screen. init looks up the views, hides the settings and
 * connection-status buttons, and routes the tabs and the return button to onClick. onClick shows
 * one panel, hides the other and swaps the tab backgrounds and text colours.
 */
package com.zenvarex.carbox.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarex.carboxlink.R;

public class HelpActivtity extends Activity implements View.OnClickListener
{
    private TextView mReturn;
    private Button mConStatu;
    private Button mSetting;
    private TextView mMethodsTab;
    private TextView mIntroduceTab;
    private TextView mTitle;

    private LinearLayout mMethodsView;
    private LinearLayout mIntroduceView;
   
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        // init must follow setContentView, because findViewById only finds views in the layout set
        // there.
        init();
    }
    
    private void init()
    {
        mReturn = (TextView) findViewById(R.id.btnReturn);
        mReturn.setOnClickListener(this);
        
        // 隐藏设置按钮
        mSetting = (Button) findViewById(R.id.btn_setting);
        // GONE rather than INVISIBLE, so the hidden button also gives up its space in the layout.
        mSetting.setVisibility(View.GONE);
        
        // 隐藏连接车机状态按钮
        mConStatu = (Button) findViewById(R.id.ConStatu);
        mConStatu.setVisibility(View.GONE);
        
        mMethodsTab = (TextView) findViewById(R.id.methods);
        mIntroduceTab = (TextView) findViewById(R.id.introduce);
        
        mMethodsView = (LinearLayout) findViewById(R.id.method_view);
        mIntroduceView = (LinearLayout) findViewById(R.id.introduce_view);
        
        mMethodsTab.setOnClickListener(this);
        mIntroduceTab.setOnClickListener(this);
        
        mTitle = (TextView) findViewById(R.id.textView1);
        mTitle.setText(getResources().getString(R.string.help));
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnReturn:
            {
                finish();
            }
            break;
            
            // Shows the methods panel and hides the introduction, giving the methods tab the "on"
            // background and white text; the introduce case below is its mirror image.
            case R.id.methods:
            {
                mMethodsView.setVisibility(View.VISIBLE);
                mIntroduceView.setVisibility(View.GONE);
//背景颜色
                mMethodsTab.setBackgroundResource(R.drawable.tab_left_on);
                mIntroduceTab.setBackgroundResource(R.drawable.tab_right_off);
//文字颜色
                mIntroduceTab.setTextColor(getResources().getColor(R.color.btn_off_color));
                mMethodsTab.setTextColor(getResources().getColor(R.color.white));
            }
            break;
            
            case R.id.introduce:
            {
                mMethodsView.setVisibility(View.GONE);
                mIntroduceView.setVisibility(View.VISIBLE);
//背景颜色
                mMethodsTab.setBackgroundResource(R.drawable.tab_left_off);
                mIntroduceTab.setBackgroundResource(R.drawable.tab_right_on);
//文字颜色
                mIntroduceTab.setTextColor(getResources().getColor(R.color.white));
                mMethodsTab.setTextColor(getResources().getColor(R.color.btn_off_color));
                
            }
            break;
            
            default:
                break;
        }
    }
    
    @Override
    protected void onResume()
    {
        // Only calls the superclass, so the panel chosen by the last click stays as it was when
        // the activity returns to the foreground.
        super.onResume();
    }
}
