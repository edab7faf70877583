/*
 * Builds the personal-center tab: a list whose header shows the stored car brand and model, the
 * user name and a round head photo, and whose rows open feature screens or ask to log out. The
 * header values are read back from SPUtils on every onResume, so edits made on other screens show
 * up on return. Tapping the photo opens a dialog with two routes, camera capture followed by a
 * crop request or a gallery pick with cropping. Both routes come back to onActivityResult under
 * PHOTO_PICKED_WITH_DATA. That result is saved as head.png in the app cache, and uploadImage sends
 * it Base64-encoded with the stored token; on success it stores and shows the returned photo URL.
 */
package net.mirerex.cheyouyou.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.ScanActivity;
import net.mirerex.cheyouyou.activity.selfcenter.AboutActivity;
import net.mirerex.cheyouyou.activity.selfcenter.EditSelfInfoActivity;
import net.mirerex.cheyouyou.activity.selfcenter.FeedBackActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyCouponsActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyCouponsGuideActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyPurchaseRecordActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyUCionActivity;
import net.mirerex.cheyouyou.activity.selfcenter.UsualQuestionsActivity;
import net.mirerex.cheyouyou.adapter.SelfCenterAdapter;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.ImgListView;
import net.mirerex.cheyouyou.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfCenterFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ImgListView mImgListView;
    /**
     * Set by the switch in onItemClick and cleared after launching, so a row that only opens a
     * dialog (position 8), or any unlisted position, starts nothing.
     */
    private Intent mIntent;
    private View imgListHead;
    private TextView mCarTypeName;
    private TextView mUserName;
    private RoundImageView mUserPhoto;
    /**
     * Holds the photo-source dialog from showDialog so onClick can dismiss it after starting the
     * camera or the picker; it is replaced on each showDialog call.
     */
    private AlertDialog alertDialog;
    private Button mTakePic;
    private Button mSelectPic;
    private boolean isCouponsGuide; // 判断是否是第一次使用优惠券功能，如果是便跳转至说明页面

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_self_center, null);
        mImgListView = (ImgListView) view.findViewById(R.id.xListView);
        mImgListView.setAdapter(new SelfCenterAdapter(getActivity()));

        mImgListView.addFooterView(View.inflate(getActivity(),
                R.layout.trans_footer, null));

        // The header view belongs to ImgListView itself; the car, name and photo views are looked
        // up inside it here and filled in onResume.
        imgListHead = mImgListView.getHeaderView();
        mCarTypeName = (TextView) imgListHead.findViewById(R.id.car_brand);
        mUserName = (TextView) imgListHead.findViewById(R.id.user_name);
        mUserPhoto = (RoundImageView) imgListHead.findViewById(R.id.iv_photo);
        mUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        mImgListView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Both buttons use this fragment as their listener; onClick tells them apart by view id and
     * dismisses alertDialog, which is assigned here before either button can be tapped.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.dialog_edit_photo, null);
        mTakePic = (Button) v.findViewById(R.id.btn_take_photo);
        mSelectPic = (Button) v.findViewById(R.id.btn_pick_photo);
        mTakePic.setOnClickListener(this);
        mSelectPic.setOnClickListener(this);
        builder.setView(v);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Each case either sets mIntent or, for position 8, opens the logout dialog instead.
        switch (position) {
            case 0:
                mIntent = new Intent(mContext, EditSelfInfoActivity.class);
                break;
            case 1:
                mIntent = new Intent(mContext, MyUCionActivity.class);
                break;
            case 2:
                // The coupons_guide flag defaults to true, so the guide screen opens instead of
                // the coupon list until something stores false under that key.
                isCouponsGuide = (Boolean) SPUtils.get(mContext,
                        "coupons_guide", true);
                if (isCouponsGuide) {
                    mIntent = new Intent(mContext, MyCouponsGuideActivity.class);
                } else {
                    mIntent = new Intent(mContext, MyCouponsActivity.class);
                }
                break;
            case 3:
                mIntent = new Intent(mContext, MyPurchaseRecordActivity.class);
                break;
            case 4:
                mIntent = new Intent(getActivity(), ScanActivity.class);
                break;

            case 5:
                mIntent = new Intent(mContext, UsualQuestionsActivity.class);
                break;
            case 6:
                mIntent = new Intent(mContext, FeedBackActivity.class);
                break;
            case 7:
                mIntent = new Intent(mContext, AboutActivity.class);
                break;

            case 8:
                showConfrimDialog();
                break;
        }

        // Resetting to null after launching keeps a later logout tap (case 8) from reopening the
        // previous screen.
        if (mIntent != null) {
            startActivity(mIntent);
            mIntent = null;
        }
    }

    /**
     * Only the positive button acts: it clears the user-related cache and switches the host to the
     * home page, which requires the hosting activity to be MainActivity.
     */
    private void showConfrimDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.dialog_remind, null);
        TextView remindContent = (TextView) v.findViewById(R.id.remind_content);
        remindContent.setText("确定退出当前账号？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.clearUserRelatedCache();
                ((MainActivity) getActivity()).swtichToHomePage();
            }

        });
        // A null listener means the cancel button just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brand and model are joined with one space, so brand "A" and model "B" show as "A B";
        // with neither stored both default to empty and only the space remains.
        mCarTypeName.setText(SPUtils.get(getActivity(), "car_brand", "")
                + " "
                + SPUtils.get(getActivity(), "car_model", ""));
        mUserName.setText((String) SPUtils.get(getActivity(), "name", "未设置"));
        // An empty head_url falls back to the bundled default picture; otherwise BitmapHelper
        // loads the URL that uploadImage stores after a successful upload.
        String url = (String) SPUtils.get(getActivity(), "head_url", "");
        if (!TextUtils.isEmpty(url)) {
            BitmapHelper.getBitmapUtils().display(mUserPhoto, url);
        } else {
            mUserPhoto.setImageResource(R.drawable.head_photo_default);
        }
    }

    /**
     * 编辑用户图像
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                takePhoto();
                // The dialog is dismissed right after the camera or picker is launched.
                alertDialog.dismiss();
                break;

            case R.id.btn_pick_photo:
                selectPhoto();
                alertDialog.dismiss();
                break;
        }
    }

    private void selectPhoto() {
        // The pick intent asks the picker to crop a 1:1 square scaled to 92x92 and to return the
        // bitmap itself.
        Intent intent = getPhotoPickIntent();
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 92);
        intent.putExtra("outputY", 92);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Kept between takePhoto and onActivityResult so the camera output can be handed to the crop
     * step.
     */
    private File mCurrentPhotoFile;

    private void takePhoto() {
        // Every capture uses the same file; new File(dir, "/head.jpg") resolves to dir/head.jpg,
        // and each new photo overwrites the previous one.
        mCurrentPhotoFile = new File(PHOTO_DIR, "/head" + ".jpg");
        Intent intent = getTakePickIntent(mCurrentPhotoFile);
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // EXTRA_OUTPUT makes the camera write the full image to the file rather than return it in
        // the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * The crop step reuses code 2, so case PHOTO_PICKED_WITH_DATA receives both gallery picks and
     * crops of camera photos.
     */
    private static final int CAMERA_WITH_DATA = 1;
    private static final int PHOTO_PICKED_WITH_DATA = 2;
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled camera, picker or crop returns here and nothing further happens.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CAMERA_WITH_DATA:
                // The camera result carries no bitmap here; the saved file is sent to the crop
                // activity, whose answer returns under PHOTO_PICKED_WITH_DATA.
                doCropPhoto(mCurrentPhotoFile);
                break;
            case PHOTO_PICKED_WITH_DATA:
                // The pick and crop intents ask for return-data, which sends the cropped 92x92
                // bitmap back in the "data" extra; many pickers answer with the picture's address
                // only.
                Bitmap photo = data.getParcelableExtra("data");
                // The same cache path, head.png, is the one uploadImage reads back.
                File file = new File(UIUtils.getContext().getCacheDir()
                        + "/head.png");
                // 通过FileOutputStream写文件
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    if (photo == null) {
                        // Fallback: decode the full picture from the returned content URI when no
                        // bitmap extra came back.
                        photo = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
                    }
                    // 用Bitmap内置的压缩方法以PNG格式写到流中
                    photo.compress(Bitmap.CompressFormat.PNG, 50, fos);
                } catch (Exception e) {
                    // On any read or write failure the break skips uploadImage, so nothing is sent
                    // for this result.
                    e.printStackTrace();
                    ToastUtils.showSafeTost(UIUtils.getContext(), "未能读取图片");
                    break;
                }
                // The upload runs only after try-with-resources has closed the stream, so head.png
                // is fully written.
                uploadImage();
                break;
        }
    }

    /**
     * Kept as a field so the success callback can delete the cached image after the server accepts
     * it.
     */
    private File file;

    /**
     * A progress dialog is shown first, and each way out (read failure, any server answer, network
     * failure) dismisses it.
     */
    private void uploadImage() {
        DialogUtils.showProcessDialog(getActivity(), "上传中...");
        String imgBase64String = "";
        file = new File(getActivity().getCacheDir().getAbsoluteFile()
                + "/head.png");
        try (FileInputStream fis = new FileInputStream(file)) {
            // The buffer is sized from the file length so the whole PNG is read into one array.
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            // 将得到的字节使用base64编码
            byte[] encode = Base64.encode(buffer, Base64.DEFAULT);
            // Base64.DEFAULT output is ASCII with line breaks, so reading it as UTF-8 yields the
            // same text.
            imgBase64String = new String(encode, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.dismissProcessDialog();
            ToastUtils.showSafeTost(UIUtils.getContext(), "上传头像失败");
            return;
        }

        // The request carries the stored token, empty if none is saved, and the Base64 photo text.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils
                .get(UIUtils.getContext(), "token", ""), "photo", imgBase64String);
        HttpHelper.sendPost("uploadimage", requestJsonBody,
                new HttpHelper.SuccessCallBack() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        DialogUtils.dismissProcessDialog();
                        // The body comes from the decrypted JSON, while the status code is read by
                        // JsonUtils from the raw result string.
                        JSONObject responseJson = JsonUtils
                                .deEncryptJson(responseResult.result);
                        int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                        // On success the returned URL is stored under head_url so onResume shows
                        // it later, displayed now, and the cached file is deleted; a malformed
                        // body only prints the error and leaves the file and the stored URL
                        // unchanged.
                        if (statusCode == Config.RESPONSE_CODE_SUCCESS) {
                            String photoUrl;
                            try {
                                photoUrl = responseJson.getJSONObject("body")
                                        .getString("photo");
                                SPUtils.put(UIUtils.getContext(), "head_url",
                                        photoUrl);
                                BitmapHelper.getBitmapUtils().display(
                                        mUserPhoto, photoUrl);

                                file.delete();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == statusCode) {
                            // An expired token opens the shared dialog from DialogUtils instead of
                            // a toast.
                            DialogUtils.showConfrimDialog(getActivity());
                        }else{
                            // Any other status code shows the message text the server sent back.
                            ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                        }
                    }
                }, new HttpHelper.FailureCallBack() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        DialogUtils.dismissProcessDialog();
                        ToastUtils.showSafeTost(UIUtils.getContext(), "上传头像失败");
                    }
                });
    }

    /**
     * If no app handles the crop action, the user is told so and the photo is dropped.
     */
    protected void doCropPhoto(File f) {

        try {
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "无法裁剪照片");
        }
    }

    public static Intent getCropImageIntent(Uri photoUri) {
        // The crop extras match the pick intent (1:1, 92x92, return-data), so both results are
        // read the same way in onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 92);
        intent.putExtra("outputY", 92);
        intent.putExtra("return-data", true);
        return intent;
    }

}
