/*
 * Lets a user write a reply to a post, optionally with a picture, and send it. initData takes uid
 * from the "data" preferences and tid from the intent extras, and initControl wires the buttons.
 * camera() opens the gallery or the camera. onActivityResult downscales the chosen image, stores
 * it in MediaStore, looks up its file path, rotates it, keeps JPEG bytes in mContent and sets
 * flag. confirm posts on a background thread, sending mContent as Base64 when flag is set and "0"
 * otherwise. On success it finishes any registered PostDetailActivity and reopens it with the same
 * extras bundle.
 */
package com.android.changshu.client.activity.bbs;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.BASE64Encoder;
import com.android.changshu.client.util.CameraUtils;
import com.android.changshu.client.util.ImageRotate;
import com.android.changshu.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiscussActivity extends BaseActivity implements OnClickListener{
	/**
	 * Camera and crop request codes; the gallery request uses plain 0.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_CROP = 2;
	BBSService service = new BBSService();
    private Button back;
	private EditText et_content;
	private Button btn_confirm;
	private Button btn_carmera;
	private ImageView img_cameraPic;
	private Bitmap myBitmap;
	SharedPreferences spf;
	private String uid="";
	private String tid="";
    /**
     * Holds 1024 zero bytes until a picture replaces it; it is only sent when flag is true.
     */
    private byte[] mContent = new byte[1024];
	/**
	 * The file name is fixed when the activity object is built, and the camera writes its
	 * full-size photo here.
	 */
	private File tempFile=new File(Environment.getExternalStorageDirectory(),
            getPhotoFileName());
	/**
	 * Kept so that a successful post can reopen PostDetailActivity with the same tid.
	 */
	Bundle b;
	/**
	 * Becomes true only after a picture's bytes are ready in mContent.
	 */
	public boolean flag=false;
	 @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.discuss);
	        initData();
	        initControl();  
	    }
	 
	 public void initData()
	 {
		 spf = getSharedPreferences("data", MODE_PRIVATE);
		 uid=spf.getString("uid", null);
		 b=getIntent().getExtras();
		 if(b!=null)
		 {
			 // With no extras, tid stays empty.
			 tid=b.getString("tid");
		 }
	 }
		public void initControl()
		{
			activityMap.put("DiscussActivity", this);
			back = (Button) findViewById(R.id.btn_back);
			back.setOnClickListener(this);
			et_content=(EditText)findViewById(R.id.et_discus_content);
			btn_confirm=(Button)findViewById(R.id.btn_discuss_confirm);
			btn_confirm.setOnClickListener(this);
			btn_carmera=(Button)findViewById(R.id.btn_senddisscuss_camera);
			btn_carmera.setOnClickListener(this);
			img_cameraPic=(ImageView)findViewById(R.id.discuss_picture);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_discuss_confirm:
				confirm();
				break;
			case R.id.btn_senddisscuss_camera:
				camera();
				break;
			}
		}
	
	public void camera()
	{
	    CharSequence[] items = { "相册", "拍照" }; 
	    AlertDialog dlg = new AlertDialog.Builder(this) 
	      .setTitle("选择图片") 
	      .setItems(items, new DialogInterface.OnClickListener() { 
	       public void onClick(DialogInterface dialog, int item) { 
		        // Index 1 is the camera and index 0 the gallery. onActivityResult tells them apart by
		        // their request codes: REQUEST_CAMERA for the camera and 0 for the gallery.
		        if(item == 1) {  
		         //调用系统摄像头
		         Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
		         // EXTRA_OUTPUT makes the camera save into tempFile, which onActivityResult
		         // decodes afterwards.
		         getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));  
		         startActivityForResult(getImageByCamera, REQUEST_CAMERA);
		        } else {      //调用系统相册
		              Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		              getImage.addCategory(Intent.CATEGORY_OPENABLE);
		              getImage.setType("image/jpeg");
		              startActivityForResult(getImage, 0);
		         }
		  }
		}).create(); 
		dlg.show(); 

	}
	 
	    //选择图片的回调与相机的回调
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	// A cancelled gallery or camera leaves the picture as it was.
	    	if (resultCode != RESULT_OK)
	    		return;

	    	ContentResolver resolver = getContentResolver();
	    	
	        if (requestCode == 0)
	        {//点击查看当前手机上的图片
	            try {
	                  //获得用户选择的图片的索引值
	                 Uri originalUri = data.getData();
	                 // yasuo decodes a downscaled copy and also shows it in img_cameraPic.
	                 Bitmap bm = yasuo(originalUri);
	                 // Inserting into MediaStore yields a content Uri whose "_data" column gives a
	                 // file path, and ImageRotate needs that path.
	                 originalUri=Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
	                		 bm, null,null));
	                //将原始"content://"类型的uri，根据对应的图片id值，查询返回该图实际存储路径uri
	                 Cursor cursor  = getContentResolver().query(originalUri, null, null, null, null);
	                 cursor.moveToFirst();
	                 Log.i("cu", "-----------------" + cursor);
	                //获取图片实际存储路径uri所对应的本地文件存储路径
	                 
	                 String path = cursor.getString(cursor.getColumnIndex("_data"));
	                 cursor.close();
	                 Log.i("cu", "-----------------" + path);
	                 // The rotated image replaces the downscaled one.
	                 bm = ImageRotate.Inrotate(path);
	             	originalUri=Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
	             			bm, null,null));
	             
					 //2.计算器内存转储为 ByteArrayOutputStream类型////
					 ByteArrayOutputStream  baos= new ByteArrayOutputStream();;
					 bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					 /////重点:将InputStream转化为 byte[]类型//////
					 String uriUp=Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
							 bm, null,null)).toString();
					 InputStream input=resolver.openInputStream(Uri.parse(uriUp));
					 mContent=CameraUtils.readStream(input);
					 ////////////////
					 bm=CameraUtils.getPicFromBytes(mContent, null);

	                img_cameraPic.setImageBitmap(bm);
	                // Set only after every step succeeds; an exception leaves flag and mContent as
	                // they were.
	                flag=true;
	            	} 
	         
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
	            
	        }
	        else if (requestCode == REQUEST_CAMERA)
	        {  //点击相机后返回
	            try
	            {	 super.onActivityResult(requestCode, resultCode, data);
		            // Full-size photo written by the camera into tempFile.
		            myBitmap = BitmapFactory.decodeFile(tempFile.getPath()); 
		            //返回到本地手机相册
		         	Uri originalUri=Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
		         			myBitmap, null,null));

		         	// Downscaled through MediaStore, like a gallery pick.
		         	myBitmap = yasuo(originalUri);
	             	originalUri=Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
	             			myBitmap, null,null));
		            //将原始"content://"类型的uri，根据对应的图片id值，查询返回该图实际存储路径uri
	                 ContentResolver cr = getContentResolver();
	                 Cursor cursor  = cr.query(originalUri, null, null, null, null);
	                 cursor.moveToFirst();
	                 Log.i("cu", "-----------------" + cursor);
	                 String path = cursor.getString(cursor.getColumnIndex("_data"));//获取图片路径
	                 cursor.close();
	                 Log.i("cu", "---------2--------" + path);

	                 // Rotated, then encoded as JPEG at quality 100 into mContent.
	                 myBitmap = ImageRotate.Inrotate(path);
					 //2.计算器内存转储为 ByteArrayOutputStream类型////
					 ByteArrayOutputStream  baos= new ByteArrayOutputStream();;
					 myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					 //3.将ByteArrayOutputStream类型 转为 byte[]类型
					 mContent = baos.toByteArray();
					 flag=true;

	            }
	
	            
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
	         // Runs even after an exception, showing whatever myBitmap last held.
	         img_cameraPic.setImageBitmap(myBitmap);
	         
	        }

	    
	    
	} 
	    
	    /**
	     * Asks for a square 320x320 crop returned inline as "data", under request code
	     * REQUEST_CROP.
	     */
	    public void startPhotoZoom(Uri uri) 
	    { 
	        Intent intent = new Intent("com.android.camera.action.CROP"); 
	        intent.setDataAndType(uri, "image/*"); 
	        // crop为true是设置在开启的intent中设置显示的view可以剪裁 
	        intent.putExtra("crop", "true"); 
	 
	        // aspectX aspectY 是宽高的比例 
	        intent.putExtra("aspectX", 1); 
	        intent.putExtra("aspectY", 1); 
	 
	        // outputX outputY 是裁剪图片宽高 
	        intent.putExtra("outputX", 320); 
	        intent.putExtra("outputY", 320); 
	        intent.putExtra("return-data", true); 
	        startActivityForResult(intent, REQUEST_CROP); 
	    } 
	    
	    /**
	     * Takes the inline "data" bitmap of a crop result, shows it and stores it in mContent as
	     * JPEG at quality 30; flag is not changed.
	     */
	    private void getImageToView(Intent data) 
	    { 
	        Bundle extras = data.getExtras(); 
	        if (extras != null) 
	        { 
	            Bitmap photo = extras.getParcelable("data"); 
	            Drawable drawable = new BitmapDrawable(photo); 
	            img_cameraPic.setImageDrawable(drawable); 
	    		 //2.计算器内存转储为 ByteArrayOutputStream类型////
	            ByteArrayOutputStream  stream= new ByteArrayOutputStream();
	            photo.compress(Bitmap.CompressFormat.JPEG,30,stream);
	             //3.将ByteArrayOutputStream类型 转为 byte[]类型
	             mContent = stream.toByteArray();
	        } 
	   } 
	    
	    
		  /**
		   * Two-pass decode: the first pass reads only the size, and the second samples by width /
		   * 650 using integer division. Example: 2000 px wide gives 3, about 666 px; 1000 gives 1,
		   * so full size; 650 or less stays 1. Any exception returns null or the bounds-only
		   * result.
		   */
		  private Bitmap yasuo(Uri imageUri) {
				Bitmap bitmap = null;
				try {
					BitmapFactory.Options dbfo = new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without loading pixels.
					dbfo.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(imageUri), null, dbfo);

					int w = dbfo.outWidth;
					int h = dbfo.outHeight;

					WindowManager wm = getWindowManager();
					Display d = wm.getDefaultDisplay();
					int screenWidth = d.getWidth();
					int screenHeight = d.getHeight();

					dbfo.inSampleSize = 1;

					// 宽度超过 650 时按比例缩小采样
					if (w > 650) {
						dbfo.inSampleSize = w / 650;
					}
					// The stream is opened again because the first decode consumed it.
					dbfo.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(imageUri), null, dbfo);
					img_cameraPic.setImageBitmap(bitmap);
					System.gc();

				} catch (Exception e) {

				}

				return bitmap;
	}
		private void confirm()
		{
			// Text that is blank after trimming is refused with a toast.
			if("".equals(et_content.getText().toString().trim())||et_content.getText().toString().trim()==null)
			{
				Utils.showToast(this, "评论内容不能为空！");
		    }
			else
			{
				Utils.showProgressDialog(this, R.string.please_wait, R.string.connect_server);
				Thread thread=new Thread(new Runnable()
				{
						@Override
						public void run() {
							// The thread needs its own Looper so Toasts can be shown from it.
							// Looper.loop below runs what is queued and returns, so the thread ends.
							Looper.prepare();
							boolean posted;
							if(flag)
								posted=service.DiscussPost(uid,tid, et_content.getText().toString().trim(),
										new BASE64Encoder().encode(mContent),String.valueOf(1007));
							else
								posted=service.DiscussPost(uid, tid, et_content.getText().toString().trim(), "0",String.valueOf(1007));
							
							if(posted)
							{	
								Utils.showToast(DiscussActivity.this,"发表评论成功！" );
								if(activityMap.get("PostDetailActivity")!=null)
								{
									activityMap.get("PostDetailActivity").finish();
								}
								// Same extras bundle, so the detail screen reopens for the same
								// tid.
								Utils.startActivity(DiscussActivity.this, PostDetailActivity.class, b);
							}
							else
								Utils.showToast(DiscussActivity.this, "发表评论失败！");
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
			});
			thread.start();
		}
		
	}
	/**
	 * Names the file "IMG_" plus the date and time to the second, then ".jpg"; two calls in the
	 * same second give the same name.
	 */
	private String getPhotoFileName()
	{
	  Date date = new Date(System.currentTimeMillis());
	  SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
	  return dateFormat.format(date) + ".jpg";
	}
	@Override
	protected void initView() {
		
	}
}
