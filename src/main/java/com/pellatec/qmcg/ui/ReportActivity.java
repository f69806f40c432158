/*
 * Collects a complaint report from a logged-in user and uploads it: an issue type, a required
 * description, an optional photo from the camera or gallery, and a location fix from the Baidu
 * location SDK. onCreate sends the user to login when no access token is stored; otherwise it
 * wires the views and starts a location request at once. The location listener stores each fix and
 * posts a message to UIHandler, which updates the address views and stops the client. Every input
 * lands in the one shared mReportParams, which ReportAsyncTask uploads through CaseServiceClient
 * behind a progress dialog before showing a result dialog.
 */
package com.pellatec.qmcg.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pellatec.qmcg.Constants;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.RequestCode;
import com.pellatec.qmcg.client.CaseServiceClient;
import com.pellatec.qmcg.data.ServiceResult;
import com.pellatec.qmcg.model.ReportParameters;
import com.pellatec.utils.ImageManager;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ReportActivity extends BaseActivity {
    UIHandler UI;
    Button mBtnOk;
    TextView mTxtType;
    TextView mTxtAddress;
    Button mBtnLocate;
    ProgressBar mProgressLocate;
    EditText mEdtDescription;

    boolean mPicFlag = false;
    boolean flag = false;

    AlertDialog.Builder mBuilder;

    ProgressDialog mProgress;
    ArrayList<File> files = new ArrayList<File>();
    File mImageFile;
    ImageView mImageView;

    ReportAsyncTask mReportTask;
    Vibrator mVibrator01;

    FinalBitmap mFinalBitmap;
    /**
     * Written by MyLocationListener and read by onLocationChanged through the handler; it stays
     * null until the first callback.
     */
    BDLocation mBDLocation = null;
    LocationClient mLocationClient = null;
    MyLocationListener mMyLocationListener = new MyLocationListener();
    /**
     * Single instance filled in piece by piece: typeId by the type dialog, imagePath by the photo
     * result, coordinates and address by the location fix, description on submit.
     */
    ReportParameters mReportParams = new ReportParameters();

    Location mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_report);
        UI = new UIHandler(this);

        // The empty default means a missing token is treated the same as logged out; CLEAR_TOP
        // drops activities above an existing login screen.
        String accesstoken = pref.getString("access_token", "");
        if (TextUtils.isEmpty(accesstoken)) {
            Intent intent = new Intent(ReportActivity.this,
                    LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
            // Returning here skips view setup and the location client, which is why onDestroy
            // checks the client for null.
            return;
        }

        // A capture may outlive this instance: the camera's result then comes to the new one.
        if (savedInstanceState != null)
            mImageFile = (File) savedInstanceState.getSerializable("image_file");

        mFinalBitmap = FinalBitmap.create(this);

        // Caps bitmap decoding at the screen size, so a large photo is not decoded bigger than it
        // can be shown.
        int pxWidth = getResources().getDisplayMetrics().widthPixels;
        int pxHeight = getResources().getDisplayMetrics().heightPixels;
        mFinalBitmap.configBitmapMaxWidth(pxWidth);
        mFinalBitmap.configBitmapMaxHeight(pxHeight);

        initComponents();
        initComponentsValue();
        initActionBar();
        
        // Locating starts immediately, so the progress bar is visible and the locate button hidden
        // until the first result arrives.
        LocateBD();
    }

    @Override
    public void initActionBar() {
        mActionBar.setTitle("我要投诉");
    }

    @SuppressWarnings("deprecation")
    private Boolean initComponents() {
        // Created before the views are wired because the locate button's handler and LocateBD both
        // use it.
        mLocationClient = new LocationClient(this);

        mProgressLocate = (ProgressBar) findViewById(R.id.progressBar);
        mTxtAddress = (TextView) findViewById(R.id.textview_address);
        mBtnLocate = (Button) findViewById(R.id.button_map);
        // Hidden while the first request runs; onLocationChanged shows it again so the user can
        // retry.
        mBtnLocate.setVisibility(View.GONE);
        mImageView = (ImageView) findViewById(R.id.imageview);
        mTxtType = (TextView) findViewById(R.id.textview_type);
        mEdtDescription = (EditText) findViewById(R.id.edittext_description);
        mBtnOk = (Button) findViewById(R.id.button_ok);

        mTxtType.setOnClickListener(new TypeClickedListener());
        mImageView.setOnClickListener(new ImageClickedListener());
        mBtnLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocateBD();
            }
        });
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReportDataUI();
            }
        });
        return true;
    }

    private Boolean initComponentsValue() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mImageFile may still be null here, and onCreate then restores null.
        outState.putSerializable("image_file", mImageFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null when onCreate went to login first.
        if (mLocationClient != null)
            mLocationClient.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // IMAGE_CAPTURE serves both camera and gallery. Both write to mImageFile through
        // EXTRA_OUTPUT, so the result is read from that file and the returned intent is ignored.
        case RequestCode.IMAGE_CAPTURE:
            if (android.app.Activity.RESULT_OK == resultCode) {
                // The file exists only if the camera or picker actually wrote to the EXTRA_OUTPUT
                // path.
                if (mImageFile.exists()) {
                    try {
                        // A compression failure is only logged; the image is still displayed and
                        // attached.
                        ImageManager.compressImage(mImageFile, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ViewGroup.LayoutParams params = mImageView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // The preview height is 0.6 of the screen width, for example 1080 px wide
                    // gives 648 px tall, and CENTER_CROP fills that box.
                    int height = (int) (width * 0.6);
                    params.height = height;
                    mImageView.setLayoutParams(params);
                    mImageView.setPadding(0, 0, 0, 0);
                    mFinalBitmap.display(mImageView, mImageFile.toString());
                    // Storing the path is what attaches the photo to the report sent later.
                    mReportParams.imagePath = mImageFile.toString();
                }
            }
            break;
        }
    }

    /**
     * 相册
     */
    protected void captureFromGallery() {
        // Each pick gets a fresh timestamped file, so an earlier photo file is not overwritten.
        mImageFile = nextFile();

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
        // These crop extras ask the picker for a 4:3 crop scaled to 800x600; whether they take
        // effect depends on the app that handles the pick.
        intent.putExtra("crop", "true");// 可裁剪
        intent.putExtra("aspectX", 4);// 裁剪框比例
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 800);// 输出图片大小
        intent.putExtra("outputY", 600);
        startActivityForResult(intent, RequestCode.IMAGE_CAPTURE);
    }

    /**
     * 拍照
     */
    protected void captureFromCamera() {
        File file = nextFile();
        mImageFile = file;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, RequestCode.IMAGE_CAPTURE);
    }

    /**
     * Reverses the layout changes made in onActivityResult, puts back the add placeholder, deletes
     * the photo file and detaches it from the report.
     */
    protected void captureClear() {
        mImageView.setScaleType(ImageView.ScaleType.FIT_START);
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mImageView.setLayoutParams(params);
        mImageView.setPadding(10, 10, 10, 10);
        mImageView.setImageResource(R.drawable.btn_add);

        try {
            // Only reachable when a file is set, because the delete entry is offered only when
            // mImageFile is non-null.
            if (mImageFile.exists()) {
                mImageFile.delete();
            }
            mImageFile = null;
            mReportParams.imagePath = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses external storage when it is mounted and the data directory otherwise, creates
     * lmss/images under it if needed, and names the file after the current time in milliseconds,
     * so two calls within the same millisecond return the same path.
     */
    private File nextFile() {
        File dir = null;

        String state = Environment.getExternalStorageState();
        if (TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = Environment.getDataDirectory();
        }

        String directory = dir + "/lmss/images";
        File diskDir = new File(directory);
        if (!diskDir.exists()) {
            diskDir.mkdirs();
        }

        String filePath = directory + "/" + System.currentTimeMillis() + ".png";
        return new File(filePath);
    }

    /**
     * Only the description is required; type, photo and location are sent as they stand, possibly
     * unset.
     */
    private void sendReportDataUI() {
        String content = mEdtDescription.getText().toString();
        mReportParams.description = content;
        if (TextUtils.isEmpty(mReportParams.description)) {
            Toast.makeText(ReportActivity.this, "请输入投诉内容", Toast.LENGTH_SHORT)
                    .show();
        } else {
            mReportTask = new ReportAsyncTask();
            // The task reads mReportParams directly, which is the same object passed to execute.
            mReportTask.execute(mReportParams);
        }
    }
    
    
    
    /**
     * The local flag shadows the field; it becomes true only for GPS, cached or network fix types,
     * so any other type, or no fix at all, shows the failure text.
     */
    void onLocationChanged() {
    	boolean flag = false;
        if (mBDLocation != null) {
            int type = mBDLocation.getLocType();
            // GPS定位结果, 缓存定位结果, 网络定位结果
            if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeCacheLocation
                    || type == BDLocation.TypeNetWorkLocation) {
            	flag = true;
            }
        }
        // The locate button reappears whatever the outcome, allowing another attempt.
        mBtnLocate.setVisibility(View.VISIBLE);
        if (!flag) {
            mTxtAddress.setText("无法获取位置");
            mProgressLocate.setVisibility(View.GONE);
        } else {
            mProgressLocate.setVisibility(View.GONE);
            mReportParams.latitude = mBDLocation.getLatitude();
            mReportParams.longitude = mBDLocation.getLongitude();
            mReportParams.address = mBDLocation.getAddrStr();
            // When the fix has no address string, the coordinates are still stored and a generic
            // success text is shown.
            if (TextUtils.isEmpty(mReportParams.address) == true)
                mTxtAddress.setText("定位成功");
            else
                mTxtAddress.setText(mReportParams.address);
        }
	    	  
    }
    
    /**
     * Starts one location request; the client is stopped again when the result is handled, so each
     * press of the locate button gives one fix.
     */
    public void LocateBD()
    {
    	// Any exception from the client is swallowed, leaving the progress bar and button as they
    	// were.
    	try {
    		mLocationClient.registerLocationListener(mMyLocationListener);
            setLocationOption();
            
            mLocationClient.start();
            mLocationClient.requestLocation();
            
            mProgressLocate.setVisibility(View.VISIBLE);
            mBtnLocate.setVisibility(View.GONE);
    	} catch (Exception e) {
    		
    	}
    }
    
	/**
	 * Asks for GPS use, gcj02 coordinates and full address details in each result.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02"); // 返回的定位结果是 gcj02 坐标
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
    
    
	/**
	 * Created in onCreate on the main thread, so its messages run on the main looper; only
	 * LOCATE_BD is acted on.
	 */
	private class UIHandler extends Handler {
		public final static int LOCATE_BD = 5;
		public final static int END_LBS = 4;
		public final static int START_LBS = 3;

		public UIHandler(Context context) {

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOCATE_BD:
				onLocationChanged();
				// Stopping after the first handled fix makes each request one-shot.
				mLocationClient.stop();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Saves the fix and hands off to UIHandler, so the view updates in onLocationChanged run on
	 * the handler's thread rather than in the callback.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			mBDLocation = location;
        	Message msg = UI.obtainMessage();
        	msg.what = UIHandler.LOCATE_BD ;
        	msg.sendToTarget();			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

    /**
     * 图片操作：拍照、从相册选择或删除
     */
    protected class ImageClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String[] items = null;
            // The list depends on whether a photo is attached, so index 2 can only be chosen when
            // there is a file to delete.
            if (mImageFile == null) {
                items = new String[] { "拍照", "从相册中选择" };
            } else {
                items = new String[] { "拍照", "从相册中选择", "删除照片" };
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ReportActivity.this);
            builder.setTitle("选择操作");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        captureFromCamera();
                    } else if (which == 1) {
                        captureFromGallery();
                    } else if (which == 2) {
                        captureClear();
                    }
                }
            });
            builder.show();
        }
        
    }

    protected class TypeClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ReportActivity.this);
            builder.setTitle("选择问题分类");
            builder.setItems(Constants.IssueTypes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index into Constants.IssueTypes; it is stored before
                            // the range check, and the label is updated only when it is in range.
                            mReportParams.typeId = which;
                            if (which >= 0
                                    && which < Constants.IssueTypes.length) {
                                mTxtType.setText(Constants.IssueTypes[which]);
                                dialog.dismiss();
                            }
                        }
                    });
            builder.show();
        }
    }

    /**
     * 服务端异步上报任务
     */
    protected class ReportAsyncTask extends
            AsyncTask<ReportParameters, Integer, ServiceResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is built once and reused for later uploads; cancelling it cancels the
            // running task with interruption, and the dialog's own cancel dismisses it.
            if (mProgress == null) {
                mProgress = ProgressDialog.show(ReportActivity.this, "",
                        "正在上传...");
                mProgress.setCancelable(true);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (null != mReportTask) {
                                    mReportTask.cancel(true);
                                }
                            }
                        });
            }
            mProgress.show();
        }

        @Override
        protected ServiceResult doInBackground(ReportParameters... params) {
            // Empty defaults are passed on to the client when the preferences hold no base URL or
            // token.
            String serviceurl = pref.getString("url_service_base",
                    "");
            String accesstoken = pref.getString("access_token",
                    "");

            CaseServiceClient client = new CaseServiceClient(serviceurl,
                    accesstoken);
            // Starting from a new ServiceResult means an exception still returns a non-null result
            // to onPostExecute.
            ServiceResult ret = new ServiceResult();
            try {
                ret = client.report(mReportParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            super.onPostExecute(result);

            // onPostExecute does not run after a cancel, so this dismiss covers only completed
            // uploads.
            if (mProgress != null) {
                mProgress.dismiss();
            }

            // The success dialog cannot be dismissed by back or outside touch, so the user must
            // choose close or view, and both finish this screen.
            if (result.ret) {
                AlertDialog dlg = new AlertDialog.Builder(ReportActivity.this)
                        .setTitle("上传结果")
                        .setMessage("上传成功！您可以在处理结果中查看问题最新处理状态")
                        .setPositiveButton("关闭",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        finish();
                                    }
                                })
                        .setNegativeButton("查看",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent(
                                                ReportActivity.this,
                                                MyIssueActivity.class);
                                        ReportActivity.this.startActivity(intent);
                                        finish();
                                    }
                                }).create();
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
            } else {
                // On failure the screen stays open with its inputs kept, so the same report can be
                // sent again.
                AlertDialog dlg = new AlertDialog.Builder(ReportActivity.this)
                        .setTitle("上传结果")
                        .setMessage("上传失败:" + result.retinfo)
                        .setPositiveButton("确定",
                                null)
                        .create();
                dlg.setCancelable(true);
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
            }
        }
    }
}
