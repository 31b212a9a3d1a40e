/*
 * Shows the signed-in user's personal center. It reads uid, username and avatar from the "data"
 * preferences. When the network is up and a uid exists, it fetches the credits total on a worker
 * thread that hands it to MyHandler, and it fills a paged advert list through ListViewHelper and
 * ListListener. Tapping the avatar leads from a gallery-or-camera choice through onActivityResult
 * to a crop request (code 3). The cropped bitmap is then shown, compressed into mContent and
 * uploaded, and the returned avatar is stored back in preferences. Without a uid it opens
 * LoginActivity and passes this activity's name in the bundle.
 */
package com.android.changshu.client.activity.person;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.food.AdvertDetailActivity;
import com.android.changshu.client.activity.friends.IMutil;
import com.android.changshu.client.activity.friends.JyIndexActivity;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.model.User;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.CameraUtils;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/*
 * 个人中心首页
 * 
 */

public class IndexPersonCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private Button back;
	MyHandler myHandler;
	/**
	 * Request codes checked in onActivityResult. The crop request uses the literal 3, so any new
	 * code must avoid 1, 2 and 3.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	/**
	 * Holds the latest image bytes. The camera or gallery read fills it first, and the cropped
	 * JPEG later replaces it; only that JPEG is uploaded.
	 */
	private byte[] mContent = new byte[1024];
	/**
	 * The name is computed once when the instance is created, so every camera shot taken during
	 * this activity's life writes to the same file in the external storage root.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	private Button btn_persondata;
	private Button btn_score;
	private Button btn_sign;
	private Button btn_collection;
	private Button btn_more;
	private Button btn_msg;
	PersonService service = new PersonService();
	SharedPreferences spf;
	String uid;
	String username;
	String avatar;
	FoodService fservice = new FoodService();
	ListViewHelper lvhItemHelper;
	ListView lv;
	private Bitmap myBitmap;
	ImageView img_touxiang;
	private TextView score;

	private Button logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_personconter);
		initControl();
	}

	/**
	 * 控件初始化
	 */
	public void initControl() {
		// Keeps one registered instance: any earlier instance stored under the same key is
		// finished before this one replaces it.
		if (activityMap.get("IndexPersonCenterActivity") != null) {
			activityMap.get("IndexPersonCenterActivity").finish();
		}
		activityMap.put("IndexPersonCenterActivity", this);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);

		logout = (Button) findViewById(R.id.btn_logout);
		logout.setOnClickListener(this);
		score = (TextView) findViewById(R.id.person_score);
		btn_persondata = (Button) findViewById(R.id.btn_persondata);
		btn_persondata.setOnClickListener(this);
		btn_score = (Button) findViewById(R.id.btn_score);
		btn_score.setOnClickListener(this);
		btn_sign = (Button) findViewById(R.id.btn_sign);
		btn_sign.setOnClickListener(this);
		btn_collection = (Button) findViewById(R.id.btn_collection);
		btn_collection.setOnClickListener(this);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
		btn_msg=(Button) findViewById(R.id.btn_msg);
		btn_msg.setOnClickListener(this);
		img_touxiang = (ImageView) findViewById(R.id.img_touxiang);
		img_touxiang.setOnClickListener(this);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		
		// The same "data" preferences are cleared on logout and updated after a successful avatar
		// upload.
		this.spf = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		username = spf.getString("username", null);
		avatar = spf.getString("avatar", null);

		// Without a network nothing else is set up: no credits fetch, no list, and the name label
		// stays unset.
		if (!Utils.checkNetWork(this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			// Both null and an empty string count as not signed in.
			if ("".equals(uid) || uid == null) {
				Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
				Bundle b = new Bundle();
				b.putString("activity", "IndexPersonCenterActivity");
				Utils.startActivity(this, LoginActivity.class, b);
			} else {
				MyThread mythread = new MyThread();
				// myHandler is created on the UI thread and assigned before the thread starts,
				// because MyThread.run posts to it. Starting the thread first could reach a null
				// handler.
				myHandler = new MyHandler();
				new Thread(mythread).start();

				// A stored avatar value is turned into a bitmap through Utils.getImage. Otherwise
				// the default drawable is set as the background.
				if (avatar != null && !"".equals(avatar)) {
					Bitmap bitmap = Utils.getImage(avatar);
					img_touxiang.setImageBitmap(bitmap);
				} else {
					img_touxiang
							.setBackgroundResource(R.drawable.touxiang);
				}
				tv_name.setText(username);
				lv = (ListView) findViewById(R.id.lv_person_action);
				lvhItemHelper = new ListViewHelper(this);
				lvhItemHelper.setLayoutItemId(R.layout.action_item);
				lvhItemHelper.setListView(lv);
				// ListListener supplies each page and row view; bindData starts the first load.
				lvhItemHelper.setListener(new ListListener(lvhItemHelper));
				lvhItemHelper.bindData();
			}
		}

	}

	/**
	 * 弹出框 提示用户拍照或选择相册
	 */
	public void camera() {
		// The order matters: onClick treats index 1 as the camera and any other index (0) as the
		// gallery.
		final CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(IndexPersonCenterActivity.this)
				.setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式，
						if (item == 1) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// With EXTRA_OUTPUT the camera writes the full image to tempFile
							// instead of returning it in the intent.
							getImageByCamera.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempFile));
							startActivityForResult(getImageByCamera,
									REQUEST_CAMERA);
						} else {
							Intent getImage = new Intent(
									"android.intent.action.GET_CONTENT");
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/jpeg");
							startActivityForResult(getImage, REQUEST_GALLERY);
						}
					}
				}).create();
		dlg.show();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = getContentResolver();
		Uri uriZoom = null;
		Uri uri;
		// 用户取消拍照、选图或裁剪时没有结果
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			// 拍摄照片后，裁剪
			startPhotoZoom(Uri.fromFile(tempFile));
			try {
				uriZoom = Uri.parse(Uri.fromFile(tempFile).toString());
				mContent = CameraUtils
						.readStream(resolver.openInputStream(uriZoom));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_GALLERY:
			// 从相册选择后，裁剪并压缩
			uri = data.getData();
			startPhotoZoom(uri);
			// The downscaled bitmap is inserted into the media store, and mContent is read back
			// from the URI of that new entry.
			Bitmap bm = yasuo(uri);
			Uri insertedUri = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(),
					bm, null, null));
			Log.i("yasuobm:", (bm).toString());

			try {
				uriZoom = Uri.parse(insertedUri.toString());
				mContent = CameraUtils
						.readStream(resolver.openInputStream(uriZoom));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The crop result from startPhotoZoom is the only branch that updates the view and
		// uploads.
		case 3:
			if (data != null) {
				getImageToView(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks for a square 120×120 crop with return-data true, so the result comes back as the
		// "data" bitmap in the extras, which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 显示裁剪后的图片，压缩成JPEG后上传为头像
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			img_touxiang.setImageDrawable(drawable);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 60 of 100. The compressed bytes replace whatever the camera or gallery
			// branch stored in mContent.
			photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
			mContent = stream.toByteArray();
			// 上传在子线程中进行，不阻塞界面
			new Thread(new Runnable() {
				public void run() {
					// Runs off the UI thread. Success needs "status" to parse as 1 and a non-empty
					// "newAvatar", which then replaces "avatar" in preferences so the next
					// initControl loads it. The ImageView has already been updated whatever the
					// outcome.
					HashMap<String, Object> map = service.updateAvatar(uid, mContent,
							"android", String.valueOf(1020));
					if (map.get("status") != null
							&& Integer.valueOf(map.get("status").toString()) == 1
							&& !"".equals(map.get("newAvatar").toString())) {
						spf = getSharedPreferences("data", MODE_PRIVATE);
						SharedPreferences.Editor e = spf.edit();
						e.putString("avatar", map.get("newAvatar").toString());
						e.commit();
					} else {
						Utils.showToast(IndexPersonCenterActivity.this, "上传头像失败");
					}
				}
			}).start();

		}
	}

	/**
	 * @param uri
	 * @return bitmap
	 * 
	 *         图像自动调节，主要调节图像大小，大图片处理
	 */
	private Bitmap yasuo(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the dimensions into opts; it returns no bitmap.
			opts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, opts);
			int outWidth = opts.outWidth;
			int outHeight = opts.outHeight;

			// 获取屏幕的分辨率

			WindowManager wm = this.getWindowManager();
			Display dis = wm.getDefaultDisplay();

			int w = dis.getWidth();
			int h = dis.getHeight();
			// 按比例生成图片
			opts.inSampleSize = 1;
			// The sample size comes from the longer side compared with the screen. For example, a
			// 3000×2000 image on a 1080-wide screen gives 3000/1080 = 2, so it decodes at
			// 1500×1000. Integer division rounds down, so an image under twice the screen size
			// stays at 1. Equal sides take the height branch.
			if (outWidth > outHeight) {
				if (outWidth > w) {
					int size = outWidth / w;
					opts.inSampleSize = size;
				}
			} else {
				if (outHeight > h) {
					int size = outHeight / h;
					opts.inSampleSize = size;
				}
			}

			opts.inJustDecodeBounds = false;
			// The stream is opened again because the bounds pass has consumed the first one.
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, opts);

			System.gc();
		} catch (Exception e) {

		}
		// If anything throws before the second decode finishes, the result is null.
		return bitmap;
	}

	/**
	 * Bridges ListViewHelper to FoodService.getAdvertList with the uid and "0", passing page size
	 * and page number as strings.
	 */
	class ListListener implements ListViewListener {
		ListViewHelper helper;

		public ListListener(ListViewHelper helper) {
			this.helper = helper;
		}

		@Override
		public PageData getPageData(int pageSize, int pageNum) {
			return fservice.getAdvertList(uid, "0",
					String.valueOf(pageSize), String.valueOf(pageNum));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the helper's current page list, and each row map must carry "aid",
			// which is passed on with uid to AdvertDetailActivity.
			ArrayList<HashMap<String, Object>> list = helper.getPageData()
					.getList();
			Bundle bundler = new Bundle();
			bundler.putString("uid", uid);
			bundler.putString("aid", list.get(position).get("aid").toString());
			Utils.startActivity(IndexPersonCenterActivity.this,
					AdvertDetailActivity.class, bundler);
		}

		@Override
		public void setItemView(View view, int position) {
			ArrayList<HashMap<String, Object>> list = helper.getPageData()
					.getList();
			// A null page list shows the toast once for each row being bound.
			if (list != null) {
				TextView tv_aid = (TextView) view.findViewById(R.id.item_aid);
				tv_aid.setText(list.get(position).get("aid").toString());
				TextView tv_name = (TextView) view
						.findViewById(R.id.item_actionname);
				tv_name.setText(list.get(position).get("name").toString());
			} else {
				Utils.showToast(IndexPersonCenterActivity.this, "没有相关数据");
			}

		}

	}

	// 点击事件处理
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			Utils.startActivity(this, IndexActivity.class);
			break;
		// 注销
		case R.id.btn_logout:
			// The progress dialog appears before the worker starts. On success the worker clears
			// every preference, disconnects Constants.conn if connected and opens IndexActivity.
			// Disconnect errors are swallowed, so logout still completes.
			Utils.showProgressDialog(this, R.string.please_wait,
					R.string.logout);
			new Thread(new Runnable() {
				public void run() {
					if (service.logout(uid)) {
						spf = getSharedPreferences("data", MODE_PRIVATE);
						spf.edit().clear().commit();
						try {
							if (Constants.conn.isConnected()) {
								Constants.conn.disconnect();
							}
						} catch (Exception e) {

						}
						Utils.startActivity(IndexPersonCenterActivity.this,
								IndexActivity.class);
					} else {
						Utils.showToast(IndexPersonCenterActivity.this, "注销失败");
					}
				};
			}).start();
			break;
		// 更换头像
		case R.id.img_touxiang:
			camera();
			break;
		// 个人信息
		case R.id.btn_persondata:
			Utils.startActivity(this, PersonDataActivity.class);
			break;
		//私信按钮
		case R.id.btn_msg:	
			// Sets the static state before either path. A live Constants.conn opens
			// JyIndexActivity directly. Otherwise, or if the check throws, IMutil.autoLogin runs
			// with the stored user's name, password and uid.
			JyIndexActivity.state = "2";
			Bundle bundler=new Bundle();
			bundler.putString("activity", "IndexPersonCenterActivity");
			IMutil mUtils = new IMutil(this, "JyMsgActivity");
			try {
				if(Constants.conn.isConnected()){
					Utils.startActivity(this, JyIndexActivity.class);	
					
				}else{
					User user = mUtils.getUserInfo();
					mUtils.autoLogin(user.getName(), user.getPassword(),
							user.uid);
				}
			} catch (Exception e) {
				User user = mUtils.getUserInfo();
				mUtils.autoLogin(user.getName(), user.getPassword(),
						user.uid);
			}	
			break;
		// 兑换记录
		case R.id.btn_score:
			Utils.startActivity(this, ExchangeListActivity.class);
			break;
		// 签到
		case R.id.btn_sign:
			Utils.startActivity(this, SignListActivity.class);
			break;
		// 我的收藏
		case R.id.btn_collection:
			Utils.startActivity(this, MycollectionActivity.class);
			break;
		// 更多
		case R.id.btn_more:
			Utils.startActivity(this, MoreActivity.class);
			break;

		default:
			break;
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, so names read IMG_ followed by date and time down to the
		// second, then .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Left empty; all setup happens in initControl.
	 */
	protected void initView() {

	}

	/**
	 * The no-argument constructor binds to the looper of the creating thread, which is the UI
	 * thread here, so handleMessage may update views.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		// 接收子线程发来的数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			Bundle b = msg.getData();

			// The progress dialog is dismissed whether or not data arrived.
			Utils.dismissProgressDialog();

			// 获取list，没有数据时为空
			ArrayList list = b.getParcelableArrayList("list");

			// 检查对象
			HashMap<String, Object> map = list != null ? (HashMap) list.get(0) : null;
			if (map != null) {
				score.setText("积分："
						+ map.get("creditsTotal").toString());
			} else {
				Utils.showToast(IndexPersonCenterActivity.this, "没有相关数据");
			}
		}
	}

	// 子线程
	class MyThread implements Runnable {

		@Override
		public void run() {
			// 此处进行繁琐的操作

			Looper.prepare();

			// Runs on the worker thread. An empty result map leaves out the "list" key, which
			// MyHandler treats as no data.
			HashMap<String, Object> map = service.getMy(uid);
			Log.d("thread.......", "mThread........");

			// 对msg进行赋值
			Message msg = new Message();
			Bundle b = new Bundle();
			// 用Parcelable传值
			if (map.size() > 0) {
				ArrayList list = new ArrayList<HashMap<String, Object>>();
				list.add(map);
				b.putParcelableArrayList("list", list);
			}
			// 对msg设置bundle对象,跟bundle要用方法setData 而不是putExtras
			msg.setData(b);
			// 发送消息，通知界面已经更改
			myHandler.sendMessage(msg);

			Looper.myLooper().quitSafely();
			Looper.loop();

		}

	}

}
