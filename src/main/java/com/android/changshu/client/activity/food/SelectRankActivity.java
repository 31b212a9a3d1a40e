/*
 * Offers five sort rows, each holding a rank name and id in text views, for a category passed in
 * by the caller. initControl reads catid and name from the extras, if there are any, and registers
 * this screen in activityMap. A tap on a row adds that row's rankname and rankid to the same
 * bundle and opens SearchActivity.
 */
package com.android.changshu.client.activity.food;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.Utils;

public class SelectRankActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_back;

	FoodService service = new FoodService();
	private RelativeLayout rel1;
	private RelativeLayout rel2;
	private RelativeLayout rel3;
	private RelativeLayout rel4;
	private RelativeLayout rel5;
	private TextView rankname1;
	private TextView rankid1;
	private TextView rankname2;
	private TextView rankid2;
	private TextView rankname3;
	private TextView rankid3;
	private TextView rankname4;
	private TextView rankid4;
	private TextView rankname5;
	private TextView rankid5;

	SharedPreferences spf;
	String catid;
	String name;
	Bundle bundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_rank);
		initControl();
	}

	/**
	 * Missing extras leave catid and name null; a fresh bundle is still made so onClick can write
	 * to it.
	 */
	public void initControl(){
		if(getIntent().getExtras()!=null){
			bundle = getIntent().getExtras();
			catid = bundle.getString("catid");
			name = bundle.getString("name");
		}else{
			bundle = new Bundle();
		}
		
		// Registered so the result screen can finish this picker once results load.
		activityMap.put("SelectRankActivity", this);
		btn_back = (Button)this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		rankname1=(TextView)this.findViewById(R.id.rankname1);
		rankid1=(TextView)this.findViewById(R.id.rankid1);
		rankname2=(TextView)this.findViewById(R.id.rankname2);
		rankid2=(TextView)this.findViewById(R.id.rankid2);
		rankname3=(TextView)this.findViewById(R.id.rankname3);
		rankid3=(TextView)this.findViewById(R.id.rankid3);
		rankname4=(TextView)this.findViewById(R.id.rankname4);
		rankid4=(TextView)this.findViewById(R.id.rankid4);
		rankname5=(TextView)this.findViewById(R.id.rankname5);
		rankid5=(TextView)this.findViewById(R.id.rankid5);
		rel1=(RelativeLayout)this.findViewById(R.id.RelRank1);
		rel1.setOnClickListener(this);
		rel2=(RelativeLayout)this.findViewById(R.id.RelRank2);
		rel2.setOnClickListener(this);
		rel3=(RelativeLayout)this.findViewById(R.id.RelRank3);
		rel3.setOnClickListener(this);
		rel4=(RelativeLayout)this.findViewById(R.id.RelRank4);
		rel4.setOnClickListener(this);
		rel5=(RelativeLayout)this.findViewById(R.id.RelRank5);
		rel5.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Runs before the switch, so every tap, back included, writes catid and name; repeated
		// taps overwrite the same keys in the one shared bundle.
		bundle.putString("catid", catid);
		bundle.putString("name", name);
		switch(v.getId()){		
		case R.id.btn_back:
			finish();
			break;			
		case R.id.RelRank1:				
			// The rank is read from the row's text views, so the layout text decides which
			// rankname and rankid are sent.
			bundle.putString("rankname", rankname1.getText().toString());
			bundle.putString("rankid", rankid1.getText().toString());
			Utils.startActivity(this, SearchActivity.class, bundle);
			break;
		case R.id.RelRank2:
			bundle.putString("rankname", rankname2.getText().toString());
			bundle.putString("rankid", rankid2.getText().toString());
			Utils.startActivity(this,SearchActivity.class,bundle);
			break;
		case R.id.RelRank3:
			bundle.putString("rankname", rankname3.getText().toString());
			bundle.putString("rankid", rankid3.getText().toString());
			Utils.startActivity(this,SearchActivity.class,bundle);
			break;
		case R.id.RelRank4:
			bundle.putString("rankname", rankname4.getText().toString());
			bundle.putString("rankid", rankid4.getText().toString());
			Utils.startActivity(this,SearchActivity.class,bundle);
			break;
		case R.id.RelRank5:
			bundle.putString("rankname", rankname5.getText().toString());
			bundle.putString("rankid", rankid5.getText().toString());
			Utils.startActivity(this,SearchActivity.class,bundle);
			break;
		}
	}

	@Override
	protected void initView() {

	}

}
