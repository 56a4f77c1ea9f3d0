/*
 * Lets the user supply two images, one for each of person_image1 and person_image2, taking each
 * from the camera or the gallery before moving on to step two. Tapping an image opens a bottom
 * dialog. On API 23+ the dialog checks the runtime permission first, then starts either the
 * camera, writing to tempFile, or a gallery picker. onActivityResult turns the result into a file
 * path with Common.getFilePath and posts it to handler (first image) or handler1 (second image).
 * The handler decodes the image, shows it, saves gallery picks through setPicToView, and sets a
 * flag. The next button opens step two only once both flags are set.
 */
package hbsi.yfzx.smartvodapp.act;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.base.BaseActivity;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.util.view.CircleImageView;
import hbsi.yfzx.smartvodapp.util.view.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 实名认证模块第一步
 */

public class RealNameActivityStep1 extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private Button nextStep;
    private CircleImageView headImage1;
    private ImageView headImage2;
    private ImageView person_image1;//正面
    private ImageView person_image2;//反面

    /**
     * Request codes that route onActivityResult: 100 and 101 are camera and gallery for the first
     * image, 1000 and 1001 are camera and gallery for the second.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    /**
     * Passed to requestPermissions by the camera button of both dialogs.
     */
    private static final int REQUEST_CAMERA = 200;
    private static final int REQUEST_CAPTURE1 = 1000;
    private static final int REQUEST_PICK1 = 1001;

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    /**
     * Has the same value, 100, as REQUEST_CAPTURE, but it goes only to requestPermissions and
     * never to startActivityForResult, so onActivityResult never sees it.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    /**
     * Overwritten by every successful result; it holds the path of the most recent image only.
     */
    private String picPath = null;
    /**
     * Set by take() or take1() just before the camera starts, and read again in onActivityResult.
     * Both flows share it, so the latest camera launch decides which file is read back.
     */
    private File tempFile;
    //存储拍完照后的图片
    private Bitmap head;
    /**
     * Directory that setPicToView writes into; the image is saved here as sdcard.jpg.
     */
    private static String path = "/sdcard/smartvodapp/";
    /**
     * The handlers set these flags and nothing resets them, so once an image has been set, leaving
     * the screen and coming back keeps the next button enabled for as long as this instance lives.
     */
    private boolean isSetImage1 = false;
    private boolean isSetImage2 = false;

    @Override
    public int getLayoutId() {
        return R.layout.ac_realname_step1;
    }

    @Override
    public void initView() {
        // ImmersionBar sets up the status bar for this activity.
        setTabBarTitle();

        ImageView icon = (ImageView) findViewById(R.id.clude_icon);
        back = (ImageView) findViewById(R.id.go_back);
        TextView title = (TextView) findViewById(R.id.clude_title);
        nextStep = (Button) findViewById(R.id.real_name_next);

        person_image1 = (ImageView) findViewById(R.id.person_image1);
        person_image2 = (ImageView) findViewById(R.id.person_image2);
        //隐藏不需要的布局
        icon.setVisibility(View.GONE);

        //设置标题
        title.setText(R.string.real_title);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        nextStep.setOnClickListener(this);
        person_image1.setOnClickListener(this);
        person_image2.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /* 将图片以JPEG格式保存到SD卡中 */
    private void setPicToView(Bitmap bmp) {
        // When external storage is not mounted, the method returns without saving, but the caller
        // still shows the bitmap.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            return;
        }
        File f1 = new File(path);
        // The result of mkdirs is ignored; when the directory already exists it returns false and
        // the write goes ahead anyway.
        f1.mkdirs(); // 建立路径
        // The file name is fixed, so each save from either handler replaces the previous file.
        String _path = path + "sdcard.jpg";
        FileOutputStream b = null;
        try {
            b = new FileOutputStream(_path);
            // 100 is the highest JPEG quality setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                // b is still null when opening the stream threw FileNotFoundException, so this
                // check skips flush and close in that case.
                if (b != null) {
                    b.flush();
                    b.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //设置状态栏
    private void setTabBarTitle() {
        ImmersionBar.with(this).init();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back://返回
                finish();
                break;
            case R.id.person_image1:
                dialog();
                break;
            case R.id.person_image2:
                dialog1();
                break;
            case R.id.real_name_next://下一步
                // The button does nothing until both handlers have run at least once, for example
                // after a camera shot for the first image and a gallery pick for the second.
                if (isSetImage1 && isSetImage2) {
                    Intent intent = new Intent(this, RealNameActivityStep2.class);
                    startActivity(intent);
                }
                break;
        }
    }


    //拍照
    public void take() {
        // The file name is the current time in milliseconds, so a capture at 1500000000000 ms
        // writes 1500000000000.jpg under /image/ on external storage.
        tempFile = new File(FileUtil.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"),
                System.currentTimeMillis() + ".jpg");
        //跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RealNameActivityStep1.this, "hbsi.yfzx.smartvodapp.fileProvider", tempFile));
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        // REQUEST_CAPTURE sends the result to the first image.
        startActivityForResult(intent, REQUEST_CAPTURE);
    }


    /**
     * Same as take(), but its request code sends the photo to the second image.
     */
    public void take1() {

        tempFile = new File(FileUtil.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"),
                System.currentTimeMillis() + ".jpg");
        //跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RealNameActivityStep1.this, "hbsi.yfzx.smartvodapp.fileProvider", tempFile));
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, REQUEST_CAPTURE1);
    }


    //选择相册
    public void select() {
        // The chosen image comes back as a content Uri in data.getData(), which onActivityResult
        // resolves to a path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
    }

    public void select1() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK1);
    }


    /**
     * The field is created while the activity is being built on the main thread, so messages to it
     * run on the UI thread. what 1 is a camera shot and what 2 is a gallery pick; only the gallery
     * case saves a copy through setPicToView.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                isSetImage1 = true;
                String path = (String) msg.obj;
                // The bitmap is decoded by Common.getSmallBitmap and kept in head, which both
                // handlers share.
                head = Common.getSmallBitmap(path);
                person_image1.setImageBitmap(head);// 用ImageView显示出来
            }
            if (msg.what == 2) {
                isSetImage1 = true;
                String path = (String) msg.obj;
                head = Common.getSmallBitmap(path);
                setPicToView(head);// 保存在SD卡中
                person_image1.setImageBitmap(head);// 用ImageView显示出来
            }
        }
    };

    /**
     * Handles the second image in the same way: what 3 is a camera shot and what 4 is a gallery
     * pick, which is also saved.
     */
    Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 3) {
                isSetImage2 = true;
                String path = (String) msg.obj;
                head = Common.getSmallBitmap(path);
                person_image2.setImageBitmap(head);

            }

            if (msg.what == 4) {
                isSetImage2 = true;
                String path = (String) msg.obj;
                head = Common.getSmallBitmap(path);
                setPicToView(head);// 保存在SD卡中
                person_image2.setImageBitmap(head);// 用ImageView显示出来
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With EXTRA_OUTPUT set, the camera writes to tempFile, so the path comes from tempFile
        // and not from data. Uri.fromFile is fine here because the Uri is only used locally and is
        // not passed to another app.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAPTURE) {
            // 拍照返回
            picPath = Common.getFilePath(this, Uri.fromFile(tempFile));
            // Each result is posted as a message and not handled inline, so decoding and display
            // run in a later pass of the main loop, after onActivityResult has returned.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = picPath;
            handler.sendMessage(msg);
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK) {
            // data is used only when resultCode is RESULT_OK. A cancelled picker fails the
            // resultCode check and skips this block.
            picPath = Common.getFilePath(this, data.getData());
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = picPath;
            handler.sendMessage(msg);
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAPTURE1) {
            picPath = Common.getFilePath(this, Uri.fromFile(tempFile));
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = picPath;
            handler1.sendMessage(msg);
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK1) {
            picPath = Common.getFilePath(this, data.getData());
            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.obj = picPath;
            handler1.sendMessage(msg);
        }
        // The base class gets every result after the four branches have run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 身份证正面照片上传（相册+拍照）
     */
    private void dialog() {
        // Builds a bottom-anchored dialog whose buttons start the camera or gallery flow for the
        // first image.
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        TextView tv_take = (TextView) view.findViewById(R.id.take);
        TextView tv_album = (TextView) view.findViewById(R.id.album);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        // The view was inflated with a null parent, so its layout params exist only after
        // setContentView has attached it. Reading them earlier would give null. The width is then
        // stretched to the full screen width.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        //拍照按钮
        tv_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Below API 23, permissions are granted at install time, so the camera starts at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(RealNameActivityStep1.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // A toast is shown when the user has denied the permission before. The
                        // request is still made, but this branch does not call take().
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RealNameActivityStep1.this, Manifest.permission.CAMERA)) {
                            Common.showToast("请开通相关权限，否则无法正常使用本应用！", true);
                        }
                        ActivityCompat.requestPermissions(RealNameActivityStep1.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    } else {
                        take();
                    }
                } else {
                    take();
                }
            }
        });
        //从相册选择按钮
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The gallery flow is guarded by WRITE_EXTERNAL_STORAGE, with the same
                    // rationale-then-request handling as the camera button.
                    if (ActivityCompat.checkSelfPermission(RealNameActivityStep1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RealNameActivityStep1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            Common.showToast("请开通相关权限，否则无法正常使用本应用！", true);

                        }
                        ActivityCompat.requestPermissions(RealNameActivityStep1.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        select();
                    }
                }
                else{
                    select();
                }
            }
        });
    }

    /**
     * 身份证反面照片上传（相册+拍照）
     */
    private void dialog1() {
        // The same bottom dialog as dialog(), but it calls take1() and select1(), so results go to
        // handler1 and the second image.
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        TextView tv_take = (TextView) view.findViewById(R.id.take);
        TextView tv_album = (TextView) view.findViewById(R.id.album);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

        //拍照按钮
        tv_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(RealNameActivityStep1.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RealNameActivityStep1.this, Manifest.permission.CAMERA)) {
                            Common.showToast("请开通相关权限，否则无法正常使用本应用！", true);
                        }
                        ActivityCompat.requestPermissions(RealNameActivityStep1.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    } else {
                        take1();
                    }
                }
                else{
                    take1();
                }
            }
        });
        //从相册选择按钮
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(RealNameActivityStep1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RealNameActivityStep1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            Common.showToast("请开通相关权限，否则无法正常使用本应用！", true);

                        }
                        ActivityCompat.requestPermissions(RealNameActivityStep1.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        select1();
                    }
                }
                else{
                    select1();
                }
            }
        });
    }
}
