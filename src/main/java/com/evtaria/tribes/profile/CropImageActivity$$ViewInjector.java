/*
 * Binds the crop view found by id onto the activity's mCropper and clears it on reset;
 * findRequiredView fails, naming the field, if the view is absent.
 */
package com.evtaria.tribes.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.edmodo.cropper.CropImageView;
import com.evtaria.tribes.R;

public class CropImageActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final CropImageActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.com_evtaria_profile_cropper, "field 'mCropper'");
        target.mCropper = (CropImageView) view;
    }

    public static void reset(CropImageActivity target) {
        target.mCropper = null;
    }
}
