/*
 * Fragment that inflates the fragment_me layout. newInstance stores the given string under the
 * "content" key of its arguments.
 */
package com.synolor.townhealth.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synolor.townhealth.R;

public class ReportContentFragment extends Fragment {
    private View contentView;
    private static final String EXTRA_CONTENT = "content";

    public static ReportContentFragment newInstance(String content){
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        ReportContentFragment reportContentFragment = new ReportContentFragment();
        reportContentFragment.setArguments(arguments);
        return reportContentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        contentView = inflater.inflate(R.layout.fragment_me,container,false);

        return contentView;
    }
}
