/*
 * Lets the user pick a check-form picture from the camera or the gallery, shows it, and uploads
 * it. The image and the select button open a two-button dialog. Each dialog button starts the
 * other app with its own request code. onActivityResult turns the answer into a bitmap, writes it
 * as a JPEG into the cache directory and sets mPhotoFile. Submit checks that field, and upload
 * posts the file to "upPolicy" with the saved token, then branches on the status code in the
 * response head.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.FileOutputStream;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

/**
 * 上传定检表：拍照或从相册选一张图片，显示后提交
 */
public class UploadCheckFormActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult does not tell them apart,
     * so both answers go through the same decoding.
     */
    private static final int CAMERA_WITH_DATA = 1;
    private static final int PHOTO_PICKED_WITH_DATA = 2;

    private ImageView mUploadImage;
    /**
     * Kept so the take and pick buttons can dismiss it; each call to showDialog replaces it with a
     * new dialog.
     */
    private AlertDialog alertDialog;
    /**
     * The picture to submit, written when one is chosen; null until then.
     */
    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_check_form);
        ((TextView) findViewById(R.id.title_text)).setText("上传定检表");
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        mUploadImage = (ImageView) findViewById(R.id.upload_image);
        mUploadImage.setOnClickListener(this);
        findViewById(R.id.select_photo).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.upload_image:
            case R.id.select_photo:
                showDialog();
                break;
            // These two ids belong to the dialog's layout; showDialog routes their clicks to this
            // same listener.
            case R.id.btn_take_photo:
                alertDialog.dismiss();
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_WITH_DATA);
                break;
            case R.id.btn_pick_photo:
                alertDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                // Asks the gallery to put the bitmap itself in the "data" extra; onActivityResult
                // also handles an answer that carries only a content address.
                intent.putExtra("return-data", true);
                startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                break;
            case R.id.btn_submit:
                // mPhotoFile stays null until onActivityResult has written a picture, so
                // submitting before choosing only shows a hint.
                if (mPhotoFile == null) {
                    ToastUtils.showSafeTost(this, "请先选择定检表图片");
                } else {
                    upload();
                }
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dialog_edit_photo, null);
        v.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        v.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        builder.setView(v);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer with no data, leaves the earlier picture and mPhotoFile
        // in place.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The camera answers with the bitmap in "data"; a gallery may answer with it too, or with
        // the picture's address only.
        Bitmap photo = data.getParcelableExtra("data");
        try {
            if (photo == null && data.getData() != null) {
                photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            }
            if (photo == null) {
                return;
            }
            // Every pick overwrites this one cache file, so only the latest picture is kept and
            // uploaded.
            File file = new File(getCacheDir(), "check_form.jpg");
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 80 out of 100 makes the file smaller than the raw bitmap.
            photo.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
            // Set only after the file has been written and closed; a decode or write error lands
            // in the catch and keeps the earlier choice.
            mPhotoFile = file;
            mUploadImage.setImageBitmap(photo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upload() {
        DialogUtils.showProcessDialog(this, "上传中...");
        HttpHelper.uploadFile(mPhotoFile, "upPolicy",
                JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", "")),
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        DialogUtils.dismissProcessDialog();
                        // 200 means stored and closes the screen; 417 shows the parameterless
                        // confirm dialog, as every screen here does; any other code shows the
                        // server's message.
                        int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                        if (200 == statusCode) {
                            ToastUtils.showSafeTost(UIUtils.getContext(), "定检表上传成功");
                            finish();
                        } else if (417 == statusCode) {
                            DialogUtils.showConfrimDialog(UploadCheckFormActivity.this);
                        } else {
                            ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // The progress dialog is dismissed on both paths, and mPhotoFile is kept,
                        // so submit can be pressed again.
                        DialogUtils.dismissProcessDialog();
                        ToastUtils.showSafeTost(UIUtils.getContext(), "上传失败，请重试");
                    }
                });
    }
}
