/*
 * Shows one intro page's header, text and image. The model is stored first and drawn whenever a
 * view exists, so the data and the view may arrive in either order; data set again later redraws
 * an existing view.
 */
package com.ralsavik.precisionlabs.mixtank.introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.IntroScreenDataModel;

/**
 * One intro page. IntroActivity hands it its data through updateDataOnView; data that arrives
 * before the view exists is shown when the view is made.
 */
public class IntroFragment extends Fragment {

    private IntroScreenDataModel introScreenDataModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_fragment, container, false);
        // Covers a model handed over before the view existed; with none stored, showData leaves
        // the layout as inflated.
        showData(view);
        return view;
    }

    public void updateDataOnView(IntroScreenDataModel introScreenDataModel) {
        this.introScreenDataModel = introScreenDataModel;
        // Without a view the model just waits in the field until onCreateView draws it.
        if (getView() != null)
            showData(getView());
    }

    private void showData(View view) {
        // Returning here leaves the header, text and image at their layout defaults.
        if (introScreenDataModel == null)
            return;
        ((TextView) view.findViewById(R.id.intro_header)).setText(introScreenDataModel.header);
        ((TextView) view.findViewById(R.id.intro_content)).setText(introScreenDataModel.content);
        ((ImageView) view.findViewById(R.id.intro_image)).setImageResource(introScreenDataModel.imageResourceID);
    }
}
