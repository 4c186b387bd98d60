// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper), which no
// registry serves: a plain crop screen. It shows the source image (CropImage.CROP_IMAGE_EXTRA_SOURCE)
// and a "Crop" button (id android.R.id.button1). The crop window is the library's default one, the
// image less 10% on every side; the cropped image is written as JPEG (quality 90) to a new file in
// the cache dir and its file uri returned with RESULT_OK in CropImage.CROP_IMAGE_EXTRA_RESULT.
// A source that cannot be read gives CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error; Back
// gives RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final float INITIAL_CROP_WINDOW_PADDING_RATIO = 0.1f;

    private Uri source;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        try {
            bitmap = readSource(source);
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new CropImage.ActivityResult(source, null, e, null));
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setId(android.R.id.icon);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button crop = new Button(this);
        crop.setId(android.R.id.button1);
        crop.setText("Crop");
        crop.setOnClickListener(v -> cropAndFinish());
        layout.addView(crop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private Bitmap readSource(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image to crop");
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) {
                throw new IOException("Failed to decode image: " + uri);
            }
            return decoded;
        }
    }

    private void cropAndFinish() {
        int padX = (int) (bitmap.getWidth() * INITIAL_CROP_WINDOW_PADDING_RATIO);
        int padY = (int) (bitmap.getHeight() * INITIAL_CROP_WINDOW_PADDING_RATIO);
        Rect rect = new Rect(padX, padY, bitmap.getWidth() - padX, bitmap.getHeight() - padY);
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finishWith(RESULT_OK, new CropImage.ActivityResult(source, Uri.fromFile(file), null, rect));
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new CropImage.ActivityResult(source, null, e, rect));
        }
    }

    private void finishWith(int resultCode, CropImage.ActivityResult result) {
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result);
        setResult(resultCode, data);
        finish();
    }
}
