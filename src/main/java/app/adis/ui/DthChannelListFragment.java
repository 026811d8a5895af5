/*
 * Shows a list of DTH channels, each row with a channel name and a logo. The channel list arrives
 * as a serializable fragment argument. It is handed to an adapter that inflates a fresh row for
 * each position, and logos load through Picasso with a fallback drawable. A view inflated from the
 * empty layout is placed next to the list, so the list can show it when there are no channels.
 */
package app.adis.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.recharge.adisrecharge.DTHChannelDetails;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import com.squareup.picasso.Picasso;

public class DthChannelListFragment extends Fragment {

    public static final int DEFAULT_POSITION = 0;
    public ArrayList<DTHChannelDetails> channelDetails;
    public ListView listView;

    /**
     * Adapter over the fragment's channel list. The same list is also passed to ArrayAdapter, so
     * the row count follows that list.
     */
    public final class DthChannelAdapter extends ArrayAdapter<DTHChannelDetails> {
        public ArrayList<DTHChannelDetails> channels;
        public Context context;
        public int layoutId;

        public DthChannelAdapter(Context context, ArrayList<DTHChannelDetails> channels) {
            super(context, R.layout.provider_view, channels);
            this.layoutId = R.layout.provider_view;
            this.context = context;
            this.channels = channels;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new provider_view row without a parent, then fills in the name
            // and logo for this position's channel.
            View view = LayoutInflater.from(this.context).inflate(this.layoutId, null);
            ImageView operatorImage = (ImageView) view.findViewById(R.id.operator_image);
            TextView tvOperator = (TextView) view.findViewById(R.id.tvOperator);
            DTHChannelDetails channelDetail = this.channels.get(position);
            tvOperator.setText(channelDetail.getChannelname());
            // background_7 serves as the placeholder, as the error image, and as the image shown
            // for an empty logo URL.
            DthChannelListFragment.this.loadImage(this.context, channelDetail.getLogo(), operatorImage, Integer.valueOf(R.drawable.background_7));
            return view;
        }
    }

    /**
     * Loads url into view through Picasso, showing fallbackImage while it loads and if loading
     * fails. An empty url sets the fallback directly. A null url throws inside the try, so the
     * stack trace is printed and the view is left as it was.
     */
    public void loadImage(Context context, String url, ImageView view, Integer fallbackImage) {
        try {
            if (!url.equals("")) {
                Picasso.get().load(url).placeholder(fallbackImage.intValue()).error(fallbackImage.intValue()).into(view);
                return;
            }
            view.setImageResource(fallbackImage.intValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the caller to put the channel list in the arguments under the key
        // channelDetailsList.
        this.channelDetails = (ArrayList) getArguments().getSerializable("channelDetailsList");
        View view = inflater.inflate(R.layout.fragment_adis_d_t_h_channel, container, false);
        this.listView = (ListView) view.findViewById(R.id.lvPlans);
        this.listView.setAdapter(new DthChannelAdapter(requireContext(), this.channelDetails));
        ViewGroup listParent = (ViewGroup) this.listView.getParent();
        View emptyView = inflater.inflate(R.layout.empty_layout, listParent, false);
        // The empty view is added beside the list in this fragment's layout, and takes the list's
        // layout params.
        listParent.addView(emptyView, this.listView.getLayoutParams());
        // The ListView shows emptyView in place of itself while the adapter has no channels.
        this.listView.setEmptyView(emptyView);
        return view;
    }
}
