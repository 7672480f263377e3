/*
 * Stores and reads rows of the escala table through Room. Writes go through the entity adapters
 * and shared statements built in the constructor. Reads map cursor columns onto ScaleEntry,
 * ScaleSelection or AlarmSettings objects. Some reads run once on the calling thread, while the
 * observe methods return LiveData whose callable reruns on table changes. Relation reads keep a
 * fixed order inside one transaction: one cursor pass collects plantao ids into a LongSparseArray,
 * the private fetch fills that map from plantao, and a rewound second pass builds each
 * ScaleSelection from its row and the map. The state shared across calls is the database and its
 * pooled compiled statements, each acquired and released around its use.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.converter.DateConverters;

import alarm.model.AlarmSettings;
import alarm.model.ScaleEntry;
import alarm.model.ScaleSelection;
import alarm.model.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Every write runs in its own transaction on the calling thread. Every observe method returns a
 * LiveData that re-runs its query when a listed table changes. Relation reads fill each row's
 * Schedule from the plantao table in one batched IN query.
 */
public final class EscalaDaoImpl extends EscalaDao {
    /**
     * Every adapter and shared statement below is bound to this database, and every read and
     * transaction in this class goes through it. Its invalidation tracker also builds the LiveData
     * returned by the observe methods, so the table names passed there decide which writes trigger
     * a rerun.
     */
    private final RoomDatabase database;

    /**
     * Holds the compiled INSERT OR REPLACE for escala. insertEscala is the only method here that
     * uses it, and it always runs inside that method's own transaction.
     */
    private final EntityInsertionAdapter<ScaleEntry> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<ScaleEntry> deleteAdapter;

    /**
     * Used by updateEscala to rewrite all eleven columns of the row whose id matches the entity's
     * id. The update's WHERE key is taken from the same getter as the SET id.
     */
    private final EntityDeletionOrUpdateAdapter<ScaleEntry> updateAdapter;

    /**
     * Backs deleteEscalaById. The shared statement is acquired, bound and released on each call
     * instead of being rebuilt, so its SQL is prepared at most once per pooled instance.
     */
    private final SharedSQLiteStatement deleteEscalaStatement;

    /**
     * Backs deleteEscalasByPlantao. The Integer passed to that method fills this statement's only
     * placeholder.
     */
    private final SharedSQLiteStatement deleteCrossrefStatement;

    /**
     * Builds the adapters and shared statements once for each DAO instance. Each one keeps __db
     * and produces its SQL from createQuery, so the SQL text and the bind indexes in the matching
     * bind method must be changed together. Otherwise values land in the wrong columns without any
     * error.
     */
    public EscalaDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        // The insert adapter writes one ScaleEntry per call. Its bind method fills placeholders 1
        // to 11 in the column order of the INSERT statement, and every boxed field is checked for
        // null before it is unboxed.
        this.insertAdapter = new EntityInsertionAdapter<ScaleEntry>(__db) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE deletes any row with a conflicting key and inserts this one,
                // so inserting an existing id overwrites the whole row. The placeholder order must
                // match the bind indexes below.
                return "INSERT OR REPLACE INTO `escala` (`id`,`nomeLocal`,`escalaTrab`,`escalaFolg`,`horaInicio`,`color`,`plantao_idPlantao`,`valorDiaria`,`alarmActive`,`minutoInicio`,`pago`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Getters map to columns as follows: getId to id, getName to nomeLocal, getBreak to
            // escalaTrab, getInterval to escalaFolg, getDelay to horaInicio, getSlot to color,
            // getGroup to plantao_idPlantao, getWeight to valorDiaria, isActive to alarmActive,
            // getOffset to minutoInicio and isFixed to pago. The read methods below use the same
            // pairing in reverse, so renaming a column means changing both sides.
            @Override
            protected void bind(final SupportSQLiteStatement statement, final ScaleEntry entity) {
                // A null id is bound as NULL; the id of the inserted row comes back from
                // insertAndReturnId.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    // The Integer is unboxed and widened to long only in this branch, so a null
                    // never reaches bindLong. The same null check guards each boxed field below.
                    statement.bindLong(1, entity.getId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    // nomeLocal is the only text column. An empty string is bound as text, not as
                    // NULL, so it reads back as an empty string rather than null.
                    statement.bindString(2, entity.getName());
                }
                if (entity.getBreak() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getBreak());
                }
                if (entity.getInterval() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.getInterval());
                }
                if (entity.getDelay() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.getDelay());
                }
                if (entity.getSlot() == null) {
                    statement.bindNull(6);
                } else {
                    // color is stored as the int widened to long. A negative value such as
                    // -16777216 keeps its sign, and the getInt reads below return the same int.
                    statement.bindLong(6, entity.getSlot());
                }
                if (entity.getGroup() == null) {
                    statement.bindNull(7);
                } else {
                    // This value is the plantao id that the relation reads later use as the lookup
                    // key. A NULL here gives this row a null schedule in every relation read.
                    statement.bindLong(7, entity.getGroup());
                }
                if (entity.getWeight() == null) {
                    statement.bindNull(8);
                } else {
                    // The Float is widened to double for binding and read back with getFloat. For
                    // example, 150.1f becomes 150.10000610351562 in storage and 150.1f again on
                    // read.
                    statement.bindDouble(8, entity.getWeight());
                }
                // Booleans are stored as 1 or 0 and a null stays NULL. On read, any nonzero value
                // becomes true, so a stored 2 also reads as true.
                final Integer _tmp = entity.isActive() == null ? null : (entity.isActive() ? 1 : 0);
                // isActive is called twice in the line above, but unboxing happens only after the
                // null test, so a null Boolean binds NULL instead of throwing.
                if (_tmp == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, _tmp);
                }
                if (entity.getOffset() == null) {
                    statement.bindNull(10);
                } else {
                    // minutoInicio is bound as a plain long with no range check, so any int the
                    // entity holds is written as it is.
                    statement.bindLong(10, entity.getOffset());
                }
                // pago uses the same 1, 0 or NULL encoding as alarmActive, so the read methods
                // decode both columns with the same nonzero test.
                final Integer _tmp_1 = entity.isFixed() == null ? null : (entity.isFixed() ? 1 : 0);
                if (_tmp_1 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, _tmp_1);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ScaleEntry>(__db) {
            @Override
            protected String createQuery() {
                // A null id binds NULL, which matches no row, so nothing is deleted.
                return "DELETE FROM `escala` WHERE `id` = ?";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final ScaleEntry entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };
        // The update adapter binds twelve placeholders: eleven for the SET list and a twelfth for
        // the WHERE id.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ScaleEntry>(__db) {
            @Override
            protected String createQuery() {
                // UPDATE OR ABORT cancels this statement on a constraint violation and keeps
                // earlier changes in the transaction. SET id and WHERE id are bound from the same
                // getter, so the key never changes through this adapter.
                return "UPDATE OR ABORT `escala` SET `id` = ?,`nomeLocal` = ?,`escalaTrab` = ?,`escalaFolg` = ?,`horaInicio` = ?,`color` = ?,`plantao_idPlantao` = ?,`valorDiaria` = ?,`alarmActive` = ?,`minutoInicio` = ?,`pago` = ? WHERE `id` = ?";
            }

            // Placeholders 1 to 11 are bound exactly as in the insert adapter's bind method. The
            // two methods must stay in step when a column is added or moved, or an update writes
            // values into different columns than an insert would.
            @Override
            protected void bind(final SupportSQLiteStatement statement, final ScaleEntry entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getBreak() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getBreak());
                }
                if (entity.getInterval() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.getInterval());
                }
                if (entity.getDelay() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.getDelay());
                }
                if (entity.getSlot() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getSlot());
                }
                if (entity.getGroup() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, entity.getGroup());
                }
                if (entity.getWeight() == null) {
                    statement.bindNull(8);
                } else {
                    // valorDiaria is written with the same float to double widening as on insert,
                    // so an update stores the same value an insert of that entity would.
                    statement.bindDouble(8, entity.getWeight());
                }
                // The Boolean to 1, 0 or NULL encoding matches the insert adapter, so rows written
                // by either path decode the same way on read.
                final Integer _tmp = entity.isActive() == null ? null : (entity.isActive() ? 1 : 0);
                if (_tmp == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, _tmp);
                }
                if (entity.getOffset() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getOffset());
                }
                final Integer _tmp_1 = entity.isFixed() == null ? null : (entity.isFixed() ? 1 : 0);
                if (_tmp_1 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, _tmp_1);
                }
                // Parameter 12 is the WHERE key. A null id binds NULL, and id = NULL matches no
                // row, so nothing is updated.
                if (entity.getId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.getId());
                }
            }
        };
        // Holds the SQL for deleteEscalaById. Its single placeholder is the escala id.
        this.deleteEscalaStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The shared statement is compiled once and handed out through acquire and
                // release; it must not be used by two callers at once.
                return "DELETE FROM escala WHERE id = ?";
            }
        };
        // Holds the SQL for deleteEscalasByPlantao. One execution removes every matching row, not
        // just the first one.
        this.deleteCrossrefStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on the escalaId column of the crossref table.
                return "DELETE FROM datetype_escala_crossref where escalaId = ?";
            }
        };
    }

    /**
     * No converter instances need to be supplied: DateConverters is called statically where dates
     * are bound.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Returns the rowid reported by the statement's executeInsert, which gives -1 when no row was
     * inserted, so a caller can test for that value.
     */
    @Override
    public long insertEscala(final ScaleEntry escala) {
        // This throws if the thread is inside a suspending transaction, where a blocking
        // transaction here could deadlock.
        database.assertNotSuspendingTransaction();
        // beginTransaction sits before the try, so a failure to begin never reaches
        // endTransaction. Every write and one-shot read below has the same shape.
        database.beginTransaction();
        try {
            // The returned value is the rowid of the inserted row. The transaction is committed
            // only if the insert returns normally; if it throws, endTransaction rolls back.
            final long _result = insertAdapter.insertAndReturnId(escala);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // This runs on every path. It commits when setTransactionSuccessful was reached and
            // rolls back otherwise.
            database.endTransaction();
        }
    }

    /**
     * Wraps the adapter's handle call in its own transaction. The row is matched by the entity's
     * id, so changing other fields never moves the update to a different row.
     */
    @Override
    public void updateEscala(final ScaleEntry entry) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The number of updated rows is not returned, so a missing id goes unnoticed by the
            // caller.
            updateAdapter.handle(entry);
            // This line is reached only if handle returned normally. A constraint failure from
            // UPDATE OR ABORT throws past it, and endTransaction then rolls the transaction back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the escala row with the given id through the shared statement. The count of removed
     * rows is discarded, so deleting an id that is not present happens silently.
     */
    @Override
    public void deleteEscalaById(final Integer id) {
        database.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction starts. The outer finally
        // returns it to the pool even if begin or execute throws.
        final SupportSQLiteStatement _stmt = deleteEscalaStatement.acquire();
        // A null id binds NULL, and id = NULL matches no row, so the delete removes nothing.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            // Unboxing happens only in this branch, so passing null never throws here.
            _stmt.bindLong(1, id);
        }
        // The transaction nests inside the release block so the statement is released only after
        // the transaction has ended.
        try {
            database.beginTransaction();
            try {
                // executeUpdateDelete returns the number of rows removed. The value is ignored.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // deleteEscalaById is the only user of this statement, and it binds placeholder 1
            // first on every call. The value left bound here is therefore overwritten before the
            // next execution.
            deleteEscalaStatement.release(_stmt);
        }
    }

    /**
     * Removes crossref rows for the given id in one transaction. The statement names only the
     * crossref table, and the escala rows are not part of it.
     */
    @Override
    public void deleteEscalasByPlantao(final Integer id) {
        database.assertNotSuspendingTransaction();
        // This uses the same acquire, transaction and release order as deleteEscalaById; the
        // release in the outer finally must stay outermost.
        final SupportSQLiteStatement _stmt = deleteCrossrefStatement.acquire();
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, id);
        }
        try {
            database.beginTransaction();
            try {
                // Reports how many crossref rows were removed. The count is dropped, so zero
                // matches is not an error.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Returns the shared statement even when beginning, executing or ending the
            // transaction throws.
            deleteCrossrefStatement.release(_stmt);
        }
    }

    /**
     * Emits the crossref ids linked to one escala. The LiveData is declared without a type
     * argument, while its callable produces a List<Long>, so callers cast the emitted value.
     */
    @Override
    public LiveData observeCrossRefIdsByEscala(final Integer escalaId) {
        // The argument is compared with the escalaId column, and the id column of each matching
        // crossref row is emitted; a NULL id gives a null list entry.
        final String _sql = "select id from datetype_escala_crossref where escalaId = ?";
        // acquire hands out a pooled query sized for one argument. The binding made below stays on
        // this object and is reused by every run of the callable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null escalaId binds NULL. escalaId = NULL matches nothing, so the LiveData then emits
        // an empty list.
        if (escalaId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, escalaId);
        }
        // Only the crossref table is read, so only changes there re-run the query.
        return database.getInvalidationTracker().createLiveData(new String[]{"datetype_escala_crossref"}, false, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                // Passing false means no in-memory copy; the single forward pass does not need
                // one.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // getCount sizes the list in advance. An escala with no crossref rows yields
                    // an empty list, not null.
                    final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Long _item;
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            // getLong keeps the full 64-bit id, unlike the getInt reads used for
                            // the escala columns elsewhere.
                            _item = _cursor.getLong(0);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed before the list is handed to the LiveData, so the
                    // emitted list holds no reference to it.
                    _cursor.close();
                }
            }

            // The query object is shared by every re-run of the callable, so it is returned to the
            // pool only when the callable itself is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits every escala row as a bare ScaleEntry with no schedule attached. The whole list is
     * rebuilt on each change to escala.
     */
    @Override
    public LiveData observeAllPlantaos() {
        // Rows are ordered by id; only changes to escala re-run the query.
        final String _sql = "SELECT * FROM escala order by id";
        // The pooled query has zero arguments, so nothing is bound before the callable runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // No relation is read, so the query runs without a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"escala"}, false, new Callable<List<ScaleEntry>>() {
            @Override
            public List<ScaleEntry> call() throws Exception {
                // Passing false means no copy is made, because the single forward pass below reads
                // each row once.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are looked up by name because the query selects *; a missing column
                    // throws instead of reading the wrong value.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "nomeLocal");
                    final int _cursorIndexOfBreak = CursorUtil.getColumnIndexOrThrow(_cursor, "escalaTrab");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "escalaFolg");
                    final int _cursorIndexOfDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "horaInicio");
                    final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                    // plantao_idPlantao is copied into the entry's group field. This method does
                    // no Schedule lookup.
                    final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "plantao_idPlantao");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "valorDiaria");
                    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmActive");
                    final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "minutoInicio");
                    final int _cursorIndexOfFixed = CursorUtil.getColumnIndexOrThrow(_cursor, "pago");
                    // An empty escala table gives an empty list. Every row, even one full of
                    // NULLs, becomes a ScaleEntry, because this method has no all-null test.
                    final List<ScaleEntry> _result = new ArrayList<ScaleEntry>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ScaleEntry _item;
                        _item = new ScaleEntry();
                        final Integer _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            // getInt is used for every integer column of escala, so those stored
                            // values are expected to fit in an int.
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        _item.setId(_tmpId);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _item.setName(_tmpName);
                        final Integer _tmpBreak;
                        if (_cursor.isNull(_cursorIndexOfBreak)) {
                            _tmpBreak = null;
                        } else {
                            _tmpBreak = _cursor.getInt(_cursorIndexOfBreak);
                        }
                        _item.setBreak(_tmpBreak);
                        final Integer _tmpInterval;
                        if (_cursor.isNull(_cursorIndexOfInterval)) {
                            _tmpInterval = null;
                        } else {
                            _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                        }
                        _item.setInterval(_tmpInterval);
                        final Integer _tmpDelay;
                        if (_cursor.isNull(_cursorIndexOfDelay)) {
                            _tmpDelay = null;
                        } else {
                            _tmpDelay = _cursor.getInt(_cursorIndexOfDelay);
                        }
                        _item.setDelay(_tmpDelay);
                        final Integer _tmpSlot;
                        if (_cursor.isNull(_cursorIndexOfSlot)) {
                            _tmpSlot = null;
                        } else {
                            _tmpSlot = _cursor.getInt(_cursorIndexOfSlot);
                        }
                        _item.setSlot(_tmpSlot);
                        final Integer _tmpGroup;
                        if (_cursor.isNull(_cursorIndexOfGroup)) {
                            _tmpGroup = null;
                        } else {
                            _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
                        }
                        _item.setGroup(_tmpGroup);
                        final Float _tmpWeight;
                        if (_cursor.isNull(_cursorIndexOfWeight)) {
                            _tmpWeight = null;
                        } else {
                            // getFloat narrows the stored double back to a float. A value written
                            // through bindDouble from a Float comes back as exactly that Float.
                            _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
                        }
                        _item.setWeight(_tmpWeight);
                        final Boolean _tmpActive;
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfActive)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfActive);
                        }
                        if (_tmp == null) {
                            _tmpActive = null;
                        } else {
                            // Any nonzero stored value maps to true and 0 maps to false. NULL
                            // stays null instead of defaulting to false.
                            _tmpActive = _tmp != 0;
                        }
                        _item.setActive(_tmpActive);
                        final Integer _tmpOffset;
                        if (_cursor.isNull(_cursorIndexOfOffset)) {
                            _tmpOffset = null;
                        } else {
                            _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
                        }
                        _item.setOffset(_tmpOffset);
                        final Boolean _tmpFixed;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfFixed)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfFixed);
                        }
                        if (_tmp_1 == null) {
                            _tmpFixed = null;
                        } else {
                            _tmpFixed = _tmp_1 != 0;
                        }
                        _item.setFixed(_tmpFixed);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor closes even if a getColumnIndexOrThrow call or a read throws, and
                    // the exception then propagates out of call.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData observeAllEscalas() {
        // This is the observable form of getAllEscalas; it also re-runs when plantao changes,
        // because each row's Schedule comes from there.
        final String _sql = "SELECT * FROM escala as e order by e.id";
        // The query has no arguments, so this one pooled instance serves every rerun of the
        // callable below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // plantao is listed because the Schedule values come from it, so a change there also
        // re-runs the query. The true flag makes the tracker run the callable as a transaction
        // query, matching the transaction the callable opens itself.
        return database.getInvalidationTracker().createLiveData(new String[]{"plantao", "escala"}, true, new Callable<List<ScaleSelection>>() {
            @Override
            public List<ScaleSelection> call() throws Exception {
                // The transaction makes the escala read and the follow-up plantao read see one
                // consistent state. setTransactionSuccessful is reached only after both passes
                // finish, and endTransaction runs in the outer finally even when mapping throws.
                database.beginTransaction();
                try {
                    // Passing true allows the cursor to be copied into memory when its window
                    // cannot hold every row, so the rewind and second pass below walk the same
                    // rows.
                    final Cursor _cursor = DBUtil.query(database, _statement, true, null);
                    try {
                        // Column indexes are found once per run, before either pass, and both
                        // loops reuse them after the rewind.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "nomeLocal");
                        final int _cursorIndexOfBreak = CursorUtil.getColumnIndexOrThrow(_cursor, "escalaTrab");
                        final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "escalaFolg");
                        final int _cursorIndexOfDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "horaInicio");
                        final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                        final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "plantao_idPlantao");
                        final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "valorDiaria");
                        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmActive");
                        final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "minutoInicio");
                        final int _cursorIndexOfFixed = CursorUtil.getColumnIndexOrThrow(_cursor, "pago");
                        // A new map is built on every run of the callable, so schedules fetched by
                        // an earlier run are never reused after plantao changes.
                        final LongSparseArray<Schedule> _collectionSchedule = new LongSparseArray<Schedule>();
                        while (_cursor.moveToNext()) {
                            final Long _tmpKey;
                            if (_cursor.isNull(_cursorIndexOfGroup)) {
                                _tmpKey = null;
                            } else {
                                // The key is read with getLong because LongSparseArray keys are
                                // longs. The ScaleEntry field later gets the same column through
                                // getInt.
                                _tmpKey = _cursor.getLong(_cursorIndexOfGroup);
                            }
                            if (_tmpKey != null) {
                                // A null value only reserves the key. Repeated plantao ids
                                // collapse to one key, so each plantao row is fetched once: rows
                                // with plantao ids 4, 4 and 7 give the keys {4, 7}.
                                _collectionSchedule.put(_tmpKey, null);
                            }
                        }
                        // The first pass left the cursor after the last row. Rewinding to -1 makes
                        // the next moveToNext land on the first row again; without it the second
                        // loop would build an empty list.
                        _cursor.moveToPosition(-1);
                        // This must run after the key pass and before the mapping pass, because
                        // the mapping pass only reads finished values from the map. Keys with no
                        // matching plantao row keep the null placed by the first pass.
                        __fetchRelationshipplantaoAsalarmModelSchedule(_collectionSchedule);
                        // getCount here is the number of escala rows, so the list capacity matches
                        // the number of ScaleSelection items produced.
                        final List<ScaleSelection> _result = new ArrayList<ScaleSelection>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final ScaleSelection _item;
                            final ScaleEntry _tmpScale;
                            // Only a row whose eleven columns are all NULL yields a null scale.
                            // Any single non-null column, even just pago, produces a ScaleEntry
                            // with the remaining fields null.
                            if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfBreak) && _cursor.isNull(_cursorIndexOfInterval) && _cursor.isNull(_cursorIndexOfDelay) && _cursor.isNull(_cursorIndexOfSlot) && _cursor.isNull(_cursorIndexOfGroup) && _cursor.isNull(_cursorIndexOfWeight) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfOffset) && _cursor.isNull(_cursorIndexOfFixed))) {
                                // A ScaleEntry is built even when only some columns are set. Each
                                // field is null-checked separately, so unset fields stay null.
                                _tmpScale = new ScaleEntry();
                                final Integer _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                                }
                                _tmpScale.setId(_tmpId);
                                final String _tmpName;
                                if (_cursor.isNull(_cursorIndexOfName)) {
                                    _tmpName = null;
                                } else {
                                    _tmpName = _cursor.getString(_cursorIndexOfName);
                                }
                                _tmpScale.setName(_tmpName);
                                final Integer _tmpBreak;
                                if (_cursor.isNull(_cursorIndexOfBreak)) {
                                    _tmpBreak = null;
                                } else {
                                    _tmpBreak = _cursor.getInt(_cursorIndexOfBreak);
                                }
                                _tmpScale.setBreak(_tmpBreak);
                                final Integer _tmpInterval;
                                if (_cursor.isNull(_cursorIndexOfInterval)) {
                                    _tmpInterval = null;
                                } else {
                                    _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                                }
                                _tmpScale.setInterval(_tmpInterval);
                                final Integer _tmpDelay;
                                if (_cursor.isNull(_cursorIndexOfDelay)) {
                                    _tmpDelay = null;
                                } else {
                                    _tmpDelay = _cursor.getInt(_cursorIndexOfDelay);
                                }
                                _tmpScale.setDelay(_tmpDelay);
                                final Integer _tmpSlot;
                                if (_cursor.isNull(_cursorIndexOfSlot)) {
                                    _tmpSlot = null;
                                } else {
                                    _tmpSlot = _cursor.getInt(_cursorIndexOfSlot);
                                }
                                _tmpScale.setSlot(_tmpSlot);
                                final Integer _tmpGroup;
                                if (_cursor.isNull(_cursorIndexOfGroup)) {
                                    _tmpGroup = null;
                                } else {
                                    // plantao_idPlantao is read twice per row: here as an int for
                                    // the entry, and again below as a long for the map lookup.
                                    _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
                                }
                                _tmpScale.setGroup(_tmpGroup);
                                final Float _tmpWeight;
                                if (_cursor.isNull(_cursorIndexOfWeight)) {
                                    _tmpWeight = null;
                                } else {
                                    _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
                                }
                                _tmpScale.setWeight(_tmpWeight);
                                final Boolean _tmpActive;
                                final Integer _tmp;
                                if (_cursor.isNull(_cursorIndexOfActive)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getInt(_cursorIndexOfActive);
                                }
                                if (_tmp == null) {
                                    _tmpActive = null;
                                } else {
                                    _tmpActive = _tmp != 0;
                                }
                                _tmpScale.setActive(_tmpActive);
                                final Integer _tmpOffset;
                                if (_cursor.isNull(_cursorIndexOfOffset)) {
                                    _tmpOffset = null;
                                } else {
                                    _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
                                }
                                _tmpScale.setOffset(_tmpOffset);
                                final Boolean _tmpFixed;
                                final Integer _tmp_1;
                                if (_cursor.isNull(_cursorIndexOfFixed)) {
                                    _tmp_1 = null;
                                } else {
                                    _tmp_1 = _cursor.getInt(_cursorIndexOfFixed);
                                }
                                if (_tmp_1 == null) {
                                    _tmpFixed = null;
                                } else {
                                    _tmpFixed = _tmp_1 != 0;
                                }
                                _tmpScale.setFixed(_tmpFixed);
                            } else {
                                _tmpScale = null;
                            }
                            final Schedule _tmpSchedule;
                            final Long _tmpKey_1;
                            // The same column is read again as a long so the lookup key matches
                            // the map keys. A NULL plantao_idPlantao gives a null schedule without
                            // touching the map.
                            if (_cursor.isNull(_cursorIndexOfGroup)) {
                                _tmpKey_1 = null;
                            } else {
                                _tmpKey_1 = _cursor.getLong(_cursorIndexOfGroup);
                            }
                            if (_tmpKey_1 != null) {
                                // get returns null for keys the fetch did not fill, so a dangling
                                // plantao id gives a null schedule rather than an error.
                                _tmpSchedule = _collectionSchedule.get(_tmpKey_1);
                            } else {
                                _tmpSchedule = null;
                            }
                            // scale and schedule are public fields assigned directly. schedule can
                            // be null while scale is set, but a null scale means plantao_idPlantao
                            // was NULL too, so its schedule is also null.
                            _item = new ScaleSelection();
                            _item.scale = _tmpScale;
                            _item.schedule = _tmpSchedule;
                            _result.add(_item);
                        }
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // The cursor closes in this inner finally, before the outer finally ends
                        // the transaction.
                        _cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits ScaleSelection items for one plantao. Each item is paired with that plantao's Schedule
     * when a plantao row with that id exists.
     */
    @Override
    public LiveData observeEscalasByPlantao(final Integer plantaoId) {
        // plantao_idPlantao = NULL is never true, so a null plantaoId emits an empty list rather
        // than the rows with no plantao.
        final String _sql = "SELECT * FROM escala as e where plantao_idPlantao= ? order by e.id";
        // One argument slot is reserved for plantaoId. It is bound next and kept for as long as
        // the LiveData lives.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The value is bound once here and reused for every re-run; a different id needs a new
        // LiveData.
        if (plantaoId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, plantaoId);
        }
        // plantao is listed because the Schedule of each row is read from it.
        return database.getInvalidationTracker().createLiveData(new String[]{"plantao", "escala"}, true, new Callable<List<ScaleSelection>>() {
            @Override
            public List<ScaleSelection> call() throws Exception {
                // As in observeAllEscalas, the escala read and the plantao fetch share this
                // transaction, and success is marked only after the second pass.
                database.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(database, _statement, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "nomeLocal");
                        final int _cursorIndexOfBreak = CursorUtil.getColumnIndexOrThrow(_cursor, "escalaTrab");
                        final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "escalaFolg");
                        final int _cursorIndexOfDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "horaInicio");
                        final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                        final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "plantao_idPlantao");
                        final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "valorDiaria");
                        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmActive");
                        final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "minutoInicio");
                        final int _cursorIndexOfFixed = CursorUtil.getColumnIndexOrThrow(_cursor, "pago");
                        // Every row here has the same non-null plantao_idPlantao, so the map ends
                        // with one key, or none when no row matched.
                        final LongSparseArray<Schedule> _collectionSchedule = new LongSparseArray<Schedule>();
                        while (_cursor.moveToNext()) {
                            final Long _tmpKey;
                            if (_cursor.isNull(_cursorIndexOfGroup)) {
                                _tmpKey = null;
                            } else {
                                _tmpKey = _cursor.getLong(_cursorIndexOfGroup);
                            }
                            if (_tmpKey != null) {
                                _collectionSchedule.put(_tmpKey, null);
                            }
                        }
                        // Rewinds the cursor for the mapping pass, as in observeAllEscalas.
                        _cursor.moveToPosition(-1);
                        // With one key this issues a single IN query with one placeholder. With no
                        // key it returns without querying.
                        __fetchRelationshipplantaoAsalarmModelSchedule(_collectionSchedule);
                        final List<ScaleSelection> _result = new ArrayList<ScaleSelection>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final ScaleSelection _item;
                            final ScaleEntry _tmpScale;
                            // The WHERE clause keeps only rows whose plantao_idPlantao equals a
                            // bound value, so that column is never NULL here and every item gets a
                            // non-null scale.
                            if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfBreak) && _cursor.isNull(_cursorIndexOfInterval) && _cursor.isNull(_cursorIndexOfDelay) && _cursor.isNull(_cursorIndexOfSlot) && _cursor.isNull(_cursorIndexOfGroup) && _cursor.isNull(_cursorIndexOfWeight) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfOffset) && _cursor.isNull(_cursorIndexOfFixed))) {
                                _tmpScale = new ScaleEntry();
                                final Integer _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                                }
                                _tmpScale.setId(_tmpId);
                                final String _tmpName;
                                if (_cursor.isNull(_cursorIndexOfName)) {
                                    _tmpName = null;
                                } else {
                                    _tmpName = _cursor.getString(_cursorIndexOfName);
                                }
                                _tmpScale.setName(_tmpName);
                                final Integer _tmpBreak;
                                if (_cursor.isNull(_cursorIndexOfBreak)) {
                                    _tmpBreak = null;
                                } else {
                                    _tmpBreak = _cursor.getInt(_cursorIndexOfBreak);
                                }
                                _tmpScale.setBreak(_tmpBreak);
                                final Integer _tmpInterval;
                                if (_cursor.isNull(_cursorIndexOfInterval)) {
                                    _tmpInterval = null;
                                } else {
                                    _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                                }
                                _tmpScale.setInterval(_tmpInterval);
                                final Integer _tmpDelay;
                                if (_cursor.isNull(_cursorIndexOfDelay)) {
                                    _tmpDelay = null;
                                } else {
                                    _tmpDelay = _cursor.getInt(_cursorIndexOfDelay);
                                }
                                _tmpScale.setDelay(_tmpDelay);
                                final Integer _tmpSlot;
                                if (_cursor.isNull(_cursorIndexOfSlot)) {
                                    _tmpSlot = null;
                                } else {
                                    _tmpSlot = _cursor.getInt(_cursorIndexOfSlot);
                                }
                                _tmpScale.setSlot(_tmpSlot);
                                final Integer _tmpGroup;
                                if (_cursor.isNull(_cursorIndexOfGroup)) {
                                    _tmpGroup = null;
                                } else {
                                    _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
                                }
                                _tmpScale.setGroup(_tmpGroup);
                                final Float _tmpWeight;
                                if (_cursor.isNull(_cursorIndexOfWeight)) {
                                    _tmpWeight = null;
                                } else {
                                    _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
                                }
                                _tmpScale.setWeight(_tmpWeight);
                                final Boolean _tmpActive;
                                final Integer _tmp;
                                if (_cursor.isNull(_cursorIndexOfActive)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getInt(_cursorIndexOfActive);
                                }
                                if (_tmp == null) {
                                    _tmpActive = null;
                                } else {
                                    _tmpActive = _tmp != 0;
                                }
                                _tmpScale.setActive(_tmpActive);
                                final Integer _tmpOffset;
                                if (_cursor.isNull(_cursorIndexOfOffset)) {
                                    _tmpOffset = null;
                                } else {
                                    _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
                                }
                                _tmpScale.setOffset(_tmpOffset);
                                final Boolean _tmpFixed;
                                final Integer _tmp_1;
                                if (_cursor.isNull(_cursorIndexOfFixed)) {
                                    _tmp_1 = null;
                                } else {
                                    _tmp_1 = _cursor.getInt(_cursorIndexOfFixed);
                                }
                                if (_tmp_1 == null) {
                                    _tmpFixed = null;
                                } else {
                                    _tmpFixed = _tmp_1 != 0;
                                }
                                _tmpScale.setFixed(_tmpFixed);
                            } else {
                                _tmpScale = null;
                            }
                            final Schedule _tmpSchedule;
                            final Long _tmpKey_1;
                            if (_cursor.isNull(_cursorIndexOfGroup)) {
                                _tmpKey_1 = null;
                            } else {
                                _tmpKey_1 = _cursor.getLong(_cursorIndexOfGroup);
                            }
                            if (_tmpKey_1 != null) {
                                // All rows share one key, so every item gets the same Schedule
                                // instance. They all get null when no plantao row with that id
                                // exists.
                                _tmpSchedule = _collectionSchedule.get(_tmpKey_1);
                            } else {
                                _tmpSchedule = null;
                            }
                            _item = new ScaleSelection();
                            _item.scale = _tmpScale;
                            _item.schedule = _tmpSchedule;
                            _result.add(_item);
                        }
                        // This is marked only after every row is mapped. An exception during
                        // mapping leaves it unmarked, and endTransaction then rolls the read
                        // transaction back.
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns plain ScaleEntry items with no Schedule, built from the joined rows. The query has
     * no ORDER BY, so they come in the order SQLite returns them.
     */
    @Override
    public LiveData observeEscalasByDate(final String data) {
        // dt.dataStr must equal the argument exactly. There is no grouping, so an escala appears
        // once for each matching crossref row. The pago value comes from the crossref row, so it
        // can differ per date.
        final String _sql = "SELECT e.id, e.nomeLocal, e.escalaTrab, e.escalaFolg, e.horaInicio, e.color, e.plantao_idPlantao, e.valorDiaria, e.alarmActive, e.minutoInicio, dte.pago FROM datetype_escala_crossref as dte inner join date_type as dt on dt.id = dte.dateTypeId inner join escala as e on e.id = dte.escalaId where dt.dataStr = ?";
        // Acquires a query with one slot for the date string.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument is bound as NULL; dataStr = NULL is never true, so the list is empty.
        if (data == null) {
            _statement.bindNull(_argIndex);
        } else {
            // The string is compared with dt.dataStr as text, so a date written differently, for
            // example with an extra leading zero, matches nothing.
            _statement.bindString(_argIndex, data);
        }
        // Changes to any of the three joined tables re-run the query. No relation is fetched, so
        // no transaction is needed.
        return database.getInvalidationTracker().createLiveData(new String[]{"datetype_escala_crossref", "date_type", "escala"}, false, new Callable<List<ScaleEntry>>() {
            @Override
            public List<ScaleEntry> call() throws Exception {
                // No copy is requested because the cursor is walked once.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // An escala linked to the date through two crossref rows appears twice in this
                    // list, as two separate ScaleEntry objects.
                    final List<ScaleEntry> _result = new ArrayList<ScaleEntry>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ScaleEntry _item;
                        _item = new ScaleEntry();
                        final Integer _tmpId;
                        // Indexes 0 to 10 follow the select list order, and index 10 is dte.pago.
                        if (_cursor.isNull(0)) {
                            _tmpId = null;
                        } else {
                            // Index 0 is e.id. The inner join requires e.id = dte.escalaId, so it
                            // is never NULL in these rows.
                            _tmpId = _cursor.getInt(0);
                        }
                        _item.setId(_tmpId);
                        final String _tmpName;
                        if (_cursor.isNull(1)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(1);
                        }
                        _item.setName(_tmpName);
                        final Integer _tmpBreak;
                        if (_cursor.isNull(2)) {
                            _tmpBreak = null;
                        } else {
                            _tmpBreak = _cursor.getInt(2);
                        }
                        _item.setBreak(_tmpBreak);
                        final Integer _tmpInterval;
                        if (_cursor.isNull(3)) {
                            _tmpInterval = null;
                        } else {
                            _tmpInterval = _cursor.getInt(3);
                        }
                        _item.setInterval(_tmpInterval);
                        final Integer _tmpDelay;
                        if (_cursor.isNull(4)) {
                            _tmpDelay = null;
                        } else {
                            _tmpDelay = _cursor.getInt(4);
                        }
                        _item.setDelay(_tmpDelay);
                        final Integer _tmpSlot;
                        if (_cursor.isNull(5)) {
                            _tmpSlot = null;
                        } else {
                            _tmpSlot = _cursor.getInt(5);
                        }
                        _item.setSlot(_tmpSlot);
                        final Integer _tmpGroup;
                        if (_cursor.isNull(6)) {
                            _tmpGroup = null;
                        } else {
                            _tmpGroup = _cursor.getInt(6);
                        }
                        _item.setGroup(_tmpGroup);
                        final Float _tmpWeight;
                        if (_cursor.isNull(7)) {
                            _tmpWeight = null;
                        } else {
                            _tmpWeight = _cursor.getFloat(7);
                        }
                        _item.setWeight(_tmpWeight);
                        final Boolean _tmpActive;
                        final Integer _tmp;
                        if (_cursor.isNull(8)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(8);
                        }
                        if (_tmp == null) {
                            _tmpActive = null;
                        } else {
                            _tmpActive = _tmp != 0;
                        }
                        _item.setActive(_tmpActive);
                        final Integer _tmpOffset;
                        if (_cursor.isNull(9)) {
                            _tmpOffset = null;
                        } else {
                            _tmpOffset = _cursor.getInt(9);
                        }
                        _item.setOffset(_tmpOffset);
                        final Boolean _tmpFixed;
                        final Integer _tmp_1;
                        if (_cursor.isNull(10)) {
                            _tmp_1 = null;
                        } else {
                            // Index 10 is dte.pago, so setFixed receives the crossref's flag
                            // rather than the escala row's own pago column.
                            _tmp_1 = _cursor.getInt(10);
                        }
                        if (_tmp_1 == null) {
                            _tmpFixed = null;
                        } else {
                            _tmpFixed = _tmp_1 != 0;
                        }
                        _item.setFixed(_tmpFixed);
                        // Each joined row becomes its own ScaleEntry. None is skipped, even if
                        // most of its fields are NULL.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits one ScaleSelection for each escala with a date in the range [min, max), each with its
     * Schedule read from plantao.
     */
    @Override
    public LiveData observeEscalasInRange(final Date min, final Date max) {
        // The range is half-open, dt.data >= min and dt.data < max, so a date equal to max is
        // excluded. Grouping by escalaId gives one row per escala even when several of its dates
        // fall in range. dte.pago is not aggregated, so SQLite takes it from one of the grouped
        // rows.
        final String _sql = "SELECT e.id, e.nomeLocal, e.escalaTrab, e.escalaFolg, e.horaInicio, e.color, e.plantao_idPlantao, e.valorDiaria, e.alarmActive, e.minutoInicio, dte.pago FROM datetype_escala_crossref as dte inner join date_type as dt on dt.id = dte.dateTypeId inner join escala as e on e.id = dte.escalaId where dt.data >= ? and dt.data < ? group by dte.escalaId";
        // Two slots are reserved: slot 1 for min and slot 2 for max, in the order of the WHERE
        // clause.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Dates are compared as the longs produced by the converter. A null result is bound as
        // NULL, and a comparison with NULL matches no row, so the list is empty.
        final Long _tmp = DateConverters.toTimestamp(min);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        // The second placeholder is the exclusive upper bound. If min converts to 1000 and max to
        // 2000, a date stored as 1999 is included and one stored as 2000 is not.
        _argIndex = 2;
        final Long _tmp_1 = DateConverters.toTimestamp(max);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        // plantao is listed because Schedule values are read from it; changes to any of the four
        // tables re-run the query.
        return database.getInvalidationTracker().createLiveData(new String[]{"plantao", "datetype_escala_crossref", "date_type", "escala"}, true, new Callable<List<ScaleSelection>>() {
            @Override
            public List<ScaleSelection> call() throws Exception {
                // The escala read and the plantao fetch share this transaction, as in the other
                // relation reads.
                database.beginTransaction();
                try {
                    // Passing true allows the copy that the rewind before the second pass relies
                    // on.
                    final Cursor _cursor = DBUtil.query(database, _statement, true, null);
                    try {
                        // Grouping makes each escala appear once, but several escalas can share a
                        // plantao, so keys can still repeat and collapse into one here.
                        final LongSparseArray<Schedule> _collectionSchedule = new LongSparseArray<Schedule>();
                        while (_cursor.moveToNext()) {
                            final Long _tmpKey;
                            // Column 6 is e.plantao_idPlantao in the select list; positions are
                            // used because the result has no per-column lookup here.
                            if (_cursor.isNull(6)) {
                                _tmpKey = null;
                            } else {
                                _tmpKey = _cursor.getLong(6);
                            }
                            if (_tmpKey != null) {
                                _collectionSchedule.put(_tmpKey, null);
                            }
                        }
                        // Rewinds so the mapping pass starts again at the first grouped row.
                        _cursor.moveToPosition(-1);
                        // Fills the map before any ScaleSelection is built, so every lookup in the
                        // next loop sees a finished value.
                        __fetchRelationshipplantaoAsalarmModelSchedule(_collectionSchedule);
                        final List<ScaleSelection> _result = new ArrayList<ScaleSelection>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final ScaleSelection _item;
                            final ScaleEntry _tmpScale;
                            // Indexes 0 to 10 follow the select list order; index 10 is dte.pago
                            // from the crossref, not a column of escala.
                            if (!(_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5) && _cursor.isNull(6) && _cursor.isNull(7) && _cursor.isNull(8) && _cursor.isNull(9) && _cursor.isNull(10))) {
                                // e.id comes through the inner join, so column 0 is non-null. This
                                // branch therefore runs for every row of this query, and the else
                                // branch is not reached.
                                _tmpScale = new ScaleEntry();
                                final Integer _tmpId;
                                if (_cursor.isNull(0)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getInt(0);
                                }
                                _tmpScale.setId(_tmpId);
                                final String _tmpName;
                                if (_cursor.isNull(1)) {
                                    _tmpName = null;
                                } else {
                                    _tmpName = _cursor.getString(1);
                                }
                                _tmpScale.setName(_tmpName);
                                final Integer _tmpBreak;
                                if (_cursor.isNull(2)) {
                                    _tmpBreak = null;
                                } else {
                                    _tmpBreak = _cursor.getInt(2);
                                }
                                _tmpScale.setBreak(_tmpBreak);
                                final Integer _tmpInterval;
                                if (_cursor.isNull(3)) {
                                    _tmpInterval = null;
                                } else {
                                    _tmpInterval = _cursor.getInt(3);
                                }
                                _tmpScale.setInterval(_tmpInterval);
                                final Integer _tmpDelay;
                                if (_cursor.isNull(4)) {
                                    _tmpDelay = null;
                                } else {
                                    _tmpDelay = _cursor.getInt(4);
                                }
                                _tmpScale.setDelay(_tmpDelay);
                                final Integer _tmpSlot;
                                if (_cursor.isNull(5)) {
                                    _tmpSlot = null;
                                } else {
                                    _tmpSlot = _cursor.getInt(5);
                                }
                                _tmpScale.setSlot(_tmpSlot);
                                final Integer _tmpGroup;
                                if (_cursor.isNull(6)) {
                                    _tmpGroup = null;
                                } else {
                                    _tmpGroup = _cursor.getInt(6);
                                }
                                _tmpScale.setGroup(_tmpGroup);
                                final Float _tmpWeight;
                                if (_cursor.isNull(7)) {
                                    _tmpWeight = null;
                                } else {
                                    _tmpWeight = _cursor.getFloat(7);
                                }
                                _tmpScale.setWeight(_tmpWeight);
                                final Boolean _tmpActive;
                                final Integer _tmp2;
                                if (_cursor.isNull(8)) {
                                    _tmp2 = null;
                                } else {
                                    _tmp2 = _cursor.getInt(8);
                                }
                                if (_tmp2 == null) {
                                    _tmpActive = null;
                                } else {
                                    _tmpActive = _tmp2 != 0;
                                }
                                _tmpScale.setActive(_tmpActive);
                                final Integer _tmpOffset;
                                if (_cursor.isNull(9)) {
                                    _tmpOffset = null;
                                } else {
                                    _tmpOffset = _cursor.getInt(9);
                                }
                                _tmpScale.setOffset(_tmpOffset);
                                final Boolean _tmpFixed;
                                final Integer _tmp_2;
                                if (_cursor.isNull(10)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getInt(10);
                                }
                                if (_tmp_2 == null) {
                                    _tmpFixed = null;
                                } else {
                                    _tmpFixed = _tmp_2 != 0;
                                }
                                _tmpScale.setFixed(_tmpFixed);
                            } else {
                                _tmpScale = null;
                            }
                            final Schedule _tmpSchedule;
                            final Long _tmpKey_1;
                            if (_cursor.isNull(6)) {
                                _tmpKey_1 = null;
                            } else {
                                _tmpKey_1 = _cursor.getLong(6);
                            }
                            if (_tmpKey_1 != null) {
                                // Looks up the Schedule fetched for this row's plantao id. Escalas
                                // that share a plantao get the same Schedule instance.
                                _tmpSchedule = _collectionSchedule.get(_tmpKey_1);
                            } else {
                                _tmpSchedule = null;
                            }
                            _item = new ScaleSelection();
                            _item.scale = _tmpScale;
                            _item.schedule = _tmpSchedule;
                            _result.add(_item);
                        }
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData observeEscalaRange(final Date min, final Date max) {
        // One row per escala: totalHoras and totalDiarias sum escalaTrab and valorDiaria over
        // every crossref row for that escala with a date in range. An escala with escalaTrab 12
        // and valorDiaria 150.0 linked to 3 dates gives 36 and 450.0. The range is half-open:
        // dt.data >= min and dt.data < max.
        final String _sql = "SELECT e.id as escalaId, e.plantao_idPlantao as plantaoId, e.nomeLocal, e.color, dte.pago, sum(e.escalaTrab) as totalHoras, sum(e.valorDiaria) as totalDiarias FROM datetype_escala_crossref as dte inner join date_type as dt on dt.id = dte.dateTypeId inner join escala as e on e.id = dte.escalaId where dt.data >= ? and dt.data < ? group by dte.escalaId";
        // Two slots are reserved, min then max, in the same order as in observeEscalasInRange.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null result from the converter is bound as NULL; a comparison with NULL is never true,
        // so the query then returns no rows.
        final Long _tmp = DateConverters.toTimestamp(min);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        final Long _tmp_1 = DateConverters.toTimestamp(max);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        // plantao is not listed because this query reads only the crossref, date_type and escala
        // tables.
        return database.getInvalidationTracker().createLiveData(new String[]{"datetype_escala_crossref", "date_type", "escala"}, true, new Callable<List<AlarmSettings>>() {
            @Override
            public List<AlarmSettings> call() throws Exception {
                // This read involves no relation fetch; the transaction only wraps the single
                // query.
                database.beginTransaction();
                try {
                    // Passing false means no in-memory copy; the cursor is read once from start to
                    // end.
                    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                    try {
                        // Values are read by position 0 to 6 in the order of the select list, so
                        // the select list and this mapping must change together.
                        final List<AlarmSettings> _result = new ArrayList<AlarmSettings>(_cursor.getCount());
                        // Each grouped row becomes one AlarmSettings. An escala is listed only if
                        // at least one of its dates falls in the range.
                        while (_cursor.moveToNext()) {
                            final AlarmSettings _item;
                            _item = new AlarmSettings();
                            final Integer _tmpEscalaId;
                            if (_cursor.isNull(0)) {
                                _tmpEscalaId = null;
                            } else {
                                // Index 0 is the escalaId alias for e.id. It is non-null because
                                // of the inner join.
                                _tmpEscalaId = _cursor.getInt(0);
                            }
                            _item.setEscalaId(_tmpEscalaId);
                            final Integer _tmpPlantaoId;
                            if (_cursor.isNull(1)) {
                                _tmpPlantaoId = null;
                            } else {
                                // plantaoId may be NULL for an escala with no plantao. It is then
                                // copied as null, and this method does no plantao lookup.
                                _tmpPlantaoId = _cursor.getInt(1);
                            }
                            _item.setPlantaoId(_tmpPlantaoId);
                            final String _tmpNomeLocal;
                            if (_cursor.isNull(2)) {
                                _tmpNomeLocal = null;
                            } else {
                                _tmpNomeLocal = _cursor.getString(2);
                            }
                            _item.setNomeLocal(_tmpNomeLocal);
                            final Integer _tmpColor;
                            if (_cursor.isNull(3)) {
                                _tmpColor = null;
                            } else {
                                // color comes from the escala row, and it is the same for every
                                // row of one group because the group key equals e.id.
                                _tmpColor = _cursor.getInt(3);
                            }
                            _item.setColor(_tmpColor);
                            final Boolean _tmpPago;
                            final Integer _tmp_2;
                            if (_cursor.isNull(4)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _cursor.getInt(4);
                            }
                            if (_tmp_2 == null) {
                                _tmpPago = null;
                            } else {
                                // As in the other range queries, pago comes from one crossref row
                                // of the group and is decoded with the nonzero test.
                                _tmpPago = _tmp_2 != 0;
                            }
                            _item.setPago(_tmpPago);
                            final Float _tmpTotalHoras;
                            if (_cursor.isNull(5)) {
                                _tmpTotalHoras = null;
                            } else {
                                // The sum of escalaTrab is an integer in SQLite but is read with
                                // getFloat, so 36 arrives as 36.0f. If every escalaTrab in the
                                // group is NULL, sum returns NULL and the field stays null.
                                _tmpTotalHoras = _cursor.getFloat(5);
                            }
                            _item.setTotalHoras(_tmpTotalHoras);
                            final Float _tmpTotalDiarias;
                            if (_cursor.isNull(6)) {
                                _tmpTotalDiarias = null;
                            } else {
                                // SQLite computes sum(valorDiaria) in double precision from the
                                // widened floats, and getFloat then rounds the total to the
                                // nearest float.
                                _tmpTotalDiarias = _cursor.getFloat(6);
                            }
                            _item.setTotalDiarias(_tmpTotalDiarias);
                            _result.add(_item);
                        }
                        // Success is marked after every row is read. This transaction only reads
                        // and ends in the outer finally.
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<ScaleSelection> getAllEscalas() {
        // Every escala row is returned, ordered by id; rows whose plantao id has no plantao row
        // get a null schedule.
        final String _sql = "SELECT * FROM escala as e order by e.id";
        // A new pooled query is acquired on each call and released in the inner finally, unlike
        // the observe methods, which keep theirs for the life of the LiveData.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // This throws if the thread is inside a suspending transaction, where a blocking
        // transaction here could deadlock.
        database.assertNotSuspendingTransaction();
        // The read transaction covers both the escala query and the plantao fetch, so both see the
        // same database state.
        database.beginTransaction();
        try {
            // Passing true allows an in-memory copy so the two passes below see the same rows.
            final Cursor _cursor = DBUtil.query(database, _statement, true, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "nomeLocal");
                final int _cursorIndexOfBreak = CursorUtil.getColumnIndexOrThrow(_cursor, "escalaTrab");
                final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "escalaFolg");
                final int _cursorIndexOfDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "horaInicio");
                final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "plantao_idPlantao");
                final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "valorDiaria");
                final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmActive");
                final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "minutoInicio");
                final int _cursorIndexOfFixed = CursorUtil.getColumnIndexOrThrow(_cursor, "pago");
                // Collects the distinct plantao ids of all escala rows. If every plantao_idPlantao
                // is NULL, the map stays empty and the fetch returns without querying.
                final LongSparseArray<Schedule> _collectionSchedule = new LongSparseArray<Schedule>();
                while (_cursor.moveToNext()) {
                    final Long _tmpKey;
                    if (_cursor.isNull(_cursorIndexOfGroup)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _cursor.getLong(_cursorIndexOfGroup);
                    }
                    if (_tmpKey != null) {
                        _collectionSchedule.put(_tmpKey, null);
                    }
                }
                _cursor.moveToPosition(-1);
                // The fetch runs on the same database inside the open transaction, before any
                // ScaleSelection is created.
                __fetchRelationshipplantaoAsalarmModelSchedule(_collectionSchedule);
                final List<ScaleSelection> _result = new ArrayList<ScaleSelection>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final ScaleSelection _item;
                    final ScaleEntry _tmpScale;
                    // Each column is null-checked separately inside this branch, so a row with
                    // only id set still becomes a ScaleEntry with ten null fields.
                    if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfBreak) && _cursor.isNull(_cursorIndexOfInterval) && _cursor.isNull(_cursorIndexOfDelay) && _cursor.isNull(_cursorIndexOfSlot) && _cursor.isNull(_cursorIndexOfGroup) && _cursor.isNull(_cursorIndexOfWeight) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfOffset) && _cursor.isNull(_cursorIndexOfFixed))) {
                        _tmpScale = new ScaleEntry();
                        final Integer _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        _tmpScale.setId(_tmpId);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _tmpScale.setName(_tmpName);
                        final Integer _tmpBreak;
                        if (_cursor.isNull(_cursorIndexOfBreak)) {
                            _tmpBreak = null;
                        } else {
                            _tmpBreak = _cursor.getInt(_cursorIndexOfBreak);
                        }
                        _tmpScale.setBreak(_tmpBreak);
                        final Integer _tmpInterval;
                        if (_cursor.isNull(_cursorIndexOfInterval)) {
                            _tmpInterval = null;
                        } else {
                            _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                        }
                        _tmpScale.setInterval(_tmpInterval);
                        final Integer _tmpDelay;
                        if (_cursor.isNull(_cursorIndexOfDelay)) {
                            _tmpDelay = null;
                        } else {
                            _tmpDelay = _cursor.getInt(_cursorIndexOfDelay);
                        }
                        _tmpScale.setDelay(_tmpDelay);
                        final Integer _tmpSlot;
                        if (_cursor.isNull(_cursorIndexOfSlot)) {
                            _tmpSlot = null;
                        } else {
                            _tmpSlot = _cursor.getInt(_cursorIndexOfSlot);
                        }
                        _tmpScale.setSlot(_tmpSlot);
                        final Integer _tmpGroup;
                        if (_cursor.isNull(_cursorIndexOfGroup)) {
                            _tmpGroup = null;
                        } else {
                            _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
                        }
                        _tmpScale.setGroup(_tmpGroup);
                        final Float _tmpWeight;
                        if (_cursor.isNull(_cursorIndexOfWeight)) {
                            _tmpWeight = null;
                        } else {
                            _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
                        }
                        _tmpScale.setWeight(_tmpWeight);
                        final Boolean _tmpActive;
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfActive)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfActive);
                        }
                        if (_tmp == null) {
                            _tmpActive = null;
                        } else {
                            _tmpActive = _tmp != 0;
                        }
                        _tmpScale.setActive(_tmpActive);
                        final Integer _tmpOffset;
                        if (_cursor.isNull(_cursorIndexOfOffset)) {
                            _tmpOffset = null;
                        } else {
                            _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
                        }
                        _tmpScale.setOffset(_tmpOffset);
                        final Boolean _tmpFixed;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfFixed)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfFixed);
                        }
                        if (_tmp_1 == null) {
                            _tmpFixed = null;
                        } else {
                            _tmpFixed = _tmp_1 != 0;
                        }
                        _tmpScale.setFixed(_tmpFixed);
                    } else {
                        _tmpScale = null;
                    }
                    final Schedule _tmpSchedule;
                    final Long _tmpKey_1;
                    if (_cursor.isNull(_cursorIndexOfGroup)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _cursor.getLong(_cursorIndexOfGroup);
                    }
                    if (_tmpKey_1 != null) {
                        _tmpSchedule = _collectionSchedule.get(_tmpKey_1);
                    } else {
                        _tmpSchedule = null;
                    }
                    // A new ScaleSelection is created for each row, so the result has exactly one
                    // item per escala row, in id order.
                    _item = new ScaleSelection();
                    _item.scale = _tmpScale;
                    _item.schedule = _tmpSchedule;
                    _result.add(_item);
                }
                database.setTransactionSuccessful();
                return _result;
            } finally {
                // Both cleanup steps run even if mapping throws, and they finish before the outer
                // finally ends the transaction.
                _cursor.close();
                // The statement is released together with the cursor because it is not reused
                // after this call.
                _statement.release();
            }
        } finally {
            // endTransaction runs even when mapping throws; the transaction is then not marked
            // successful.
            database.endTransaction();
        }
    }

    /**
     * The one-shot form of observeEscalasByPlantao: it returns the rows for one plantao, each
     * paired with its Schedule, on the calling thread.
     */
    @Override
    public List<ScaleSelection> getEscalasByPlantao(final Integer plantao) {
        // A null plantao is bound as NULL, and plantao_idPlantao = NULL matches no row, so the
        // result is empty.
        final String _sql = "SELECT * FROM escala as e where plantao_idPlantao= ? order by e.id";
        // Reserves one argument slot for the plantao id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (plantao == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, plantao);
        }
        // This runs on the calling thread and blocks until both queries finish.
        database.assertNotSuspendingTransaction();
        // The read transaction covers both the escala query and the single-key plantao fetch.
        database.beginTransaction();
        try {
            // Passing true allows an in-memory copy so the cursor can be rewound for the second
            // pass.
            final Cursor _cursor = DBUtil.query(database, _statement, true, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "nomeLocal");
                final int _cursorIndexOfBreak = CursorUtil.getColumnIndexOrThrow(_cursor, "escalaTrab");
                final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "escalaFolg");
                final int _cursorIndexOfDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "horaInicio");
                final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "plantao_idPlantao");
                final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "valorDiaria");
                final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmActive");
                final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "minutoInicio");
                final int _cursorIndexOfFixed = CursorUtil.getColumnIndexOrThrow(_cursor, "pago");
                // All rows share the bound plantao id, so at most one key is stored.
                final LongSparseArray<Schedule> _collectionSchedule = new LongSparseArray<Schedule>();
                while (_cursor.moveToNext()) {
                    final Long _tmpKey;
                    if (_cursor.isNull(_cursorIndexOfGroup)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _cursor.getLong(_cursorIndexOfGroup);
                    }
                    if (_tmpKey != null) {
                        _collectionSchedule.put(_tmpKey, null);
                    }
                }
                _cursor.moveToPosition(-1);
                __fetchRelationshipplantaoAsalarmModelSchedule(_collectionSchedule);
                final List<ScaleSelection> _result = new ArrayList<ScaleSelection>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final ScaleSelection _item;
                    final ScaleEntry _tmpScale;
                    // plantao_idPlantao matched a non-null value, so this test passes for every
                    // row and scale is never null here.
                    if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfBreak) && _cursor.isNull(_cursorIndexOfInterval) && _cursor.isNull(_cursorIndexOfDelay) && _cursor.isNull(_cursorIndexOfSlot) && _cursor.isNull(_cursorIndexOfGroup) && _cursor.isNull(_cursorIndexOfWeight) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfOffset) && _cursor.isNull(_cursorIndexOfFixed))) {
                        _tmpScale = new ScaleEntry();
                        final Integer _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        _tmpScale.setId(_tmpId);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _tmpScale.setName(_tmpName);
                        final Integer _tmpBreak;
                        if (_cursor.isNull(_cursorIndexOfBreak)) {
                            _tmpBreak = null;
                        } else {
                            _tmpBreak = _cursor.getInt(_cursorIndexOfBreak);
                        }
                        _tmpScale.setBreak(_tmpBreak);
                        final Integer _tmpInterval;
                        if (_cursor.isNull(_cursorIndexOfInterval)) {
                            _tmpInterval = null;
                        } else {
                            _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                        }
                        _tmpScale.setInterval(_tmpInterval);
                        final Integer _tmpDelay;
                        if (_cursor.isNull(_cursorIndexOfDelay)) {
                            _tmpDelay = null;
                        } else {
                            _tmpDelay = _cursor.getInt(_cursorIndexOfDelay);
                        }
                        _tmpScale.setDelay(_tmpDelay);
                        final Integer _tmpSlot;
                        if (_cursor.isNull(_cursorIndexOfSlot)) {
                            _tmpSlot = null;
                        } else {
                            _tmpSlot = _cursor.getInt(_cursorIndexOfSlot);
                        }
                        _tmpScale.setSlot(_tmpSlot);
                        final Integer _tmpGroup;
                        if (_cursor.isNull(_cursorIndexOfGroup)) {
                            _tmpGroup = null;
                        } else {
                            _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
                        }
                        _tmpScale.setGroup(_tmpGroup);
                        final Float _tmpWeight;
                        if (_cursor.isNull(_cursorIndexOfWeight)) {
                            _tmpWeight = null;
                        } else {
                            _tmpWeight = _cursor.getFloat(_cursorIndexOfWeight);
                        }
                        _tmpScale.setWeight(_tmpWeight);
                        final Boolean _tmpActive;
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfActive)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfActive);
                        }
                        if (_tmp == null) {
                            _tmpActive = null;
                        } else {
                            _tmpActive = _tmp != 0;
                        }
                        _tmpScale.setActive(_tmpActive);
                        final Integer _tmpOffset;
                        if (_cursor.isNull(_cursorIndexOfOffset)) {
                            _tmpOffset = null;
                        } else {
                            _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
                        }
                        _tmpScale.setOffset(_tmpOffset);
                        final Boolean _tmpFixed;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfFixed)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfFixed);
                        }
                        if (_tmp_1 == null) {
                            _tmpFixed = null;
                        } else {
                            _tmpFixed = _tmp_1 != 0;
                        }
                        _tmpScale.setFixed(_tmpFixed);
                    } else {
                        _tmpScale = null;
                    }
                    final Schedule _tmpSchedule;
                    final Long _tmpKey_1;
                    if (_cursor.isNull(_cursorIndexOfGroup)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _cursor.getLong(_cursorIndexOfGroup);
                    }
                    if (_tmpKey_1 != null) {
                        // Every item gets the same Schedule instance, or null when no plantao row
                        // with that id exists.
                        _tmpSchedule = _collectionSchedule.get(_tmpKey_1);
                    } else {
                        _tmpSchedule = null;
                    }
                    _item = new ScaleSelection();
                    _item.scale = _tmpScale;
                    _item.schedule = _tmpSchedule;
                    _result.add(_item);
                }
                // This is marked only after the last row is mapped.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                // The statement is released right after the cursor closes, because a one-shot
                // query never reuses it.
                _statement.release();
            }
        } finally {
            // Ends the read transaction. If mapping threw, the transaction was not marked
            // successful and is rolled back.
            database.endTransaction();
        }
    }

    @Override
    public List<ScaleSelection> getEscalasBetween(final Date min, final Date max) {
        // Same half-open range and per-escala grouping as the observable version, but run once on
        // the calling thread.
        final String _sql = "SELECT e.id, e.nomeLocal, e.escalaTrab, e.escalaFolg, e.horaInicio, e.color, e.plantao_idPlantao, e.valorDiaria, e.alarmActive, e.minutoInicio, dte.pago FROM datetype_escala_crossref as dte inner join date_type as dt on dt.id = dte.dateTypeId inner join escala as e on e.id = dte.escalaId where dt.data >= ? and dt.data < ? group by dte.escalaId";
        // Two argument slots are reserved: min first, then max.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // DateConverters.toTimestamp turns min into a Long, which is compared with dt.data as a
        // number. A null result binds NULL, and the list then comes out empty.
        final Long _tmp = DateConverters.toTimestamp(min);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        // max is the exclusive upper bound of the range.
        final Long _tmp_1 = DateConverters.toTimestamp(max);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        database.assertNotSuspendingTransaction();
        // Opens the read transaction that covers the range query and the plantao fetch.
        database.beginTransaction();
        try {
            // Passing true allows the in-memory copy that the rewind below relies on.
            final Cursor _cursor = DBUtil.query(database, _statement, true, null);
            try {
                // Gathers the plantao ids of the grouped escalas. An id shared by several escalas
                // is stored once.
                final LongSparseArray<Schedule> _collectionSchedule = new LongSparseArray<Schedule>();
                while (_cursor.moveToNext()) {
                    final Long _tmpKey;
                    // Column 6 is e.plantao_idPlantao, the relation key.
                    if (_cursor.isNull(6)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = _cursor.getLong(6);
                    }
                    if (_tmpKey != null) {
                        _collectionSchedule.put(_tmpKey, null);
                    }
                }
                // Moves the cursor back to before the first row for the mapping pass.
                _cursor.moveToPosition(-1);
                // Runs once, between the two passes, inside the open transaction.
                __fetchRelationshipplantaoAsalarmModelSchedule(_collectionSchedule);
                final List<ScaleSelection> _result = new ArrayList<ScaleSelection>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final ScaleSelection _item;
                    final ScaleEntry _tmpScale;
                    // Only a row whose eleven selected columns are all NULL gives a null scale.
                    if (!(_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5) && _cursor.isNull(6) && _cursor.isNull(7) && _cursor.isNull(8) && _cursor.isNull(9) && _cursor.isNull(10))) {
                        _tmpScale = new ScaleEntry();
                        final Integer _tmpId;
                        if (_cursor.isNull(0)) {
                            _tmpId = null;
                        } else {
                            // Index 0 is e.id from the inner join and is never NULL, so every row
                            // gives a ScaleEntry.
                            _tmpId = _cursor.getInt(0);
                        }
                        _tmpScale.setId(_tmpId);
                        final String _tmpName;
                        if (_cursor.isNull(1)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(1);
                        }
                        _tmpScale.setName(_tmpName);
                        final Integer _tmpBreak;
                        if (_cursor.isNull(2)) {
                            _tmpBreak = null;
                        } else {
                            _tmpBreak = _cursor.getInt(2);
                        }
                        _tmpScale.setBreak(_tmpBreak);
                        final Integer _tmpInterval;
                        if (_cursor.isNull(3)) {
                            _tmpInterval = null;
                        } else {
                            _tmpInterval = _cursor.getInt(3);
                        }
                        _tmpScale.setInterval(_tmpInterval);
                        final Integer _tmpDelay;
                        if (_cursor.isNull(4)) {
                            _tmpDelay = null;
                        } else {
                            _tmpDelay = _cursor.getInt(4);
                        }
                        _tmpScale.setDelay(_tmpDelay);
                        final Integer _tmpSlot;
                        if (_cursor.isNull(5)) {
                            _tmpSlot = null;
                        } else {
                            _tmpSlot = _cursor.getInt(5);
                        }
                        _tmpScale.setSlot(_tmpSlot);
                        final Integer _tmpGroup;
                        if (_cursor.isNull(6)) {
                            _tmpGroup = null;
                        } else {
                            _tmpGroup = _cursor.getInt(6);
                        }
                        _tmpScale.setGroup(_tmpGroup);
                        final Float _tmpWeight;
                        if (_cursor.isNull(7)) {
                            _tmpWeight = null;
                        } else {
                            _tmpWeight = _cursor.getFloat(7);
                        }
                        _tmpScale.setWeight(_tmpWeight);
                        final Boolean _tmpActive;
                        final Integer _tmp_2;
                        if (_cursor.isNull(8)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(8);
                        }
                        if (_tmp_2 == null) {
                            _tmpActive = null;
                        } else {
                            _tmpActive = _tmp_2 != 0;
                        }
                        _tmpScale.setActive(_tmpActive);
                        final Integer _tmpOffset;
                        if (_cursor.isNull(9)) {
                            _tmpOffset = null;
                        } else {
                            _tmpOffset = _cursor.getInt(9);
                        }
                        _tmpScale.setOffset(_tmpOffset);
                        final Boolean _tmpFixed;
                        final Integer _tmp_3;
                        if (_cursor.isNull(10)) {
                            _tmp_3 = null;
                        } else {
                            // Index 10 is dte.pago, so the flag set here is the crossref's value
                            // for one date in the range, not escala's own pago column.
                            _tmp_3 = _cursor.getInt(10);
                        }
                        if (_tmp_3 == null) {
                            _tmpFixed = null;
                        } else {
                            _tmpFixed = _tmp_3 != 0;
                        }
                        _tmpScale.setFixed(_tmpFixed);
                    } else {
                        _tmpScale = null;
                    }
                    final Schedule _tmpSchedule;
                    final Long _tmpKey_1;
                    if (_cursor.isNull(6)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = _cursor.getLong(6);
                    }
                    if (_tmpKey_1 != null) {
                        // Escalas that share a plantao id get the same Schedule instance.
                        _tmpSchedule = _collectionSchedule.get(_tmpKey_1);
                    } else {
                        _tmpSchedule = null;
                    }
                    _item = new ScaleSelection();
                    _item.scale = _tmpScale;
                    _item.schedule = _tmpSchedule;
                    _result.add(_item);
                }
                // This is marked only after the last row is mapped.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            // Ends the transaction whether mapping finished or threw.
            database.endTransaction();
        }
    }

    // Fills the map with the plantao rows whose ids are its keys; too many keys are split into batches.
    private void __fetchRelationshipplantaoAsalarmModelSchedule(
            final LongSparseArray<Schedule> _map) {
        // With no keys the IN list would be empty, so no query runs and every value stays null.
        // This happens when every row had a NULL plantao_idPlantao or the main query returned no
        // rows.
        if (_map.isEmpty()) {
            return;
        }
        // Above the bind limit the keys are split into chunks no larger than the limit, and this
        // method runs once per chunk. With the limit of 999, 2000 keys become calls with 999, 999
        // and 2 keys. Each chunk's results are copied back into _map, so the caller sees one
        // filled map either way.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, false,
                    (_tmpMap) -> {
                        // Each chunk holds at most MAX_BIND_PARAMETER_CNT keys, so this recursive
                        // call takes the direct path below instead of splitting again.
                        __fetchRelationshipplantaoAsalarmModelSchedule(_tmpMap);
                        // The lambda's result is not used. Unit.INSTANCE satisfies the Kotlin
                        // function type that the utility expects.
                        return Unit.INSTANCE;
                    });
            // All keys were filled through the chunks, so the direct query below must not run
            // again for the full map.
            return;
        }
        // The builder assembles SQL for this call's key count, so maps of different sizes produce
        // different SQL text.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The column order here fixes the constant indexes 0 to 3 used below; changing this select
        // list requires changing those indexes.
        _stringBuilder.append("SELECT `id`,`escalaAlternada`,`dataInicialStr`,`dataFinalStr` FROM `plantao` WHERE `id` IN (");
        // Here the size is between 1 and MAX_BIND_PARAMETER_CNT, so every key gets its own
        // placeholder.
        final int _inputSize = _map.size();
        // Appends one question mark per key, separated by commas. For keys {4, 7} the statement
        // ends with IN (?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement has no fixed parameters, so the argument count equals the number of ids in
        // the IN list.
        final int _argCount = 0 + _inputSize;
        // A pooled query sized to the key count, with exactly one slot for each placeholder
        // appended above.
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Placeholders are 1-based and bound in keyAt order; the IN list makes the order of ids
        // irrelevant to which rows come back.
        for (int i = 0; i < _map.size(); i++) {
            // keyAt walks the keys in ascending order, so keys put as 7 and then 4 still bind 4 to
            // placeholder 1 and 7 to placeholder 2.
            final long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        // The relation query passes false because its cursor is read in a single forward pass.
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            // getColumnIndex returns -1 instead of throwing when the column is absent, unlike the
            // OrThrow lookups used for escala.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            // When the result has no id column, nothing can be matched to a key, so the method
            // returns and every value in _map stays null.
            if (_itemKeyIndex == -1) {
                return;
            }
            // These indexes follow the select list above. id at index 0 is the same column that
            // _itemKeyIndex points to.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfEscalaAlternada = 1;
            final int _cursorIndexOfDataInicialStr = 2;
            final int _cursorIndexOfDataFinalStr = 3;
            // Walks each plantao row returned. Rows come in whatever order SQLite chooses, which
            // does not matter because each one is stored by its key.
            while (_cursor.moveToNext()) {
                final Long _tmpKey;
                if (_cursor.isNull(_itemKeyIndex)) {
                    _tmpKey = null;
                } else {
                    // The key is read as a long so that it matches the long keys the caller
                    // stored.
                    _tmpKey = _cursor.getLong(_itemKeyIndex);
                }
                if (_tmpKey != null) {
                    // Only ids that were asked for are stored; during a chunked fetch this keeps
                    // each call writing just its own keys.
                    if (_map.containsKey(_tmpKey)) {
                        final Schedule _item_1;
                        // A new Schedule is created for each plantao row. Every escala row that
                        // points at this id shares it. If two result rows carried the same id, the
                        // later one would overwrite the earlier one in the map.
                        _item_1 = new Schedule();
                        final Integer _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            // The Schedule's id is read as an Integer, while the key above is the
                            // same column read as a long.
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        _item_1.setId(_tmpId);
                        final boolean _tmpEscalaAlternada;
                        final int _tmp;
                        // This column is read without a null check and mapped to a primitive
                        // boolean; any nonzero value becomes true.
                        _tmp = _cursor.getInt(_cursorIndexOfEscalaAlternada);
                        _tmpEscalaAlternada = _tmp != 0;
                        _item_1.setAlternating(_tmpEscalaAlternada);
                        final String _tmpDataInicialStr;
                        if (_cursor.isNull(_cursorIndexOfDataInicialStr)) {
                            _tmpDataInicialStr = null;
                        } else {
                            // dataInicialStr is copied as text with no parsing, and NULL becomes
                            // null.
                            _tmpDataInicialStr = _cursor.getString(_cursorIndexOfDataInicialStr);
                        }
                        _item_1.setStartDate(_tmpDataInicialStr);
                        final String _tmpDataFinalStr;
                        if (_cursor.isNull(_cursorIndexOfDataFinalStr)) {
                            _tmpDataFinalStr = null;
                        } else {
                            _tmpDataFinalStr = _cursor.getString(_cursorIndexOfDataFinalStr);
                        }
                        // dataFinalStr is copied the same way as dataInicialStr, with NULL kept as
                        // null.
                        _item_1.setEndDate(_tmpDataFinalStr);
                        // This replaces the null placeholder for this key with the fetched row.
                        _map.put(_tmpKey, _item_1);
                    }
                }
            }
        } finally {
            // The cursor closes even on the early return taken when no id column is found.
            _cursor.close();
        }
    }
}
