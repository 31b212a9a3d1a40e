/*
 * Collects a review for one shop: an overall star rating, a digits-only price and free text. It
 * posts them with FoodService.discuss and then opens FoodDiscussListActivity with the same extras
 * it was started with. uid and sid come from the launching intent and are passed straight to the
 * service. The rating bar listener keeps score current, and the send handler checks score before
 * content. creatDialog builds a separate five-choice rating dialog that writes a label and a value
 * from 0 to 4 into two TextViews the caller supplies.
 */
package com.android.changshu.client.activity.food;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.CustDialog;

/**
 * 发表餐饮评论
 * 
 */
public class SendFoodDiscussActivity extends BaseActivity implements
		View.OnClickListener {

	private Button send, back;
	private RelativeLayout rel_renjun, rel_fuwu, rel_kouwei, rel_huanjing;
	private String uid;
	FoodService service = new FoodService();
	/**
	 * Extras of the launching intent, kept so the same bundle, with uid and sid, can be handed to
	 * the list screen after sending.
	 */
	private Bundle b;
	private EditText tv_price, tv_content;
	private String sid;
	private RatingBar ratingbar;
	/**
	 * Whole-star overall rating; it stays 0 until the user moves the rating bar, and 0 blocks
	 * sending.
	 */
	private int score;

	private TextView tv_sort1, tv_sort2, tv_sort3, tv_huanjing, tv_fuwu,
			tv_kouwei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since every findViewById there depends on it.
		setContentView(R.layout.sendfooddiscuss);
		initView();
	}

	@Override
	protected void initView() {

		activityMap.put("SendFoodDiscussActivity", this);
		// The launching intent must carry extras, because b is used below without a null check.
		b = getIntent().getExtras();
		uid = b.getString("uid");
		sid = b.getString("sid");
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);

		send = (Button) findViewById(R.id.btn_fooddiscuss_send);
		send.setOnClickListener(this);

		ratingbar = (RatingBar) findViewById(R.id.RatingBar_sort);
		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {


           public void onRatingChanged(final RatingBar ratingBar, final float rating,final boolean fromUser) {
            	 Log.d("rtbar", "New Rating: " + rating);
            	// The cast truncates: a rating of 3.5 gives 3, and 0.5 gives 0, which the send
            	// check treats as no rating.
            	score=(int) rating;
                }
		 });

		tv_price = (EditText) findViewById(R.id.senddiscuss_price);
		// Only the ten digits are accepted, so the price is a whole-number string with no point or
		// sign, and it may be empty.
		tv_price.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				// Requests the phone keypad from the soft keyboard.
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0' };
				return numberChars;
			}
		});
		tv_content = (EditText) findViewById(R.id.fooddiscuss_content);

		rel_renjun = (RelativeLayout) findViewById(R.id.rel_renjun);
		// Tapping the price row toggles the soft keyboard and then forces it up for the price
		// field, so the row acts as a shortcut into that field.
		rel_renjun.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getBaseContext()
						.getSystemService(
								getBaseContext().INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				im.showSoftInput(findViewById(R.id.senddiscuss_price),
						InputMethodManager.SHOW_FORCED);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_fooddiscuss_send:
			// The rating is checked first, so with neither a rating nor text only the rating toast
			// appears.
			if (score <= 0) {
				Utils.showToast(this, "请选择总体评分");
			} else {
				// Content is trimmed, so text made only of spaces counts as empty.
				if (tv_content.getText().toString().trim() == null
						|| "".equals(tv_content.getText().toString().trim())) {
					Utils.showToast(this, "评论内容不能为空");
				} else {
					// Arguments in order: uid, sid, trimmed content, overall score, three
					// sub-scores fixed at "0", the trimmed price text (possibly empty) and the
					// constant 1026.
					boolean flag = service.discuss(uid, sid, tv_content
							.getText().toString().trim(), String.valueOf(score),//评论星级
							"0","0","0",//设置默认星级
							tv_price.getText().toString().trim(),String.valueOf(1026));
					// Both outcomes open the list screen with the original extras; only the toast
					// differs.
					if (flag) {
						Utils.showToast(this, "评论成功");
						Utils.startActivity(this, FoodDiscussListActivity.class,
								b);
					} else {
						Utils.showToast(this, "评论失败");
						Utils.startActivity(this, FoodDiscussListActivity.class,
								b);
					}
				}
			}
			break;
		}
	}

	public void creatDialog(String titlename, final TextView tv_show,
			final TextView tv_sort) {
		final CustDialog dialog = new CustDialog(this, 280, 400,
				R.layout.dialog_dianping, R.style.Dialog);
		dialog.show();

		// 标题
		TextView t = (TextView) dialog.findViewById(R.id.dialog_title);
		t.setText(titlename);

		// 非常好
		RelativeLayout mMessage1 = (RelativeLayout) dialog
				.findViewById(R.id.rel_dianping1);
		// Clicking a row checks its radio button, which also fires that button's checked-change
		// listener below; both paths set the same label and value and dismiss. Rows map to values
		// as 非常好 4, 很好 3, 好 2, 一般 1, 差 0.
		mMessage1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) dialog.findViewById(R.id.rb1)).setChecked(true);
				tv_show.setText("非常好（4）");
				tv_sort.setText("4");
				dialog.dismiss();
			}
		});
		RadioButton r1 = (RadioButton) dialog.findViewById(R.id.rb1);
		// isChecked is ignored, so any state change of rb1 writes the value.
		r1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				tv_show.setText("非常好（4）");
				tv_sort.setText("4");
				dialog.dismiss();
			}
		});

		// 很好
		RelativeLayout mMessage2 = (RelativeLayout) dialog
				.findViewById(R.id.rel_dianping2);
		mMessage2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) dialog.findViewById(R.id.rb2)).setChecked(true);
				tv_show.setText("很好（3）");
				tv_sort.setText("3");
				dialog.dismiss();
			}
		});

		RadioButton r2 = (RadioButton) dialog.findViewById(R.id.rb2);
		r2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				tv_show.setText("很好（3）");
				tv_sort.setText("3");
				dialog.dismiss();
			}
		});

		// 好
		RelativeLayout mMessage3 = (RelativeLayout) dialog
				.findViewById(R.id.rel_dianping3);
		mMessage3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) dialog.findViewById(R.id.rb3)).setChecked(true);
				tv_show.setText("好（2）");
				tv_sort.setText("2");
				dialog.dismiss();
			}
		});

		RadioButton r3 = (RadioButton) dialog.findViewById(R.id.rb3);
		r3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				tv_show.setText("好（2）");
				tv_sort.setText("2");
				dialog.dismiss();
			}
		});

		// 一般
		RelativeLayout mMessage4 = (RelativeLayout) dialog
				.findViewById(R.id.rel_dianping4);
		mMessage4.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) dialog.findViewById(R.id.rb4)).setChecked(true);
				tv_show.setText("一般（1）");
				tv_sort.setText("1");
				dialog.dismiss();
			}
		});

		RadioButton r4 = (RadioButton) dialog.findViewById(R.id.rb4);
		r4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				tv_show.setText("一般（1）");
				tv_sort.setText("1");
				dialog.dismiss();
			}
		});

		// 差
		RelativeLayout mMessage5 = (RelativeLayout) dialog
				.findViewById(R.id.rel_dianping5);
		mMessage5.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioButton) dialog.findViewById(R.id.rb5)).setChecked(true);
				tv_show.setText("差（0）");
				tv_sort.setText("0");
				dialog.dismiss();
			}
		});

		RadioButton r5 = (RadioButton) dialog.findViewById(R.id.rb5);
		r5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				tv_show.setText("差（0）");
				tv_sort.setText("0");
				dialog.dismiss();
			}
		});

		// 取消按钮
		Button btn_cancle = (Button) dialog.findViewById(R.id.negativeButton);
		// Cancel only dismisses, leaving both TextViews as they were.
		btn_cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
