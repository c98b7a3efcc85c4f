/*
 * Exposes one SQLite database of five tables through an Android ContentProvider, and wraps the
 * common reads and writes in static helpers that go through the ContentResolver. A UriMatcher maps
 * each table path, and that path with a numeric "/#" segment, to a code. insert, delete, update,
 * query and getType all switch on that code, and every write posts notifyChange on the request URI
 * so cursors registered by query can refresh. The nested classes hold each table's content URI,
 * MIME types, column names and a Projection whose order the positional cursor reads depend on. The
 * download-record helpers store downloaded lengths per thread, keyed by path, which isDownloading2
 * and getDownloadStatus compare against files on disk and the store table's status column.
 */
package com.zenvarex.carbox.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zenvarex.carbox.base.Download;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carbox.vo.PackageVO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The only instance state is the open helper created in onCreate. The static helpers take a
 * Context and reach the data only by resolving AUTHORITY, so they go through whichever provider
 * the system has registered for that authority.
 */
public class StroeProvider extends ContentProvider {

    public static final String AUTHORITY = "com.zenvarex.store.storeprovider";
    private static final String DATABASE_NAME = "store.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * and recreates all five tables, so every stored row is lost.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Table names double as URI path segments: the matcher, the CREATE and DROP statements and the
     * CONTENT_URI fields all concatenate these same strings.
     */
    private static final String TABLE_FILEDOWNLOG  = "filedownlog";
    private static final String TABLE_TBRRSTORE    = "tbRrStore";
    private static final String TABLE_UPDATE       = "tbUpdate";
    private static final String TABLE_TBCMSTORE    = "tbCmStore";
    private static final String TABLE_TBAUDIOSTORE = "tbAudioStore";

    private static final String TAG = "ContactProvider";
    /**
     * Codes come in pairs per table. The x01 code matches the bare table path, and the x02 code
     * matches that path followed by one numeric segment.
     */
    private static final int DOWNLOG = 101;
    private static final int DOWNLOG_THREADID = 102;
    private static final int STORE = 201;
    private static final int STORE_ID = 202;
    private static final int UPDATE = 301;
    private static final int UPDATE_APPID = 302;
    private static final int MODELSTORE = 401;
    private static final int MODELSTORE_ID = 402;
    private static final int AUDIOSTORE = 501;
    private static final int AUDIOSTORE_ID = 502;

    private static final UriMatcher sUriMatcher;
    static {
        // With NO_MATCH, match() returns -1 for any URI not added below. That value lands in the
        // default branch that throws in getType, insert, delete and update; query has no default
        // branch.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, TABLE_FILEDOWNLOG, DOWNLOG);
        // "#" matches only a numeric segment, so for the x02 codes getPathSegments().get(1) is a
        // run of digits by the time it is concatenated into WHERE clauses. For example,
        // "filedownlog/7" matches with segment "7", while "filedownlog/abc" yields NO_MATCH.
        sUriMatcher.addURI(AUTHORITY, TABLE_FILEDOWNLOG + "/#", DOWNLOG_THREADID);

        sUriMatcher.addURI(AUTHORITY, TABLE_TBRRSTORE, STORE);
        sUriMatcher.addURI(AUTHORITY, TABLE_TBRRSTORE + "/#", STORE_ID);

        sUriMatcher.addURI(AUTHORITY, TABLE_UPDATE, UPDATE);
        sUriMatcher.addURI(AUTHORITY, TABLE_UPDATE + "/#", UPDATE_APPID);

        sUriMatcher.addURI(AUTHORITY, TABLE_TBCMSTORE, MODELSTORE);
        sUriMatcher.addURI(AUTHORITY, TABLE_TBCMSTORE + "/#", MODELSTORE_ID);

        sUriMatcher.addURI(AUTHORITY, TABLE_TBAUDIOSTORE, AUDIOSTORE);
        sUriMatcher.addURI(AUTHORITY, TABLE_TBAUDIOSTORE + "/#", AUDIOSTORE_ID);
    }

    /**
     * Created once in onCreate. store.db is opened or created lazily, on the first
     * getWritableDatabase call from insert, delete, update or query.
     */
    private SQLiteOpenHelper mOpenHelper;
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // The null factory argument selects the default cursor factory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when store.db does not yet exist, and again from onUpgrade. Each table
            // gets an autoincrement "_id" primary key, which insert appends to the Uri it returns.
            // save writes filedownlog rows as one row per path and thread id, holding that
            // thread's downloaded length.
            db.execSQL("CREATE TABLE " + TABLE_FILEDOWNLOG + " ("
                    + DownloadRecordClass.DOWNLOAD_RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DownloadRecordClass.DOWNLOAD_PATH + " TEXT,"
                    + DownloadRecordClass.THREAD_ID + " INTEGER,"
                    + DownloadRecordClass.DOWNLOAD_LENGTH + " INTEGER"
                    + ");");
            // The helpers find tbRrStore rows by appId, while the item URI finds them by _id. Both
            // insertOrUpdateAppStore overloads write kind as 0.
            db.execSQL("CREATE TABLE " + TABLE_TBRRSTORE + " ("
                    + StroeClass.STORE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + StroeClass.STORE_APPID + " INTEGER,"
                    + StroeClass.STORE_APPNAME + " TEXT,"
                    + StroeClass.STORE_PNAME + " TEXT,"
                    + StroeClass.STORE_VERSION + " TEXT,"
                    + StroeClass.STORE_STATUS +" INTEGER,"
                    + StroeClass.STORE_KIND +" INTEGER,"
                    + StroeClass.STORE_ICON + " TEXT,"
                    + StroeClass.STORE_SIZE +" TEXT,"
                    + StroeClass.STORE_APKPATH +" TEXT"
                    + ");");
            // tbUpdate keeps appId apart from _id. The item URI and every helper look rows up by
            // appId, so if several rows shared one appId, an item update or delete would touch
            // them all.
            db.execSQL("CREATE TABLE " + TABLE_UPDATE + " ("
                    + UpdateClass.UPDATE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + UpdateClass.UPDATE_APPID + " INTEGER,"
                    + UpdateClass.UPDATE_APPNAME + " TEXT,"
                    + UpdateClass.UPDATE_PNAME + " TEXT,"
                    + UpdateClass.UPDATE_VERSION + " TEXT,"
                    + UpdateClass.UPDATE_APKURI + " TEXT,"
                    + UpdateClass.UPDATE_ICON + " TEXT,"
                    + UpdateClass.UPDATE_NEEDUPDATE + " INTEGER,"
                    + UpdateClass.UPDATE_STATUS + " INTEGER,"
                    + UpdateClass.UPDATE_APKPATH + " TEXT,"
                    + UpdateClass.UPDATE_SIZE + " TEXT"
                    + ");");
            // In tbCmStore the brand and name columns are INTEGER while their _zh and _en forms
            // are TEXT; getAllModelList reads brand and name with getInt to match.
            db.execSQL("CREATE TABLE " + TABLE_TBCMSTORE + " ("
                    + ModelStroeClass.MODELSTORE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ModelStroeClass.MODELSTORE_CARID + " INTEGER,"
                    + ModelStroeClass.MODELSTORE_BRAND + " INTEGER,"
                    + ModelStroeClass.MODELSTORE_NAME + " INTEGER,"
                    + ModelStroeClass.MODELSTORE_BRAND_ZH + " TEXT,"
                    + ModelStroeClass.MODELSTORE_BRAND_EN + " TEXT,"
                    + ModelStroeClass.MODELSTORE_NAME_ZH + " TEXT,"
                    + ModelStroeClass.MODELSTORE_NAME_EN + " TEXT,"
                    + ModelStroeClass.MODELSTORE_STATUS + " INTEGER,"
                    + ModelStroeClass.MODELSTORE_VERSION +" INTEGER,"
                    + ModelStroeClass.MODELSTORE_FILENAME +" TEXT,"
                    + ModelStroeClass.MODELSTORE_FILEPATH + " TEXT,"
                    + ModelStroeClass.MODELSTORE_FILESIZE +" INTEGER"
                    + ");");
            // In tbAudioStore the brand id is stored under the column name "brand", and status is
            // declared TEXT, while the other tables declare status INTEGER.
            db.execSQL("CREATE TABLE " + TABLE_TBAUDIOSTORE + " ("
                    + AudioStroeClass.AUDIOSTORE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + AudioStroeClass.AUDIOSTORE_AUDIOID + " INTEGER,"
                    + AudioStroeClass.AUDIOSTORE_NAME + " TEXT,"
                    + AudioStroeClass.AUDIOSTORE_SOUNDNAME + " TEXT,"
                    + AudioStroeClass.AUDIOSTORE_BRAND_ZH + " TEXT,"
                    + AudioStroeClass.AUDIOSTORE_BRAND_EN + " TEXT,"
                    + AudioStroeClass.AUDIOSTORE_NAME_ZH + " TEXT,"
                    + AudioStroeClass.AUDIOSTORE_NAME_EN + " TEXT,"
                    + AudioStroeClass.AUDIOSTORE_VERSION + " INTEGER,"
                    + AudioStroeClass.AUDIOSTORE_STATUS +" TEXT,"
                    + AudioStroeClass.AUDIOSTORE_FILEPATH +" TEXT,"
                    + AudioStroeClass.AUDIOSTORE_SIZE +" INTEGER,"
                    + AudioStroeClass.AUDIOSTORE_CONFIGURATION +" TEXT,"
                    + AudioStroeClass.AUDIOSTORE_BRAND_ID +" INTEGER"
                    + ");");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The upgrade path keeps no data: it logs, drops every table if present and rebuilds
            // the schema through onCreate.
            MeLog.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TBRRSTORE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILEDOWNLOG);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPDATE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TBCMSTORE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TBAUDIOSTORE);
            // Recreating after the drops leaves the same five empty tables that a fresh install
            // gets.
            onCreate(db);
        }
    }
    @Override
    public boolean onCreate() {
        // Returning true reports a successful load. The database file is not opened here, only on
        // the first getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }
    @Override
    public String getType(Uri uri) {
        // Collection codes return the table's vnd.android.cursor.dir type and "/#" codes return
        // its vnd.android.cursor.item type. For example, tbUpdate/12 gives
        // "vnd.android.cursor.item/vnd.zenvarex.store.update".
        switch (sUriMatcher.match(uri)) {
        case DOWNLOG:
            return DownloadRecordClass.CONTENT_TYPE;
        case DOWNLOG_THREADID:
            return DownloadRecordClass.CONTENT_ITEM_TYPE;
        case STORE:
            return StroeClass.CONTENT_TYPE;
        case STORE_ID:
            return StroeClass.CONTENT_ITEM_TYPE;
        case UPDATE:
            return UpdateClass.CONTENT_TYPE;
        case UPDATE_APPID:
            return UpdateClass.CONTENT_ITEM_TYPE;
        case MODELSTORE:
            return ModelStroeClass.CONTENT_TYPE;
        case MODELSTORE_ID:
            return ModelStroeClass.CONTENT_ITEM_TYPE;
        case AUDIOSTORE:
            return AudioStroeClass.CONTENT_TYPE;
        case AUDIOSTORE_ID:
            return AudioStroeClass.CONTENT_ITEM_TYPE;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Uri result = null;
        // Only collection URIs are accepted for insert. An item URI such as tbRrStore/3 falls to
        // the default branch and throws IllegalArgumentException before anything is written.
        switch (sUriMatcher.match(uri)) {
        case DOWNLOG:
            long id = db.insert(TABLE_FILEDOWNLOG , null, initialValues);
            MeLog.e(TAG, "Insert row id:" + id);
            if (id != -1) {
                result = ContentUris.withAppendedId(DownloadRecordClass.CONTENT_URI, id);
            }
            break;
        case STORE:
            long id1 = db.insert(TABLE_TBRRSTORE , null, initialValues);
            MeLog.e(TAG, "Insert row id:" + id1);
            if (id1 != -1) {
                result = ContentUris.withAppendedId(StroeClass.CONTENT_URI, id1);
            }
            break;
        case UPDATE:
            long id2 = db.insert(TABLE_UPDATE , null, initialValues);
            MeLog.e(TAG, "Insert row id:" + id2);
            if (id2 != -1) {
                result = ContentUris.withAppendedId(StroeClass.CONTENT_URI, id2);
            }
            break;
        case MODELSTORE:
            long id3 = db.insert(TABLE_TBCMSTORE , null, initialValues);
            MeLog.e(TAG, "Insert row id:" + id3);
            if (id3 != -1) {
                result = ContentUris.withAppendedId(ModelStroeClass.CONTENT_URI, id3);
            }
            break;
        case AUDIOSTORE:
            long id4 = db.insert(TABLE_TBAUDIOSTORE , null, initialValues);
            Log.e(TAG, "Insert row id:" + id4);
            if (id4 != -1) {
                result = ContentUris.withAppendedId(AudioStroeClass.CONTENT_URI, id4);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the request URI are notified whether or not the insert produced a row.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        // Collection codes pass the caller's selection and arguments straight through; item codes
        // build their own WHERE clause from the numeric path segment.
        switch (sUriMatcher.match(uri)) {
        case DOWNLOG:
            MeLog.e("rrr", "dd");
            count = db.delete(TABLE_FILEDOWNLOG, selection, selectionArgs);
            MeLog.e("rrr", "dd" + count);
            break;
        case DOWNLOG_THREADID:
            // For filedownlog the item segment is a thread id, not the _id. A delete on
            // filedownlog/2 therefore removes every row whose threadid is 2, across all paths,
            // narrowed only by the optional selection.
            String id = uri.getPathSegments().get(1);
            // The extra selection is ANDed in parentheses: segment "2" with selection "downpath =
            // 'a'" gives "threadid= 2 AND (downpath = 'a')". selectionArgs are not passed in the
            // item branches of delete, so an added selection must carry its values inline.
            count = db.delete(
                    TABLE_FILEDOWNLOG,
                    DownloadRecordClass.THREAD_ID
                            + "= "
                            + id
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')'
                                    : ""), null);
            break;
        case STORE:
            count = db.delete(TABLE_TBRRSTORE, selection, selectionArgs);
            break;
        case STORE_ID:
            String id1 = uri.getPathSegments().get(1);
            // For tbRrStore the segment is compared with the _id primary key, so at most one row
            // matches.
            count = db.delete(
                    TABLE_TBRRSTORE,
                    StroeClass.STORE_ID
                            + "= "
                            + id1
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')'
                                    : ""), null);
            break;
        case UPDATE:
            count = db.delete(TABLE_UPDATE, selection, selectionArgs);
            break;
        case UPDATE_APPID:
            String id2 = uri.getPathSegments().get(1);
            // The tbUpdate item segment is matched against appId rather than _id. That is why
            // updateTBStatus, updateIgnore and isExistInUpdateTb address a row by appending the
            // app id to UpdateClass.CONTENT_URI.
            count = db.delete(
                    TABLE_UPDATE,
                    UpdateClass.UPDATE_APPID
                            + "= "
                            + id2
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')'
                                    : ""), null);
            break;
        case MODELSTORE:
            count = db.delete(TABLE_TBCMSTORE, selection, selectionArgs);
            break;
        case MODELSTORE_ID:
            String id3 = uri.getPathSegments().get(1);
            count = db.delete(
                    TABLE_TBCMSTORE,
                    ModelStroeClass.MODELSTORE_ID
                            + "= "
                            + id3
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')'
                                    : ""), null);
            break;
        case AUDIOSTORE:
            count = db.delete(TABLE_TBAUDIOSTORE, selection, selectionArgs);
            break;
        case AUDIOSTORE_ID:
            String id4 = uri.getPathSegments().get(1);
            count = db.delete(
                    TABLE_TBAUDIOSTORE,
                    AudioStroeClass.AUDIOSTORE_ID
                            + "= "
                            + id4
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')'
                                    : ""), null);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The notification goes out on the exact URI given, even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Mirrors delete: collection codes use the caller's selection, and item codes put the key
    // condition before it. Here selectionArgs are forwarded in every branch, so "?" placeholders
    // in an added selection bind normally.
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    int count;
    switch (sUriMatcher.match(uri)) {
    case DOWNLOG:
        count = db.update(TABLE_FILEDOWNLOG, values, selection, selectionArgs);
        break;
    case DOWNLOG_THREADID:
        String id = uri.getPathSegments().get(1);
        // As in delete, the filedownlog segment filters threadid, so one call can change rows of
        // several paths that share a thread id.
        count = db.update(
                TABLE_FILEDOWNLOG,
                values,
                DownloadRecordClass.THREAD_ID
                        + "= "
                        + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
        break;
    case STORE:
        count = db.update(TABLE_TBRRSTORE, values, selection, selectionArgs);
        break;
    case STORE_ID:
        String id1 = uri.getPathSegments().get(1);
        count = db.update(
                TABLE_TBRRSTORE,
                values,
                StroeClass.STORE_ID
                        + "= "
                        + id1
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
        break;
    case UPDATE:
        count = db.update(TABLE_UPDATE, values, selection, selectionArgs);
        break;
    case UPDATE_APPID:
        String id2 = uri.getPathSegments().get(1);
        // Keyed by appId, which lets updateStatus set the update-table status for the same app it
        // just updated in tbRrStore.
        count = db.update(TABLE_UPDATE, values, UpdateClass.UPDATE_APPID
            + "= "
            + id2
            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
        break;
    case MODELSTORE:
        count = db.update(TABLE_TBCMSTORE, values, selection, selectionArgs);
        break;
    case MODELSTORE_ID:
        String id3 = uri.getPathSegments().get(1);
        count = db.update(TABLE_TBCMSTORE, values, ModelStroeClass.MODELSTORE_ID
            + "= "
            + id3
            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
        break;
    case AUDIOSTORE:
        count = db.update(TABLE_TBAUDIOSTORE, values, selection, selectionArgs);
        break;
    case AUDIOSTORE_ID:
        String id4 = uri.getPathSegments().get(1);
        count = db.update(TABLE_TBAUDIOSTORE, values, AudioStroeClass.AUDIOSTORE_ID
            + "= "
            + id4
            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
        break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
    }
    // Returns how many rows the WHERE clause touched, 0 when none matched. The static upsert
    // helpers check for a row first and insert instead when there is none.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
    }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // SQLiteQueryBuilder lets item URIs add their key condition with appendWhere. qb.query
        // then ANDs the caller's selection onto that condition.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case DOWNLOG:
                qb.setTables(TABLE_FILEDOWNLOG);
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
            case DOWNLOG_THREADID:
                qb.setTables(TABLE_FILEDOWNLOG);
                // Keyed the same way as delete and update: filedownlog/N filters on threadid, and
                // tbUpdate/N filters on appId.
                qb.appendWhere(DownloadRecordClass.THREAD_ID + "= " + uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
            case STORE:
                qb.setTables(TABLE_TBRRSTORE);
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
            case STORE_ID:
                qb.setTables(TABLE_TBRRSTORE);
                qb.appendWhere(StroeClass.STORE_ID + "= " + uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
            case UPDATE:
                qb.setTables(TABLE_UPDATE);
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
            case UPDATE_APPID:
                qb.setTables(TABLE_UPDATE);
                qb.appendWhere(UpdateClass.UPDATE_APPID + "= " + uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
            case MODELSTORE:
                qb.setTables(TABLE_TBCMSTORE);
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
            case MODELSTORE_ID:
                qb.setTables(TABLE_TBCMSTORE);
                // The constant used here is StroeClass.STORE_ID, whose value "_id" is the same
                // column name as MODELSTORE_ID, so tbCmStore/N selects by primary key.
                qb.appendWhere(StroeClass.STORE_ID + "= " + uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
            case AUDIOSTORE:
                qb.setTables(TABLE_TBAUDIOSTORE);
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
            case AUDIOSTORE_ID:
                qb.setTables(TABLE_TBAUDIOSTORE);
                // Likewise "_id" is the primary key column of tbAudioStore, so tbAudioStore/N
                // selects a single row.
                qb.appendWhere(StroeClass.STORE_ID + "= " + uri.getPathSegments().get(1));
                if (TextUtils.isEmpty(sortOrder)) {
                }
                break;
        }
        // A writable handle is used for reads too. Opening it here creates store.db through
        // onCreate if no earlier call has.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the request URI ties this cursor to the notifyChange calls made by insert,
        // delete and update on the same URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    /**
     * Contract for the filedownlog table: its content URI, MIME types and column names, used by
     * the download-record helpers at the end of this class.
     */
    public static class DownloadRecordClass {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_FILEDOWNLOG);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + "vnd.zenvarex.store."
                + TABLE_FILEDOWNLOG;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + "vnd.zenvarex.store." + TABLE_FILEDOWNLOG;
        /**
         * getData reads positions 2 and 3 of this array as thread id and downloaded length, so
         * reordering the array changes what that map holds.
         */
        public static final String[] Projection = {
                DownloadRecordClass.DOWNLOAD_RECORD_ID,
                DownloadRecordClass.DOWNLOAD_PATH,
                DownloadRecordClass.THREAD_ID,
                DownloadRecordClass.DOWNLOAD_LENGTH };

        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String DOWNLOAD_RECORD_ID = "_id";

        public static final String DOWNLOAD_PATH = "downpath";
        public static final String THREAD_ID = "threadid"; // 所属线程ID
        public static final String DOWNLOAD_LENGTH = "downlength"; // 已下载文件长度
    }
    /**
     * Contract for tbRrStore. Its MIME subtype is the literal "stroe" rather than the table name.
     */
    public static class StroeClass {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_TBRRSTORE);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + "vnd.zenvarex.store."
                + "stroe";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + "vnd.zenvarex.store." + "stroe";
        /**
         * getAllList reads this array by position (1 appId, 2 appname, 3 pname, 4 version, 7
         * icon), so inserting or moving an entry shifts those reads.
         */
        public static final String[] Projection = { StroeClass.STORE_ID,
                StroeClass.STORE_APPID, StroeClass.STORE_APPNAME, StroeClass.STORE_PNAME,
                StroeClass.STORE_VERSION, StroeClass.STORE_STATUS, 
                StroeClass.STORE_KIND, StroeClass.STORE_ICON, StroeClass.STORE_SIZE,
                StroeClass.STORE_APKPATH };

        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String STORE_ID = "_id";
        public static final String STORE_APPID = "appId";
        public static final String STORE_APPNAME = "appname";
        public static final String STORE_PNAME = "pname";
        public static final String STORE_VERSION = "version";
        public static final String STORE_STATUS = "status";
        public static final String STORE_KIND = "kind";
        public static final String STORE_ICON = "icon";
        public static final String STORE_SIZE = "size";
        public static final String STORE_APKPATH = "apkpath";

    }
    /**
     * Contract for tbCmStore. Its rows are matched by carId for upserts and status changes, and by
     * _id through the item URI.
     */
    public static class ModelStroeClass {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_TBCMSTORE);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + "vnd.zenvarex.store."
                + "modelstore";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + "vnd.zenvarex.store." + "modelstore";
        /**
         * getAllModelList reads these positions: 1 carId, 2 brand, 3 brand_zh, 4 brand_en, 5
         * name_zh, 6 name_en, 8 status, 10 filesize, 11 filepath, 12 name. The order differs from
         * the CREATE TABLE order, so positions must be taken from this array, not from the schema.
         */
        public static final String[] Projection = { 
           ModelStroeClass.MODELSTORE_ID,ModelStroeClass.MODELSTORE_CARID,ModelStroeClass.MODELSTORE_BRAND,ModelStroeClass.MODELSTORE_BRAND_ZH,
           ModelStroeClass.MODELSTORE_BRAND_EN,ModelStroeClass.MODELSTORE_NAME_ZH,ModelStroeClass.MODELSTORE_NAME_EN,
           ModelStroeClass.MODELSTORE_VERSION,ModelStroeClass.MODELSTORE_STATUS,ModelStroeClass.MODELSTORE_FILENAME,
           ModelStroeClass.MODELSTORE_FILESIZE,ModelStroeClass.MODELSTORE_FILEPATH,ModelStroeClass.MODELSTORE_NAME
                };

        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String MODELSTORE_ID = "_id";
        public static final String MODELSTORE_CARID = "carId";
        public static final String MODELSTORE_BRAND = "brand";
        public static final String MODELSTORE_NAME = "name";
        public static final String MODELSTORE_BRAND_ZH = "brand_zh";
        public static final String MODELSTORE_BRAND_EN = "brand_en";
        public static final String MODELSTORE_NAME_ZH = "name_zh";
        public static final String MODELSTORE_NAME_EN = "name_en";
        public static final String MODELSTORE_STATUS = "status";
        public static final String MODELSTORE_VERSION = "version";
        public static final String MODELSTORE_FILENAME = "filename";
        public static final String MODELSTORE_FILEPATH = "filepath";
        public static final String MODELSTORE_FILESIZE = "filesize";

    }
    /**
     * Contract for tbAudioStore. Its rows are matched by audioId for upserts and status changes,
     * and by _id through the item URI.
     */
    public static class AudioStroeClass {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_TBAUDIOSTORE);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + "vnd.zenvarex.store."
                + "audiostore";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"  + "vnd.zenvarex.store." + "audiostore";
        /**
         * getAllAudioList reads these positions: 1 audioId, 2 name, 3 soundName, 4 brand_zh, 5
         * brand_en, 6 name_zh, 7 name_en, 9 status, 10 size, 11 filepath, 12 configuration, 13
         * brand.
         */
        public static final String[] Projection = { 
           AudioStroeClass.AUDIOSTORE_ID,AudioStroeClass.AUDIOSTORE_AUDIOID,AudioStroeClass.AUDIOSTORE_NAME,AudioStroeClass.AUDIOSTORE_SOUNDNAME,
           AudioStroeClass.AUDIOSTORE_BRAND_ZH,AudioStroeClass.AUDIOSTORE_BRAND_EN,AudioStroeClass.AUDIOSTORE_NAME_ZH,AudioStroeClass.AUDIOSTORE_NAME_EN,
           AudioStroeClass.AUDIOSTORE_VERSION,AudioStroeClass.AUDIOSTORE_STATUS,AudioStroeClass.AUDIOSTORE_SIZE,AudioStroeClass.AUDIOSTORE_FILEPATH,AudioStroeClass.AUDIOSTORE_CONFIGURATION,AudioStroeClass.AUDIOSTORE_BRAND_ID
                };

        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String AUDIOSTORE_ID = "_id";
        public static final String AUDIOSTORE_AUDIOID = "audioId";
        public static final String AUDIOSTORE_NAME = "name";
        public static final String AUDIOSTORE_SOUNDNAME = "soundName";
        public static final String AUDIOSTORE_BRAND_ZH = "brand_zh";
        public static final String AUDIOSTORE_BRAND_EN = "brand_en";
        public static final String AUDIOSTORE_NAME_ZH = "name_zh";
        public static final String AUDIOSTORE_NAME_EN = "name_en";
        public static final String AUDIOSTORE_VERSION = "version";
        public static final String AUDIOSTORE_STATUS = "status";
        public static final String AUDIOSTORE_FILEPATH = "filepath";
        public static final String AUDIOSTORE_SIZE = "size";
        public static final String AUDIOSTORE_CONFIGURATION = "configuration";
        /**
         * The brand id lives in a column named "brand", so this constant's name and its column
         * name differ.
         */
        public static final String AUDIOSTORE_BRAND_ID = "brand";
        
    }

    /**
     * Contract for tbUpdate. Its item URI appends an appId, not an _id, as the provider branches
     * treat it.
     */
    public static class UpdateClass {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_UPDATE);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + "vnd.zenvarex.store."
                + "update";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + "vnd.zenvarex.store." + "update";
        public static final String[] Projection = { UpdateClass.UPDATE_ID, 
                UpdateClass.UPDATE_APPID, UpdateClass.UPDATE_APPNAME, 
                UpdateClass.UPDATE_PNAME, UpdateClass.UPDATE_VERSION,
                UpdateClass.UPDATE_APKURI, UpdateClass.UPDATE_ICON, 
                UpdateClass.UPDATE_NEEDUPDATE, UpdateClass.UPDATE_STATUS,
                UpdateClass.UPDATE_APKPATH, UpdateClass.UPDATE_SIZE
                };

        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String UPDATE_ID = "_id";
        public static final String UPDATE_APPID = "appId";
        public static final String UPDATE_APPNAME = "appname";
        public static final String UPDATE_PNAME = "pname";
        public static final String UPDATE_VERSION = "version";
        public static final String UPDATE_APKURI = "apkUri";
        public static final String UPDATE_ICON = "icon";
        /**
         * Holds the flag that updateIgnore sets and that getUpdateInfoCountFormUpdateTb counts
         * when it equals 1.
         */
        public static final String UPDATE_NEEDUPDATE = "needUpdate";
        public static final String UPDATE_STATUS = "status";
        public static final String UPDATE_APKPATH = "apkpath";
        public static final String UPDATE_SIZE = "size";

    }
    /**
     * 获取所有的条记录
     * @param context
     * @return
     */
    public static ArrayList<AppSoft>getAllList(Context context){
        // Selects tbRrStore rows whose status is 1 or 2 and maps each one to an AppSoft. It mixes
        // positional reads from StroeClass.Projection with getColumnIndex lookups, and returns an
        // empty list when nothing matches.
        ArrayList<AppSoft> lst = new ArrayList<AppSoft>();
        Cursor cur =context.getContentResolver().query(StroeClass.CONTENT_URI,
                StroeClass.Projection, "status = 1 or status = 2", null, null);
        // This loop visits every row and handles the empty case: isAfterLast is true for a cursor
        // with no rows, so the body never runs.
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
            AppSoft ret = new AppSoft();
            // ret.id receives appId from position 1, not the row's _id from position 0.
            ret.id = cur.getInt(1);
            ret.name = cur.getString(2);
            ret.pname = cur.getString(3);
            ret.version = cur.getString(4);
            // Every returned app has status 0, even though only rows with a stored status of 1 or
            // 2 were selected.
            ret.status = 0;
            ret.icon = cur.getString(7);
            ret.apkPath = cur.getString(cur.getColumnIndex(StroeClass.STORE_APKPATH));
            ret.size = cur.getString(cur.getColumnIndex(StroeClass.STORE_SIZE));
            lst.add(ret);
        }
        if (cur != null) {
            cur.close();
        }
        return lst;
        
    }

    /**
     * 获取所有的记录
     * @param context
     * @return
     */
    public static ArrayList<CarModel>getAllModelList(Context context){
        ArrayList<CarModel> lst = new ArrayList<CarModel>();
        // Applies the same status filter to tbCmStore and builds one CarModel per row from
        // ModelStroeClass.Projection positions.
        Cursor cur =context.getContentResolver().query(ModelStroeClass.CONTENT_URI,
                ModelStroeClass.Projection, "status = 1 or status = 2", null, null);
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
            CarModel ret = new CarModel();
            ret.carid = cur.getInt(1);
            ret.brand = cur.getInt(2);
            // Position 12 is the INTEGER name column; the localised names come from positions 5
            // and 6.
            ret.name = cur.getInt(12);
            ret.brandStringChinese = cur.getString(3);
            ret.brandStringEnglish = cur.getString(4);
            ret.nameStringChinese = cur.getString(5);
            ret.nameStringEnglish = cur.getString(6);
            ret.downloadStatus = cur.getInt(8);
            // filename is read from position 6, the same name_en column as nameStringEnglish.
            // fileurl comes from the filepath column at position 11.
            ret.filename = cur.getString(6);
            ret.fileurl = cur.getString(11);
            ret.filesize = cur.getLong(10);
            lst.add(ret);
        }
        if (cur != null) {
            cur.close();
        }
        return lst;
        
    }

    /**
     * 获取所有音效的记录
     * @param context
     * @return
     */
    public static ArrayList<CarModel>getAllAudioList(Context context){
        ArrayList<CarModel> lst = new ArrayList<CarModel>();
        // Filters tbAudioStore on status 1 or 2 and fills CarModel objects. The audioId column
        // goes into carid, and the "brand" id column goes into brand.
        Cursor cur =context.getContentResolver().query(AudioStroeClass.CONTENT_URI,
                AudioStroeClass.Projection, "status = 1 or status = 2", null, null);
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
            CarModel ret = new CarModel();
            ret.carid = cur.getInt(1);
            ret.setName(cur.getString(2));
            ret.soundName = cur.getString(3);
            ret.brandStringChinese = cur.getString(4);
            ret.brandStringEnglish = cur.getString(5);
            ret.nameStringChinese = cur.getString(6);
            ret.nameStringEnglish = cur.getString(7);
            ret.downloadStatus = cur.getInt(9);
            // filename takes position 7, the name_en value also stored in nameStringEnglish.
            ret.filename = cur.getString(7);
            ret.fileurl = cur.getString(11);
            ret.filesize = cur.getLong(10);
            // Positions 12 and 13 are configuration and brand, the last two entries of
            // AudioStroeClass.Projection.
            ret.configuration=cur.getString(12);
            ret.brand = cur.getInt(13);
            lst.add(ret);
        }
        if (cur != null) {
            cur.close();
        }
        return lst;
        
    }

    /**
     * 安装一个新软件或者更新软件时调用的方法不存在就插入，存在就更新
     * 
     * @param context
     * @param appSoft
     * @return boolean
     */
    public static boolean insertOrUpdateAppStore(Context context, AppSoft appSoft) {
        boolean result = false;
        // Builds a full tbRrStore row from appSoft, with kind fixed at 0, then upserts it by
        // appId. The returned flag stays false on every path, since neither branch assigns result.
        ContentValues ctV = new ContentValues();
        ctV.put(StroeClass.STORE_APPID, appSoft.id);
        ctV.put(StroeClass.STORE_APPNAME, appSoft.name);
        ctV.put(StroeClass.STORE_PNAME, appSoft.pname);
        ctV.put(StroeClass.STORE_VERSION, appSoft.version);
        ctV.put(StroeClass.STORE_STATUS, appSoft.status);
        ctV.put(StroeClass.STORE_ICON, appSoft.icon);
        ctV.put(StroeClass.STORE_KIND, 0);
        ctV.put(StroeClass.STORE_SIZE, appSoft.size);
        ctV.put(StroeClass.STORE_APKPATH, appSoft.apkPath);

        // 存在就更新，不存在就插入
        if (appSoft.id != 0 && isExistInStoreTb(context, appSoft.id)) {
            // Reached only for a nonzero appId that already has a row; the appId WHERE clause
            // rewrites every row carrying that appId. An id of 0 or below never finds a row, so it
            // always inserts a new one.
            context.getContentResolver().update(StroeClass.CONTENT_URI, ctV,
                    StroeClass.STORE_APPID + " = " + appSoft.id, null);
        } else {
            context.getContentResolver().insert(StroeClass.CONTENT_URI, ctV);
        }

        return result;
    }

    /**
     * 安装一个新软件或者更新软件时调用的方法不存在就插入，存在就更新
     * 
     * @param context
     * @param appSoft
     * @return boolean
     */
    public static boolean insertOrUpdateAppStore(Context context, PackageVO appSoft) {
        boolean result = false;
        ContentValues ctV = new ContentValues();
        // Performs the same upsert as the AppSoft overload but reads fields from a PackageVO.
        // getAppID() must hold a decimal integer, because Integer.parseInt throws
        // NumberFormatException otherwise; for example, "42" stores appId 42.
        ctV.put(StroeClass.STORE_APPID, Integer.parseInt(appSoft.getAppID()));
        ctV.put(StroeClass.STORE_APPNAME, appSoft.getNickName());
        ctV.put(StroeClass.STORE_PNAME, appSoft.getFullName());
        ctV.put(StroeClass.STORE_VERSION, appSoft.getCurrVersion());
        ctV.put(StroeClass.STORE_STATUS, appSoft.mDownloadStatus);
        ctV.put(StroeClass.STORE_ICON, appSoft.getAvatar());
        ctV.put(StroeClass.STORE_KIND, 0);
        ctV.put(StroeClass.STORE_SIZE, appSoft.getSize());
        ctV.put(StroeClass.STORE_APKPATH, appSoft.mApkPath);

        // 存在就更新，不存在就插入
        if (Integer.parseInt(appSoft.getAppID()) != 0
                && isExistInStoreTb(context, Integer.parseInt(appSoft.getAppID()))) {
            context.getContentResolver().update(StroeClass.CONTENT_URI, ctV,
                    StroeClass.STORE_APPID + " = " + Integer.parseInt(appSoft.getAppID()), null);
        } else {
            context.getContentResolver().insert(StroeClass.CONTENT_URI, ctV);
        }

        return result;
    }

    /**
     * 车型包不存在就插入，存在就更新 表名是tbCmStore 功能是车型包更新，安装时调用的插入或者更新的方法
     * @param context
     * @param model
     * @return boolean
     */
    public static boolean insertOrUpdateModelStore(Context context, CarModel model) {
        boolean result = false;
        // Upserts a tbCmStore row keyed by carId, writing fileurl into the filepath column and
        // fileVersion into version. result is never changed from false.
        ContentValues ctV = new ContentValues();
        ctV.put(ModelStroeClass.MODELSTORE_CARID, model.carid);
        ctV.put(ModelStroeClass.MODELSTORE_BRAND, model.brand);
        ctV.put(ModelStroeClass.MODELSTORE_NAME, model.name);
        ctV.put(ModelStroeClass.MODELSTORE_VERSION, model.fileVersion);
        ctV.put(ModelStroeClass.MODELSTORE_STATUS, model.downloadStatus);
        ctV.put(ModelStroeClass.MODELSTORE_FILENAME, model.filename);
        ctV.put(ModelStroeClass.MODELSTORE_FILESIZE, model.filesize);
        ctV.put(ModelStroeClass.MODELSTORE_FILEPATH, model.fileurl);
        ctV.put(ModelStroeClass.MODELSTORE_BRAND_ZH, model.brandStringChinese);
        ctV.put(ModelStroeClass.MODELSTORE_BRAND_EN, model.brandStringEnglish);
        ctV.put(ModelStroeClass.MODELSTORE_NAME_ZH, model.nameStringChinese);
        ctV.put(ModelStroeClass.MODELSTORE_NAME_EN, model.nameStringEnglish);

        // 存在就更新，不存在就插入
        if (model.carid != 0 && isExistInModelStoreTb(context, model.carid)) {
            // A carId of 0 or below never passes isExistInModelStoreTb, so such models are always
            // inserted as new rows.
            context.getContentResolver().update(ModelStroeClass.CONTENT_URI, ctV,
                    ModelStroeClass.MODELSTORE_CARID + " = " + model.carid, null);
        } else {
            context.getContentResolver().insert(ModelStroeClass.CONTENT_URI, ctV);
        }

        return result;
    }

    /**
     * 音效包不存在就插入，存在就更新 表名是tbAudioStore
     * @param context
     * @param audio
     * @return boolean
     */
    public static boolean insertOrUpdateAudioStore(Context context, CarModel audio) {
        boolean result = false;
        // Upserts a tbAudioStore row keyed by audioId, taking that id from the CarModel's carid
        // field. The returned flag stays false.
        ContentValues ctV = new ContentValues();
        ctV.put(AudioStroeClass.AUDIOSTORE_AUDIOID, audio.carid);
        ctV.put(AudioStroeClass.AUDIOSTORE_NAME, audio.getName());
        ctV.put(AudioStroeClass.AUDIOSTORE_SOUNDNAME, audio.soundName);
        ctV.put(AudioStroeClass.AUDIOSTORE_SIZE, audio.filesize);
        ctV.put(AudioStroeClass.AUDIOSTORE_FILEPATH, audio.fileurl);
        ctV.put(AudioStroeClass.AUDIOSTORE_STATUS, audio.downloadStatus);
        ctV.put(AudioStroeClass.AUDIOSTORE_BRAND_ZH, audio.brandStringChinese);
        ctV.put(AudioStroeClass.AUDIOSTORE_BRAND_EN, audio.brandStringEnglish);
        ctV.put(AudioStroeClass.AUDIOSTORE_NAME_ZH, audio.nameStringChinese);
        ctV.put(AudioStroeClass.AUDIOSTORE_NAME_EN, audio.nameStringEnglish);
        ctV.put(AudioStroeClass.AUDIOSTORE_CONFIGURATION, audio.configuration);
        ctV.put(AudioStroeClass.AUDIOSTORE_BRAND_ID, audio.brand);

        // 存在就更新，不存在就插入
        if (audio.carid != 0 && isExistInAudioStoreTb(context, audio.carid)) {
            // Updates every row whose audioId equals audio.carid. A zero or negative carid skips
            // this branch and inserts.
            context.getContentResolver().update(AudioStroeClass.CONTENT_URI, ctV,
                    AudioStroeClass.AUDIOSTORE_AUDIOID + " = " + audio.carid, null);
        } else {
            context.getContentResolver().insert(AudioStroeClass.CONTENT_URI, ctV);
        }

        return result;
    }

    /**
     * Sets status on the tbUpdate row for appId by addressing tbUpdate/appId, which the provider
     * matches on the appId column. appId is written back unchanged alongside status, and ids of 0
     * or below make no call.
     */
    public static void updateTBStatus(Context context, int appId, int status) {
        if (appId > 0) {
            ContentValues ctV = new ContentValues();
            ctV.put(UpdateClass.UPDATE_APPID, appId);
            ctV.put(UpdateClass.UPDATE_STATUS, status);
            context.getContentResolver()
                    .update(
                            Uri.withAppendedPath(UpdateClass.CONTENT_URI, appId + ""), ctV,
                            null,
                            null);
        }
    }
    /**
     * Applies one status to both tables for an app: tbRrStore rows through an appId WHERE clause,
     * and the tbUpdate row through its appId item URI. The same ContentValues, including appId
     * itself, are reused for both updates, and non-positive ids do nothing.
     */
    public static void updateStatus(Context context, int appId, int status) {
        if (appId > 0) {
            ContentValues ctV = new ContentValues();
            ctV.put(StroeClass.STORE_APPID, appId);
            ctV.put(StroeClass.STORE_STATUS, status);
            context.getContentResolver().update(StroeClass.CONTENT_URI, ctV, StroeClass.STORE_APPID + " = " + appId, null);
            context.getContentResolver().update(
                            Uri.withAppendedPath(UpdateClass.CONTENT_URI, appId + ""), ctV, null,
                            null);
        }
    }
    /**
     * Sets status on tbCmStore rows whose carId equals modelId, binding the id as a selection
     * argument. StroeClass.STORE_STATUS works as the key because its value "status" is also
     * tbCmStore's column name. Ids of 0 or below are skipped.
     */
    public static void updateModelStatus(Context context, int modelId, int status) {
        if (modelId > 0) {
            ContentValues ctV = new ContentValues();
            ctV.put(ModelStroeClass.MODELSTORE_CARID, modelId);
            ctV.put(StroeClass.STORE_STATUS, status);
            context.getContentResolver().update(ModelStroeClass.CONTENT_URI, ctV, ModelStroeClass.MODELSTORE_CARID
                    + " = ?", new String[] { String.valueOf(modelId) });
        }
    }
    /**
     * Follows the same pattern for tbAudioStore, keyed by audioId; the status goes into that
     * table's "status" column.
     */
    public static void updateAudioStatus(Context context, int audioId, int status) {
        if (audioId > 0) {
            ContentValues ctV = new ContentValues();
            ctV.put(AudioStroeClass.AUDIOSTORE_AUDIOID, audioId);
            ctV.put(StroeClass.STORE_STATUS, status);
            context.getContentResolver().update(AudioStroeClass.CONTENT_URI, ctV, AudioStroeClass.AUDIOSTORE_AUDIOID
                    + " = ?", new String[] { String.valueOf(audioId) });
        }
    }
    /**
     * 卸载软件调用的方法
     * 根据PName来删除StoreInfo
     * 
     * @param context
     * @param pName
     * @return
     */
    public static int deleteStoreinfoByPName(Context context, String pName) {
        // Removes every tbRrStore row whose pname equals pName and returns how many were deleted.
        // String.valueOf turns a null pName into the text "null", so a null argument matches only
        // rows holding that literal text.
        int count = context.getContentResolver().delete(
                StroeClass.CONTENT_URI, StroeClass.STORE_PNAME + "= ?", new String[] { String.valueOf(pName) });
        return count;
    }

    /**
     * 根据name_en来删除车型包记录
     * 
     * @param mContext
     * @param filename
     * @return
     */
    public static int deleteModelByPName(Context mContext, String filename) {
        // Deletes tbCmStore rows by their name_en value rather than the filename column, and
        // returns the row count.
        int count = mContext.getContentResolver().delete(ModelStroeClass.CONTENT_URI,
                        ModelStroeClass.MODELSTORE_NAME_EN + "= ?", new String[] { String.valueOf(filename) });
        return count;
    }

    /**
     * 根据name来删除音效记录
     * 
     * @param mContext
     * @param filename
     * @return
     */
    public static int deleteAudioByPName(Context mContext, String filename) {
        // Deletes tbAudioStore rows whose name column equals the argument, and returns the count.
        int count = mContext.getContentResolver().delete(AudioStroeClass.CONTENT_URI,
                        AudioStroeClass.AUDIOSTORE_NAME + "= ?", new String[] { String.valueOf(filename) });
        return count;
    }

    /**
     * 判断某一条记录是否存在于store表中
     * 
     * @param context
     * @param appId
     * @return
     */
    private static boolean isExistInStoreTb(Context context, int appId) {
        // Returns false without querying for ids of 0 or below; otherwise any matching row makes
        // it true. The cursor is closed on both paths.
        if (appId > 0) {
            Cursor c = context.getContentResolver().query(StroeClass.CONTENT_URI,
                            StroeClass.Projection, StroeClass.STORE_APPID + " = " + appId, null,
                            null);
            if (c != null && c.getCount() > 0) {
                c.close();
                return true;
            }
            if (c != null) {
                c.close();
            }
        }

        return false;
    }

    /**
     * 判断某一条记录是否存在于tbCmStore表中
     * 
     * @param context
     * @param carId
     * @return
     */
    private static boolean isExistInModelStoreTb(Context context, int carId) {
        // Performs the same check against carId in tbCmStore.
        if (carId > 0) {
            Cursor c = context.getContentResolver().query(ModelStroeClass.CONTENT_URI,
                            ModelStroeClass.Projection,
                            ModelStroeClass.MODELSTORE_CARID + " = " + carId, null, null);
            if (c != null && c.getCount() > 0) {
                c.close();
                return true;
            }
            if (c != null) {
                c.close();
            }
        }

        return false;
    }

    /**
     * 判断某一条记录是否存在于tbAudioStore表中
     * 
     * @param context
     * @param audioId
     * @return
     */
    private static boolean isExistInAudioStoreTb(Context context, int audioId) {
        // Performs the same check against audioId in tbAudioStore.
        if (audioId > 0) {
            Cursor c = context.getContentResolver().query(AudioStroeClass.CONTENT_URI,
                            AudioStroeClass.Projection,
                            AudioStroeClass.AUDIOSTORE_AUDIOID + " = " + audioId, null, null);
            if (c != null && c.getCount() > 0) {
                c.close();
                return true;
            }
            if (c != null) {
                c.close();
            }
        }

        return false;
    }

    /**
     * 忽略update 标识
     * 
     * @param context
     * @param app
     */
    public static void updateIgnore(Context context, AppSoft app) {
        // Writes app.isNeedUpdate into the needUpdate flag of the tbUpdate row addressed by
        // app.id, leaving its other columns untouched. Nothing is inserted if that row does not
        // exist.
        ContentValues ctV = new ContentValues();
        ctV.put(UpdateClass.UPDATE_APPID, app.id);
        ctV.put(UpdateClass.UPDATE_NEEDUPDATE, app.isNeedUpdate);
        context.getContentResolver()
                .update(Uri.withAppendedPath(UpdateClass.CONTENT_URI, app.id + ""), ctV, null, null);
    }
    /**
     * 向UpdateTb中插入或者根新一条数据
     * @param context
     * @param appSoft 软件对象
     * @param isIgnoreStatus 是否忽略状态
     */
    public static void insertOrUpdateUpdateTb(Context context,AppSoft appSoft,boolean isIgnoreStatus){
        // Upserts the tbUpdate row for appSoft.id. When isIgnoreStatus is true the status column
        // is left out, so an existing row keeps its status and a new row gets a NULL status.
        ContentValues ctV = new ContentValues();
        ctV.put(UpdateClass.UPDATE_APPID, appSoft.id);
        ctV.put(UpdateClass.UPDATE_APPNAME, appSoft.name);
        ctV.put(UpdateClass.UPDATE_PNAME, appSoft.pname);
        ctV.put(UpdateClass.UPDATE_VERSION, appSoft.version);
        ctV.put(UpdateClass.UPDATE_APKURI, appSoft.apk);
        ctV.put(UpdateClass.UPDATE_ICON, appSoft.icon);
        ctV.put(UpdateClass.UPDATE_SIZE, appSoft.size);
        ctV.put(UpdateClass.UPDATE_APKPATH, appSoft.apkPath);
        
        if(appSoft.apkPath != null && !appSoft.apkPath.equals("")){
            ctV.put(UpdateClass.UPDATE_APKPATH, appSoft.apkPath);
        }
        if (!isIgnoreStatus) {
            ctV.put(UpdateClass.UPDATE_STATUS, appSoft.status);
        }

        // 存在就更新，不存在就插入
        if(isExistInUpdateTb(context,appSoft.id + "")){
            // Existing rows keep their needUpdate flag, because it is only put on the insert path;
            // a flag set by updateIgnore survives this refresh.
            context.getContentResolver()
            .update(Uri.withAppendedPath(UpdateClass.CONTENT_URI, appSoft.id + ""), ctV, null,
                    null);
        }else{
            // New rows take needUpdate from appSoft.isNeedUpdate.
            ctV.put(UpdateClass.UPDATE_NEEDUPDATE, appSoft.isNeedUpdate);
            context.getContentResolver().insert(UpdateClass.CONTENT_URI, ctV);
        }
    }
    /**
     * Queries tbUpdate/appId, which the provider resolves to a WHERE on the appId column. appId
     * must be a decimal string such as "42" for the item pattern to match.
     */
    public static boolean isExistInUpdateTb(Context context,String appId) {
        boolean result = false;
        Cursor c = context.getContentResolver().query(
                Uri.withAppendedPath(UpdateClass.CONTENT_URI,
                        appId), UpdateClass.Projection, null,
                null, null);

        if (c != null && c.getCount() > 0) {
            result = true;
            c.close();
        }else {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    /**
     * 卸载软件调用的方法
     * 根据PName来删除update表中的记录
     * 
     * @param context
     * @param pName
     * @return
     */
    public static int deleteUpdateInfoByPName(Context context, String pName) {
        int count = context.getContentResolver().delete(
                UpdateClass.CONTENT_URI, UpdateClass.UPDATE_PNAME + "= ?", new String[] { String.valueOf(pName) });
        return count;
    }
    /**
     * 从updateTb中获取数据
     * @param context
     * @return
     */
    public static ArrayList<AppSoft> getUpdateInfoFormUpdateTb(Context context){
        // Reads every tbUpdate row into an AppSoft by column name, so it does not depend on the
        // Projection order. It returns an empty list when the cursor is null or has no rows.
        Cursor c = context.getContentResolver().query(
                UpdateClass.CONTENT_URI, UpdateClass.Projection, null,
                null, null);
        
        ArrayList<AppSoft> list = new ArrayList<AppSoft>();
        if (c != null) {
            // A fresh cursor sits before the first row, so this call leaves it there and the
            // moveToNext loop starts at the first row.
            c.moveToPrevious();
            while (c.moveToNext()) {
                AppSoft info = new AppSoft();
                info.id = c.getInt(c
                        .getColumnIndex(UpdateClass.UPDATE_APPID));
                info.name = c.getString(c
                        .getColumnIndex(UpdateClass.UPDATE_APPNAME));
                info.pname = c.getString(c
                        .getColumnIndex(UpdateClass.UPDATE_PNAME));
                info.version = c.getString(c
                        .getColumnIndex(UpdateClass.UPDATE_VERSION));
                info.apk = c.getString(c
                        .getColumnIndex(UpdateClass.UPDATE_APKURI));
                info.icon = c.getString(c
                        .getColumnIndex(UpdateClass.UPDATE_ICON));
                info.isNeedUpdate = c.getInt(
                        c.getColumnIndex(UpdateClass.UPDATE_NEEDUPDATE));
                info.status = c.getInt(
                        c.getColumnIndex(UpdateClass.UPDATE_STATUS));
                info.apkPath = c.getString(
                        c.getColumnIndex(UpdateClass.UPDATE_APKPATH));
                info.size = c.getString(
                        c.getColumnIndex(UpdateClass.UPDATE_SIZE));
                list.add(info);
            }
            if(c!=null)
            {
                c.close();
            }
            return list;
        }
        return list;
    }
    /**
     * 从updateTb中获取需要更新的记录数
     * @param context
     * @return
     */
    public static int getUpdateInfoCountFormUpdateTb(Context context){
        // Counts tbUpdate rows whose needUpdate is 1, returning 0 when the cursor is null.
        Cursor c = context.getContentResolver().query(
                UpdateClass.CONTENT_URI, UpdateClass.Projection, UpdateClass.UPDATE_NEEDUPDATE + " = " + 1,
                null, null);
        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count;
    }
    /**
     * 清除update表中不在appIds里的记录，appIds为null时全部清除
     * @param context
     * @param appIds
     * @return
     */
    public static int cleanUpdateTb(Context context,String appIds){
        // A null appIds removes every tbUpdate row. Otherwise appIds is appended directly after
        // "appId not in", so it must be a parenthesised list: "(3,7)" gives "appId not in(3,7)"
        // and keeps only apps 3 and 7.
        if (appIds == null) {
            return context.getContentResolver().delete(UpdateClass.CONTENT_URI, null, null);
        } else {
            return context.getContentResolver().delete(UpdateClass.CONTENT_URI, "appId not in" + appIds, null);
        }
    }
    
    /**
     * Reads the download records for apk twice, one second apart, blocking the calling thread in
     * between. Returns -1 when there are no records or the sleep is interrupted, 1 when progress
     * is seen and 0 otherwise; for example, {1:100, 2:50} then {1:160, 2:50} returns 1 because
     * thread 1 grew.
     */
    public static int isDownloading2(Context context, String apk) {
        Map<Integer, Integer> saveFileCurr = getData(context, apk);
        if(saveFileCurr.size() == 0){
            return -1;
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            return -1;
        }
        Map<Integer, Integer> newFileCurr = getData(context, apk);
        // A drop in the number of thread rows between the two reads is also reported as 1.
        if (newFileCurr.size() < saveFileCurr.size()) {
            return 1;
        }
        for (Integer id : newFileCurr.keySet()) {
            // Threads that appear only in the second read are skipped, so a new thread on its own
            // never yields 1.
            if (saveFileCurr.get(id) == null) {
                continue;
            }
            if (saveFileCurr.get(id) < newFileCurr.get(id)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Writes soft.status back to tbRrStore and filedownlog. Status 0 drops the app's download
     * records and its store row; 1 or 2 drops the download records and writes the status; any
     * other value only writes the status and keeps the records.
     */
    private static void cleanDB(Context context, AppSoft soft) {
        if (soft.status == 0) {
            context.getContentResolver().delete(DownloadRecordClass.CONTENT_URI,
                    DownloadRecordClass.DOWNLOAD_PATH + "= ?", new String[] { String.valueOf(soft.apk) });
            context.getContentResolver().delete(StroeClass.CONTENT_URI,
                    StroeClass.STORE_APPID + "= " + soft.id, null);
        }else if(soft.status == 1 || soft.status == 2){
            context.getContentResolver().delete(DownloadRecordClass.CONTENT_URI,
                    DownloadRecordClass.DOWNLOAD_PATH + "= ?", new String[] { String.valueOf(soft.apk) });
            ContentValues ctV = new ContentValues();
            ctV.put(StroeClass.STORE_STATUS, soft.status);
            context.getContentResolver().update(
                    StroeClass.CONTENT_URI, ctV,
                    StroeClass.STORE_APPID + "= " + soft.id, null);
        } else {
            ContentValues ctV = new ContentValues();
            ctV.put(StroeClass.STORE_STATUS, soft.status);
            context.getContentResolver().update(
                    StroeClass.CONTENT_URI, ctV,
                    StroeClass.STORE_APPID + "= " + soft.id, null);
        }
    }

    /**
     * Returns the status of the first tbRrStore row with this appId, or 0 when there is no row or
     * the cursor is null. getDownloadStatus handles 0 through its final branch.
     */
    private static int getStatus(Context context, int id) {
        Cursor cur = context.getContentResolver().query(StroeClass.CONTENT_URI,
                StroeClass.Projection, StroeClass.STORE_APPID + "= " + id, null, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                int status = cur.getInt(cur.getColumnIndex(StroeClass.STORE_STATUS));
                cur.close();
                return status;
            }
            cur.close();
        }
        return 0;
    }

    /**
     * Returns true when filedownlog holds at least one row whose downpath equals uri; uri is bound
     * as an argument rather than concatenated.
     */
    private static boolean isInDownloadingTb(Context context, String uri) {
        Cursor cur = context.getContentResolver().query(DownloadRecordClass.CONTENT_URI,
                DownloadRecordClass.Projection, DownloadRecordClass.DOWNLOAD_PATH + "= ?",
                new String[] { String.valueOf(uri) }, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.close();
                return true;
            }
            cur.close();
        }
        return false;
    }

    /**
     * Works out an app's status from three sources. If Download reports that package and version
     * installed, the status becomes 2; otherwise the stored status is kept only when the file and
     * download-record checks agree, and in every other case it becomes 0 and the local file is
     * deleted. cleanDB then writes the result back.
     */
    public static void getDownloadStatus(Context context, AppSoft soft) {
        Download download = new Download(context);
        boolean isInstall = download.isPkgInstalled(soft.pname, soft.version);
        if (isInstall) {
            soft.status = 2;

        } else {
            int status = getStatus(context, soft.id);
            // The local file is Constant.FILE_APP_PATH plus the file name LocalFileTools derives
            // from soft.apk. soft.apk is also the downpath value the download records are looked
            // up by.
            File file = new File(Constant.FILE_APP_PATH,LocalFileTools.getFileName(soft.apk));
            boolean isInDownloadingTb = isInDownloadingTb(context, soft.apk);
            // A stored 4 or 3 survives only when the file exists and download records remain; a
            // stored 1 survives only when the file exists and no records remain. For example, a
            // stored 1 with the file present but records still listed falls to 0, and the file is
            // deleted.
            if (status == 4) {
                if (file.exists() && isInDownloadingTb) {
                    soft.status = 4;
                } else {
                    // 现在任然是未下载状态
                    soft.status = 0;
                    file.delete();
                }
            } else if (status == 1) {
                if (file.exists() && !isInDownloadingTb) {
                    soft.status = 1;
                } else {
                    // 现在任然是未下载状态
                    soft.status = 0;
                    file.delete();
                }
            } else if (status == 3) {
                if (file.exists() && isInDownloadingTb) {
                    soft.status = 3;
                } else {
                    file.delete();
                    soft.status = 0;
                }
            } else {
                // 现在任然是未下载状态
                soft.status = 0;
                file.delete();
            }
        }
        MeLog.e("db", soft.status + "");
        // Runs for every outcome, including the installed case, so a status of 2 here also clears
        // the app's download records.
        cleanDB(context, soft);
    }

    /**
     * Builds a map from thread id to downloaded length for one path, reading positions 2 and 3 of
     * DownloadRecordClass.Projection. A repeated thread id keeps the last row read, and an empty
     * map means there are no records.
     */
    public static Map<Integer, Integer> getData(Context context, String path) {
        Cursor cr = context.getContentResolver().query(DownloadRecordClass.CONTENT_URI,
                DownloadRecordClass.Projection, DownloadRecordClass.DOWNLOAD_PATH + "= ?",
                new String[] { String.valueOf(path) }, null);
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        while (cr.moveToNext()) {
            data.put(cr.getInt(2), cr.getInt(3));
            MeLog.e("ppp",cr.getInt(2) + "");
        }
        if (cr != null) {
            cr.close();
        }
        return data;
    }

    /**
     * Replaces the records for path with one row per map entry. Existing rows are deleted first so
     * stale thread ids do not linger, then each entry is inserted; an empty map leaves the path
     * with no records.
     */
    public static void save(Context context, String path, Map<Integer, Integer> map) {
        Map<Integer, Integer> maps = getData(context, path);
        if (maps.size() > 0) {
            delete(context, path);
        }
        ContentValues cv = null;
        // 存入
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            cv = new ContentValues();
            cv.clear();

            cv.put(DownloadRecordClass.DOWNLOAD_PATH, path);
            cv.put(DownloadRecordClass.THREAD_ID, entry.getKey());
            cv.put(DownloadRecordClass.DOWNLOAD_LENGTH, entry.getValue());
            context.getContentResolver().insert(DownloadRecordClass.CONTENT_URI, cv);
        }
    }

    /**
     * Writes each entry's length onto the existing row for that path and thread id. Entries
     * without a row are not created, so save must already have written a row for each thread.
     */
    public static void update(Context context, String path, Map<Integer, Integer> map) {
        ContentValues cv = null;
        // 存入
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            cv = new ContentValues();
            cv.clear();
            cv.put(DownloadRecordClass.DOWNLOAD_LENGTH, entry.getValue());
            context.getContentResolver().update(
                    DownloadRecordClass.CONTENT_URI, cv,
                    DownloadRecordClass.DOWNLOAD_PATH + "= ? and "
                            + DownloadRecordClass.THREAD_ID + "=" + entry.getKey(),
                    new String[] { String.valueOf(path) });
        }
    }

    /**
     * Removes the records for one thread of path and leaves the other threads' rows in place.
     */
    public static void deleteRecord(Context context, String path, int threadId) {
        context.getContentResolver().delete(DownloadRecordClass.CONTENT_URI,
                DownloadRecordClass.DOWNLOAD_PATH + "= ? and "
                        + DownloadRecordClass.THREAD_ID + "=" + threadId,
                new String[] { String.valueOf(path) });
    }

    /**
     * Removes every record for path; save calls this before it inserts the new rows.
     */
    public static void delete(Context context, String path) {
        context.getContentResolver().delete(DownloadRecordClass.CONTENT_URI,
                DownloadRecordClass.DOWNLOAD_PATH + "= ?", new String[] { String.valueOf(path) });
    }
}
