/*
 * A Navigation fragment that shows the fragment_first layout with one button, which moves to the
 * second fragment through the action_FirstFragment_to_SecondFragment action. The layout is
 * inflated without being attached because the fragment manager adds the returned view to the
 * container itself.
 */
package com.valnoto.fangshangov.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

public class FirstFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(com.valnoto.fangshangov.R.layout.fragment_first, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is wired in onViewCreated because the inflated view exists from that point.
        // findNavController resolves the NavHostFragment that contains this fragment.
        view.findViewById(com.valnoto.fangshangov.R.id.button_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavHostFragment.findNavController(FirstFragment.this)
                        .navigate(com.valnoto.fangshangov.R.id.action_FirstFragment_to_SecondFragment);
            }
        });

    }

}
