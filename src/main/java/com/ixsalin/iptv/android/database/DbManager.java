/*
 * Holds the SQLite store behind the rows: one table each for live channels, movies and series,
 * every row tagged with its connection's uid. One helper per application context is shared through
 * with. Every read goes through query, which builds a fresh model per result row from a Supplier
 * and fills its name, category id and category name from the first three columns, so each SELECT
 * must return them in that order. Category lists reuse the item model types, carrying the category
 * name in the name field. Item lists filter a uid's rows by category name or id, ordered by
 * insertion.
 */
package com.ixsalin.iptv.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The local content database: live channels, movies (vods) and series, each row keyed by the uid of
 * its connection. Categories are the distinct categories of a uid's rows, in the order they first appear.
 */
public class DbManager extends SQLiteOpenHelper {

    /** Asked for as a category name, this gives the recently added items of a uid, newest first. */
    public static final String DEFAULT_CATEGORY = "recently_added";

    /** The category that the category queries put first when asked to. */
    private static final String ALL_CATEGORY = "All";

    private static final String DATABASE_NAME = "content.db";
    private static final String LIVE = "live_channels";
    private static final String VOD = "vods";
    private static final String SERIES = "series";
    /**
     * Column order is the contract with query: name at 0, category_id at 1, category_name at 2.
     */
    private static final String SELECT_ITEMS = "SELECT name, category_id, category_name FROM ";

    /**
     * The cached helper; it is read and replaced only inside the synchronized with.
     */
    private static DbManager instance;

    private final Context context;

    /**
     * Schema version 1 with the default cursor factory; onCreate builds the tables the first time
     * the file is opened.
     */
    private DbManager(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    public static synchronized DbManager with(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the cached helper, so a helper never outlives
        // the application it was opened for; any other call returns the same instance.
        if (instance == null || instance.context != application) {
            instance = new DbManager(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id AUTOINCREMENT records insertion order, which every ORDER BY here relies on. Only
        // this table has stream_type, the column getLiveCategories filters on.
        db.execSQL("CREATE TABLE " + LIVE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER NOT NULL,"
                + " name TEXT, category_id TEXT, category_name TEXT, stream_type TEXT)");
        // Movies and series share one schema, so the generic helpers below work on either table.
        for (String table : new String[]{VOD, SERIES}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER NOT NULL,"
                    + " name TEXT, category_id TEXT, category_name TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only live rows whose stream_type equals the argument count. A channel stored with another
     * type, or with none, never yields a category here.
     */
    public List<LiveChannelModel> getLiveCategories(long uid, boolean withAll, String streamType) {
        return categories(LiveChannelModel::new, LIVE, "uid = ? AND stream_type = ?", withAll,
                String.valueOf(uid), streamType);
    }

    public List<VodModel> getVodCategories(long uid, boolean withAll) {
        return categories(VodModel::new, VOD, "uid = ?", withAll, String.valueOf(uid));
    }

    public List<SeriesModel> getSeriesCategories(long uid, boolean withAll) {
        return categories(SeriesModel::new, SERIES, "uid = ?", withAll, String.valueOf(uid));
    }

    public List<LiveChannelModel> getLiveTVByCategory(long uid, String categoryName) {
        return byCategory(LiveChannelModel::new, LIVE, uid, categoryName);
    }

    /**
     * Each wrapper holds one channel and reads its name through it; the wrapper's own category
     * fields stay unset, so only names carry over.
     */
    public List<LiveChannelWithEpgModel> getLiveChannelsWithEpg(long uid, String categoryName) {
        List<LiveChannelWithEpgModel> list = new ArrayList<>();
        for (LiveChannelModel channel : getLiveTVByCategory(uid, categoryName)) {
            LiveChannelWithEpgModel item = new LiveChannelWithEpgModel();
            item.setLiveTVModel(channel);
            list.add(item);
        }
        return list;
    }

    public List<VodModel> getVodsByCategory(long uid, String categoryName) {
        return byCategory(VodModel::new, VOD, uid, categoryName);
    }

    public List<SeriesModel> getSeriesByCategory(long uid, String categoryName) {
        return byCategory(SeriesModel::new, SERIES, uid, categoryName);
    }

    /**
     * With newestFirst the rows come by descending _id: Alien then Heat inserted gives Heat,
     * Alien.
     */
    public List<VodModel> getVodListByCategoryId(long uid, String categoryId, boolean newestFirst) {
        return byCategoryId(VodModel::new, VOD, uid, categoryId, newestFirst);
    }

    public List<SeriesModel> getSeriesByCategoryId(long uid, String categoryId, boolean newestFirst) {
        return byCategoryId(SeriesModel::new, SERIES, uid, categoryId, newestFirst);
    }

    private <T extends BaseModel> List<T> categories(Supplier<T> model, String table, String where,
                                                     boolean withAll, String... args) {
        // category_name is selected twice, so each result's name and category_name both hold the
        // category name. Grouping by the id and name pair gives one entry per distinct pair, so
        // one id stored under two names yields two entries. For example, ESPN (2, Sports), BBC (1,
        // News) and CNN (1, News) give Sports, then News.
        List<T> list = query(model, "SELECT category_name, category_id, category_name FROM " + table + " WHERE "
                + where + " GROUP BY category_id, category_name ORDER BY MIN(_id)", args);
        // The All entry goes in front with name and category_name set and category_id left null.
        // The list comes from query as an ArrayList, so inserting at 0 works.
        if (withAll) {
            T all = model.get();
            all.setName(ALL_CATEGORY);
            all.setCategory_name(ALL_CATEGORY);
            list.add(0, all);
        }
        return list;
    }

    private <T extends BaseModel> List<T> byCategory(Supplier<T> model, String table, long uid, String categoryName) {
        // The DEFAULT_CATEGORY name drops the category filter: every item of the uid comes back,
        // newest first.
        if (DEFAULT_CATEGORY.equals(categoryName)) {
            return query(model, SELECT_ITEMS + table + " WHERE uid = ? ORDER BY _id DESC", String.valueOf(uid));
        }
        // Matches the category name exactly in insertion order. A name with no rows, the empty
        // string included, gives an empty list.
        return query(model, SELECT_ITEMS + table + " WHERE uid = ? AND category_name = ? ORDER BY _id",
                String.valueOf(uid), categoryName);
    }

    private <T extends BaseModel> List<T> byCategoryId(Supplier<T> model, String table, long uid, String categoryId,
                                                       boolean newestFirst) {
        return query(model, SELECT_ITEMS + table + " WHERE uid = ? AND category_id = ? ORDER BY _id"
                + (newestFirst ? " DESC" : ""), String.valueOf(uid), categoryId);
    }

    private <T extends BaseModel> List<T> query(Supplier<T> model, String sql, String... args) {
        List<T> list = new ArrayList<>();
        // try-with-resources closes the cursor even if a setter throws; the database itself stays
        // open in the helper.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                // A fresh model per row, so the list never holds the same object twice.
                T item = model.get();
                item.setName(cursor.getString(0));
                item.setCategory_id(cursor.getString(1));
                item.setCategory_name(cursor.getString(2));
                list.add(item);
            }
        }
        return list;
    }
}
