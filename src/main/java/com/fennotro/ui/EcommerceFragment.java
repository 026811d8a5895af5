/*
 * Inflates the fragment_ecommerce layout and, once its activity exists, calls lockDrawer on that
 * activity; the onAttach and onDetach overrides only call super.
 */
package com.fennotro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.shreerecharge.R;

public class EcommerceFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ecommerce, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The unchecked cast throws ClassCastException when the host is not a HomeActivity.
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity)getActivity()).lockDrawer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
