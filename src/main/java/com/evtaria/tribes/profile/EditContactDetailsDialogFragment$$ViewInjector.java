/*
 * Looks up the phone and email fields by id in the given source and assigns them to the fragment;
 * reset nulls both references. A missing view makes findRequiredView fail with a message naming
 * the field.
 */
package com.evtaria.tribes.profile;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.evtaria.tribes.R;

public class EditContactDetailsDialogFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final EditContactDetailsDialogFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edit_profile_details_phone, "field 'phoneEditText'");
        target.phoneEditText = (EditText) view;
        view = finder.findRequiredView(source, R.id.edit_profile_details_email, "field 'emailEditText'");
        target.emailEditText = (EditText) view;
    }

    public static void reset(EditContactDetailsDialogFragment target) {
        target.phoneEditText = null;
        target.emailEditText = null;
    }
}
