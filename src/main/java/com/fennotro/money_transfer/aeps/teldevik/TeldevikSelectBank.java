/*
 * Lets the user pick one bank from a list passed in by the caller and returns that bank as the
 * activity result. The list arrives as a serializable "BankList" extra. On every keystroke a
 * SearchView filters the list by a case-insensitive substring of the bank name. showBanks installs
 * a new adapter for each filtered list. Tapping a row puts that bank in the result intent under
 * "Bank", sets RESULT_OK and finishes.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.Objects;

public class TeldevikSelectBank extends AppCompatActivity {

    public SearchView searchView;
    public ListView bankList;
    /**
     * The full list without filtering. It stays empty when no BankList extra is passed, and then
     * any search shows the empty view.
     */
    public ArrayList<TeldevikAEPSBank> banks;
    public RelativeLayout emptyView;

    /**
     * Replaces the adapter on each call instead of filtering in place. It sets the empty view
     * again so that a search with no matches shows emptyView.
     */
    public final void showBanks(ArrayList<TeldevikAEPSBank> banks) {
        TeldevikSelectBank.BankAdapter dataAdapter = new TeldevikSelectBank.BankAdapter(TeldevikSelectBank.this, banks);
        bankList.setAdapter(dataAdapter);
        bankList.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teldevik_select_bank);

        banks = new ArrayList<>();

        // Enable Back Navigation
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        bankList = findViewById(R.id.lvBank);
        emptyView = findViewById(R.id.empty_view);

        // Expand SearchView on Click
        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        Intent intent = getIntent();
        if (intent.hasExtra("BankList")) {
            banks = (ArrayList<TeldevikAEPSBank>) intent.getSerializableExtra("BankList");
            showBanks(banks);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returns false so SearchView keeps its default submit handling; filtering already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<TeldevikAEPSBank> filteredBanks;
                // Both sides are lowercased, so the query "bank" matches "City Bank". An empty
                // query shows the full list object itself, not a copy.
                if (newText.length() > 0) {
                    filteredBanks = new ArrayList<>();
                    for (int i = 0; i < banks.size(); i++) {
                        TeldevikAEPSBank BankItem = banks.get(i);
                        if (BankItem.getBankName().toLowerCase().contains(newText.toLowerCase())) {
                            filteredBanks.add(BankItem);
                        }
                    }
                } else {
                    filteredBanks = banks;
                }
                showBanks(filteredBanks);
                return false;
            }
        });
    }

    /**
     * Shows each bank's name in the circle_view row layout and turns a tap on a row into this
     * screen's result.
     */
    public final class BankAdapter extends ArrayAdapter<TeldevikAEPSBank> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<TeldevikAEPSBank> data;

        public BankAdapter(Context context, ArrayList<TeldevikAEPSBank> data) {
            super(context, R.layout.circle_view, data);
            this.context = context;
            this.layoutResourceId = R.layout.circle_view;
            this.data = data;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call, so the click listener set below is bound to
            // this position's bank.
            convertView = inflater.inflate(layoutResourceId, null);

            TextView tvCircle = convertView.findViewById(R.id.tvCircle);

            final TeldevikAEPSBank bank = data.get(position);
            tvCircle.setText(bank.getBankName());

            convertView.setOnClickListener(v -> {
                // The target class is never started; the intent only carries the Bank extra back
                // through setResult to the screen that started this one.
                Intent intent = new Intent(TeldevikSelectBank.this, TeldevikAEPSActivity.class);
                intent.putExtra("Bank", bank);
                setResult(Activity.RESULT_OK, intent);
                finish();
            });

            // Apply styles
            ViewUtils.applyClickEffect(convertView);
            return convertView;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
