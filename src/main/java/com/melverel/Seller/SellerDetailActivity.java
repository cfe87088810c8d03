/*
 * Shows a seller's introduction under a fixed title, filling two text views from the "name" and
 * "info" strings in the starting intent; clicks go straight to the base class.
 */
package com.melverel.Seller;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.common.CommonActivity;

public class SellerDetailActivity extends CommonActivity {

    private TextView tvName = null;
    private TextView tvInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_detail);
        set_Title("商家简介");

        initViews();
    }
    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
    }

    private void initViews() {
        tvName = (TextView)findViewById(R.id.tvName);
        tvInfo = (TextView)findViewById(R.id.tvInfo);

        // Both values are read from the intent once, when the activity is created.
        tvName.setText(getIntent().getStringExtra("name"));
        tvInfo.setText(getIntent().getStringExtra("info"));
    }



}
