/*
 * Shows one gift from the exchange list and lets the user redeem it with points. The gift fields
 * and the user's point balance arrive as string extras from ExchangeListActivity, and uid comes
 * from the data preferences. On confirmation the balance is compared with the shown price, and
 * PersonService.Exchange is called only when the balance is at least the price. Every outcome of
 * that call returns to ExchangeListActivity.
 */
package com.android.changshu.client.activity.person;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;

import java.util.HashMap;

/**
 * 兑换详情页
 *
 */
public class ExchangeDetailActivity extends BaseActivity implements View.OnClickListener{
	PersonService service=new PersonService();
	private ImageView img_thumb;
	private TextView tv_name;
	private TextView tv_des;
	private TextView tv_price;
	private Button back;
	private Button exchange;
	Bundle b;
	LoadImageZ loadImageZ=new LoadImageZ(this);
	String thumb;//图片链接地址
	String description;//信息描述
	String name;//名称
	String giftid;//商品ID
	String price;//价格
	/**
	 * Overwritten in initView by the currCent extra, then parsed as an integer when the user
	 * confirms.
	 */
	String currCent="0" ;//积分
	SharedPreferences spf;
	String uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange);
		initView();
	}
	
	@Override
	protected void initView() {
		//防止 堆栈内出现多个此activity 
		if(activityMap.get("ExchangeDetailActivity")!=null)
			activityMap.get("ExchangeDetailActivity").finish();
		// Registering this instance after finishing any earlier one keeps a single detail screen
		// in activityMap under this key.
		activityMap.put("ExchangeDetailActivity", this);
        //获取传入的信息
        b=this.getIntent().getExtras();
        // getExtras returns null for an intent without extras, so this screen must be started with
        // the bundle built in ExchangeListActivity.onItemClick.
        thumb=b.getString("thumb");
        name=b.getString("name");
        price=b.getString("price");
        giftid=b.getString("giftid");
        currCent=b.getString("currCent");
        description=b.getString("description");
		spf=getSharedPreferences("data", Context.MODE_PRIVATE);
		uid = spf.getString("uid", null);
		//上一步
		back=(Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		//兑换
		exchange=(Button) findViewById(R.id.btn_exchange);
		exchange.setOnClickListener(this);
		//商品图片
		img_thumb=(ImageView) findViewById(R.id.exchangedetail_thumb);
		loadImageZ.DisplayImage(thumb, img_thumb);
		//商品名称
		tv_name=(TextView) findViewById(R.id.exchangedetail_name);
		tv_name.setText(name);
		//商品描述信息
		tv_des=(TextView) findViewById(R.id.exchangedetail_des);
		// The description is parsed as HTML, so markup in the gift data shows as styled text.
		tv_des.setText(Html.fromHtml(description));
		//商品价格
		tv_price=(TextView) findViewById(R.id.exchangedetail_price);
		tv_price.setText(price);
	}
	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			Utils.startActivity(ExchangeDetailActivity.this, ExchangeListActivity.class);
			break;
		case R.id.btn_exchange:
			showdialog();
			break;
		}
	}
	/**
	 * 弹出提示框
	 */
	protected void showdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要兑换吗？");
		builder.setTitle(getString(R.string.prompt));
		builder.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//积分加载进度条
				Utils.showProgressDialog(ExchangeDetailActivity.this, R.string.please_wait, R.string.connect_server);
				//判断积分
				if(Integer.valueOf(currCent)<Integer.valueOf(tv_price.getText().toString())){
					// Reached when the balance is below the price, for example 80 against 100, so
					// no request is sent; both strings must parse as integers, or Integer.valueOf
					// throws before this branch.
					Utils.dismissProgressDialog();
					Utils.showToast(ExchangeDetailActivity.this, "您的积分不足,无法兑换该商品!");
				}
				else{
					//开始兑换
					Utils.dismissProgressDialog();
					// Runs on the main thread inside the dialog callback, so the UI waits for the
					// reply; the map must hold status, and msg is read whenever status is not 1.
					HashMap<String, Object> map = service.Exchange(uid, giftid,price, "1039");
					if (Integer.valueOf(map.get("status").toString())== 1)
					{
						Utils.showToast(ExchangeDetailActivity.this,"兑换成功！");
						Utils.startActivity(ExchangeDetailActivity.this, ExchangeListActivity.class);
					}
					else{
						// A msg equal to the string "0" gets the generic failure text; any other
						// msg is shown to the user as it is.
						if(!(map.get("msg").equals("0"))){
							Utils.showToast(ExchangeDetailActivity.this, map.get("msg").toString());
						}else{
							Utils.showToast(ExchangeDetailActivity.this, "兑换失败！");
						}
						Utils.startActivity(ExchangeDetailActivity.this, ExchangeListActivity.class);
					}	
				}				
			}
			
		});
		builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

   
}
