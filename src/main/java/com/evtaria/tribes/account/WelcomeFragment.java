package com.evtaria.tribes.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtaria.tribes.R;

/**
 * One explainer page: the "text" argument under the "image" argument, a drawable id.
 */
public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        ((TextView) view.findViewById(R.id.com_evtaria_welcome_text))
                .setText(getArguments().getString("text"));
        ((ImageView) view.findViewById(R.id.com_evtaria_welcome_image))
                .setImageResource(getArguments().getInt("image"));
        return view;
    }
}
