// Stand-in for Google Maps' MapFragment: a plain view, since the map renderer is not rebuilt. Its
// GoogleMap keeps the camera and markers that the app gives it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFFE0E0E0);
        return view;
    }

    public final GoogleMap getMap() {
        return map;
    }
}
