/*
 * Shows a menu screen whose two rows open the job-window screen and the recruitment screen, plus a
 * back button. On creation it inflates the layout, then initControl stores the activity in the
 * shared activityMap and wires all three views to the one onClick handler. Back first finishes the
 * job and recruitment screens if they are stored in activityMap, then finishes itself.
 */
package com.android.changshu.client.activity.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.Utils;

public class JobRecruitmentActivity extends BaseActivity implements View.OnClickListener{
	private Button back;
	private RelativeLayout rel_job;
	private RelativeLayout rel_recruitment;
	
	BBSService bbsService = new BBSService();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.jobrecruitment);
            initControl();
    }
    public void initControl(){
    	// Registered by name so it can be looked up and finished through activityMap, the same way
    	// this screen finishes JobActivity and RecruitmentActivity.
    	activityMap.put("JobRecruitmentActivity", this);
    	
    	back = (Button) findViewById(R.id.btn_back);
    	back.setOnClickListener(this);

    	rel_job = (RelativeLayout)findViewById(R.id.rel_job);
    	rel_job.setOnClickListener(this);
    	rel_recruitment = (RelativeLayout)findViewById(R.id.rel_recruitment);
    	rel_recruitment.setOnClickListener(this);
    }
    public void onClick(View v) {
    	switch (v.getId()) {

    		//返回按钮
    		case R.id.btn_back:
    			// The null checks let back work when either child screen was never stored in the
    			// map.
    			if (activityMap.get("JobActivity") != null) {
    				activityMap.get("JobActivity").finish();
            	}
            	if (activityMap.get("RecruitmentActivity") != null) {
            		activityMap.get("RecruitmentActivity").finish();
            	}
    			finish();
    		    break;
    		
    		//工作之窗
    		case R.id.rel_job:
    			Utils.startActivity(this, JobActivity.class);
    			break;
    		//招聘信息
    		case R.id.rel_recruitment:
    			Utils.startActivity(this, RecruitmentActivity.class);
    			break;
    	}
    }
    @Override
    protected void initView() {
    }
	
}
