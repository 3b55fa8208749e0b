/*
 * Lays a city search panel over the current activity and filters the stored city list as the user
 * types. newInstance stores the search type in the arguments and adds the fragment over the
 * content view; onCreateView builds the search bar and result list; each text change rebuilds the
 * adapter's items from CityStoreManager. Tapping a result or cancel removes the panel and asks the
 * listener to restore the title bar, and a tapped City goes to the activity if it implements
 * ResultCallback.
 */
package com.dianping.lite.city.cityswitch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.lite.BaseActivity;
import com.dianping.lite.R;
import com.dianping.lite.city.fragment.AbstractSearchFragment;
import com.dianping.lite.city.store.CityStoreManager;
import com.dianping.lite.data.City;

import java.util.Locale;

/**
 * City search laid over a picker: the stored cities whose name or English name holds the typed
 * words. Type 1 searches the domestic cities only, a larger type all of them. A chosen city goes
 * to the screen as its ResultCallback result.
 */
public class CitySearchFragment extends AbstractSearchFragment implements TextWatcher, AdapterView.OnItemClickListener {
    private static final String TYPE = "type";
    private SearchResultAdapter adapter;
    private EditText input;

    public static CitySearchFragment newInstance(FragmentActivity activity, int type) {
        CitySearchFragment fragment = new CitySearchFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets this run after the activity has saved its state instead of
        // throwing; "citySearch" is the fragment's tag in the manager.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "citySearch").commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A clickable root takes the touches that would otherwise reach the screen beneath the
        // panel.
        root.setClickable(true);
        LinearLayout bar = new LinearLayout(getContext());
        input = new EditText(getContext());
        input.setHint(R.string.city_search_hint);
        input.setSingleLine(true);
        input.addTextChangedListener(this);
        TextView cancel = new TextView(getContext());
        cancel.setText("取消");
        cancel.setPadding(24, 0, 24, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Zero width with weight 1 lets the input take all the space the cancel label leaves.
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ListView list = new ListView(getContext());
        adapter = new SearchResultAdapter((BaseActivity) getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed and lowercased once so English names compare without regard to case; blank input
        // leaves the list empty.
        String words = s.toString().trim().toLowerCase(Locale.US);
        adapter.items.clear();
        if (!words.isEmpty()) {
            boolean domesticOnly = getArguments().getInt(TYPE) == 1;
            for (City city : CityStoreManager.getAllCities()) {
                if (domesticOnly && city.isForeign()) {
                    continue;
                }
                // Chinese names match anywhere in the name, English names only at the start:
                // typing " BEI " becomes "bei", which matches an English name "Beijing" but not
                // "Hebei".
                if ((city.name != null && city.name.contains(words))
                        || (city.englishName != null && city.englishName.toLowerCase(Locale.US).startsWith(words))) {
                    adapter.items.add(city);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter before close removes the panel.
        Object item = adapter.getItem(position);
        close();
        // Only City items are delivered, and only to an activity that implements ResultCallback;
        // otherwise the tap just closes the panel.
        if (item instanceof City && getActivity() instanceof ResultCallback) {
            ((ResultCallback<Object>) getActivity()).onResult(item);
        }
    }

    private void close() {
        // getFragmentManager is null once the fragment is detached, so the removal is skipped
        // then.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (listener != null) {
            listener.initTitleBar();
        }
    }
}
