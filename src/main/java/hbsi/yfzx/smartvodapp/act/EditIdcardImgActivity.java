/*
 * Lets the user pick an ID-card image from the gallery or take one with the camera, shows it,
 * uploads it to OSS, and then tells the app server where it was stored. A background thread
 * fetches STS credentials from the server every 30 minutes and rebuilds the shared `oss` client
 * each time. The upload needs that client and refuses to start while it is still null. Picking or
 * capturing sets `picPath`, and the result is passed through `handler` for display. On upload,
 * btnUpOnclick calls getImgKey, which asks the server for a bucket and object key, then calls
 * asyncPutObjectFromLocalFileIMG on a new thread, and on success editIDCardInfo saves the key and
 * closes the activity.
 */
package hbsi.yfzx.smartvodapp.act;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditIdcardImgActivity extends Activity implements View.OnClickListener{
	/**
	 * Permission request codes, matched in onRequestPermissionsResult; they are separate from the
	 * activity result codes 1 (gallery) and 2 (camera) used with startActivityForResult.
	 */
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE=100;
	private static final int REQUEST_CAMERA=200;

	private Button btnPhotos,btnTakephoto;
	private SmartImageView ivHead;

	/**
	 * Directory that setPicToView writes the scaled camera image to as idcard.jpg; mkdirs creates
	 * it on first use.
	 */
	private static String path = "/sdcard/smartvodapp/";
	private Bitmap head;// 图片Bitmap
	private Context ctx;
	private OSS oss;    //阿里云OSS客户端
	/**
	 * picPath is null until a pick or capture returns RESULT_OK, and btnUpOnclick will not upload
	 * while it is null; type comes from the launching intent and is passed unchanged to the save
	 * request.
	 */
	private String picPath=null,type=null;
	/**
	 * Written on the UI thread (onCreate, onDestroy, the STS 999 failure) and read by the refresh
	 * thread's loop.
	 */
	private boolean isRunning=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_idcard_img);
		ctx=this;
		
		setTabBarTitle();

		initView();
		// isRunning must be true before the thread starts, or its loop exits at once and no STS
		// credentials are ever fetched.
		isRunning=true;
		thread.start();
	}
	private void setTabBarTitle() {
			ImmersionBar.with(this).init();
	}
	@Override
	protected void onDestroy() {
		// 停止令牌刷新线程：清除标识并打断其休眠
		isRunning=false;
		if(thread!=null) thread.interrupt();
		super.onDestroy();
	}
	private void initView() {
		btnPhotos = (Button) findViewById(R.id.btn_select1);
		btnTakephoto = (Button) findViewById(R.id.btn_take1);
		btnPhotos.setOnClickListener(this);
		btnTakephoto.setOnClickListener(this);
		ivHead = (SmartImageView) findViewById(R.id.iv_img1);
		//获得从列表页面传进来的图片信息
		Intent intent=getIntent();
		// When the caller passes a non-empty image URL, the current picture is loaded into the
		// view so the page opens showing it.
		String img=(String) intent.getSerializableExtra("img");
		type=intent.getStringExtra("type");
		if(img!=null && !img.equals("")){
			ivHead.setImageUrl(img);
		}
			// The shared title bar is reused here with its icon and back button hidden.
			findViewById(R.id.clude_icon).setVisibility(View.GONE);
			findViewById(R.id.go_back).setVisibility(View.GONE);

			((TextView) findViewById(R.id.clude_title)).setText("实名认证");
	}

	/**
	 * 从相册里面取图片 相册SD卡返回码标识
	 */
	public void select() {
		// ACTION_PICK on the external image collection returns a content Uri, handled under
		// request code 1 in onActivityResult.
		Intent intent1 = new Intent(Intent.ACTION_PICK, null);


		intent1.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent1, 1);
	}

	/**
	 * 拍照获取图片 照相机拍照得到的图片
	 */
	public void take() {
		Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to idcard.jpg at the external storage root;
		// onActivityResult case 2 rebuilds this same path and does not read the result intent.
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri
				.fromFile(new File(Environment
						.getExternalStorageDirectory(), "/idcard.jpg")));
		startActivityForResult(intent2, 2);// 采用ForResult打开
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_select1:
				// Below API 23 permissions are granted at install, so the picker opens at once; on
				// 23+ a missing permission is requested and the pick resumes in
				// onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					if (ActivityCompat.checkSelfPermission(EditIdcardImgActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						select();
					} else {
						// The rationale toast appears only after an earlier denial; the request is
						// still made either way.
						if (ActivityCompat.shouldShowRequestPermissionRationale(EditIdcardImgActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
							Common.showToast("请开通相关权限，否则无法正常使用本应用！",true);
						}
						ActivityCompat.requestPermissions(EditIdcardImgActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_EXTERNAL_STORAGE);
					}
				}else {
					select();
				}
				break;
			case R.id.btn_take1:
				// Same check-or-request scheme as the gallery branch, but gated on CAMERA and
				// resumed through REQUEST_CAMERA.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					if (ActivityCompat.checkSelfPermission(EditIdcardImgActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						take();
					} else {
						if (ActivityCompat.shouldShowRequestPermissionRationale(EditIdcardImgActivity.this, Manifest.permission.CAMERA)){
							Common.showToast("请开通相关权限，否则无法正常使用本应用！",true);
						}
						ActivityCompat.requestPermissions(EditIdcardImgActivity.this,new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
					}
				}else {
					take();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 取图片后返回图片地址进行显示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {

		// A cancelled result (not RESULT_OK) leaves picPath and the shown image as they were.
		switch (requestCode) {

			case 1:
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					// The Uri is turned into a file path because both the bitmap decoding and the
					// OSS upload read from a path.
					picPath = Common.getFilePath(ctx, uri);
					System.out.println("选择路径===" + picPath);

					Message msg=handler.obtainMessage();
					msg.what=1;
					msg.obj=picPath;
					handler.sendMessage(msg);
				}
				break;

			case 2:
				if (resultCode == RESULT_OK) {
					// 得到sd卡内拍照保存的image文件的地址
					Uri uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory() + "/idcard.jpg"));
					picPath = Common.getFilePath(ctx, uri);
					System.out.println("拍照路径===" + picPath);

					Message msg=handler.obtainMessage();
					msg.what=2;
					msg.obj=picPath;
					handler.sendMessage(msg);

				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Returns quietly when storage is not mounted; otherwise it overwrites idcard.jpg under path
	 * with the bitmap as JPEG at quality 100, logging a missing file and always trying to flush
	 * and close the stream.
	 */
	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}
		FileOutputStream b = null;
		File file = new File(path);
		file.mkdirs();
		String fileName = path + "idcard.jpg";
		try {
			b = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (b != null) {
					b.flush();
					b.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 上传证件图片
	 * @param view
	 */
	public void btnUpOnclick(View view){
		// Only picPath is really checked, since ivHead is set in initView; the object's file name
		// is derived from the local path.
		if(ivHead != null && picPath!=null){
			//上传本地图片到阿里云 (上传完成后调协议进行保存信息)
			getImgKey(Common.getFileName(picPath), picPath,type,SPUtil.getString(SysParam.TOKEN));
		}else{
			Common.showToast("选择图片为空！", true);
		}
	}

	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Code 1 (gallery) decodes a scaled bitmap and shows it; code 2 (camera) does the same
			// and also writes the scaled bitmap to path.
			if(msg.what==1) {
				String picPath = (String) msg.obj;
				head = Common.getSmallBitmap(picPath);
				ivHead.setImageBitmap(head);
			}
			if(msg.what==2) {
				String picPath = (String) msg.obj;
				head = Common.getSmallBitmap(picPath);
				setPicToView(head);
				ivHead.setImageBitmap(head);
			}
		}
	};

	/*************************************云服务的上传代码  (上传图片)****************************************************/

	Thread thread=new Thread(new Runnable() {
		@Override
		public void run() {
			// Each pass fetches credentials, then sleeps 1,800,000 ms (30 minutes); when onDestroy
			// interrupts the sleep, the exception is logged, the loop re-checks isRunning, finds
			// it false and ends.
			while (isRunning){
				getSTSToken(SPUtil.getString(SysParam.TOKEN));
				try {
					Thread.sleep(1800000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	});
	//获取sts上传授权
	public void getSTSToken(String token) {
		// Sends the stored login token and, on success, replaces oss with a client built from the
		// returned temporary credentials.
		HTTPSHelper.get2(SysParam.stsToken, token,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
				//解析json 参数
				try {
					// All four fields are required; a missing one throws JSONException, which is
					// logged and leaves the previous oss client in place.
					JSONObject json = new JSONObject(new String(responseBody));
					String accessKeyId = json.getString("accessKeyId");
					String accessKeySecret = json.getString("accessKeySecret");
					String endpoint = json.getString("endpoint");
					String securityToken = json.getString("securityToken");

					// Both timeouts are 300 * 1000, at most 5 requests run at once, and a failed
					// request is retried up to 2 times.
					ClientConfiguration conf = new ClientConfiguration();
					conf.setConnectionTimeout(300 * 1000); // 连接超时
					conf.setSocketTimeout(300 * 1000); // socket超时
					conf.setMaxConcurrentRequest(5); // 最大并发请求数
					conf.setMaxErrorRetry(2); // 失败后最大重试次数
					OSSLog.enableLog();
					OSSStsTokenCredentialProvider credentialProvider=new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
					oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider,conf);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								   byte[] responseBody, Throwable error) {
				// For status 400 the body's code selects a string resource for the toast, and
				// codes not listed show nothing; 500 has its own message, and any other status
				// shows the no-network message.
				if(statusCode==400) {

					try {
						JSONObject json = new JSONObject(new String(responseBody));
						int code = json.getInt("code");
						if (code == 205) {
							Common.showToastLong(Common.getStringById(R.string.stsToken205));
						} else if (code == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (code == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						} else if (code == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						} else if (code == 999) {
							// Clearing isRunning lets the refresh loop end after its current sleep;
							// the thread is not interrupted.
							isRunning=false;
							thread=null;
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(statusCode==500) {
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}

		});
	}
	//获取上传图片权限
	public void getImgKey(String fileName,String filePath,String type,String token) {
		// The loading dialog opened here is closed by cancelLoading on a failed request, missing
		// credentials, failed upload, or after the save request returns.
		Common.showdialog(ctx,"请稍后","正在上传...",true,true);
		// The server answers with the bucket and object key under which this file name is to be
		// stored.
		RequestParams params=new RequestParams();

		params.put("fileName",fileName);
		HTTPSHelper.get(SysParam.uploadPicFileInfor, token,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {

				try {
					JSONObject json = new JSONObject(new String(responseBody));
					final String bucket=json.getString("bucket");
					final String objKey=json.getString("objKey");

					// A null client means no STS request has succeeded yet, so the dialog is
					// closed and no upload starts.
					if(oss==null){
						Common.cancelLoading();
						Common.showToastLong(Common.getStringById(R.string.stsToken205));
						return;
					}
					// This local thread shadows the refresh thread field; it only runs the upload
					// call.
					Thread thread=new Thread(new Runnable() {
						@Override
						public void run() {
							//上传
							asyncPutObjectFromLocalFileIMG(oss, bucket, objKey, filePath,type);
						}
					});
					thread.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				// The dialog is closed before any error handling; the code mapping matches
				// getSTSToken except that 9000 replaces 205, and 999 opens login without stopping
				// the refresh thread.
				Common.cancelLoading();
				if(statusCode==400) {
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						int code = json.getInt("code");
						if (code == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						} else if (code == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (code == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						} else if (code == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						} else if (code == 999) {
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(statusCode==500){
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}

			}
		});
	}

	/**
	 * 直接将本地文件上传到服务器上
	 * @param objectKey  阿里云上保存的文件路径
	 * @param filePath  用于读取手机上的文件路径
	 */
	public void asyncPutObjectFromLocalFileIMG(OSS oss, final String bucketName,
											   final String objectKey, String filePath,final String type){
		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest(bucketName,
				objectKey, filePath);
		// 异步上传时可以设置进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
								   long totalSize) {
				Log.d("PutObject", "currentSize: " + currentSize + " totalSize: "
						+ totalSize);
			}
		});
		// On success the object key is saved through editIDCardInfo, so the loading dialog stays
		// open until that save request returns.
		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
										  PutObjectResult result) {
						//上传成功，将数据保存至云端
						editIDCardInfo(objectKey,type,SPUtil.getString(SysParam.TOKEN));

						Log.d("PutObject", "UploadSuccess");
						Log.d("ETag", result.getETag());
						Log.d("RequestId", result.getRequestId());
					}
					@Override
					public void onFailure(
							PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						// On failure the dialog is closed and the local and service exception
						// details are logged; the user sees no toast.
						Common.cancelLoading();
						// 请求异常
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							clientExcepion.printStackTrace();
						}
						if (serviceException != null) {
							// 服务异常
							Log.e("ErrorCode", serviceException.getErrorCode());
							Log.e("RequestId", serviceException.getRequestId());
							Log.e("HostId", serviceException.getHostId());
							Log.e("RawMessage",
									serviceException.getRawMessage());
						}
					}
				});
	}

	//实名认证 信息保存
	public void editIDCardInfo(String fileKey,String type,String token){
		RequestParams params = new RequestParams();
		// The saved record links the user id, the OSS object key of the uploaded image and the
		// type from the launching intent.
		params.put("userId", SPUtil.getLong(SysParam.USERID));
		params.put("fileKey", fileKey);
		params.put("type", type);

		// Passing the main looper sends these callbacks to the UI thread, because this method is
		// called from the OSS completion callback and they show toasts and call finish.
		HTTPSHelper.post(SysParam.updateIdentityOn, token,params, new AsyncHttpResponseHandler(ctx.getMainLooper()) {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Common.cancelLoading();
				Common.showToastLong(Common.getStringById(R.string.sub_success));
				// Finishing returns to the screen that opened this one only after the server has
				// accepted the key.
				finish();
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				Common.cancelLoading();
				if(arg0==400) {
					try {
						JSONObject json = new JSONObject(new String(arg2));
						int code = json.getInt("code");
						if (code == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						} else if (code == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (code == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						} else if (code == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						} else if (code == 999) {
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(arg0==500) {
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}

			}
		});
	}

	/*****************************************权限申请**************************************************/
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case REQUEST_WRITE_EXTERNAL_STORAGE:
				// Only one permission is requested per code, so grantResults[0] is its result; on
				// a grant the action the user tapped is run.
				if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
					select();
				}else {
					Common.showToast("获取权限失败，请手动开启",true);
				}
				break;
			case REQUEST_CAMERA:
				if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
					take();
				}else {
					Common.showToast("获取权限失败，请手动开启",true);
				}
				break;
			default:
				break;
		}
	}

}
