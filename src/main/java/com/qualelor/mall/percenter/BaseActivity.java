/*
 * Shared base for screens with a top bar. After each setContentView it finds the left icon, right
 * text, title and progress bar by id in the new layout and wires the two buttons to the
 * overridable onClickTopLeft and onClickTopRight. Every helper checks its view for null, so a
 * layout lacking any of these views simply has that call skipped.
 */
package com.qualelor.mall.percenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualelor.mall.R;

public class BaseActivity extends Activity {

    private ImageView topleft;
    private TextView topRight;
    private TextView topTitle;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The bar views are looked up here, so setTopTitle and the other helpers do nothing until this
     * has run.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        topleft = (ImageView) findViewById(R.id.top_left);
        if(topleft!=null){
            topleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickTopLeft();
                }
            });
        }
        topRight = (TextView) findViewById(R.id.top_right);
        if(topRight!=null){
            topRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickTopRight();
                }
            });
        }
        topTitle = (TextView) findViewById(R.id.top_title);

        bar= (ProgressBar) findViewById(R.id.progressBar);


    }
    /**
     * By default the left icon closes the screen; subclasses may set a result first and then call
     * super.
     */
    public void onClickTopLeft() {
        finish();
    }

    /**
     * Empty by default; subclasses override it to give the right-hand text an action.
     */
    public void onClickTopRight(){

    }

    /**
     * A null title is ignored and the current text stays.
     */
    public void setTopTitle(String titleStr){
        if(topTitle !=null && titleStr !=null){
            topTitle.setText(titleStr);
        }
    }
    public void setTopRight(String rightStr){
        if(topRight !=null && rightStr !=null){
            topRight.setText(rightStr);
        }
    }

    public void hideTopLeft(){
        if(topleft !=null){
            topleft.setVisibility(View.GONE);
        }
    }
    public void hideTopRight(){
        if(topRight !=null){
            topRight.setVisibility(View.GONE);
        }
    }
    /**
     * Works on the view with id progressBar, the same id that subclasses look up for their own
     * spinner field.
     */
    public void showProgressBar(){
        if(bar!=null){
            bar.setVisibility(View.VISIBLE);
        }
    }
    public void hideProgressBar(){
        if(bar!=null){
            bar.setVisibility(View.GONE);
        }
    }

}
