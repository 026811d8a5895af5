/*
 * Shows a DTH plan image in a zoomable PhotoView. With an "OperatorID" extra it asks the server
 * for the image name, and onResult loads that name. With only a "PlanImage" extra it loads the
 * given name directly. Both paths build the URL by appending the name to FETCH_FILE_URL and load
 * it with Picasso.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;

import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.shreerecharge.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import app.util.InputUtils;

public class DTHPlanImage extends AppCompatActivity implements ApiResponseListener {

    public PhotoView planImageView;
    public RelativeLayout emptyView;

    @Override
    public final void onResult(String result, boolean isError) {
        // The image loads only when isError is false; a true isError changes nothing. An empty name
        // shows the empty view instead.
        if (!isError) {
            if (!result.equals("")) {
                // The server result is used as a file name and appended to FETCH_FILE_URL.
                String imageURL = InputUtils.appendAll(new StringBuilder(), AppConstants.FETCH_FILE_URL, result);
                Picasso.get().load(imageURL).into(planImageView, null);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plan_image);

        planImageView = findViewById(R.id.imageView);
        emptyView = findViewById(R.id.emptyView);

        Intent i = getIntent();
        // When both extras are present, OperatorID wins and PlanImage is ignored. When neither is
        // present, nothing loads and the empty view stays as the layout sets it.
        if (i.hasExtra("OperatorID")) {
            String operatorId = i.getStringExtra("OperatorID");

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("operator_id", AppUtils.encode(operatorId));
            ApiCall call = new ApiCall(DTHPlanImage.this, DTHPlanImage.this, ApiUrls.DTH_PLAN_IMAGE, hashMap, DTHPlanImage.this, true);
            call.send();
        } else if (i.hasExtra("PlanImage")) {
            String imageName = i.getStringExtra("PlanImage");
            String imageURL = InputUtils.appendAll(new StringBuilder(), AppConstants.FETCH_FILE_URL, imageName);
            Picasso.get().load(imageURL).into(planImageView, null);
        }
    }
}
