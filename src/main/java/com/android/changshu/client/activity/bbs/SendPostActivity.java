/*
 * Collects a title, a body and an optional JPEG, then posts them on a worker thread. initData
 * closes any earlier instance and both pickers, registers this screen, and reads uid plus fid,
 * name, typeid and activity from the extras. initControl wires the buttons and shows the board
 * name. The picture arrives through onActivityResult, which fills mContent and sets flag. confirm
 * checks the text, sends the post and, on success, restarts the list activity named by the
 * activity extra.
 */
package com.android.changshu.client.activity.bbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.BASE64Encoder;
import com.android.changshu.client.util.ImageRotate;
import com.android.changshu.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a new post in board "fid" (and type "typeid" where the board has types), with an optional
 * picture from the gallery or camera. The board is changed through SelectBankuaiActivity, which
 * starts this screen again with the chosen board. After a successful post the list named in
 * "activity" is opened again, so it shows the new post at its top.
 */
public class SendPostActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code for the camera. The gallery uses 0, and onActivityResult tells the two apart by
	 * these values.
	 */
	private static final int REQUEST_CAMERA = 1;
	BBSService service = new BBSService();
	private Button back;
	private Button btn_confirm;
	private Button btn_camera;
	private RelativeLayout rel_bankuai;
	private TextView tv_bankuai;
	private EditText et_title;
	private EditText et_content;
	private ImageView img_picture;
	SharedPreferences spf;
	private String uid, fid, name, typeid, activityname;
	Bundle b;
	/** JPEG bytes of the attached picture; sent only while flag is true, "0" otherwise. */
	private byte[] mContent;
	/**
	 * Set to true only in onActivityResult and never cleared here, so the last picture attached
	 * stays attached for every later send from this instance.
	 */
	public boolean flag = false;
	/**
	 * Camera output file in the external storage root, named IMG_ plus the screen's creation time
	 * as yyyyMMdd_HHmmss. The camera writes to it and onActivityResult reads it back.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendpost);
		initData();
		initControl();
	}

	private void initData() {
		// The pickers start a new instance with the chosen board, so the earlier one and the
		// pickers themselves are closed.
		if (activityMap.get("SendPostActivity") != null) {
			activityMap.get("SendPostActivity").finish();
		}
		if (activityMap.get("SelectBankuaiActivity") != null) {
			activityMap.get("SelectBankuaiActivity").finish();
		}
		if (activityMap.get("SelectBankuaiTypeActivity") != null) {
			activityMap.get("SelectBankuaiTypeActivity").finish();
		}
		// This screen registers only after the closing step, so the finish call above never
		// reaches the new instance.
		activityMap.put("SendPostActivity", this);
		spf = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		// The bundle is kept whole because tapping the board row passes these same extras,
		// including activity, on to the picker, so they come back after a board is chosen.
		b = getIntent().getExtras();
		if (b != null) {
			fid = b.getString("fid");
			name = b.getString("name");
			typeid = b.getString("typeid");
			activityname = b.getString("activity");
		}
	}

	private void initControl() {
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		btn_confirm = (Button) findViewById(R.id.btn_sendpost_confirm);
		btn_confirm.setOnClickListener(this);
		btn_camera = (Button) findViewById(R.id.btn_sendpost_camera);
		btn_camera.setOnClickListener(this);
		rel_bankuai = (RelativeLayout) findViewById(R.id.rel_bankuai);
		rel_bankuai.setOnClickListener(this);
		tv_bankuai = (TextView) findViewById(R.id.tv_sendpost_bankuai);
		tv_bankuai.setText(name);
		et_title = (EditText) findViewById(R.id.et_sendpost_title);
		et_content = (EditText) findViewById(R.id.et_sendpost_content);
		img_picture = (ImageView) findViewById(R.id.picture);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rel_bankuai:
			Utils.startActivity(this, SelectBankuaiActivity.class, b);
			break;
		case R.id.btn_sendpost_camera:
			camera();
			break;
		case R.id.btn_sendpost_confirm:
			confirm();
			break;
		}
	}

	public void camera() {
		CharSequence[] items = { "相册", "拍照" };
		new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 1 is the camera entry and item 0 the gallery. With EXTRA_OUTPUT the
						// camera writes the full image into tempFile instead of returning a
						// thumbnail.
						if (item == 1) {
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
							startActivityForResult(getImageByCamera, REQUEST_CAMERA);
						} else {
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/jpeg");
							startActivityForResult(getImage, 0);
						}
					}
				}).create().show();
	}

	// 选择图片的回调与相机的回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Bitmap bm;
			// resultCode is not checked. If data is null the call throws, and the catch below
			// leaves mContent, flag and the preview unchanged.
			if (requestCode == 0) {
				bm = yasuo(data.getData());
			} else if (requestCode == REQUEST_CAMERA) {
				bm = ImageRotate.Inrotate(tempFile.getPath());
			} else {
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is re-encoded at quality 100, so the bytes sent come from this decoded
			// bitmap, not from the original file.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			mContent = baos.toByteArray();
			img_picture.setImageBitmap(bm);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Decodes the picture, sampled down when it is wider than 650 pixels. */
	private Bitmap yasuo(Uri imageUri) throws IOException {
		BitmapFactory.Options dbfo = new BitmapFactory.Options();
		dbfo.inJustDecodeBounds = true;
		// The first pass only reads the dimensions into dbfo. The stream is opened again for the
		// real decode because the first one has been read.
		BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, dbfo);
		// The sample size is an integer division: 1300 wide gives 2, so the result is 650 wide,
		// and 1000 wide gives 1, so there is no reduction. 2000 wide gives 3, which the decoder
		// rounds down to the power of two 2.
		dbfo.inSampleSize = dbfo.outWidth > 650 ? dbfo.outWidth / 650 : 1;
		dbfo.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, dbfo);
	}

	private void confirm() {
		final String subject = et_title.getText().toString().trim();
		final String message = et_content.getText().toString().trim();
		// Both fields were trimmed, so text made only of whitespace counts as empty.
		if ("".equals(subject)) {
			Utils.showToast(this, "标题不能为空！");
		} else if ("".equals(message)) {
			Utils.showToast(this, "内容不能为空！");
		} else {
			Utils.showProgressDialog(this, R.string.please_wait, R.string.connect_server);
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean posted = service.SendPost(uid, fid, typeid, subject, message,
							flag ? new BASE64Encoder().encode(mContent) : "0", String.valueOf(1005));
					Utils.dismissProgressDialog();
					if (posted) {
						Utils.showToast(SendPostActivity.this, "发帖成功！");
						// The list is opened anew, so it loads its posts again with this one first.
						if (activityMap.get(activityname) != null) {
							activityMap.get(activityname).finish();
						}
						Intent it = new Intent();
						// The target is loaded as a class in this same package, so the activity
						// extra must be a simple class name from this package.
						it.setClassName(SendPostActivity.this,
								SendPostActivity.class.getPackage().getName() + "." + activityname);
						startActivity(it);
						finish();
					} else {
						Utils.showToast(SendPostActivity.this, "发帖失败！");
					}
				}
			}).start();
		}
	}

	@Override
	protected void initView() {
	}
}
