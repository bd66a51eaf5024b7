/*
 * Shows a registration banner and six event tiles. One click handler picks the action by view id.
 * The banner opens RegistActivityFirst. Each tile opens SearchResultActivity with a fixed search
 * string, through gotoResultActivity.
 */
package com.qualelor.mall.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qualelor.mall.R;
import com.qualelor.mall.login.RegistActivityFirst;
import com.qualelor.mall.percenter.BaseActivity;
import com.qualelor.mall.view.SquareImageView;

public class RegistEventActivity extends BaseActivity implements View.OnClickListener {
    private ImageView registImg;
    private SquareImageView event1;
    private SquareImageView event2;
    private SquareImageView event3;
    private SquareImageView event4;
    private SquareImageView event5;
    private SquareImageView event6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_event_activity);
        // Runs after setContentView, because the views it looks up live in that layout.
        initUI();
    }

    private void initUI() {
        setTopTitle("活动专题");
        hideTopRight();
        registImg = (ImageView) findViewById(R.id.regist_top_click);
        event1 = (SquareImageView) findViewById(R.id.regist_event_m_1);
        event2 = (SquareImageView) findViewById(R.id.regist_event_m_2);
        event3 = (SquareImageView) findViewById(R.id.regist_event_m_3);
        event4 = (SquareImageView) findViewById(R.id.regist_event_m_4);
        event5 = (SquareImageView) findViewById(R.id.regist_event_m_5);
        event6 = (SquareImageView) findViewById(R.id.regist_event_m_6);

        // This activity is the listener for all seven views, so onClick must have a case for each
        // id it should handle.
        registImg.setOnClickListener(this);
        event1.setOnClickListener(this);
        event2.setOnClickListener(this);
        event3.setOnClickListener(this);
        event4.setOnClickListener(this);
        event5.setOnClickListener(this);
        event6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_top_click:
                Intent intent = new Intent();
                intent.setClass(this, RegistActivityFirst.class);
                startActivity(intent);
                break;
            case R.id.regist_event_m_1:
                // Each tile sends one string that joins several product names with "、" as its
                // search key.
                gotoResultActivity("白条鸭、半片鸭、鸭脖、鸭翅、鸭头");
                break;
            case R.id.regist_event_m_2:
                gotoResultActivity("中装鸡、鸡大胸、鸡翅中、鸡翅尖、鸡爪、鸡心");
                break;
            case R.id.regist_event_m_3:
                gotoResultActivity("鸡柳、美式田园鸡块、华英酱鸭、鱼豆腐、狮子头");
                break;
            case R.id.regist_event_m_4:
                gotoResultActivity("整鹅、白条鹅、鹅肠、鹅掌、白条鹌鹑、乳鸽");
                break;
            case R.id.regist_event_m_5:
                gotoResultActivity("鸡蛋、鸭蛋、鹅蛋、鹌鹑蛋、谷物蛋");
                break;
            case R.id.regist_event_m_6:
                gotoResultActivity("华英鸭血、白条鸭、鸭肉丝、鸭肉丁、鸭肉片");
                break;
            default:
                break;
        }
    }

    /**
     * Starts SearchResultActivity with the given text as the search name, an empty category and 0
     * for the category flag. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
     * SearchResultActivity in the task.
     */
    private void gotoResultActivity(String keycode) {
        Intent mIntent = new Intent(this, SearchResultActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("search_result_name", keycode);
        mIntent.putExtra("intent_category", "");
        mIntent.putExtra("intent_is_category", 0);
        startActivity(mIntent);
    }
}
