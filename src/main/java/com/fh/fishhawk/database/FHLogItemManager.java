/*
 * Keeps an in-memory copy of every stored FHLogItem in step with the database. The single shared
 * manager loads all items when first requested; after that, add, save and delete change both the
 * list and the database. formattedListWithDates and getLogItemsWithDate group items by the same
 * MMM d, yyyy day string, so a header's text can be used to fetch that header's items.
 */
package com.fh.fishhawk.database;

import android.text.TextUtils;

import com.fh.fishhawk.FHApplication;
import com.fh.fishhawk.FHListHeader;
import com.fh.fishhawk.FHListItem;
import com.fh.fishhawk.IDataIntentListener;
import com.fh.fishhawk.database.models.FHLogItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class FHLogItemManager {

    private static FHLogItemManager sharedManager;

    private DatabaseManager databaseManager;
    /**
     * Ids as decimal strings, updated alongside logItems.
     */
    private HashSet<String> logIds;
    private List<FHLogItem> logItems;

    private boolean isInitialized;

    private FHLogItemManager() {
        logIds = new HashSet<>();
        logItems = new ArrayList<>();
        databaseManager = FHApplication.getCurrentApplication().getDatabaseManager();
        refreshLogItems();
    }

    /**
     * This only appends, so calling it on a filled list would duplicate items; the constructor
     * calls it once, while both collections are empty.
     */
    private void refreshLogItems() {
        List entities = databaseManager.getAllEntities(FHLogItem.class);
        if (entities != null) {
            for (FHLogItem logItem : (List<FHLogItem>) entities) {
                this.logItems.add(logItem);
                this.logIds.add(String.format("%d", logItem.getId()));
            }
        }
    }

    public static FHLogItemManager getSharedManager() {
        if (sharedManager == null) {
            sharedManager = new FHLogItemManager();
        }
        return sharedManager;
    }

    /**
     * The id is read after create, so an id the database assigns during the insert is the one
     * recorded.
     */
    public void addLogItem(FHLogItem logItem) {
        databaseManager.create(logItem);
        logItems.add(logItem);
        logIds.add(String.format("%d", logItem.getId()));
    }

    public FHLogItem getLogItem(int index) {
        // Indices at or past the end return null; a negative index still reaches List.get and
        // throws.
        if (index < logItems.size()) {
            return logItems.get(index);
        } else {
            return null;
        }
    }

    /**
     * Uses equals and returns -1 when the item is absent.
     */
    public int getLogItemPosition(FHLogItem logItem) {
        return logItems.indexOf(logItem);
    }

    public void saveLogItem(FHLogItem logItem, int index) {
        // An out-of-range index is ignored, and nothing is written.
        if (index < logItems.size()) {
            logItems.set(index, logItem);
            databaseManager.createOrUpdate(logItem);
        }
    }

    public void deleteLogItem(FHLogItem logItem) {
        logIds.remove(String.format("%d", logItem.getId()));
        // List removal goes by equals and drops only the first match.
        logItems.remove(logItem);
        databaseManager.delete(logItem);
    }


    public List<FHLogItem> getAllLogItems() {
        // Returns the live list, so changes made by a caller affect this manager.
        return logItems;
    }

    public List<FHListItem> formattedListWithDates(IDataIntentListener dataIntentListener) {
        // This local list shadows the field; this.logItems is the source being read.
        List<FHListItem> logItems = new ArrayList<>();
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy");
        String dateString = "";

        // With no log items, still show a header for today's date
        if (this.logItems.isEmpty()) {
            dateString = simpleDateFormat.format(d);
            logItems.add(new FHListHeader(dateString, dataIntentListener));
        }

        // Insert a date header before each run of items sharing a date
        for (FHLogItem logItem : this.logItems) {
            // Items are not sorted, so headers follow list order: dates A, A, B, A yield header A,
            // two items, header B, one item, then header A again and one item.
            String date = simpleDateFormat.format(logItem.getDate());

            // dateString is empty only for the first item of a non-empty list, so that item always
            // gets a header.
            if (TextUtils.isEmpty(dateString)) {
                dateString = date;
                logItems.add(new FHListHeader(dateString, dataIntentListener));
                dateString = simpleDateFormat.format(logItem.getDate());
            } else {
                if (!dateString.equals(date)) {
                    dateString = date;

                    logItems.add(new FHListHeader(dateString, dataIntentListener));

                    dateString = simpleDateFormat.format(logItem.getDate());
                }
            }
            logItems.add(logItem);
        }
        return logItems;
    }

    public List<FHLogItem> getLogItemsWithDate(String date) {
        List<FHLogItem> logItems = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy");

        for (FHLogItem logItem : this.logItems) {
            // date must use the header format, such as an FHListHeader's text; both places format
            // with the default locale.
            if(date.equals(simpleDateFormat.format(logItem.getDate()))) {
                logItems.add(logItem);
            }
        }

        return logItems;
    }

}
