package com.fh.fishhawk;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fh.fishhawk.database.FHLogItemManager;
import com.fh.fishhawk.database.models.FHLogItem;

import java.util.List;

/**
 * Catch log screen: every entry under a header for its date. A tap on an entry shares it, and a
 * header's share button shares the entries of that date.
 */
public class FHCatchLogFragment extends Fragment implements IDataIntentListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_catchlog, container, false);
        final List<FHListItem> listItems = FHLogItemManager.getSharedManager().formattedListWithDates(this);

        ListView listView = (ListView) rootView.findViewById(R.id.catchLogListView);
        // Each row is built by its own item, so the layout id given to the adapter is unused.
        listView.setAdapter(new FHLogItemListAdapter(getActivity(), R.layout.itemview_updated_logitem, listItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Headers have no intent.
                Intent intent = listItems.get(position).getIntent();
                if (intent != null)
                {
                    startActivity(intent);
                }
            }
        });
        return rootView;
    }

    @Override
    public void sendIntentForDate(String date)
    {
        StringBuilder text = new StringBuilder();
        for (FHLogItem logItem : FHLogItemManager.getSharedManager().getLogItemsWithDate(date))
        {
            // getIntent reads the fields that getView fills, so each entry is built as its row first.
            logItem.getView(getActivity(), getActivity().getLayoutInflater(), null);
            text.append(logItem.getIntent().getStringExtra(Intent.EXTRA_TEXT)).append("\n\n");
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "FishHawk Catch Log " + date);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(shareIntent, "Send Log Entries"));
    }
}
