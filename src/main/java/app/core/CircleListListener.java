/*
 * Callback interface that receives the loaded list of circles in one call.
 */
package app.core;

import com.fennotro.data.Circle;

import java.util.ArrayList;

public interface CircleListListener {
    void onCirclesLoaded(ArrayList<Circle> circles);
}
