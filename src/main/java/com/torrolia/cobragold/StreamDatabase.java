/*
 * Keeps the app's local SQLite store: live channels, categories, per-category locks,
 * channel/movie/series favourites, recently used items, user profiles and name/value settings.
 * Table creation and seeding live in onCreate, which onUpgrade and recreateTables reuse.
 * resetAllTables and createBaseTables rebuild the tables at run time with less seeding. The other
 * methods each open the database through the helper and run one insert, update, delete or query.
 * Most list readers fetch IDs first and then load each row through getCategoryById or
 * getChannelById. Many of them swallow exceptions and return 0, null or a partial list instead of
 * throwing.
 */
package com.torrolia.cobragold;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper subclass; every method gets its SQLiteDatabase from getWritableDatabase or
 * getReadableDatabase on each call rather than holding one in a field.
 */
public class StreamDatabase extends SQLiteOpenHelper {

    /**
     * Opens the file named db at schema version 9; raising the number makes the framework call
     * onUpgrade, which drops every table, so all stored favourites, users and settings are lost.
     */
    public StreamDatabase(Context context) {
        super(context, "db", null, 9);
    }

    /**
     * Called by the framework only when the database file has no schema yet; builds all nine
     * tables and then seeds six USER_META_DATA rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE CHANNEL(ID INTEGER ,NAME TEXT ,IMAGE TEXT ,CATEGORY INTEGER ,STREAM TEXT ,CH_ORDER INTEGER ,ACTIVE INTEGER)");
        db.execSQL("CREATE TABLE CATEGORY(ID INTEGER PRIMARY KEY, NAME TEXT, IMAGE TEXT, C_ORDER INTEGER, PARENT INTEGER, IS_LOCKED INTEGER, CH_COUNT INTEGER )");
        // USER_META_DATA has no primary key or unique constraint, so several rows may share an ID
        // or a META_NAME; insertMeta always writes ID 0, for example.
        db.execSQL("CREATE TABLE USER_META_DATA(ID INTEGER AUTO INCREMENT, META_NAME TEXT, META_VALUE TEXT)");
        db.execSQL("CREATE TABLE FAVORITES(CHANNEL_ID INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE CATEGORY_LOCK(CATEGORY_ID INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE MOVIES_FAVORITES(MOVIE_ID INTEGER PRIMARY KEY, MOVIE_TITLE TEXT, MOVIE_IMAGE TEXT, MOVIE_URL TEXT, MOVIE_CATEGORY_ID INTEGER)");
        db.execSQL("CREATE TABLE SERIES_FAVORITES(SERIES_ID INTEGER PRIMARY KEY, SERIES_TITLE TEXT, SERIES_IMAGE TEXT)");
        db.execSQL("CREATE TABLE RECENT(ID INTEGER PRIMARY KEY, ITEM_ID INTEGER, ITEM_CATEGORY_ID INTEGER, ITEM_TITLE TEXT, ITEM_IMAGE TEXT, ITEM_URL TEXT, INSERT_DATE INTEGER, ITEM_TYPE INTEGER)");
        db.execSQL("CREATE TABLE USER(ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_CODE TEXT, USER_ACTIVATION_USERNAME TEXT, USER_ACTIVATION_PASSWORD TEXT, USER_NAME TEXT, USER_PASSWORD TEXT, USER_AVATAR TEXT, USER_TYPE INTEGER)");

        // Seeds the settings rows that updateMeta later changes in place; updateMeta never
        // inserts, so a name missing here can only be set after insertMeta.
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", 0);
        contentValues.put("META_NAME", "remember_me");
        contentValues.put("META_VALUE", "no");
        db.insert("USER_META_DATA", null, contentValues);

        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("ID", 1);
        contentValues1.put("META_NAME", "first_time");
        contentValues1.put("META_VALUE", "true");
        db.insert("USER_META_DATA", null, contentValues1);

        // The value is the four-letter text null, not SQL NULL, so getMetaValue returns that
        // string and callers must compare text to detect it.
        ContentValues contentValues6 = new ContentValues();
        contentValues6.put("ID", 2);
        contentValues6.put("META_NAME", "activation_code");
        contentValues6.put("META_VALUE", "null");
        db.insert("USER_META_DATA", null, contentValues6);

        ContentValues contentValues7 = new ContentValues();
        contentValues7.put("ID", 3);
        contentValues7.put("META_NAME", "bg");
        contentValues7.put("META_VALUE", "null");
        db.insert("USER_META_DATA", null, contentValues7);

        ContentValues contentValues8 = new ContentValues();
        contentValues8.put("ID", 4);
        contentValues8.put("META_NAME", "ar");
        contentValues8.put("META_VALUE", "16:9");
        db.insert("USER_META_DATA", null, contentValues8);

        ContentValues contentValues9 = new ContentValues();
        contentValues9.put("ID", 5);
        contentValues9.put("META_NAME", "lock_pass");
        contentValues9.put("META_VALUE", "2255");
        db.insert("USER_META_DATA", null, contentValues9);


    }

    /**
     * Ignores both version numbers: any version change drops every table and rebuilds the full
     * schema with its seeded settings, with no data carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS CATEGORY_LOCK");
        db.execSQL("DROP TABLE IF EXISTS CHANNEL");
        db.execSQL("DROP TABLE IF EXISTS CATEGORY");
        db.execSQL("DROP TABLE IF EXISTS USER_META_DATA");
        db.execSQL("DROP TABLE IF EXISTS FAVORITES");
        db.execSQL("DROP TABLE IF EXISTS MOVIES_FAVORITES");
        db.execSQL("DROP TABLE IF EXISTS SERIES_FAVORITES");
        db.execSQL("DROP TABLE IF EXISTS RECENT");
        db.execSQL("DROP TABLE IF EXISTS USER");
        onCreate(db);
    }

    /**
     * Rebuilds all nine tables in the live database, which wipes channels, categories, locks,
     * favourites, recents, users and settings.
     */
    public void resetAllTables() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS CATEGORY_LOCK");
        db.execSQL("DROP TABLE IF EXISTS CHANNEL");
        db.execSQL("DROP TABLE IF EXISTS CATEGORY");
        db.execSQL("DROP TABLE IF EXISTS USER_META_DATA");
        db.execSQL("DROP TABLE IF EXISTS FAVORITES");
        db.execSQL("DROP TABLE IF EXISTS MOVIES_FAVORITES");
        db.execSQL("DROP TABLE IF EXISTS SERIES_FAVORITES");
        db.execSQL("DROP TABLE IF EXISTS RECENT");
        db.execSQL("DROP TABLE IF EXISTS USER");
        db.execSQL("CREATE TABLE CHANNEL(ID INTEGER ,NAME TEXT ,IMAGE TEXT ,CATEGORY INTEGER ,STREAM TEXT ,CH_ORDER INTEGER ,ACTIVE INTEGER)");
        db.execSQL("CREATE TABLE CATEGORY(ID INTEGER PRIMARY KEY, NAME TEXT, IMAGE TEXT, C_ORDER INTEGER, PARENT INTEGER, IS_LOCKED INTEGER, CH_COUNT INTEGER )");
        db.execSQL("CREATE TABLE USER_META_DATA(ID INTEGER AUTO INCREMENT, META_NAME TEXT, META_VALUE TEXT)");
        db.execSQL("CREATE TABLE FAVORITES(CHANNEL_ID INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE CATEGORY_LOCK(CATEGORY_ID INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE MOVIES_FAVORITES(MOVIE_ID INTEGER PRIMARY KEY, MOVIE_TITLE TEXT, MOVIE_IMAGE TEXT, MOVIE_URL TEXT, MOVIE_CATEGORY_ID INTEGER)");
        db.execSQL("CREATE TABLE SERIES_FAVORITES(SERIES_ID INTEGER PRIMARY KEY, SERIES_TITLE TEXT, SERIES_IMAGE TEXT)");
        db.execSQL("CREATE TABLE RECENT(ID INTEGER PRIMARY KEY, ITEM_ID INTEGER, ITEM_CATEGORY_ID INTEGER, ITEM_TITLE TEXT, ITEM_IMAGE TEXT, ITEM_URL TEXT, INSERT_DATE INTEGER, ITEM_TYPE INTEGER)");
        db.execSQL("CREATE TABLE USER(ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_CODE TEXT, USER_ACTIVATION_USERNAME TEXT, USER_ACTIVATION_PASSWORD TEXT, USER_NAME TEXT, USER_PASSWORD TEXT, USER_AVATAR TEXT, USER_TYPE INTEGER)");
        // Only the activation_code setting is reseeded here, unlike onCreate, so after this call
        // getMetaValue returns an empty string for the other five names and updateMeta on them
        // changes no row.
        ContentValues contentValues6 = new ContentValues();
        contentValues6.put("ID", 2);
        contentValues6.put("META_NAME", "activation_code");
        contentValues6.put("META_VALUE", "null");
        db.insert("USER_META_DATA", null, contentValues6);
    }

    /**
     * Empties only CHANNEL and CATEGORY by dropping and recreating them; favourites, locks, users
     * and settings survive, so those tables can keep IDs that the reloaded channels and categories
     * no longer contain.
     */
    public void createBaseTables() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS CHANNEL");
        db.execSQL("DROP TABLE IF EXISTS CATEGORY");
        db.execSQL("CREATE TABLE CHANNEL(ID INTEGER ,NAME TEXT ,IMAGE TEXT ,CATEGORY INTEGER ,STREAM TEXT ,CH_ORDER INTEGER ,ACTIVE INTEGER)");
        db.execSQL("CREATE TABLE CATEGORY(ID INTEGER PRIMARY KEY, NAME TEXT, IMAGE TEXT, C_ORDER INTEGER, PARENT INTEGER, IS_LOCKED INTEGER, CH_COUNT INTEGER )");
        // USER_META_DATA is not cleared first, so if an activation_code row already exists a
        // second one is added; updateMeta then sets both, and getMetaValue reads whichever row the
        // query returns first.
        ContentValues contentValues6 = new ContentValues();
        contentValues6.put("ID", 2);
        contentValues6.put("META_NAME", "activation_code");
        contentValues6.put("META_VALUE", "null");
        db.insert("USER_META_DATA", null, contentValues6);
    }

    /**
     * Writes a new USER row; ID is left out so AUTOINCREMENT assigns it, starting at 1.
     */
    public int insertUser(Profile profile) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("USER_CODE", profile.code);
            contentValues.put("USER_ACTIVATION_USERNAME", profile.activationUsername);
            contentValues.put("USER_ACTIVATION_PASSWORD", profile.activationPassword);
            contentValues.put("USER_NAME", profile.name);
            contentValues.put("USER_PASSWORD", profile.password);
            contentValues.put("USER_AVATAR", profile.avatarKey);
            contentValues.put("USER_TYPE", profile.userType);
            // SQLiteDatabase.insert returns -1 when the row is rejected, and the catch turns any
            // thrown exception into 0, so callers see -1 or 0 on failure and a positive row id on
            // success.
            return (int) db.insert("USER", null, contentValues);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Adds a settings row and returns its rowid, or -1 on failure. Nothing checks whether the name
     * already exists, so calling this twice with the same name leaves two rows.
     */
    public int insertMeta(String name, String value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", 0);
        contentValues.put("META_NAME", name);
        contentValues.put("META_VALUE", value);
        return (int) db.insert("USER_META_DATA", null, contentValues);
    }

    /**
     * Changes every row whose META_NAME matches and does nothing when none does. String.valueOf
     * turns a null value into the text null, so passing null stores that string rather than SQL
     * NULL.
     */
    public void updateMeta(String name, String value) {
        getWritableDatabase().execSQL("UPDATE USER_META_DATA SET META_VALUE = ? WHERE META_NAME = ?",
                new Object[]{String.valueOf(value), String.valueOf(name)});
    }

    /**
     * Returns the value of the first matching row, or an empty string when the name has no row.
     */
    public String getMetaValue(String name) {
        String metaValue = "";
        Cursor rawQuery = getReadableDatabase().rawQuery("SELECT META_VALUE FROM USER_META_DATA WHERE META_NAME = ?",
                new String[]{String.valueOf(name)});
        if (rawQuery.getCount() > 0) {
            rawQuery.moveToFirst();
            metaValue = rawQuery.getString(0);
        }
        rawQuery.close();
        return metaValue;
    }



    /**
     * Parses a JSON array of channel objects and appends one CHANNEL row per object. Existing rows
     * are not removed, and CHANNEL has no key, so importing the same list twice stores every
     * channel twice.
     */
    public int importChannels(String jsonResponse) {
        try {
            JSONArray jsonArray = new JSONArray(jsonResponse);
            SQLiteDatabase db = getWritableDatabase();

            // All inserts share one transaction, so the rows become visible together and the batch
            // commits once instead of once per row.
            db.beginTransaction();
            try {
                // A failure on one element, such as a missing id, stream_display_name,
                // stream_icon, stream_url or view_order key, is caught inside the loop; that
                // channel is skipped and the rest still import.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject chan = jsonArray.getJSONObject(i);

                        // channels without a category go to category 0
                        int category_id = 0;
                        // getInt throws when category_id is absent or not numeric, and the empty
                        // catch keeps the default set above.
                        try {
                            category_id = chan.getInt("category_id");
                        } catch (Exception e) {
                        }

                        ContentValues values = new ContentValues();
                        values.put("ID", chan.getInt("id"));
                        values.put("NAME", chan.getString("stream_display_name"));
                        values.put("IMAGE", chan.getString("stream_icon"));
                        values.put("CATEGORY", category_id);
                        values.put("STREAM", chan.getString("stream_url"));
                        values.put("CH_ORDER", chan.getInt("view_order"));
                        // ACTIVE is always stored as 0; the readers here load that column but
                        // never set a field from it.
                        values.put("ACTIVE", 0);
                        db.insert("CHANNEL", null, values);

                    } catch (Exception e) {
                    }
                }
                // Reached once the loop ends, because per-item errors never leave it. The finally
                // block then commits; if something escaped the loop, endTransaction would roll
                // back every insert instead.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Returns 1 whenever the text parsed as a JSON array, even if every element was
            // skipped or the array was empty. It returns 0 only when parsing the array throws
            // JSONException.
            return 1;

        } catch (JSONException e) {
        }
        return 0;
    }

    /**
     * Inserts one CATEGORY row and returns its rowid. A repeated id violates the primary key, so
     * insert returns -1; any thrown exception gives 0.
     */
    public int insertCategory(Category category) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("ID", category.id);
            contentValues.put("NAME", category.name);
            contentValues.put("IMAGE", category.icon);
            contentValues.put("C_ORDER", category.viewOrder);
            // category.kind is stored in PARENT, the column getSubCategories filters on.
            contentValues.put("PARENT", category.kind);
            // IS_LOCKED is always written as 0 and never read back; lock state comes only from
            // CATEGORY_LOCK rows, see getCategoryById.
            contentValues.put("IS_LOCKED", 0);
            contentValues.put("CH_COUNT", category.channelCount);

            return (int) db.insert("CATEGORY", null, contentValues);

        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Same drop-all-and-rebuild as onUpgrade but callable at run time; unlike resetAllTables it
     * reseeds all six settings rows through onCreate.
     */
    public void recreateTables() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS CATEGORY_LOCK");
        db.execSQL("DROP TABLE IF EXISTS CHANNEL");
        db.execSQL("DROP TABLE IF EXISTS CATEGORY");
        db.execSQL("DROP TABLE IF EXISTS USER_META_DATA");
        db.execSQL("DROP TABLE IF EXISTS FAVORITES");
        db.execSQL("DROP TABLE IF EXISTS MOVIES_FAVORITES");
        db.execSQL("DROP TABLE IF EXISTS SERIES_FAVORITES");
        db.execSQL("DROP TABLE IF EXISTS RECENT");
        db.execSQL("DROP TABLE IF EXISTS USER");
        onCreate(db);
    }

    /**
     * Loads every category in C_ORDER order by reading the IDs and then loading each full row with
     * getCategoryById.
     */
    public List<Category> getAllCategories() {
        List<Category> allCategories = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor catResult = db.rawQuery("SELECT ID FROM CATEGORY ORDER BY C_ORDER", null);
            // On an empty table moveToFirst fails and getInt throws. The list already exists at
            // that point, so the catch returns an empty list; null comes back only if the query
            // itself throws.
            catResult.moveToFirst();
            allCategories = new ArrayList<>();
            // If getCategoryById fails for an ID, it adds null to the list, so callers may meet
            // null elements.
            allCategories.add(getCategoryById(catResult.getInt(0)));

            while (catResult.moveToNext()) {
                allCategories.add(getCategoryById(catResult.getInt(0)));
            }
            catResult.close();
        } catch (Exception e) {
        }
        return allCategories;
    }

    /**
     * Returns the categories whose PARENT equals catId and that are not locked; an empty match
     * yields an empty list as in getAllCategories.
     */
    public List<Category> getSubCategories(int catId) {
        List<Category> allCategories = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor catResult = db.rawQuery("SELECT ID FROM CATEGORY WHERE PARENT = " + catId + " ORDER BY C_ORDER", null);
            catResult.moveToFirst();
            allCategories = new ArrayList<>();

            Category cat = getCategoryById(catResult.getInt(0));
            // level is 0 only for categories with no CATEGORY_LOCK row, so locked children are
            // left out here while getAllCategories still returns them.
            if (cat.level == 0)
                allCategories.add(cat);

            while (catResult.moveToNext()) {
                // If getCategoryById returns null, reading level throws NullPointerException; the
                // catch then returns the categories gathered so far.
                Category tempCat = getCategoryById(catResult.getInt(0));
                if (tempCat.level == 0)
                    allCategories.add(tempCat);
            }
            catResult.close();
        } catch (Exception e) {
        }
        return allCategories;
    }

    /**
     * Same ID-then-load loop as getAllCategories, but the subquery removes any category with a
     * CATEGORY_LOCK row, so every entry returned has level 0.
     */
    public List<Category> getUnlockedCategories() {
        List<Category> allCategories = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor catResult = db.rawQuery("SELECT ID FROM CATEGORY WHERE ID NOT IN (SELECT CATEGORY_ID FROM CATEGORY_LOCK) ORDER BY C_ORDER", null);
            catResult.moveToFirst();
            allCategories = new ArrayList<>();
            allCategories.add(getCategoryById(catResult.getInt(0)));

            while (catResult.moveToNext()) {
                allCategories.add(getCategoryById(catResult.getInt(0)));
            }
            catResult.close();
        } catch (Exception e) {
        }
        return allCategories;
    }

    /**
     * Builds a Category from one CATEGORY row by column position, so the index order must match
     * the CREATE TABLE column order. An unknown id leaves the cursor empty, getInt throws, and
     * null is returned.
     */
    public Category getCategoryById(int id) {
        Category category = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor catResult = db.rawQuery("SELECT * FROM CATEGORY WHERE ID = " + id, null);
            catResult.moveToFirst();
            category = new Category();
            category.id = catResult.getInt(0);
            category.name = catResult.getString(1);
            category.icon = catResult.getString(2);
            category.viewOrder = catResult.getInt(3);
            category.kind = catResult.getInt(4);
            // Index 6 is CH_COUNT; index 5, IS_LOCKED, is skipped because lock state comes from
            // CATEGORY_LOCK below.
            category.channelCount = catResult.getInt(6);
            // level is 1 when the category has an entry in CATEGORY_LOCK
            Cursor locked = db.rawQuery("SELECT * FROM CATEGORY_LOCK WHERE CATEGORY_ID = " + id, null);
            // Any row in CATEGORY_LOCK for this id gives level 1, for example after
            // lockCategory(7) getCategoryById(7).level is 1, and after unlockCategory(7) it is 0
            // again.
            if (locked == null || locked.getCount() <= 0)
                category.level = 0;
            else
                category.level = 1;
            if (locked != null)
                locked.close();
            catResult.close();
        } catch (Exception e) {
            return null;
        }
        return category;
    }

    /**
     * Builds a PlaylistUrl from CHANNEL by column position. CHANNEL has no key, so when an ID
     * appears twice only the first row returned is used. An unknown id gives null.
     */
    public PlaylistUrl getChannelById(int id) {
        PlaylistUrl channel = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor channelResult = db.rawQuery("SELECT * FROM CHANNEL WHERE ID = " + id, null);
            channelResult.moveToFirst();
            channel = new PlaylistUrl();
            channel.id = channelResult.getInt(0);
            channel.name = channelResult.getString(1);
            channel.logo = channelResult.getString(2);
            channel.categoryId = channelResult.getInt(3);
            channel.url = channelResult.getString(4);
            channelResult.getInt(5);
            channelResult.getInt(6);
            channelResult.close();
        } catch (Exception e) {
            return null;
        }
        return channel;
    }

    /**
     * Returns the channels of one category in ascending CH_ORDER. Each selected ID is reloaded
     * with getChannelById, so duplicate rows for one ID produce repeated copies of the first row.
     */
    public List<PlaylistUrl> getChannelsByCategory(int catId) {
        List<PlaylistUrl> allChannels = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor channelResult = db.rawQuery("SELECT ID FROM CHANNEL WHERE CATEGORY = " + catId + " ORDER BY CH_ORDER ASC", null);
            // An empty result makes getInt throw, and the catch returns the empty list built just
            // below.
            channelResult.moveToFirst();
            allChannels = new ArrayList<>();
            allChannels.add(getChannelById(channelResult.getInt(0)));

            while (channelResult.moveToNext()) {
                allChannels.add(getChannelById(channelResult.getInt(0)));
            }
            channelResult.close();
        } catch (Exception e) {
        }
        return allChannels;
    }

    /**
     * Loads every favourite channel through getChannelById. A favourite whose channel is no longer
     * in CHANNEL, for instance after createBaseTables, appears as a null element.
     */
    public List<PlaylistUrl> getFavoriteChannels() {
        List<PlaylistUrl> allChannels = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor channelResult = db.rawQuery("SELECT CHANNEL_ID FROM FAVORITES", null);
            channelResult.moveToFirst();
            allChannels = new ArrayList<>();
            allChannels.add(getChannelById(channelResult.getInt(0)));

            while (channelResult.moveToNext()) {
                allChannels.add(getChannelById(channelResult.getInt(0)));
            }
            channelResult.close();
        } catch (Exception e) {
        }
        return allChannels;
    }



    /**
     * CHANNEL_ID is the primary key, so adding a channel that is already a favourite makes insert
     * return -1 and keeps one row.
     */
    public int addFavoriteChannel(int channelId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("CHANNEL_ID", channelId);
        return (int) db.insert("FAVORITES", null, contentValues);
    }

    /**
     * Reads MOVIES_FAVORITES by column position into ConfigRecord objects; an empty table yields
     * an empty list.
     */
    public List<ConfigRecord> getMovieFavorites() {
        List<ConfigRecord> list = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor channelResult = db.rawQuery("SELECT * FROM MOVIES_FAVORITES", null);
            channelResult.moveToFirst();
            list = new ArrayList<>();
            ConfigRecord favoriteItem = new ConfigRecord();
            favoriteItem.index = channelResult.getInt(0);
            favoriteItem.title = channelResult.getString(1);
            // Column 2 (MOVIE_IMAGE) goes into url and column 3 (MOVIE_URL) into imageUrl,
            // matching how addMovieFavorite writes them; the writer and this reader must change
            // together or the two fields will swap.
            favoriteItem.url = channelResult.getString(2);
            favoriteItem.imageUrl = channelResult.getString(3);
            favoriteItem.type = channelResult.getInt(4);
            list.add(favoriteItem);

            while (channelResult.moveToNext()) {
                favoriteItem = new ConfigRecord();
                favoriteItem.index = channelResult.getInt(0);
                favoriteItem.title = channelResult.getString(1);
                favoriteItem.url = channelResult.getString(2);
                favoriteItem.imageUrl = channelResult.getString(3);
                favoriteItem.type = channelResult.getInt(4);
                list.add(favoriteItem);
            }
            channelResult.close();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * MOVIE_ID is the primary key, so adding an index that is already stored makes insert return
     * -1.
     */
    public int addMovieFavorite(ConfigRecord m) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("MOVIE_ID", m.index);
        contentValues.put("MOVIE_TITLE", m.title);
        contentValues.put("MOVIE_IMAGE", m.url);
        contentValues.put("MOVIE_URL", m.imageUrl);
        contentValues.put("MOVIE_CATEGORY_ID", m.type);
        return (int) db.insert("MOVIES_FAVORITES", null, contentValues);
    }

    /**
     * Reads SERIES_FAVORITES into MovieDetails by column position (id, title, image); an empty
     * table yields an empty list.
     */
    public List<MovieDetails> getSeriesFavorites() {
        List<MovieDetails> list = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor channelResult = db.rawQuery("SELECT * FROM SERIES_FAVORITES", null);
            channelResult.moveToFirst();
            list = new ArrayList<>();
            MovieDetails s = new MovieDetails();
            s.setId(channelResult.getInt(0));
            s.setTitle(channelResult.getString(1));
            s.setImageUrl(channelResult.getString(2));
            list.add(s);
            while (channelResult.moveToNext()) {
                s = new MovieDetails();
                s.setId(channelResult.getInt(0));
                s.setTitle(channelResult.getString(1));
                s.setImageUrl(channelResult.getString(2));
                list.add(s);
            }
            channelResult.close();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * SERIES_ID is the primary key, so adding an id that is already stored makes insert return -1
     * and keeps the first row.
     */
    public int addSeriesFavorite(MovieDetails m) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SERIES_ID", m.getId());
        contentValues.put("SERIES_TITLE", m.getTitle());
        contentValues.put("SERIES_IMAGE", m.getImageUrl());
        return (int) db.insert("SERIES_FAVORITES", null, contentValues);
    }

    /**
     * Appends a RECENT row. ID is not supplied, so SQLite assigns the next rowid, and the same
     * item can be recorded many times. Exceptions give 0; a rejected insert gives -1.
     */
    public int addRecentItem(ItemRecord m) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("ITEM_ID", m.id);
            // The ITEM_CATEGORY_ID column takes the record's order field.
            contentValues.put("ITEM_CATEGORY_ID", m.order);
            contentValues.put("ITEM_TITLE", m.name);
            contentValues.put("ITEM_IMAGE", m.icon);
            contentValues.put("ITEM_URL", m.url);
            contentValues.put("INSERT_DATE", m.timestamp);
            contentValues.put("ITEM_TYPE", m.flag);
            return (int) db.insert("RECENT", null, contentValues);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Deletes the favourite row for this channel; an id that is not a favourite changes nothing.
     */
    public void removeFavoriteChannel(int channelId) {
        getWritableDatabase().execSQL("DELETE FROM FAVORITES WHERE CHANNEL_ID= " + channelId);
    }

    public void removeSeriesFavorite(int id) {
        getWritableDatabase().execSQL("DELETE FROM SERIES_FAVORITES WHERE SERIES_ID= " + id);
    }

    public void removeMovieFavorite(int id) {
        getWritableDatabase().execSQL("DELETE FROM MOVIES_FAVORITES WHERE MOVIE_ID= " + id);
    }

    /**
     * True when a FAVORITES row exists for the id. try-with-resources closes the cursor even if
     * getCount throws.
     */
    public Boolean isChannelFavorite(int id) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor exist = db.rawQuery("SELECT * FROM FAVORITES WHERE CHANNEL_ID = " + id, null)) {
            return exist.getCount() > 0;
        }
    }

    public Boolean isMovieFavorite(int id) {
        SQLiteDatabase db = getReadableDatabase();
        // Runs CREATE TABLE IF NOT EXISTS before the query so that it can still run when
        // MOVIES_FAVORITES is absent. If this statement has to create the table, it has only the
        // MOVIE_ID column.
        db.execSQL("CREATE TABLE IF NOT EXISTS MOVIES_FAVORITES(MOVIE_ID INTEGER PRIMARY KEY)");
        try (Cursor exist = db.rawQuery("SELECT * FROM MOVIES_FAVORITES WHERE MOVIE_ID = " + id, null)) {
            return exist.getCount() > 0;
        }
    }

    /**
     * True when a SERIES_FAVORITES row exists for the id; the cursor is closed by
     * try-with-resources.
     */
    public Boolean isSeriesFavorite(int id) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor exist = db.rawQuery("SELECT * FROM SERIES_FAVORITES WHERE SERIES_ID = " + id, null)) {
            return exist.getCount() > 0;
        }
    }

    /**
     * Locks a category by adding its id to CATEGORY_LOCK. A second lock of the same id breaks the
     * primary key, so insert returns -1; an exception gives 0.
     */
    public int lockCategory(int id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("CATEGORY_ID", id);
            return (int) db.insert("CATEGORY_LOCK", null, contentValues);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns the number of rows deleted: 1 when the category was locked and 0 when it was not or
     * the delete threw.
     */
    public int unlockCategory(int id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            return db.delete("CATEGORY_LOCK", "CATEGORY_ID=?", new String[]{id + ""});
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Loads every USER row by column position. The do-while reads the first row before testing
     * moveToNext, so on an empty table getInt throws and the catch returns the empty list.
     */
    public List<Profile> getAllUsers() {
        List<Profile> allUsers = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor userResult = db.rawQuery("SELECT * FROM USER", null);
            userResult.moveToFirst();
            allUsers = new ArrayList<>();
            do {
                Profile p = new Profile();
                p.id = userResult.getInt(0);
                p.code = userResult.getString(1);
                p.activationUsername = userResult.getString(2);
                p.activationPassword = userResult.getString(3);
                p.name = userResult.getString(4);
                p.password = userResult.getString(5);
                p.avatarKey = userResult.getString(6);
                p.userType = userResult.getInt(7);
                allUsers.add(p);

            } while (userResult.moveToNext());
            userResult.close();
        } catch (Exception e) {
        }
        return allUsers;
    }

    /**
     * Loads one USER row by id; an unknown id leaves the cursor empty, getInt throws and the
     * method returns null.
     */
    public Profile getUserById(int id) {
        Profile profile = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor userResult = db.rawQuery("SELECT * FROM USER WHERE ID = " + id, null);
            userResult.moveToFirst();
            profile = new Profile();
            profile.id = userResult.getInt(0);
            profile.code = userResult.getString(1);
            profile.activationUsername = userResult.getString(2);
            profile.activationPassword = userResult.getString(3);
            profile.name = userResult.getString(4);
            profile.password = userResult.getString(5);
            profile.avatarKey = userResult.getString(6);
            profile.userType = userResult.getInt(7);
            userResult.close();
        } catch (Exception e) {
            return null;
        }
        return profile;
    }

    /**
     * Sets the password on every USER row whose USER_CODE matches, which can be several rows or
     * none. As in updateMeta, a null password is stored as the text null.
     */
    public void updateUserPassword(String userCode, String password) {
        getWritableDatabase().execSQL("UPDATE USER SET USER_PASSWORD = ? WHERE USER_CODE = ?",
                new Object[]{String.valueOf(password), String.valueOf(userCode)});
    }

    /**
     * DISTINCT is needed because CHANNEL has no key and can hold the same ID more than once.
     * Channels whose CATEGORY has a CATEGORY_LOCK row are left out, and channels stored under the
     * default category 0 are included unless 0 itself is locked.
     */
    public List<PlaylistUrl> getUnlockedChannels() {
        List<PlaylistUrl> allChannels = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor channelResult = db.rawQuery("SELECT DISTINCT ID FROM CHANNEL WHERE CATEGORY NOT IN (SELECT CATEGORY_ID FROM CATEGORY_LOCK) ORDER BY CH_ORDER ", null);
            channelResult.moveToFirst();
            allChannels = new ArrayList<>();
            allChannels.add(getChannelById(channelResult.getInt(0)));

            while (channelResult.moveToNext()) {
                allChannels.add(getChannelById(channelResult.getInt(0)));
            }
            channelResult.close();
        } catch (Exception e) {
        }
        return allChannels;
    }

    /**
     * Overwrites every column except ID on the row whose ID equals profile.id. It returns the
     * number of rows changed, so 0 means no such id or an exception was caught.
     */
    public int updateUser(Profile profile) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("USER_CODE", profile.code);
            contentValues.put("USER_ACTIVATION_USERNAME", profile.activationUsername);
            contentValues.put("USER_ACTIVATION_PASSWORD", profile.activationPassword);
            contentValues.put("USER_NAME", profile.name);
            contentValues.put("USER_PASSWORD", profile.password);
            contentValues.put("USER_AVATAR", profile.avatarKey);
            contentValues.put("USER_TYPE", profile.userType);
            return db.update("USER", contentValues, "ID=?", new String[]{profile.id + ""});

        } catch (Exception e) {
        }
        return 0;
    }
}
