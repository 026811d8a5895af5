/*
 * Feeds the account-type drop-down a fixed list of strings, drawn in the list_item layout's txt
 * view. It swaps ArrayAdapter's own filter for one that never narrows, so typing into the
 * AutoCompleteTextView cannot hide a choice.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.fennotro.shreerecharge.R;

import java.util.List;

public final class AccountTypeAdapter extends ArrayAdapter<String> {

    public AccountTypeAdapter(Context context, List<String> accountTypeList) {
        super(context, R.layout.list_item, R.id.txt, accountTypeList);
    }

    @Override
    public Filter getFilter() {
        return new AccountTypeFilter();
    }

    /**
     * Leaves the list whole whatever is typed, so the drop-down always offers every account type.
     */
    public final class AccountTypeFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Only count is filled and values stays unset; publishResults ignores the results, so
            // the backing list is never replaced.
            results.count = getCount();
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    }
}
