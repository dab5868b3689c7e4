/*
 * Shows an image, named by the launching intent's data URI, in a crop view and returns the cropped
 * part to the caller as JPEG bytes under the "image" extra with RESULT_OK; the action-bar home
 * button ends it with RESULT_CANCELED. onCreate binds mCropper and loads the bitmap into it, and
 * onChoose later crops from that view, so onChoose relies on onCreate having run.
 */
package com.evtaria.tribes.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.edmodo.cropper.CropImageView;
import com.evtaria.tribes.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CropImageActivity extends Activity {

    private Uri mImageUri;

    @InjectView(R.id.com_evtaria_profile_cropper)
    CropImageView mCropper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        ButterKnife.inject(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The image to crop is passed as the intent's data URI
        Intent intent = getIntent();
        mImageUri = intent.getData();

        Bitmap image = null;

        // A file URI is decoded straight from its path; any other scheme goes through the content
        // resolver.
        if ("file".equals(mImageUri.getScheme())) {
            image = BitmapFactory.decodeFile(mImageUri.getPath());
        } else {
            try {
                image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageUri);
            } catch (IOException e) {
                image = null;
            }
        }

        mCropper.setImageBitmap(image);
    }

    public void onChoose(View view) throws FileNotFoundException, IOException {
        Intent returnedIntent = new Intent();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 70 of 100 trades some detail for a smaller byte array in the result intent.
        mCropper.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 70, baos);
        returnedIntent.putExtra("image", baos.toByteArray());
        baos.close();
        setResult(RESULT_OK, returnedIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledMenuItem = false;
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            handledMenuItem = true;
        } else {
            handledMenuItem = super.onOptionsItemSelected(item);
        }
        return handledMenuItem;
    }
}
