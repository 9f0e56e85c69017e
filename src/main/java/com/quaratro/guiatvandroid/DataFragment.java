package com.quaratro.guiatvandroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quaratro.guiatvandroid.objects.TvShow;

import java.util.ArrayList;

/**
 * A retained fragment without a view that keeps a loaded list across the recreation of its
 * screen.
 */
public class DataFragment extends Fragment {

    private ArrayList<TvShow> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public ArrayList<TvShow> getData() {
        return data;
    }

    public void setData(ArrayList<TvShow> data) {
        this.data = data;
    }
}
