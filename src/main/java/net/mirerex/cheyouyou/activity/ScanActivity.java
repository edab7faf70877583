/*
 * Reads a merchant payment QR code from a photo taken by the system camera. onCreate opens the
 * camera once. onActivityResult takes the bitmap from the result's "data" extra, decodes it with
 * ZXing and parses the text as JSON into ShopPayInfo. On success it opens ScanToPayActivity and
 * closes itself. Any failure leaves the screen open with a message, and the restart button takes
 * another picture.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.ShopPayInfo;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;

/**
 * 扫一扫：用系统相机拍下商家的付款码，识别后进入扫码支付
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener {
    private static final int CAMERA_WITH_DATA = 1;

    private ImageView mPreview;
    private TextView mScanText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        ((TextView) findViewById(R.id.title_text)).setText("扫一扫");
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        mPreview = (ImageView) findViewById(R.id.capture_preview);
        mScanText = (TextView) findViewById(R.id.scan_text);
        findViewById(R.id.restart_preview).setOnClickListener(this);
        // Skipped on recreation, so restoring the activity does not launch the camera a second
        // time.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    @Override
    public void onClick(View v) {
        // Every other registered click, which is only the restart button, takes a new picture.
        if (v.getId() == R.id.title_left_btn) {
            finish();
        } else {
            takePicture();
        }
    }

    private void takePicture() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_WITH_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and other request codes are ignored quietly; the screen keeps its
        // current preview and message.
        if (requestCode != CAMERA_WITH_DATA || resultCode != RESULT_OK || data == null) {
            return;
        }
        // When no output URI is given, the camera returns only a small thumbnail in this extra,
        // and that thumbnail is what gets decoded.
        Bitmap picture = data.getParcelableExtra("data");
        if (picture == null) {
            return;
        }
        mPreview.setImageBitmap(picture);
        String text = decode(picture);
        if (text == null) {
            showFailure("未识别到二维码，请重新扫描");
            return;
        }
        ShopPayInfo info = null;
        try {
            // Parse errors are swallowed, so malformed JSON and JSON without a shopid lead to the
            // same message below.
            info = GsonUtils.fromJson(text, ShopPayInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null || TextUtils.isEmpty(info.getShopid())) {
            showFailure("该二维码不是商家付款码，请重新扫描");
            return;
        }
        Intent intent = new Intent(this, ScanToPayActivity.class);
        // ShopPayInfo travels as an Intent extra, which requires it to be Parcelable or
        // Serializable.
        intent.putExtra("code_info", info);
        startActivity(intent);
        // Finishing removes the scanner from the back stack, so backing out of payment does not
        // return here.
        finish();
    }

    private void showFailure(String msg) {
        mScanText.setText(msg);
        ToastUtils.showSafeTost(this, msg);
    }

    /**
     * Returns the text of the QR code in the picture, or null when none can be read.
     */
    private String decode(Bitmap picture) {
        // Copies the ARGB pixels row by row (the stride equals the width) for RGBLuminanceSource
        // to turn into luminance. TRY_HARDER trades speed for accuracy, and CHARACTER_SET makes
        // the payload read as UTF-8.
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
