/*
 * Lets the user pick a new profile picture from the gallery (request code 1) or shoot one with the
 * camera (request code 2). A tap first checks the matching runtime permission on API 23 and later,
 * and a grant in onRequestPermissionsResult resumes the same action. onActivityResult turns either
 * outcome into a file path, shrinks the picture and returns it under result code 101. tempFile is
 * shared between take() and onActivityResult, so it must be set before the camera returns.
 */
package hbsi.yfzx.smartvodapp.act;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.image.SmartImageView;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;

import java.io.File;

/**
 * 修改头像：拍照或从相册选图，以结果码101返回小图(dataImg)和图片路径(path)，由个人资料页面上传
 */
public class EditHeadImgActivity extends Activity implements View.OnClickListener {
	/**
	 * Permission request codes, kept apart from the 1 and 2 used for activity results;
	 * onRequestPermissionsResult switches on them to know which action to resume.
	 */
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 100;
	private static final int REQUEST_CAMERA = 200;

	private Context ctx;
	/**
	 * The camera writes the photo here; onActivityResult reads the path from this field rather
	 * than from the result intent.
	 */
	private File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_head_img);
		ctx = this;
		ImmersionBar.with(this).init();

		findViewById(R.id.btn_select).setOnClickListener(this);
		findViewById(R.id.btn_take).setOnClickListener(this);
		//当前头像
		String headImg = getIntent().getStringExtra("headImg");
		// A missing or empty URL keeps the layout's default picture.
		if (headImg != null && !headImg.equals("")) {
			((SmartImageView) findViewById(R.id.iv_head)).setImageUrl(headImg);
		}
		findViewById(R.id.clude_icon).setVisibility(View.GONE);
		findViewById(R.id.go_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.clude_title)).setText("修改头像");
	}

	/**
	 * 从相册里面取图片
	 */
	public void select() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 1 marks a gallery pick in onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * 拍照获取图片
	 */
	public void take() {
		// Named by the current time in milliseconds, so each shot gets its own file.
		tempFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
			// The camera app needs write access to the content Uri to save the photo into it.
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ctx, "hbsi.yfzx.smartvodapp.fileProvider", tempFile));
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		}
		// Request code 2 marks a camera shot in onActivityResult.
		startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_select:
				// Below API 23 permissions are granted at install time, so the action runs at
				// once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						select();
					} else {
						// The explaining toast appears only when the user has refused before; the
						// prompt is shown either way.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							Common.showToast("请开通相关权限，否则无法正常使用本应用！", true);
						}
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
					}
				} else {
					select();
				}
				break;
			case R.id.btn_take:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						take();
					} else {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
							Common.showToast("请开通相关权限，否则无法正常使用本应用！", true);
						}
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
					}
				} else {
					take();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 取得图片后返回小图和图片路径
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays null when the user cancelled, so nothing is returned and the screen stays open.
		String picPath = null;
		if (resultCode == RESULT_OK && requestCode == 1) {
			// The path comes from a media store query and may be null, which also returns nothing.
			picPath = Common.getFilePath(ctx, data.getData());
		}
		if (resultCode == RESULT_OK && requestCode == 2) {
			picPath = tempFile.getPath();
		}
		if (picPath != null) {
			// Example: a 1920x3200 photo gives a sample size of max(1920/480, 3200/800) = 4,
			// decoding to 480x800, which the thumbnail step then scales and crops to 200x200.
			Intent intent = new Intent();
			// A Bitmap extra must stay small to pass between screens.
			intent.putExtra("dataImg", ThumbnailUtils.extractThumbnail(Common.getSmallBitmap(picPath), 200, 200));
			intent.putExtra("path", picPath);
			// The caller reads dataImg for the preview and path for the full file under result
			// code 101.
			setResult(101, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_WRITE_EXTERNAL_STORAGE:
				// grantResults[0] is the single permission that was asked for; a grant runs the
				// action the tap wanted.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					select();
				} else {
					Common.showToast("获取权限失败，请手动开启", true);
				}
				break;
			case REQUEST_CAMERA:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					take();
				} else {
					Common.showToast("获取权限失败，请手动开启", true);
				}
				break;
			default:
				break;
		}
	}
}
