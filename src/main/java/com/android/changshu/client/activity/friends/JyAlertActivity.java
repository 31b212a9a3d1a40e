/*
 * Presents a gender filter. Each choice writes a code into the static JyNearActivity.selectorType,
 * resets JyIndexActivity.state to "0", reopens JyIndexActivity and closes itself.
 */
package com.android.changshu.client.activity.friends;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.util.Utils;

public class JyAlertActivity extends Activity implements View.OnClickListener {
     TextView all_selector;
     TextView boy_selector;
     TextView gril_selector;
    RelativeLayout main_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_selector);
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
	    all_selector = (TextView) findViewById(R.id.all_selector);
		boy_selector = (TextView) findViewById(R.id.boy_selector);
		gril_selector = (TextView) findViewById(R.id.gril_selector);
		all_selector.setOnClickListener(this);
		main_layout.setOnClickListener(this);
		boy_selector.setOnClickListener(this);
		gril_selector.setOnClickListener(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		// Taps that reach the background layout rather than a selector close the picker with the
		// filter unchanged.
		case R.id.main_layout:
			finish();
			break;
		case R.id.all_selector://所有
			// The codes are "0" for all, "1" and "2" for the two genders. Because the field is
			// static, the choice stays in place for the process until it is set again.
			JyNearActivity.selectorType = "0";
			JyIndexActivity.state ="0";
			Utils.startActivity(this,JyIndexActivity.class);
			finish();
			break;
		case R.id.boy_selector://男
			JyNearActivity.selectorType = "1";
			JyIndexActivity.state ="0";
			Utils.startActivity(this,JyIndexActivity.class);
			finish();
			break;
		case R.id.gril_selector://女
			JyNearActivity.selectorType = "2";
			JyIndexActivity.state ="0";
			Utils.startActivity(this,JyIndexActivity.class);
			finish();
			break;	
		}
	}
	
}
