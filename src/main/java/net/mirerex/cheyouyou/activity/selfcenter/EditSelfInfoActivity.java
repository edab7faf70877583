/*
 * Lets the user view and edit their profile. It first fills the text views from values stored with
 * SPUtils. Each row opens a text dialog, a gender list, a date picker or the car-type screen, and
 * these only change the views until submit. Submit shows a progress dialog and always calls
 * uploadImage first. If a new head image was saved to head.png in the cache, it is Base64-encoded
 * and posted, its returned URL is stored, and then uploadJson runs; otherwise uploadJson runs at
 * once. On success uploadJson writes the field values back to storage through refreshUserInfo and
 * closes the screen. A camera shot goes through a crop request that returns under the same request
 * code as a gallery pick, so both reach one save branch.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.mirerex.cheyouyou.Config;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息
 */
public class EditSelfInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for onActivityResult. The crop started after a camera shot reuses
	 * PHOTO_PICKED_WITH_DATA rather than having a code of its own.
	 */
	private static final int CAMERA_WITH_DATA = 1;
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private static final int CAR_TYPE_WITH_DATA = 3;
	/**
	 * Set only after a picked or cropped bitmap has been written to head.png. uploadImage needs
	 * it, so a head.png left over without a new pick is not uploaded.
	 */
	private boolean hasChangeImage = false;
	private boolean isChagedCarInfo = false;
	private boolean isUserInfoUploadSuccess;
	private boolean isImageUploadSuccess;
	private RoundImageView mHeadPhoto;
	private RelativeLayout mCarNumberInfo;
	private RelativeLayout mHeadInfo;
	private RelativeLayout mNickNameInfo;
	private RelativeLayout mGenderInfo;
	private RelativeLayout mCarTypeInfo;
	private RelativeLayout mPurchaseDateInfo;
	private TextView mNickName;
	private TextView mGender;
	private TextView mPhoneNumber;
	private TextView mCarNumber;
	private TextView mCarType;
	private TextView mPurchaseDate;
	private TextView mTitle;
	private TextView mSubmit;
	private ImageView mIv;
	private ImageView mIvRight;
	/**
	 * Set by takePhoto and read when the camera result comes back, because the camera writes the
	 * picture into this file instead of returning it.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Kept so onClick can close the photo-source dialog once the camera or gallery has been
	 * started.
	 */
	private AlertDialog alertDialog;
	private Button mTakePic;
	private Button mSelectPic;
	/**
	 * Kept as a field so the upload success callback can delete the same file after the server
	 * accepts it.
	 */
	private File file;
	/**
	 * 0 means no car type was picked in this session. uploadJson then sends the stored
	 * car_model_id, and refreshUserInfo leaves that id as it is.
	 */
	private int mCarTypeId;
	private String mCarBrandName;
	/**
	 * Replaced by the M_PAILIANG value from the server after a successful submit, before it is
	 * saved.
	 */
	private String mCarPaiLiang;
	private String carModelName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_self_info);

		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText("个人信息");
		mTitle.setTextColor(Color.BLACK);

		mSubmit = (TextView) findViewById(R.id.title_right_text);
		mSubmit.setText("提交");
		mSubmit.setVisibility(View.VISIBLE);

		mIv = (ImageView) findViewById(R.id.title_left_btn);
		mIvRight = (ImageView) findViewById(R.id.title_right_btn);
		mIvRight.setVisibility(View.GONE);
		// INVISIBLE hides the left button but keeps its space in the title bar, while GONE removes
		// the right icon from the layout.
		mIv.setVisibility(View.INVISIBLE);

		mCarBrandName = (String) SPUtils.get(UIUtils.getContext(), "car_brand", "");
		mCarPaiLiang = (String) SPUtils.get(UIUtils.getContext(), "car_pailiang", "");

		mHeadPhoto = (RoundImageView) findViewById(R.id.head_phone);
		mNickName = (TextView) findViewById(R.id.nickname);
		mGender = (TextView) findViewById(R.id.gender);
		mPhoneNumber = (TextView) findViewById(R.id.phone_number);
		mCarNumber = (TextView) findViewById(R.id.car_number);
		mCarType = (TextView) findViewById(R.id.tv_car_type);
		mPurchaseDate = (TextView) findViewById(R.id.purchase_date);
		mHeadInfo = (RelativeLayout) findViewById(R.id.head);
		mNickNameInfo = (RelativeLayout) findViewById(R.id.rl_nickname);
		mGenderInfo = (RelativeLayout) findViewById(R.id.rl_gender);
		mCarNumberInfo = (RelativeLayout) findViewById(R.id.rl_car_number);
		mCarTypeInfo = (RelativeLayout) findViewById(R.id.rl_car_type);
		mPurchaseDateInfo = (RelativeLayout) findViewById(R.id.rl_car_purchase_date);

		mHeadInfo.setOnClickListener(this);
		mNickNameInfo.setOnClickListener(this);
		mGenderInfo.setOnClickListener(this);
		mCarNumberInfo.setOnClickListener(this);
		mCarTypeInfo.setOnClickListener(this);
		mPurchaseDateInfo.setOnClickListener(this);

		mSubmit.setOnClickListener(this);

		// Runs after every view has been found, because it writes into all of them.
		initUserInfo();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initUserInfo() {
		String headUrl = (String) SPUtils.get(this, "head_url", "");
		// With no stored URL the default drawable is shown instead of loading an image from the
		// network.
		if (!TextUtils.isEmpty(headUrl)) {
			BitmapHelper.getBitmapUtils().display(mHeadPhoto, headUrl);// 显示网络图片(路径)
		} else {
			mHeadPhoto.setImageResource(R.drawable.head_photo_default);
		}

		// "未设置" is only the text shown when a key is missing. fieldValue turns it back into an
		// empty string when uploading.
		mNickName.setText((String) SPUtils.get(this, "name", "未设置"));
		mGender.setText((String) SPUtils.get(this, "gender", "未设置"));
		mPhoneNumber.setText((String) SPUtils.get(this, "mobile", "未设置"));
		mCarNumber.setText((String) SPUtils.get(this, "car_num", "未设置"));

		mCarBrandName = (String) SPUtils.get(this, "car_brand", "");
		carModelName = (String) SPUtils.get(this, "car_model", "");
		mCarPaiLiang = (String) SPUtils.get(this, "car_pailiang", "");

		// The car type is shown only when all three parts are stored. For example, brand "A" and
		// model "B" with an empty displacement still show "未设置".
		if (TextUtils.isEmpty(mCarBrandName) || TextUtils.isEmpty(carModelName) || TextUtils.isEmpty(mCarPaiLiang)) {
			mCarType.setText("未设置");
		} else {
			mCarType.setText(mCarBrandName + " " + carModelName + " " + mCarPaiLiang);
		}
		mPurchaseDate.setText((String) SPUtils.get(this, "buy_car_date", "未设置"));
	}

	@Override
	public void onClick(View v) {
		// One listener serves the rows, the submit text and the two buttons in the photo dialog,
		// and it dispatches on the view id.
		switch (v.getId()) {
		case R.id.rl_car_type:
			openCarTypePage();
			break;
		case R.id.head:
			showDialog();
			break;
		case R.id.rl_nickname:
			// The lookup runs inside the clicked row, so the dialog edits that row's own text
			// view.
			showEditDialog((TextView) v.findViewById(R.id.nickname));
			break;
		case R.id.rl_gender:
			showEditGenderDialog((TextView) v.findViewById(R.id.gender));
			break;
		case R.id.rl_car_number:
			showEditDialog((TextView) v.findViewById(R.id.car_number));
			break;
		case R.id.rl_car_purchase_date:
			CalenderUtils.showDatePickerDialog(this, (TextView) v.findViewById(R.id.purchase_date));
			break;
		case R.id.btn_take_photo:
			takePhoto();
			// The dialog is closed after the camera activity has been started.
			alertDialog.dismiss();
			break;
		case R.id.btn_pick_photo:
			selectPhoto();
			alertDialog.dismiss();
			break;
		case R.id.title_right_text:
			submitChange();
			break;
		}
	}

	private void showEditGenderDialog(final TextView tv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.gender, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped entry, so the label comes from the same
				// R.array.gender list the dialog shows.
				mGender.setText(getResources().getStringArray(R.array.gender)[which]);
			}
		});
		builder.show();

	}

	private void showEditDialog(final TextView tv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_edit_self_info, null);

		final EditText et = (EditText) v.findViewById(R.id.content);
		// The current text is copied in, and the cursor is moved to its end so the user can keep
		// typing.
		et.setText(tv.getText());
		et.setSelection(et.getText().length());// 将光标移动到文本末端

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row changes only on confirm; cancel leaves its text as it was.
				tv.setText(et.getText().toString());
			}

		});

		builder.setNegativeButton("取消", null);

		builder.setView(v);
		builder.show();
	}

	private void submitChange() {

		// The progress dialog stays open through both requests, and each end path of the chain
		// closes it.
		DialogUtils.showProcessDialog(this, "提交中...");
		uploadImage();

	}

	/**
	 * Sends every field from the views. Gender maps "男" to M, "女" to F and anything else, such as
	 * "未设置", to N. With mCarTypeId at 0 the stored car_model_id is sent, or "0" if none is stored.
	 */
	private void uploadJson() {
		// 上传用户信息

		JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""), "name",
				fieldValue(mNickName), "gender",
				"男".equals(mGender.getText().toString()) ? "M" : "女".equals(mGender.getText().toString()) ? "F" : "N", "car_num",
				fieldValue(mCarNumber), "car_model_id",
				(mCarTypeId == 0) ? (String) SPUtils.get(this, "car_model_id", "0") : mCarTypeId + "",
				"buy_car_date", fieldValue(mPurchaseDate));

		HttpHelper.sendPost("editUser", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@SuppressWarnings("null")
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				// Closed here first, so every result below starts with the progress dialog gone.
				DialogUtils.dismissProcessDialog();
				int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);

				if (Config.RESPONSE_CODE_SUCCESS == headStatusCode) {
					isUserInfoUploadSuccess = true;
					if (isImageUploadSuccess || isUserInfoUploadSuccess) {
						// 刷新车辆类型 <车辆品牌 车辆类型 >
						try {
							// The server's displacement replaces the local one. If this parse
							// fails, the value picked earlier or the stored value is saved
							// instead.
							mCarPaiLiang = JsonUtils.deEncryptJson(responseResult.result).getJSONObject("body")
									.getString("M_PAILIANG");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Storage is updated only after the server accepted the change, so a
						// failed submit leaves the stored profile as it was.
						refreshUserInfo();

						showSuccessToast();

						finish();

					}
				} else if (Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE == headStatusCode) {
					DialogUtils.dismissProcessDialog();
					// An expired token opens the confirm dialog instead of showing an error.
					DialogUtils.showConfrimDialog(EditSelfInfoActivity.this);
				} else {
					// Any other code shows the message taken from the server response.
					ToastUtils.showSafeTost(EditSelfInfoActivity.this, JsonUtils.getMsg(responseResult.result, true));
				}

			}
		}, new HttpHelper.FailureCallBack() {

			@Override
			public void onFailure(HttpException e, String msg) {
				// On a network failure nothing is stored and the screen stays open, so the user
				// can submit again.
				isUserInfoUploadSuccess = false;
				DialogUtils.dismissProcessDialog();
				showFaileToast();

			}
		});

	}

	// 仍显示“未设置”的项按空值上传
	private String fieldValue(TextView tv) {
		// For example, "未设置" becomes "" and "京A123" is returned as it is.
		String text = tv.getText().toString();
		return "未设置".equals(text) ? "" : text;
	}

	private void uploadImage() {
		String imageData = "";
		// The same cache path that onActivityResult writes the picked image to.
		file = new File(getCacheDir().getAbsoluteFile() + "/head.png");
		// Both conditions are needed: the file must exist and must come from a pick made in this
		// session.
		if (file.exists() && hasChangeImage) {
			try (FileInputStream fileInputStream = new FileInputStream(file)) {
				// The buffer is sized from the file length cast to int, so the whole image is read
				// into memory in one go.
				byte[] buf = new byte[(int) file.length()];
				fileInputStream.read(buf);
				// Base64.DEFAULT wraps the output with line breaks, and this text is sent as it is
				// in the photo field.
				byte[] encode = Base64.encode(buf, Base64.DEFAULT);
				// If reading or encoding throws, imageData stays "" and the request is still sent.
				imageData = new String(encode, "utf-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""), "photo",
					imageData);

			HttpHelper.sendPost("uploadimage", requestJsonBody, new HttpHelper.SuccessCallBack() {

				@Override
				public void onSuccess(ResponseInfo<String> responseResult) {
					// 解析获取到的json，取出图片的url并保存
					JSONObject bodyJson = JsonUtils.deEncryptJson(responseResult.result);
					// The status code is read from the raw response, while the body comes from the
					// decoded JSON above.
					int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);

					if (headStatusCode == Config.RESPONSE_CODE_SUCCESS) {

						try {
							// The new head URL is saved before uploadJson runs, so it stays stored
							// even if the profile request then fails.
							SPUtils.put(UIUtils.getContext(), "head_url", bodyJson.getJSONObject("body").getString(
									"photo"));

							isImageUploadSuccess = true;

							// Deleting the file stops a later submit from sending the same image
							// again.
							file.delete();
							// The profile request is chained here, so it starts only after the
							// image was accepted.
							uploadJson();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if (headStatusCode == Config.RESPONSE_CODE_TOKEN_OUT_OF_DATE) {
						// Expired token: the progress dialog closes and the confirm dialog opens,
						// and uploadJson does not run.
						DialogUtils.dismissProcessDialog();
						DialogUtils.showConfrimDialog(EditSelfInfoActivity.this);
					} else {
						DialogUtils.dismissProcessDialog();
						ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
					}
				}
			}, new HttpHelper.FailureCallBack() {

				@Override
				public void onFailure(HttpException e, String msg) {
					// A network failure on the image stops the chain before the profile fields are
					// sent.
					DialogUtils.dismissProcessDialog();
					ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
				}
			});
		} else {
			// With no new image, the image step counts as done and the chain goes straight to the
			// profile request.
			isImageUploadSuccess = true;
			uploadJson();
		}
	}

	protected void showFaileToast() {
		// The toast shows only an image view with no text, centred on the screen.
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.submit_fail);
		Toast toast = new Toast(this);
		toast.setView(iv);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// 提交成功以后，刷新保存的用户信息
	protected void refreshUserInfo() {
		// Values are saved as displayed, so a field still showing "未设置" is saved as that text and
		// shown that way again by initUserInfo.
		SPUtils.put(this, "name", mNickName.getText().toString());
		SPUtils.put(this, "gender", mGender.getText().toString());
		SPUtils.put(this, "mobile", mPhoneNumber.getText().toString());
		SPUtils.put(this, "car_num", mCarNumber.getText().toString());

		SPUtils.put(this, "car_brand", mCarBrandName);
		SPUtils.put(this, "car_pailiang", mCarPaiLiang);
		SPUtils.put(this, "car_model", carModelName);
		// The id is kept unless a car type was picked in this session.
		if (mCarTypeId != 0) {
			SPUtils.put(this, "car_model_id", mCarTypeId + "");
		}
		SPUtils.put(this, "buy_car_date", mPurchaseDate.getText().toString());
	}

	protected void showSuccessToast() {
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.submit_success);
		Toast toast = new Toast(this);
		toast.setView(iv);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void openCarTypePage() {
		Intent intent = new Intent(this, SelectCarTypeBrandActivity.class);
		// The picked car comes back in onActivityResult under CAR_TYPE_WITH_DATA.
		startActivityForResult(intent, CAR_TYPE_WITH_DATA);
	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 */
	private void selectPhoto() {
		// The gallery intent asks for an in-place crop, so the result arrives under
		// PHOTO_PICKED_WITH_DATA, the same as a camera crop.
		Intent intent = getPhotoPickIntent();
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		// Asks for a 1:1 crop scaled to 92 by 92 pixels, with the bitmap returned in the "data"
		// extra. onActivityResult falls back to data.getData() when that extra is missing.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪完后photo的显示大小
		intent.putExtra("outputX", 92);
		intent.putExtra("outputY", 92);
		intent.putExtra("return-data", true);
		return intent;
	}

	private void takePhoto() {
		// The file name is fixed, so each new shot overwrites the previous one.
		mCurrentPhotoFile = new File(PHOTO_DIR, "/head.jpg");
		Intent intent = getTakePickIntent(mCurrentPhotoFile);
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The camera writes its full-size picture to this file URI instead of returning it in the
		// result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed camera, gallery, crop or car-type screen leaves everything
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAMERA_WITH_DATA:

			// The camera result carries no image, so the saved file is sent on to the crop step.
			doCropPhoto(mCurrentPhotoFile);
			break;

		case PHOTO_PICKED_WITH_DATA:
			// The bitmap is null when the picker or crop app returns only a URI.
			Bitmap photo = data.getParcelableExtra("data");

			File head = new File(UIUtils.getContext().getCacheDir() + "/head.png");
			try (FileOutputStream out = new FileOutputStream(head)) {
				// 图库或裁剪程序常常只返回图片地址，不带图片本身
				if (photo == null) {
					photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				}
				// PNG is lossless, so the quality value of 100 has no effect. The save must
				// succeed before hasChangeImage is set and the preview changes.
				photo.compress(CompressFormat.PNG, 100, out);
				hasChangeImage = true;
				mHeadPhoto.setImageBitmap(photo);

			} catch (Exception e) {
				e.printStackTrace();
				// On any failure hasChangeImage is left as it was, so submit does not upload a
				// half-written file on behalf of this pick.
				ToastUtils.showSafeTost(this, "未能读取图片");
			}

			break;
		case CAR_TYPE_WITH_DATA:
			// A result without data leaves the car fields unchanged.
			if (data != null) {
				isChagedCarInfo = true;
				// The label uses the displacement from the PaiLiangInfo extra, while mCarPaiLiang
				// below is taken from the separate car_pailiang extra.
				mCarType.setText(data.getStringExtra("car_brand") + "  " + data.getStringExtra("car_model") + "  "
						+ ((PaiLiangInfo) data.getSerializableExtra("pailiang_info")).getPailiang());
				// A missing id comes back as 0, which submit treats as "no change" and so sends
				// the stored id.
				mCarTypeId = data.getIntExtra("car_model_id", 0);
				carModelName = data.getStringExtra("car_model");
				mCarBrandName = data.getStringExtra("car_brand");
				mCarPaiLiang = data.getStringExtra("car_pailiang");
			}
			break;
		}
	}

	/**
	 * 调用图片剪辑程序
	 */
	protected void doCropPhoto(File f) {

		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			// The crop result reuses the gallery request code, so the cropped image goes through
			// the same save-to-head.png branch.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			// Any failure to start the crop, such as no app handling the action, ends in a toast,
			// and the camera photo is not used.
			ToastUtils.showSafeTost(this, "无法裁剪照片");
		}

	}

	public static Intent getCropImageIntent(Uri photoUri) {
		// This crop action is handled by whichever installed app declares it; doCropPhoto catches
		// the failure when none does.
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

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_edit_photo, null);
		mTakePic = (Button) v.findViewById(R.id.btn_take_photo);
		mSelectPic = (Button) v.findViewById(R.id.btn_pick_photo);

		// Both buttons use the activity as their listener, so their clicks reach onClick and go
		// through its btn_take_photo and btn_pick_photo cases.
		mTakePic.setOnClickListener(this);
		mSelectPic.setOnClickListener(this);
		builder.setView(v);

		// The created dialog is stored in alertDialog so onClick can close it.
		alertDialog = builder.create();
		alertDialog.show();
	}
}
