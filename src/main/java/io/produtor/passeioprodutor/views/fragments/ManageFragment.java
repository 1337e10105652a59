/*
 * Inflates the manage screen layout and returns it, with no other state or logic; newInstance just
 * builds an empty instance.
 */
package io.produtor.passeioprodutor.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.produtor.passeioprodutor.R;

public class ManageFragment extends Fragment {
    private View view;
    public static ManageFragment newInstance(){
        return new ManageFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_manage,container,false);

        return view;
    }
}
