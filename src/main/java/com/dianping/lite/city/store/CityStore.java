/*
 * Keeps an in-memory city list indexed by id, by code and by group, filled once at construction by
 * a background thread. That thread reads a private file, checks it against an MD5 and a
 * count-bearing version kept in shared preferences, and falls back to a bundled raw archive.
 * Results reach CityHandler as messages: 4 installs the loaded list, and 2 installs an updated
 * list and saves its md5 and version. An update from CityListData either patches the code-keyed
 * map or replaces the whole list. The result is then sorted and written to the file on a worker
 * looper before it is installed. Subclasses shape every installed list through preprocessCities.
 */
package com.dianping.lite.city.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.util.SparseArray;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.codelog.CodeLog;
import com.dianping.lite.R;
import com.dianping.lite.data.City;
import com.dianping.lite.data.CityListData;
import com.dianping.nvnetwork.util.Md5Utils;
import com.dianping.util.Logger;
import com.dianping.util.ParcelFileWriter;
import com.dianping.util.ParcelUtils;
import com.dianping.util.ThreadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class CityStore {
    private static final String TAG;
    /**
     * Set by applyUpdate before any write is queued. The handler falls back to it when message 2
     * has no bundle.
     */
    private String cityVersion;
    /**
     * Created in the constructor before the loader thread starts, so loadCities always has a
     * handler to message.
     */
    CityHandler handler;
    private City[] cities;
    private SparseArray<City> citiesById;
    private HashMap<String, ArrayList<City>> citiesByGroup;
    private static CityStoreListener listener;
    private HashMap<Integer, City> citiesByCode;
    /**
     * Holds the list read by the loader thread until message 4 installs it on the handler's
     * thread, which then clears it.
     */
    private City[] localCities;
    /**
     * Result of the latest update; the worker task replaces it with the sorted copy it writes.
     */
    private City[] newCities;
    private Context context;

    public CityStore(Context context) {
        this.cities = new City[0];
        this.citiesById = new SparseArray();
        this.citiesByGroup = new HashMap();
        this.citiesByCode = new HashMap();
        this.newCities = new City[0];
        this.context = context;
        // The listener is static, so it hears onPreLoad from every store that is built, and it
        // hears it before loading begins.
        if (listener != null) {
            listener.onPreLoad();
        }
        // Handler() binds to the Looper of the constructing thread, so the constructor must run on
        // a thread that has one; all index changes then happen on that thread.
        this.handler = new CityHandler(this);
        new Thread(new Runnable() {
            public void run() {
                CityStore.this.loadCities();
            }
        }).start();
    }

    public static void setListener(CityStoreListener listener) {
        CityStore.listener = listener;
    }

    public static void clearListener() {
        listener = null;
    }

    /**
     * Returns the live array, not a copy. It stays empty until message 4 or 2 has been handled.
     */
    public City[] getCities() {
        return this.cities == null ? new City[0] : this.cities;
    }

    /**
     * Rebuilds all three indexes from the preprocessed array. Null entries are skipped, a later
     * city with the same id or code replaces an earlier one, and each group list keeps array
     * order.
     */
    private void setCities(City[] cities) {
        this.citiesById.clear();
        this.citiesByGroup.clear();
        this.citiesByCode.clear();
        this.cities = preprocessCities(cities);
        // preprocessCities may return null; the empty array keeps getCities and the loop below
        // working.
        if (this.cities == null) {
            this.cities = new City[0];
        }

        StringBuilder builder = new StringBuilder().append("setcities:");
        builder.append(this.cities == null ? "null" : this.cities.length + "");
        CodeLog.info(CityStore.class, builder.toString());

        City[] current = this.cities;
        int count = current.length;

        for (int i = 0; i < count; ++i) {
            City city = current[i];
            if (city != null) {
                this.citiesById.put(city.getId(), city);
                this.citiesByCode.put(city.getCode(), city);
                ArrayList list = (ArrayList) this.citiesByGroup.get(city.getGroup());
                if (list == null) {
                    list = new ArrayList();
                    this.citiesByGroup.put(city.getGroup(), list);
                }

                list.add(city);
            }
        }

    }

    /**
     * Drops null entries and sorts the rest by ascending sortIndex; null or empty input gives an
     * empty array. Example: indexes [3, null, 1] become [1, 3]. If sorting throws, the error is
     * logged and the filtered array is returned as it stands.
     */
    private City[] sortCities(City[] cities) {
        if (cities != null && cities.length > 0) {
            ArrayList sorted = new ArrayList();

            int i;
            for (i = 0; i < cities.length; ++i) {
                if (cities[i] != null) {
                    sorted.add(cities[i]);
                }
            }

            cities = (City[]) sorted.toArray(new City[sorted.size()]);

            try {
                Arrays.sort(cities, new Comparator() {
                    public int compare(Object arg0, Object arg1) {
                        return this.compareCities((City) arg0, (City) arg1);
                    }

                    public int compareCities(City city0, City city1) {
                        // A negative difference puts city0 first, so 2 - 5 = -3 places index 2
                        // before index 5. Arrays.sort on objects is stable, so equal indexes keep
                        // their input order.
                        return city0.getSortIndex() - city1.getSortIndex();
                    }
                });
            } catch (Exception e) {

                StringBuilder builder = new StringBuilder().append("sort:::").append(e.toString()).append("dircities:");
                builder.append(cities == null ? "null" : cities.length + "");
                CodeLog.error(CityStore.class, builder.toString());
                e.printStackTrace();
            }

            return cities;
        } else {
            return new City[0];
        }
    }

    protected abstract City[] preprocessCities(City[] cities);

    /**
     * Never returns null: an unknown id, or no index at all, yields a new City(false) placeholder.
     */
    public City getCityById(int cityId) {
        if (this.citiesById == null) {
            return new City(false);
        } else {
            City city = this.citiesById.get(cityId);
            return city == null ? new City(false) : city;
        }
    }

    /**
     * Concatenates the group lists in the natural order of their group keys, and each group keeps
     * the order given by setCities. Example: groups "B"=[x] and "A"=[y, z] give [y, z, x].
     */
    public final City[] getAllCities() {
        ArrayList arrayList = new ArrayList();
        Object[] keys = citiesByGroup.keySet().toArray();
        Arrays.sort(keys);
        for (Object key : keys) {
            arrayList.addAll(citiesByGroup.get(key));
        }
        return (City[]) arrayList.toArray(new City[arrayList.size()]);
    }

    /**
     * The version is stored before dispatch so writeToFile captures it. An updateType other than 1
     * or 2 records the version but changes no cities.
     */
    public void applyUpdate(CityListData cityListData) {
        if (cityListData != null) {
            this.cityVersion = cityListData.version;
            switch (cityListData.updateType) {
                case 1:
                    this.updateSomeCities(cityListData);
                    break;
                case 2:
                    this.updateAllCities(cityListData);
                    break;
            }

        }
    }

    /**
     * Patches a shallow clone of citiesByCode, so the installed indexes stay untouched until
     * message 2 arrives. Nothing happens when no cities are loaded yet or when the data is invalid
     * or has no cities.
     */
    private void updateSomeCities(CityListData cityListData) {
        try {
            HashMap clonedcidhashmap = (HashMap) citiesByCode.clone();
            if (clonedcidhashmap.size() != 0) {
                if (cityListData.valid && cityListData.cities != null) {
                    City[] newcities = cityListData.cities;

                    // operation 1 adds or replaces a city, 2 removes it
                    for (int entrys = 0; entrys < cityListData.cities.length; ++entrys) {
                        // Example: current codes {10, 20} with updates [op 1 code 20, op 2 code
                        // 10] leave {20 -> new city}. Other operations are ignored.
                        if (newcities[entrys].getOperation() == 1) {
                            clonedcidhashmap.put(newcities[entrys].getCode(), newcities[entrys]);
                        } else if (newcities[entrys].getOperation() == 2) {
                            clonedcidhashmap.remove(newcities[entrys].getCode());
                        }
                    }

                    Iterator iterator = clonedcidhashmap.entrySet().iterator();
                    // Values come out in HashMap iteration order, which does not matter because
                    // writeToFile sorts them.
                    this.newCities = new City[clonedcidhashmap.size()];
                    int i = 0;

                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (i < this.newCities.length) {
                            this.newCities[i] = (City) entry.getValue();
                            ++i;
                        }
                    }
                    int updatenum = newcities.length;
                    int newnum = this.newCities.length;
                    // The stored local version is read only for the log line.
                    String str = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getString("citylistversion", "-2");
                    String updateVersion = cityListData.version;
                    CodeLog.info(CityStore.class, "updatesomecity:" + updatenum + "::mNewCities:" + newnum + "::localversion::" + str + "::updateversion::" + updateVersion);
                    this.writeToFile(this.newCities);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the incoming array unchanged. A null cities array throws at its length, which is
     * caught and printed, and no write is queued.
     */
    private void updateAllCities(CityListData cityListData) {
        try {
            this.newCities = cityListData.cities;
            int updatenum = cityListData.cities.length;
            int newnum = this.newCities.length;
            String str = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getString("citylistversion", "-2");
            String updateVersion = cityListData.version;
            CodeLog.info(CityStore.class, "updateallcity:" + updatenum + "::mNewCities:" + newnum + "::localversion::" + str + "::updateversion::" + updateVersion);
            this.writeToFile(this.newCities);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hashes the Parcel bytes of the array, so the hash depends on element order as well as on
     * each City's parcel form. Writes hash the sorted array they save, and loads hash the array
     * read back from that file in file order.
     */
    private String computeMd5(City[] sortCities) {
        Parcel parcel = Parcel.obtain();
        parcel.writeArray(sortCities);
        parcel.setDataPosition(0);
        byte[] res = parcel.marshall();
        parcel.recycle();
        return Md5Utils.md5(res);
    }

    /**
     * Queues the sort, the count check and the file write on the worker looper, off the handler's
     * thread. Only a successful write sends message 2 with the list, its md5 and the captured
     * version. A failed count check or an exception only logs, leaving the file and the
     * preferences unchanged.
     */
    private void writeToFile(final City[] cities) {
        final String version = this.cityVersion;
        Handler handler = new Handler(ThreadUtils.getWorkerLooper());
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    File file = CityStore.this.context.getFileStreamPath("PL4JF98GHJSLSNF0IK");

                    try {
                        // The version is captured when this task is queued, so it belongs to
                        // the same list as the hash.
                        City[] sorted = CityStore.this.sortCities(cities);
                        CityStore.this.newCities = sorted;
                        // Example: version "120-..." requires exactly 120 non-null cities after
                        // sorting.
                        if (CityStore.this.checkCount(sorted, version)) {
                            ParcelFileWriter.write(file, sorted);
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("md5", computeMd5(sorted));
                            bundle.putString("version", version);
                            message.setData(bundle);
                            message.obj = sorted;
                            message.what = 2;
                            CityStore.this.handler.sendMessage(message);
                        } else {
                            String md5 = computeMd5(CityStore.this.newCities);
                            String cityVersion = CityStore.this.cityVersion;
                            int len = CityStore.this.newCities.length;
                            CodeLog.error(CityStore.class, "checkcitywrite:md5:" + md5 + "  version:" + cityVersion + "length:" + len);
                        }
                    } catch (Exception e) {
                        int len = CityStore.this.newCities.length;
                        CodeLog.error(CityStore.class, "writetofilefailed:::mNewCities:" + len);
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    /**
     * Both the hash and the city count must agree. A null array fails at once.
     */
    private boolean matchesVersion(City[] cities, String cityVersion, String aCityMd5) {
        if (cities == null) {
            return false;
        } else {
            String remoteMd5 = this.computeMd5(cities);
            if (!remoteMd5.equals(aCityMd5)) {
                return false;
            } else {
                return this.checkCount(cities, cityVersion);
            }
        }
    }

    // the version string starts with the city count, followed by "-"
    private boolean checkCount(City[] cities, String cityVersion) {
        if (cities == null) {
            return false;
        } else {
            int cacheCount = -1;

            try {
                cacheCount = Integer.valueOf(cityVersion.substring(0, cityVersion.indexOf("-")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return cities.length == cacheCount;
        }
    }

    /**
     * Runs on the loader thread. It tries the saved file first, validated against the stored md5
     * and version. If that file is missing or rejected, it decodes the bundled archive. Finally it
     * sorts the list and sends message 4, or sends message 1 if nothing was loaded.
     */
    private void loadCities() {
        InputStream inputStream = null;
        String localCityListVersionCache = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getString("citylistversion", "0");
        String localCityMD5Cache = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getString("cityMd5", "0");
        byte[] bytes = null;

        try {
            inputStream = this.context.openFileInput("PL4JF98GHJSLSNF0IK");
            try {
                bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                if (bytes != null) {
                    ArrayList cityArrayList = (ArrayList) ParcelUtils.unmarshallList(bytes, City.CREATOR);
                    this.localCities = new City[cityArrayList.size()];

                    for (int i = 0; i < this.localCities.length; ++i) {
                        // Null entries stay null here and count toward the length checked by
                        // matchesVersion; sortCities removes them later.
                        if (cityArrayList.get(i) != null) {
                            this.localCities[i] = (City) cityArrayList.get(i);
                        }
                    }
                    if (!matchesVersion(this.localCities, localCityListVersionCache, localCityMD5Cache)) {
                        int len = localCities.length;
                        CodeLog.error(CityStore.class, "checkcityread:md5:" + localCityMD5Cache + "  localcachversion:" + localCityListVersionCache + "length:" + len);
                        this.localCities = null;
                        // A rejected file is discarded, and the preferences are reset to the
                        // bundled version with md5 "0".
                        this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("citylistversion", CityVersion.VERSION).putString("cityMd5", "0").apply();
                    }
                }

                Logger.info(TAG, "CityStore load BINARY_CITIES success");
            } catch (FileNotFoundException notFound) {
                notFound.printStackTrace();
            } catch (Exception readError) {
                String e = readError.toString();
                CodeLog.error(CityStore.class, "loadbinarycity::" + e);
                readError.printStackTrace();
            }
        } catch (FileNotFoundException notFound) {
            notFound.printStackTrace();
        } catch (Exception openError) {
            String e = openError.toString();
            CodeLog.error(CityStore.class, "loadbinarycity::" + e);
            openError.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }

        }
        // fall back to the bundled city list
        if (this.localCities == null) {
            inputStream = this.context.getResources().openRawResource(R.raw.cities);

            try {
                bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                inputStream.close();
            } catch (Exception rawError) {
                String len = rawError.toString();
                CodeLog.error(CityStore.class, "loadFromFile failed::" + len);
            }

            // Without bytes, loading ends with message 1 so the listener still gets onAfterLoad.
            if (bytes == null) {
                this.handler.sendEmptyMessage(1);
                Logger.d(CityStore.TAG, "loadFromFile read failed");
                return;
            }

            ArchiveReader archiveReader = new ArchiveReader(bytes);

            try {
                // If decoding fails, localCities stays null and the check below sends message 1.
                CityListData resultcitylist = archiveReader.readArchive().decode(CityListData.DECODER);
                this.localCities = resultcitylist.cities;
            } catch (ArchiveException archExce) {
                String len = archExce.toString();
                CodeLog.error(CityStore.class, "loadFromFile failed::" + len);
                archExce.printStackTrace();
            }
        }
        // Sorting happens on the loader thread. Installing waits for the handler, so the indexes
        // change only on the handler's thread.
        if (this.localCities != null && this.localCities.length > 0) {
            this.localCities = sortCities(this.localCities);
            this.handler.sendEmptyMessage(4);
        } else {
            Logger.d(CityStore.TAG, "loadFromFile get null localCities");
            this.handler.sendEmptyMessage(1);
        }
    }

    static {
        TAG = "d";
    }

    /**
     * Holds the version written to preferences when the saved file is rejected.
     */
    static class CityVersion {
        public static String VERSION = "3866--98616438094";
    }

    /**
     * onPreLoad fires from the constructor. onAfterLoad fires on each message 1, which follows
     * every install and also a failed load.
     */
    public interface CityStoreListener {
        void onPreLoad();

        void onAfterLoad();
    }

    // message 4: local cities loaded, 2: updated cities written, 1: loading finished
    private static class CityHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the store. Messages that arrive
         * after it is gone skip all store work, but message 1 still notifies the listener.
         */
        WeakReference<CityStore> owner;

        public CityHandler(CityStore city) {
            this.owner = new WeakReference(city);
        }

        public void handleMessage(Message msg) {
            CityStore city = this.owner.get();
            if (msg.what == 4) {
                // Installs the loaded list, clears the hand-off field and chains message 1.
                if (city != null && city.localCities != null && city.localCities.length > 0) {
                    city.setCities(city.localCities);
                    city.localCities = null;
                    city.handler.sendEmptyMessage(1);
                }
            } else if (msg.what == 1) {
                if (CityStore.listener != null) {
                    CityStore.listener.onAfterLoad();
                }
            } else if (msg.what == 2 && city != null && msg.obj instanceof City[] && ((City[]) msg.obj).length > 0) {
                city.setCities((City[]) msg.obj);
                city.handler.sendEmptyMessage(1);
                String cityMd5 = "";
                // The bundle normally carries the version captured when the write was queued. The
                // current field is only a fallback.
                String version = city.cityVersion;
                if (msg.getData() != null) {
                    cityMd5 = msg.getData().getString("md5");
                    version = msg.getData().getString("version");
                }
                // Saving after the install means the next loadCities checks the file against this
                // md5 and version.
                city.context.getSharedPreferences(city.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("citylistversion", version).putString("cityMd5", cityMd5).apply();
            }

        }
    }
}
