package com.qualelor.mall.category;

import com.qualelor.mall.percenter.BaseActivity;

public class GoodsDetailsActivity extends BaseActivity {
}
