/*
 * Maps rows of date_type, escala and datetype_escala_crossref, and the notes in note, to and from
 * DayDate, TimeSlot, ScaleEntry and ScheduledAlarm objects for one RoomDatabase. Writes bind
 * entity getters into statements, either prepared once in the constructor or compiled per call
 * when an IN list needs one placeholder per element, and run them between beginTransaction and
 * endTransaction. One-shot reads run on the caller's thread and release their pooled
 * RoomSQLiteQuery in finally. LiveData reads keep the bound query for every re-run and release it
 * in finalize. The range queries and the by-day queries each share one SELECT shape, so their
 * column positions and ScaleEntry mapping must change together.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.converter.DateConverters;

import alarm.model.DayDate;
import alarm.model.ScaleEntry;
import alarm.model.ScheduledAlarm;
import alarm.model.TimeSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Room implementation of DateTypeDao over date_type, datetype_escala_crossref, escala and note.
 * Each write runs in its own transaction. Each LiveData query re-runs when one of the tables
 * listed with it changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DateTypeDaoImpl extends DateTypeDao {
    // The database that every adapter, shared statement, cursor and transaction in this DAO goes
    // through. The constructor hands it to each adapter, so they all compile against the same
    // connection.
    private final RoomDatabase __db;

    // Prepared insert of one DayDate into date_type. insertDateType is its only caller here, and
    // it returns the row id this adapter yields.
    private final EntityInsertionAdapter<DayDate> __insertionAdapterOfDayDate;

    // Prepared OR IGNORE insert of one TimeSlot into datetype_escala_crossref, called by
    // insertEscalaDateType.
    private final EntityInsertionAdapter<TimeSlot> __insertionAdapterOfTimeSlot;

    // Prepared delete of a single date_type row, matched by the id of the DayDate it is given.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDayDate;

    // Prepared delete of a single crossref row, matched by the id of the TimeSlot it is given.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTimeSlot;

    // Shared statement whose DELETE has no WHERE clause, so running it empties date_type in one
    // step.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllDateTypes;

    // Shared compiled delete for one escala and date type pairing. deleteEscalaDateType acquires
    // it, binds both slots and releases it on every call.
    private final SharedSQLiteStatement __preparedStmtOfDeleteCrossref;

    // Builds the adapters and shared statements once per DAO instance; each compiles its SQL when
    // first acquired and reuses it after that.
    public DateTypeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDayDate = new EntityInsertionAdapter<DayDate>(__db) {
            @Override
            protected String createQuery() {
                // getId() fills the id column. nullif stores NULL instead of 0, which
                // leaves the choice of key to the database. OR ABORT makes a constraint conflict
                // throw and undoes this statement.
                return "INSERT OR ABORT INTO `date_type` (`id`,`data`,`dataStr`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, DayDate value) {
                // bind is the hook the adapter calls before each insert. It delegates to
                // bindDayDate, so the slot order is defined in one place.
                bindDayDate(stmt,value);
            }
            // Slots 1 to 3 follow the column list id, data, dataStr in createQuery. Reordering one
            // side without the other would store each value in the wrong column.
            protected void bindDayDate(SupportSQLiteStatement stmt, DayDate value) {
                // An id of 0 reaches nullif and becomes NULL. Any other id is inserted as given,
                // and if it conflicts with a constraint, OR ABORT makes the insert throw.
                stmt.bindLong(1, value.getId());
                // The Date is turned into a Long by DateConverters.toTimestamp, and a null result
                // is stored as NULL. Every query here that filters on data converts its argument
                // the same way, so stored and searched values are on the same scale.
                final Long _tmp = DateConverters.toTimestamp(value.getDate());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                // getText() fills dataStr. The by-day maps use this column as their key, and
                // findDateTypeIdByName searches it.
                if (value.getText() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getText());
                }
            }
        };
        this.__insertionAdapterOfTimeSlot = new EntityInsertionAdapter<TimeSlot>(__db) {
            @Override
            protected String createQuery() {
                // Bind order below: getId goes to id, getDateTypeId to dateTypeId, getEscalaId
                // to escalaId and getPaid to pago. OR IGNORE skips a row that breaks a
                // constraint instead of throwing, and insertAndReturnId then returns -1.
                return "INSERT OR IGNORE INTO `datetype_escala_crossref` (`id`,`dateTypeId`,`escalaId`,`pago`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, TimeSlot value) {
                // Same delegation as the DayDate adapter: the four slots are bound in
                // bindTimeSlot, in the column order of the INSERT.
                bindTimeSlot(stmt, value);
            }

            protected void bindTimeSlot(SupportSQLiteStatement stmt, TimeSlot value) {
                // Slot 2 takes getDateTypeId directly with no null check, unlike escalaId and
                // pago, which are checked before binding.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getDateTypeId());
                // A null escalaId is stored as NULL. The queries that inner join escala on
                // dte.escalaId then never return this row, because NULL equals nothing.
                if (value.getEscalaId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getEscalaId());
                }
                // Stores the Boolean as 1 or 0 and keeps null as NULL. The readers convert back,
                // treating any nonzero value as true.
                final Integer _tmp = value.getPaid() == null ? null : (value.getPaid() ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }
            }
        };
        // Each time it is run, the adapter binds one DayDate, executes this DELETE and removes at
        // most the rows carrying that id.
        this.__deletionAdapterOfDayDate = new EntityDeletionOrUpdateAdapter<DayDate>(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `date_type` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, DayDate value) {
                bindDayDate(stmt, value);
            }

            // Deletion matches only on id. The id comes from getId(), the same accessor the
            // insert binds to id.
            protected void bindDayDate(SupportSQLiteStatement stmt, DayDate value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Mirror of the DayDate delete adapter for the crossref table. Only the id slot is bound,
        // so the other TimeSlot fields have no effect on which row goes.
        this.__deletionAdapterOfTimeSlot = new EntityDeletionOrUpdateAdapter<TimeSlot>(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `datetype_escala_crossref` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, TimeSlot value) {
                bindTimeSlot(stmt, value);
            }

            // Deletion matches only on id. The id comes from getId(), the same accessor the
            // insert binds to id.
            protected void bindTimeSlot(SupportSQLiteStatement stmt, TimeSlot value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAllDateTypes = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM date_type";
                return _query;
            }
        };
        // The shared statement is compiled once and reused by every deleteEscalaDateType call,
        // which has to release it after each use.
        this.__preparedStmtOfDeleteCrossref = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Binds escalaId first and dateTypeId second, matching the WHERE clause.
                // deleteEscalaDateType relies on this order.
                final String _query = "DELETE FROM datetype_escala_crossref where escalaId = ? AND dateTypeId = ?";
                return _query;
            }
        };
    }

    // DateConverters is called statically, so Room needs no converter instances for this DAO.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    // Sets pago on the crossref rows picked by escala id and date range, in one UPDATE whose inner
    // SELECT finds their ids. The inner SELECT uses inner joins, so only crossref rows whose
    // date_type and escala both exist can be changed.
    @Override
    public void updateEscalasInRange(final Date start, final Date end, final Boolean value,
                                     final List<Integer> ids) {
        // Throws when this thread carries a suspending transaction's context without holding that
        // transaction, so the write can't run outside it unnoticed.
        __db.assertNotSuspendingTransaction();
        // The SQL text is rebuilt on each call, because the number of placeholders in the IN list
        // depends on ids.size().
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE datetype_escala_crossref SET pago = ");
        _stringBuilder.append("?");
        // The inner select picks crossref rows by the escala id list and by date_type.data in
        // [start, end): start is inclusive and end is exclusive. A null start or end binds NULL
        // and matches nothing.
        _stringBuilder.append(" WHERE id IN (SELECT dte.id FROM datetype_escala_crossref as dte inner join date_type as dt on dt.id = dte.dateTypeId inner join escala as e on e.id = dte.escalaId where e.id IN (");
        // A null list still counts as one placeholder and is bound to NULL below. "id IN (NULL)"
        // matches no row, so nothing is updated. An empty list yields "IN ()", which SQLite
        // evaluates as false, so that also updates nothing.
        final int _inputSize = ids == null ? 1 : ids.size();
        // appendPlaceholders writes _inputSize question marks separated by commas. Three ids give
        // "?,?,?".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // Example: start converted to 1000 and end to 2000 select rows whose data is 1000 up to
        // 1999. A row stored at exactly 2000 is left unchanged.
        _stringBuilder.append(") and dt.data >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and dt.data < ");
        _stringBuilder.append("?");
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // compileStatement builds a new statement for this call only. It is not one of the shared
        // statements from the constructor, so nothing has to be released back to a pool.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // A null value sets pago to NULL rather than to false.
        final Integer _tmp = value == null ? null : (value ? 1 : 0);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        // Example: ids [4, 9] make the list "IN (?,?)", and the loop binds 4 to slot 2 and 9 to
        // slot 3.
        if (ids == null) {
            _stmt.bindNull(_argIndex);
        } else {
            // Each element takes the next slot. A null element binds NULL, which never equals an
            // e.id, so only that element fails to match and the others still select their rows.
            for (Integer _item : ids) {
                if (_item == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _item);
                }
                _argIndex++;
            }
        }
        // Placeholder layout: slot 1 is pago, slots 2 to 1 + _inputSize hold the ids, and start
        // and end follow. With three ids, start goes to slot 5 and end to slot 6. The index is
        // recomputed rather than taken from the loop, so a null list (loop skipped, one NULL slot)
        // still puts start at slot 3.
        _argIndex = 1 + _inputSize + 1;
        final Long _tmp_1 = DateConverters.toTimestamp(start);
        if (_tmp_1 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 1 + _inputSize + 1 + 1;
        final Long _tmp_2 = DateConverters.toTimestamp(end);
        if (_tmp_2 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_2);
        }
        // The single UPDATE runs inside a transaction. An exception skips
        // setTransactionSuccessful, and endTransaction then rolls it back.
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of changed rows. This method returns void, so
            // callers cannot learn how many rows were updated.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Removes date_type rows whose data equals any of the given dates; the DELETE names only
    // date_type. A null list binds one NULL and deletes nothing, and a null date in the list
    // matches no row.
    @Override
    public void deleteDateTypes(final List<Date> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Rows are matched on data, the stored timestamp, not on id, so every row sharing a given
        // timestamp is deleted.
        _stringBuilder.append("DELETE FROM date_type WHERE data IN (");
        // Example: two dates build "IN (?,?)" with the timestamps in slots 1 and 2. An empty list
        // builds "IN ()", which deletes nothing.
        final int _inputSize = ids == null ? 1 : ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // As in updateEscalasInRange, the statement is compiled for this call alone, because its
        // placeholder count varies.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (ids == null) {
            _stmt.bindNull(_argIndex);
        } else {
            for (Date _item : ids) {
                // Dates are compared as the long from DateConverters.toTimestamp, so only rows
                // with exactly that stored value are removed.
                final Long _tmp = DateConverters.toTimestamp(_item);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                _argIndex++;
            }
        }
        // The delete commits only if executeUpdateDelete finishes. An exception leaves date_type
        // as it was.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // LiveData of the crossref rows whose date falls in [start, end) and whose escala has
    // alarmActive = 1. Each row becomes a ScheduledAlarm holding the crossref id, the DayDate and
    // the ScaleEntry.
    @Override
    public LiveData<List<ScheduledAlarm>> observeEscalasInRange(final Date start, final Date end) {
        // The filter e.alarmActive = 1 means every returned ScaleEntry reads active as true.
        // Escalas whose alarmActive is 0 or NULL never appear. The aliases have no effect on
        // mapping, because columns are read by position.
        final String _sql = "SELECT dte.id, dt.id as datetype_id, dt.data as datetype_data, dt.dataStr as datetype_dataStr, e.id as escala_id, e.nomeLocal as escala_nomeLocal, e.escalaTrab as escala_escalaTrab, e.escalaFolg as escala_escalaFolg, e.horaInicio as escala_horaInicio, e.color as escala_color, e.plantao_idPlantao as escala_plantao_idPlantao, e.valorDiaria as escala_valorDiaria, e.alarmActive as escala_alarmActive, e.minutoInicio as escala_minutoInicio, e.pago as escala_pago FROM datetype_escala_crossref as dte inner join date_type as dt on dt.id = dte.dateTypeId inner join escala as e on e.id = dte.escalaId where dt.data >= ? and dt.data < ? and e.alarmActive = 1";
        // acquire takes a pooled RoomSQLiteQuery with room for two arguments. It stays bound to
        // start and end for as long as the LiveData exists.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A null start or end binds NULL. The range comparison then fails for every row and the
        // list is empty.
        int _argIndex = 1;
        final Long _tmp = DateConverters.toTimestamp(start);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        final Long _tmp_1 = DateConverters.toTimestamp(end);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        // The query re-runs whenever any of the three tables changes. true sends it to Room's
        // transaction executor, which matches the transaction call() opens itself.
        return __db.getInvalidationTracker().createLiveData(new String[]{"datetype_escala_crossref","date_type","escala"}, true, new Callable<List<ScheduledAlarm>>() {
            @Override
            public List<ScheduledAlarm> call() throws Exception {
                // call() opens its own transaction so the cursor sees one consistent state of the
                // three joined tables. It only reads; setTransactionSuccessful just lets the
                // transaction end normally.
                __db.beginTransaction();
                try {
                    // The cursor is used as returned, not copied into memory, and no cancellation
                    // signal is passed, so a running query cannot be cancelled from here.
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                    try {
                        // These indexes are fixed by the order of the SELECT list: 0 is dte.id, 1
                        // to 3 are the date_type columns and 4 to 14 are the escala columns.
                        // Adding or reordering selected columns shifts every index here.
                        final int _cursorIndexOfId = 0;
                        final int _cursorIndexOfDateTypeId = 1;
                        final int _cursorIndexOfData = 2;
                        final int _cursorIndexOfDataStr = 3;
                        final int _cursorIndexOfId_1 = 4;
                        final int _cursorIndexOfNomeLocal = 5;
                        final int _cursorIndexOfEscalaTrab = 6;
                        final int _cursorIndexOfEscalaFolg = 7;
                        final int _cursorIndexOfHoraInicio = 8;
                        final int _cursorIndexOfColor = 9;
                        final int _cursorIndexOfPlantaoId = 10;
                        final int _cursorIndexOfValorDiaria = 11;
                        final int _cursorIndexOfActive = 12;
                        final int _cursorIndexOfOffset = 13;
                        final int _cursorIndexOfFixed = 14;
                        // getCount presizes the list to its final length, because each row adds
                        // exactly one ScheduledAlarm.
                        final List<ScheduledAlarm> _result = new ArrayList<ScheduledAlarm>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final DayDate _tmpDate;
                            // A DayDate is built unless all three date_type columns are NULL. A
                            // row with only some of them NULL still gets one, and a NULL
                            // datetype_id is then read as 0 by getLong.
                            if (! (_cursor.isNull(_cursorIndexOfDateTypeId) && _cursor.isNull(_cursorIndexOfData) && _cursor.isNull(_cursorIndexOfDataStr))) {
                                final long _tmpTimestamp;
                                // Column 1 holds dt.id under the alias datetype_id, and it becomes
                                // the first DayDate constructor argument.
                                _tmpTimestamp = _cursor.getLong(_cursorIndexOfDateTypeId);
                                final Date _tmpDate_1;
                                final Long _tmp_2;
                                if (_cursor.isNull(_cursorIndexOfData)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = _cursor.getLong(_cursorIndexOfData);
                                }
                                // toDate turns the stored long back into a Date. A NULL data
                                // column reaches it as null.
                                _tmpDate_1 = DateConverters.toDate(_tmp_2);
                                final String _tmpText;
                                if (_cursor.isNull(_cursorIndexOfDataStr)) {
                                    _tmpText = null;
                                } else {
                                    _tmpText = _cursor.getString(_cursorIndexOfDataStr);
                                }
                                // The argument order is id, then date, then text. It matches the
                                // order bindDayDate uses when the row is written.
                                _tmpDate = new DayDate(_tmpTimestamp, _tmpDate_1, _tmpText);
                            }  else  {
                                _tmpDate = null;
                            }
                            final ScaleEntry _tmpScale;
                            // The ScaleEntry is left null only when every escala column is NULL.
                            // Any non-null column yields an entry, with the remaining fields set
                            // to null.
                            if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfNomeLocal) && _cursor.isNull(_cursorIndexOfEscalaTrab) && _cursor.isNull(_cursorIndexOfEscalaFolg) && _cursor.isNull(_cursorIndexOfHoraInicio) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfPlantaoId) && _cursor.isNull(_cursorIndexOfValorDiaria) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfOffset) && _cursor.isNull(_cursorIndexOfFixed))) {
                                // Field mapping: escalaTrab to setBreak, escalaFolg to
                                // setInterval, horaInicio to setDelay, color to setSlot,
                                // plantao_idPlantao to setGroup, valorDiaria to setWeight,
                                // alarmActive to setActive, minutoInicio to setOffset, and e.pago
                                // to setFixed.
                                _tmpScale = new ScaleEntry();
                                final Integer _tmpId_1;
                                if (_cursor.isNull(_cursorIndexOfId_1)) {
                                    _tmpId_1 = null;
                                } else {
                                    // getInt reads the escala id as an int, while the crossref id
                                    // in column 0 is read as a long with getLong.
                                    _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
                                }
                                _tmpScale.setId(_tmpId_1);
                                final String _tmpName;
                                if (_cursor.isNull(_cursorIndexOfNomeLocal)) {
                                    _tmpName = null;
                                } else {
                                    _tmpName = _cursor.getString(_cursorIndexOfNomeLocal);
                                }
                                _tmpScale.setName(_tmpName);
                                final Integer _tmpBreak;
                                if (_cursor.isNull(_cursorIndexOfEscalaTrab)) {
                                    _tmpBreak = null;
                                } else {
                                    _tmpBreak = _cursor.getInt(_cursorIndexOfEscalaTrab);
                                }
                                _tmpScale.setBreak(_tmpBreak);
                                final Integer _tmpInterval;
                                if (_cursor.isNull(_cursorIndexOfEscalaFolg)) {
                                    _tmpInterval = null;
                                } else {
                                    _tmpInterval = _cursor.getInt(_cursorIndexOfEscalaFolg);
                                }
                                _tmpScale.setInterval(_tmpInterval);
                                final Integer _tmpDelay;
                                if (_cursor.isNull(_cursorIndexOfHoraInicio)) {
                                    _tmpDelay = null;
                                } else {
                                    _tmpDelay = _cursor.getInt(_cursorIndexOfHoraInicio);
                                }
                                _tmpScale.setDelay(_tmpDelay);
                                final Integer _tmpSlot;
                                if (_cursor.isNull(_cursorIndexOfColor)) {
                                    _tmpSlot = null;
                                } else {
                                    _tmpSlot = _cursor.getInt(_cursorIndexOfColor);
                                }
                                _tmpScale.setSlot(_tmpSlot);
                                final Integer _tmpGroup;
                                if (_cursor.isNull(_cursorIndexOfPlantaoId)) {
                                    _tmpGroup = null;
                                } else {
                                    _tmpGroup = _cursor.getInt(_cursorIndexOfPlantaoId);
                                }
                                _tmpScale.setGroup(_tmpGroup);
                                final Float _tmpWeight;
                                if (_cursor.isNull(_cursorIndexOfValorDiaria)) {
                                    _tmpWeight = null;
                                } else {
                                    // valorDiaria is read with getFloat into a boxed Float, and a
                                    // NULL column stays null.
                                    _tmpWeight = _cursor.getFloat(_cursorIndexOfValorDiaria);
                                }
                                _tmpScale.setWeight(_tmpWeight);
                                final Boolean _tmpActive;
                                final Integer _tmp_3;
                                if (_cursor.isNull(_cursorIndexOfActive)) {
                                    _tmp_3 = null;
                                } else {
                                    _tmp_3 = _cursor.getInt(_cursorIndexOfActive);
                                }
                                // NULL stays null, and any nonzero stored value reads as true, not
                                // only 1.
                                _tmpActive = _tmp_3 == null ? null : _tmp_3 != 0;
                                _tmpScale.setActive(_tmpActive);
                                final Integer _tmpOffset;
                                if (_cursor.isNull(_cursorIndexOfOffset)) {
                                    _tmpOffset = null;
                                } else {
                                    _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
                                }
                                _tmpScale.setOffset(_tmpOffset);
                                final Boolean _tmpFixed;
                                final Integer _tmp_4;
                                if (_cursor.isNull(_cursorIndexOfFixed)) {
                                    _tmp_4 = null;
                                } else {
                                    _tmp_4 = _cursor.getInt(_cursorIndexOfFixed);
                                }
                                // Column 14 is the escala's own pago, read with the same rule as
                                // active: NULL stays null and any nonzero value is true.
                                _tmpFixed = _tmp_4 == null ? null : _tmp_4 != 0;
                                _tmpScale.setFixed(_tmpFixed);
                            }  else  {
                                _tmpScale = null;
                            }
                            final ScheduledAlarm _item;
                            _item = new ScheduledAlarm();
                            final Long _tmpAlarmId;
                            // The alarm id is the crossref row id, so it names one escala-on-date
                            // pairing, not an escala or a date on its own.
                            if (_cursor.isNull(_cursorIndexOfId)) {
                                _tmpAlarmId = null;
                            } else {
                                _tmpAlarmId = _cursor.getLong(_cursorIndexOfId);
                            }
                            _item.setAlarmId(_tmpAlarmId);
                            _item.setDate(_tmpDate);
                            _item.setScale(_tmpScale);
                            _result.add(_item);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // The cursor is closed in finally even if mapping a row throws. The bound
                        // statement is kept for the next run.
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            // The statement is released only when the callable is collected, not after each
            // call(). call() runs again on every invalidation and reuses the bound statement.
            // Releasing it sooner would return it to the shared pool while the LiveData can still
            // query with it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Same query and row mapping as observeEscalasInRange, run once on the calling thread. Nothing
    // re-runs the statement, so it goes back to the pool in finally, right after the cursor is
    // closed.
    @Override
    public List<ScheduledAlarm> getEscalasInRange(final Date start, final Date end) {
        // This SQL must stay identical to the text in observeEscalasInRange, because both methods
        // read the same fixed column positions 0 to 14.
        final String _sql = "SELECT dte.id, dt.id as datetype_id, dt.data as datetype_data, dt.dataStr as datetype_dataStr, e.id as escala_id, e.nomeLocal as escala_nomeLocal, e.escalaTrab as escala_escalaTrab, e.escalaFolg as escala_escalaFolg, e.horaInicio as escala_horaInicio, e.color as escala_color, e.plantao_idPlantao as escala_plantao_idPlantao, e.valorDiaria as escala_valorDiaria, e.alarmActive as escala_alarmActive, e.minutoInicio as escala_minutoInicio, e.pago as escala_pago FROM datetype_escala_crossref as dte inner join date_type as dt on dt.id = dte.dateTypeId inner join escala as e on e.id = dte.escalaId where dt.data >= ? and dt.data < ? and e.alarmActive = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        final Long _tmp = DateConverters.toTimestamp(start);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        final Long _tmp_1 = DateConverters.toTimestamp(end);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        // This read runs on the caller's thread, so it gets the suspending-transaction check that
        // the LiveData variant leaves to its executor.
        __db.assertNotSuspendingTransaction();
        // Order on exit: setTransactionSuccessful runs before return, the inner finally closes the
        // cursor and releases the statement, and endTransaction runs last.
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                final int _cursorIndexOfId = 0;
                final int _cursorIndexOfDateTypeId = 1;
                final int _cursorIndexOfData = 2;
                final int _cursorIndexOfDataStr = 3;
                final int _cursorIndexOfId_1 = 4;
                final int _cursorIndexOfNomeLocal = 5;
                final int _cursorIndexOfEscalaTrab = 6;
                final int _cursorIndexOfEscalaFolg = 7;
                final int _cursorIndexOfHoraInicio = 8;
                final int _cursorIndexOfColor = 9;
                final int _cursorIndexOfPlantaoId = 10;
                final int _cursorIndexOfValorDiaria = 11;
                final int _cursorIndexOfActive = 12;
                final int _cursorIndexOfOffset = 13;
                final int _cursorIndexOfFixed = 14;
                final List<ScheduledAlarm> _result = new ArrayList<ScheduledAlarm>(_cursor.getCount());
                while(_cursor.moveToNext()) {
                    final DayDate _tmpDate;
                    // Same rule as the LiveData mapping: a DayDate is built unless all three
                    // date_type columns are NULL.
                    if (! (_cursor.isNull(_cursorIndexOfDateTypeId) && _cursor.isNull(_cursorIndexOfData) && _cursor.isNull(_cursorIndexOfDataStr))) {
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfDateTypeId);
                        final Date _tmpDate_1;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfData);
                        }
                        _tmpDate_1 = DateConverters.toDate(_tmp_2);
                        final String _tmpText;
                        if (_cursor.isNull(_cursorIndexOfDataStr)) {
                            _tmpText = null;
                        } else {
                            _tmpText = _cursor.getString(_cursorIndexOfDataStr);
                        }
                        _tmpDate = new DayDate(_tmpTimestamp, _tmpDate_1, _tmpText);
                    }  else  {
                        _tmpDate = null;
                    }
                    final ScaleEntry _tmpScale;
                    // The ScaleEntry setters receive the same columns, in the same order, as in
                    // observeEscalasInRange. A mapping change must be made in both methods, and in
                    // the three by-day readers as well, which use their own positions.
                    if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfNomeLocal) && _cursor.isNull(_cursorIndexOfEscalaTrab) && _cursor.isNull(_cursorIndexOfEscalaFolg) && _cursor.isNull(_cursorIndexOfHoraInicio) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfPlantaoId) && _cursor.isNull(_cursorIndexOfValorDiaria) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfOffset) && _cursor.isNull(_cursorIndexOfFixed))) {
                        _tmpScale = new ScaleEntry();
                        final Integer _tmpId_1;
                        if (_cursor.isNull(_cursorIndexOfId_1)) {
                            _tmpId_1 = null;
                        } else {
                            _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
                        }
                        _tmpScale.setId(_tmpId_1);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfNomeLocal)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfNomeLocal);
                        }
                        _tmpScale.setName(_tmpName);
                        final Integer _tmpBreak;
                        if (_cursor.isNull(_cursorIndexOfEscalaTrab)) {
                            _tmpBreak = null;
                        } else {
                            _tmpBreak = _cursor.getInt(_cursorIndexOfEscalaTrab);
                        }
                        _tmpScale.setBreak(_tmpBreak);
                        final Integer _tmpInterval;
                        if (_cursor.isNull(_cursorIndexOfEscalaFolg)) {
                            _tmpInterval = null;
                        } else {
                            _tmpInterval = _cursor.getInt(_cursorIndexOfEscalaFolg);
                        }
                        _tmpScale.setInterval(_tmpInterval);
                        final Integer _tmpDelay;
                        if (_cursor.isNull(_cursorIndexOfHoraInicio)) {
                            _tmpDelay = null;
                        } else {
                            _tmpDelay = _cursor.getInt(_cursorIndexOfHoraInicio);
                        }
                        _tmpScale.setDelay(_tmpDelay);
                        final Integer _tmpSlot;
                        if (_cursor.isNull(_cursorIndexOfColor)) {
                            _tmpSlot = null;
                        } else {
                            _tmpSlot = _cursor.getInt(_cursorIndexOfColor);
                        }
                        _tmpScale.setSlot(_tmpSlot);
                        final Integer _tmpGroup;
                        if (_cursor.isNull(_cursorIndexOfPlantaoId)) {
                            _tmpGroup = null;
                        } else {
                            _tmpGroup = _cursor.getInt(_cursorIndexOfPlantaoId);
                        }
                        _tmpScale.setGroup(_tmpGroup);
                        final Float _tmpWeight;
                        if (_cursor.isNull(_cursorIndexOfValorDiaria)) {
                            _tmpWeight = null;
                        } else {
                            _tmpWeight = _cursor.getFloat(_cursorIndexOfValorDiaria);
                        }
                        _tmpScale.setWeight(_tmpWeight);
                        final Boolean _tmpActive;
                        final Integer _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfActive)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getInt(_cursorIndexOfActive);
                        }
                        _tmpActive = _tmp_3 == null ? null : _tmp_3 != 0;
                        _tmpScale.setActive(_tmpActive);
                        final Integer _tmpOffset;
                        if (_cursor.isNull(_cursorIndexOfOffset)) {
                            _tmpOffset = null;
                        } else {
                            _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
                        }
                        _tmpScale.setOffset(_tmpOffset);
                        final Boolean _tmpFixed;
                        final Integer _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfFixed)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getInt(_cursorIndexOfFixed);
                        }
                        _tmpFixed = _tmp_4 == null ? null : _tmp_4 != 0;
                        _tmpScale.setFixed(_tmpFixed);
                    }  else  {
                        _tmpScale = null;
                    }
                    final ScheduledAlarm _item;
                    _item = new ScheduledAlarm();
                    final Long _tmpAlarmId;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpAlarmId = null;
                    } else {
                        // The crossref id in column 0 becomes the ScheduledAlarm's alarm id, as in
                        // the LiveData variant.
                        _tmpAlarmId = _cursor.getLong(_cursorIndexOfId);
                    }
                    _item.setAlarmId(_tmpAlarmId);
                    _item.setDate(_tmpDate);
                    _item.setScale(_tmpScale);
                    _result.add(_item);
                }
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                // Releasing right after the cursor closes returns the two-argument query to Room's
                // pool for the next acquire.
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    // Emits the first matching crossref id, or null when no row matches. With no ORDER BY, SQLite
    // decides which row comes first when several match. A null date or escalaId binds NULL and
    // always yields null.
    @Override
    public LiveData<Long> observeCrossRefIdByEscalaAndDate(final Integer escalaId, final Date date) {
        // The join to escala only requires that the escala row exists, since e.id equals
        // dte.escalaId. A crossref row that points to a missing escala is never returned.
        final String _sql = "select dte.id from datetype_escala_crossref as dte inner join date_type as dt on dt.id = dte.dateTypeId inner join escala as e on e.id = dte.escalaId where dt.data = ? and e.id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The date has to equal a stored timestamp exactly. A Date on the same day with a
        // different time converts to another long and does not match.
        final Long _tmp = DateConverters.toTimestamp(date);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        if (escalaId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, escalaId);
        }
        // false runs call() on the query executor without a transaction, because it is a single
        // read. An edit to escala also triggers a re-run, even though only the crossref id is
        // read.
        return __db.getInvalidationTracker().createLiveData(new String[]{"datetype_escala_crossref","date_type","escala"}, false, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Long _result;
                    // Only the first row is read. Any other matching rows are ignored.
                    if(_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getLong(0);
                        }
                    } else {
                        // Both no match and a NULL id emit null, so observers cannot tell these
                        // two cases apart.
                        _result = null;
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

    // Matches on date_type.data with one placeholder per date. A null list becomes IN (NULL) and
    // emits an empty list. Only changes to these two tables trigger a re-run.
    @Override
    public LiveData<List<Long>> observeCrossRefIdsByDates(final List<Date> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select dte.id from datetype_escala_crossref as dte inner join date_type as dt on dt.id = dte.dateTypeId where dt.data in (");
        // Example: three dates build "in (?,?,?)". The LiveData keeps this exact SQL and bindings,
        // so a different list of dates needs a new call.
        final int _inputSize = ids == null ? 1 : ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count given to acquire equals the number of placeholders, including the
        // single NULL slot used for a null list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        if (ids == null) {
            _statement.bindNull(_argIndex);
        } else {
            for (Date _item : ids) {
                final Long _tmp = DateConverters.toTimestamp(_item);
                if (_tmp == null) {
                    _statement.bindNull(_argIndex);
                } else {
                    _statement.bindLong(_argIndex, _tmp);
                }
                _argIndex++;
            }
        }
        // escala is not listed because this query never reads it. Changes to escala therefore do
        // not trigger a re-run.
        return __db.getInvalidationTracker().createLiveData(new String[]{"datetype_escala_crossref","date_type"}, false, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // A crossref row matching any of the dates contributes its id once, and ids
                    // come in cursor order.
                    final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Long _item_1;
                        if (_cursor.isNull(0)) {
                            _item_1 = null;
                        } else {
                            _item_1 = _cursor.getLong(0);
                        }
                        _result.add(_item_1);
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

    // The id is compared against e.plantao_idPlantao, not e.id. The result is every crossref id
    // whose escala has that plantao_idPlantao; a null id yields an empty list.
    @Override
    public LiveData<List<Long>> observeCrossRefIdsByPlantao(final Integer plantaoId) {
        final String _sql = "select dte.id from datetype_escala_crossref as dte inner join escala as e on e.id = dte.escalaId where e.plantao_idPlantao = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (plantaoId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, plantaoId);
        }
        // Edits to date_type do not trigger a re-run, because this query joins only the crossref
        // and escala tables.
        return __db.getInvalidationTracker().createLiveData(new String[]{"datetype_escala_crossref","escala"}, false, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Long _item;
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getLong(0);
                        }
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

    // Emits every crossref id and re-runs on any change to that one table.
    @Override
    public LiveData<List<Long>> observeAllCrossRefIds() {
        final String _sql = "select id from datetype_escala_crossref";
        // No arguments are bound. The pooled query is held until the callable is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"datetype_escala_crossref"}, false, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // The list holds one id per crossref row, in the order SQLite returns them. An
                    // empty table emits an empty list, not null.
                    final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Long _item;
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getLong(0);
                        }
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

    // Groups rows by dataStr in the order the cursor returns them. There is no ORDER BY, so the
    // key order is whatever SQLite yields. A NULL dataStr becomes a null key. Column 11 here is
    // the crossref's dte.pago, not e.pago as in the range queries, so setFixed reads the crossref
    // value.
    @Override
    public LiveData<Map<String, List<ScaleEntry>>> observeEscalasByDay() {
        // The comma joins combined with the WHERE conditions act as inner joins: only crossref
        // rows that have both a date_type and an escala come back. There is no alarmActive filter,
        // unlike the range queries.
        final String _sql = "SELECT dt.dataStr, e.id, e.nomeLocal, e.escalaTrab, e.escalaFolg, e.horaInicio, e.color, e.plantao_idPlantao,e.valorDiaria, e.alarmActive, e.minutoInicio, dte.pago FROM date_type as dt, escala as e, datetype_escala_crossref as dte where dt.id = dte.dateTypeId and e.id = dte.escalaId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"date_type","escala","datetype_escala_crossref"}, false, new Callable<Map<String, List<ScaleEntry>>>() {
            @Override
            public Map<String, List<ScaleEntry>> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // "dataStr" is looked up by name, which the unaliased dt.dataStr column
                    // carries. The other columns are read by position 1 to 11, so the SELECT order
                    // must not change.
                    final int _cursorIndexOfDataStr = CursorUtil.getColumnIndexOrThrow(_cursor, "dataStr");
                    // LinkedHashMap keeps keys in the order they are first seen, so the map's
                    // iteration follows the cursor.
                    final Map<String, List<ScaleEntry>> _result = new LinkedHashMap<String, List<ScaleEntry>>();
                    // Example: rows (d1, escala 3), (d2, escala 5), (d1, escala 7) produce d1
                    // mapped to [3, 7] and d2 mapped to [5], with d1 iterated first.
                    while (_cursor.moveToNext()) {
                        final String _tmpKey;
                        if (_cursor.isNull(_cursorIndexOfDataStr)) {
                            _tmpKey = null;
                        } else {
                            _tmpKey = _cursor.getString(_cursorIndexOfDataStr);
                        }
                        // The first row with a key creates its list, and later rows with the same
                        // dataStr append to it.
                        List<ScaleEntry> _listHistóricoEscalas = _result.get(_tmpKey);
                        if (_listHistóricoEscalas == null) {
                            _listHistóricoEscalas = new ArrayList<ScaleEntry>();
                            _result.put(_tmpKey, _listHistóricoEscalas);
                        }
                        // The key is added before this check, so a row with every escala column
                        // NULL still leaves its key present with an empty list.
                        if (! (_cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5) && _cursor.isNull(6) && _cursor.isNull(7) && _cursor.isNull(8) && _cursor.isNull(9) && _cursor.isNull(10) && _cursor.isNull(11))) {
                            final ScaleEntry _item;
                            _item = new ScaleEntry();
                            final Integer _tmpId;
                            // Positions 1 to 11 run from e.id through dte.pago in SELECT order.
                            // Position 1 is the escala id passed to setId.
                            if (_cursor.isNull(1)) {
                                _tmpId = null;
                            } else {
                                _tmpId = _cursor.getInt(1);
                            }
                            _item.setId(_tmpId);
                            final String _tmpName;
                            if (_cursor.isNull(2)) {
                                _tmpName = null;
                            } else {
                                _tmpName = _cursor.getString(2);
                            }
                            _item.setName(_tmpName);
                            final Integer _tmpBreak;
                            if (_cursor.isNull(3)) {
                                _tmpBreak = null;
                            } else {
                                _tmpBreak = _cursor.getInt(3);
                            }
                            _item.setBreak(_tmpBreak);
                            final Integer _tmpInterval;
                            if (_cursor.isNull(4)) {
                                _tmpInterval = null;
                            } else {
                                _tmpInterval = _cursor.getInt(4);
                            }
                            _item.setInterval(_tmpInterval);
                            final Integer _tmpDelay;
                            if (_cursor.isNull(5)) {
                                _tmpDelay = null;
                            } else {
                                _tmpDelay = _cursor.getInt(5);
                            }
                            _item.setDelay(_tmpDelay);
                            final Integer _tmpSlot;
                            if (_cursor.isNull(6)) {
                                _tmpSlot = null;
                            } else {
                                _tmpSlot = _cursor.getInt(6);
                            }
                            _item.setSlot(_tmpSlot);
                            final Integer _tmpGroup;
                            if (_cursor.isNull(7)) {
                                _tmpGroup = null;
                            } else {
                                _tmpGroup = _cursor.getInt(7);
                            }
                            _item.setGroup(_tmpGroup);
                            final Float _tmpWeight;
                            if (_cursor.isNull(8)) {
                                _tmpWeight = null;
                            } else {
                                _tmpWeight = _cursor.getFloat(8);
                            }
                            _item.setWeight(_tmpWeight);
                            final Boolean _tmpActive;
                            final Integer _tmp;
                            if (_cursor.isNull(9)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getInt(9);
                            }
                            // Any nonzero alarmActive reads as true. Because this query has no
                            // alarmActive filter, entries reading false or null appear here too.
                            _tmpActive = _tmp == null ? null : _tmp != 0;
                            _item.setActive(_tmpActive);
                            final Integer _tmpOffset;
                            if (_cursor.isNull(10)) {
                                _tmpOffset = null;
                            } else {
                                _tmpOffset = _cursor.getInt(10);
                            }
                            _item.setOffset(_tmpOffset);
                            final Boolean _tmpFixed;
                            final Integer _tmp_1;
                            if (_cursor.isNull(11)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _cursor.getInt(11);
                            }
                            // Position 11 is dte.pago, the crossref's pago column, which
                            // updateEscalasInRange sets.
                            _tmpFixed = _tmp_1 == null ? null : _tmp_1 != 0;
                            _item.setFixed(_tmpFixed);
                            // The entry goes into the list fetched or created above for this row's
                            // dataStr.
                            _listHistóricoEscalas.add(_item);
                        }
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

    // Returns the id of the first date_type row with this dataStr, or null when none matches. A
    // null name binds NULL, which "=" never matches, so the result is null.
    @Override
    public Long findDateTypeIdByName(final String name) {
        // When several rows share one dataStr, the row SQLite returns first wins, because there is
        // no ORDER BY.
        final String _sql = "SELECT id from date_type where dataStr = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        // No transaction is opened, since this is a single read of one table.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Long _result;
            if(_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getLong(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is released together with the cursor, so it goes back to the pool even
            // when reading throws.
            _statement.release();
        }
    }

    // The inner join leaves out date types that have no note. NULL notes are skipped below, but
    // their key still appears with an empty list.
    @Override
    public LiveData<Map<String, List<String>>> observeNotesByDay() {
        // Several notes on one day stay in cursor order within that day's list. Days are keyed by
        // dataStr, as in the escala maps.
        final String _sql = "SELECT dt.dataStr, note.nota  FROM date_type as dt join note on dt.id = note.dateTypeId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Only changes to date_type and note trigger a re-run. Escala and crossref edits do not.
        return __db.getInvalidationTracker().createLiveData(new String[]{"date_type","note"}, false, new Callable<Map<String, List<String>>>() {
            @Override
            public Map<String, List<String>> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Both columns are found by name, so nota and dataStr must stay unaliased.
                    // getColumnIndexOrThrow throws if either name is missing.
                    final int _cursorIndexOfDataStr = CursorUtil.getColumnIndexOrThrow(_cursor, "dataStr");
                    final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
                    final Map<String, List<String>> _result = new LinkedHashMap<String, List<String>>();
                    while (_cursor.moveToNext()) {
                        final String _tmpKey;
                        if (_cursor.isNull(_cursorIndexOfDataStr)) {
                            _tmpKey = null;
                        } else {
                            _tmpKey = _cursor.getString(_cursorIndexOfDataStr);
                        }
                        List<String> _listAnotação = _result.get(_tmpKey);
                        if (_listAnotação == null) {
                            _listAnotação = new ArrayList<String>();
                            _result.put(_tmpKey, _listAnotação);
                        }
                        if (! _cursor.isNull(_cursorIndexOfNota)) {
                            final String _item;
                            if (_cursor.isNull(_cursorIndexOfNota)) {
                                _item = null;
                            } else {
                                _item = _cursor.getString(_cursorIndexOfNota);
                            }
                            _listAnotação.add(_item);
                        }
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

    // Runs the base class lookup inside one transaction so its steps commit or roll back together.
    // Any exception skips setTransactionSuccessful and undoes them.
    @Override
    public Long resolveDateTypeId(final DayDate date) {
        // The base method's steps all run inside this transaction. Any DAO writes it makes open
        // nested transactions that commit only if this outer one does.
        __db.beginTransaction();
        try {
            Long result = super.resolveDateTypeId(date);
            __db.setTransactionSuccessful();
            return result;
        } finally {
            __db.endTransaction();
        }
    }

    // Same query and grouping as observeEscalasByDay, read once on the calling thread.
    @Override
    public Map<String, List<ScaleEntry>> getEscalasByDay() {
        final String _sql = "SELECT dt.dataStr, e.id, e.nomeLocal, e.escalaTrab, e.escalaFolg, e.horaInicio, e.color, e.plantao_idPlantao,e.valorDiaria, e.alarmActive, e.minutoInicio, dte.pago FROM date_type as dt, escala as e, datetype_escala_crossref as dte where dt.id = dte.dateTypeId and e.id = dte.escalaId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDataStr = CursorUtil.getColumnIndexOrThrow(_cursor, "dataStr");
            final Map<String, List<ScaleEntry>> _result = new LinkedHashMap<String, List<ScaleEntry>>();
            while (_cursor.moveToNext()) {
                final String _tmpKey;
                if (_cursor.isNull(_cursorIndexOfDataStr)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _cursor.getString(_cursorIndexOfDataStr);
                }
                List<ScaleEntry> _listHistóricoEscalas = _result.get(_tmpKey);
                if (_listHistóricoEscalas == null) {
                    _listHistóricoEscalas = new ArrayList<ScaleEntry>();
                    _result.put(_tmpKey, _listHistóricoEscalas);
                }
                if (! (_cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5) && _cursor.isNull(6) && _cursor.isNull(7) && _cursor.isNull(8) && _cursor.isNull(9) && _cursor.isNull(10) && _cursor.isNull(11))) {
                    final ScaleEntry _item;
                    _item = new ScaleEntry();
                    final Integer _tmpId;
                    if (_cursor.isNull(1)) {
                        _tmpId = null;
                    } else {
                        _tmpId = _cursor.getInt(1);
                    }
                    _item.setId(_tmpId);
                    final String _tmpName;
                    if (_cursor.isNull(2)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(2);
                    }
                    _item.setName(_tmpName);
                    final Integer _tmpBreak;
                    if (_cursor.isNull(3)) {
                        _tmpBreak = null;
                    } else {
                        _tmpBreak = _cursor.getInt(3);
                    }
                    _item.setBreak(_tmpBreak);
                    final Integer _tmpInterval;
                    if (_cursor.isNull(4)) {
                        _tmpInterval = null;
                    } else {
                        _tmpInterval = _cursor.getInt(4);
                    }
                    _item.setInterval(_tmpInterval);
                    final Integer _tmpDelay;
                    if (_cursor.isNull(5)) {
                        _tmpDelay = null;
                    } else {
                        _tmpDelay = _cursor.getInt(5);
                    }
                    _item.setDelay(_tmpDelay);
                    final Integer _tmpSlot;
                    if (_cursor.isNull(6)) {
                        _tmpSlot = null;
                    } else {
                        _tmpSlot = _cursor.getInt(6);
                    }
                    _item.setSlot(_tmpSlot);
                    final Integer _tmpGroup;
                    if (_cursor.isNull(7)) {
                        _tmpGroup = null;
                    } else {
                        _tmpGroup = _cursor.getInt(7);
                    }
                    _item.setGroup(_tmpGroup);
                    final Float _tmpWeight;
                    if (_cursor.isNull(8)) {
                        _tmpWeight = null;
                    } else {
                        _tmpWeight = _cursor.getFloat(8);
                    }
                    _item.setWeight(_tmpWeight);
                    final Boolean _tmpActive;
                    final Integer _tmp;
                    if (_cursor.isNull(9)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getInt(9);
                    }
                    _tmpActive = _tmp == null ? null : _tmp != 0;
                    _item.setActive(_tmpActive);
                    final Integer _tmpOffset;
                    if (_cursor.isNull(10)) {
                        _tmpOffset = null;
                    } else {
                        _tmpOffset = _cursor.getInt(10);
                    }
                    _item.setOffset(_tmpOffset);
                    final Boolean _tmpFixed;
                    final Integer _tmp_1;
                    if (_cursor.isNull(11)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getInt(11);
                    }
                    _tmpFixed = _tmp_1 == null ? null : _tmp_1 != 0;
                    _item.setFixed(_tmpFixed);
                    _listHistóricoEscalas.add(_item);
                }
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Same grouping as getEscalasByDay, limited to escalas whose plantao_idPlantao equals id. A
    // null id matches nothing and returns an empty map.
    @Override
    public Map<String, List<ScaleEntry>> getEscalasByDayForPlantao(final Integer id) {
        // Differs from getEscalasByDay only by the extra e.plantao_idPlantao = ? condition, so
        // column positions 1 to 11 are unchanged.
        final String _sql = "SELECT dt.dataStr, e.id, e.nomeLocal, e.escalaTrab, e.escalaFolg, e.horaInicio, e.color, e.plantao_idPlantao,e.valorDiaria, e.alarmActive, e.minutoInicio, dte.pago FROM date_type as dt, escala as e, datetype_escala_crossref as dte where dt.id = dte.dateTypeId and e.id = dte.escalaId and e.plantao_idPlantao = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, id);
        }
        // The id is bound before this check, so a failing assertion throws before any query runs.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDataStr = CursorUtil.getColumnIndexOrThrow(_cursor, "dataStr");
            final Map<String, List<ScaleEntry>> _result = new LinkedHashMap<String, List<ScaleEntry>>();
            while (_cursor.moveToNext()) {
                final String _tmpKey;
                if (_cursor.isNull(_cursorIndexOfDataStr)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _cursor.getString(_cursorIndexOfDataStr);
                }
                List<ScaleEntry> _listHistóricoEscalas = _result.get(_tmpKey);
                if (_listHistóricoEscalas == null) {
                    _listHistóricoEscalas = new ArrayList<ScaleEntry>();
                    _result.put(_tmpKey, _listHistóricoEscalas);
                }
                // Same rule as getEscalasByDay: the key is already in the map, and an entry is
                // added only when at least one escala column is non-null.
                if (! (_cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5) && _cursor.isNull(6) && _cursor.isNull(7) && _cursor.isNull(8) && _cursor.isNull(9) && _cursor.isNull(10) && _cursor.isNull(11))) {
                    final ScaleEntry _item;
                    _item = new ScaleEntry();
                    final Integer _tmpId;
                    if (_cursor.isNull(1)) {
                        _tmpId = null;
                    } else {
                        _tmpId = _cursor.getInt(1);
                    }
                    _item.setId(_tmpId);
                    final String _tmpName;
                    if (_cursor.isNull(2)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(2);
                    }
                    _item.setName(_tmpName);
                    final Integer _tmpBreak;
                    if (_cursor.isNull(3)) {
                        _tmpBreak = null;
                    } else {
                        _tmpBreak = _cursor.getInt(3);
                    }
                    _item.setBreak(_tmpBreak);
                    final Integer _tmpInterval;
                    if (_cursor.isNull(4)) {
                        _tmpInterval = null;
                    } else {
                        _tmpInterval = _cursor.getInt(4);
                    }
                    _item.setInterval(_tmpInterval);
                    final Integer _tmpDelay;
                    if (_cursor.isNull(5)) {
                        _tmpDelay = null;
                    } else {
                        _tmpDelay = _cursor.getInt(5);
                    }
                    _item.setDelay(_tmpDelay);
                    final Integer _tmpSlot;
                    if (_cursor.isNull(6)) {
                        _tmpSlot = null;
                    } else {
                        _tmpSlot = _cursor.getInt(6);
                    }
                    _item.setSlot(_tmpSlot);
                    final Integer _tmpGroup;
                    if (_cursor.isNull(7)) {
                        _tmpGroup = null;
                    } else {
                        _tmpGroup = _cursor.getInt(7);
                    }
                    _item.setGroup(_tmpGroup);
                    final Float _tmpWeight;
                    if (_cursor.isNull(8)) {
                        _tmpWeight = null;
                    } else {
                        _tmpWeight = _cursor.getFloat(8);
                    }
                    _item.setWeight(_tmpWeight);
                    final Boolean _tmpActive;
                    final Integer _tmp;
                    if (_cursor.isNull(9)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getInt(9);
                    }
                    _tmpActive = _tmp == null ? null : _tmp != 0;
                    _item.setActive(_tmpActive);
                    final Integer _tmpOffset;
                    if (_cursor.isNull(10)) {
                        _tmpOffset = null;
                    } else {
                        _tmpOffset = _cursor.getInt(10);
                    }
                    _item.setOffset(_tmpOffset);
                    final Boolean _tmpFixed;
                    final Integer _tmp_1;
                    if (_cursor.isNull(11)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getInt(11);
                    }
                    // The value comes from the crossref's dte.pago, so a day's entries can differ
                    // in fixed even when they share an escala.
                    _tmpFixed = _tmp_1 == null ? null : _tmp_1 != 0;
                    _item.setFixed(_tmpFixed);
                    _listHistóricoEscalas.add(_item);
                }
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Same query and grouping as observeNotesByDay, read once on the calling thread.
    @Override
    public Map<String, List<String>> getNotesByDay() {
        // This SQL must match observeNotesByDay's text for the grouping to be the same in both
        // views.
        final String _sql = "SELECT dt.dataStr, note.nota  FROM date_type as dt join note on dt.id = note.dateTypeId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The suspending-transaction check runs before the cursor opens. The query itself is a
        // plain read with no transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDataStr = CursorUtil.getColumnIndexOrThrow(_cursor, "dataStr");
            final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
            final Map<String, List<String>> _result = new LinkedHashMap<String, List<String>>();
            while (_cursor.moveToNext()) {
                final String _tmpKey;
                if (_cursor.isNull(_cursorIndexOfDataStr)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _cursor.getString(_cursorIndexOfDataStr);
                }
                // The first row for a dataStr creates its list. Later rows for that day append
                // notes in cursor order.
                List<String> _listAnotação = _result.get(_tmpKey);
                if (_listAnotação == null) {
                    _listAnotação = new ArrayList<String>();
                    _result.put(_tmpKey, _listAnotação);
                }
                if (! _cursor.isNull(_cursorIndexOfNota)) {
                    final String _item;
                    if (_cursor.isNull(_cursorIndexOfNota)) {
                        _item = null;
                    } else {
                        _item = _cursor.getString(_cursorIndexOfNota);
                    }
                    _listAnotação.add(_item);
                }
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing the zero-argument query in finally returns it to the pool even if the
            // grouping throws.
            _statement.release();
        }
    }

    // Returns the new row id. Under OR ABORT a constraint conflict throws and the transaction
    // rolls back, so no id is returned.
    @Override
    public long insertDateType(final DayDate dayDate) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId acquires the adapter's compiled statement, binds the DayDate
            // through bindDayDate, executes it and releases it.
            final long _result = __insertionAdapterOfDayDate.insertAndReturnId(dayDate);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Returns the new crossref row id, or -1 when OR IGNORE skipped the row, so callers have to
    // check for -1.
    @Override
    public long insertEscalaDateType(final TimeSlot timeSlot) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Example: a TimeSlot with id 0 stores NULL in id and gets the next rowid back. A row
            // skipped by OR IGNORE returns -1, and the transaction still commits.
            final long _result = __insertionAdapterOfTimeSlot.insertAndReturnId(timeSlot);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Wraps the base class inserts in one transaction, so an exception leaves none of the groups
    // stored.
    @Override
    public void insertEscalaGroups(Map<String, List<ScaleEntry>> scheduledScales) {
        // The map is passed to the base class as given. DAO writes made inside it join this outer
        // transaction.
        __db.beginTransaction();
        try {
            super.insertEscalaGroups(scheduledScales);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes the crossref rows that pair escalaId with newDateTypeId; nothing is inserted here. A
    // null argument binds NULL, which matches nothing, so nothing is deleted.
    @Override
    public void deleteEscalaDateType(final Integer escalaId, final Long dateTypeId) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement. The release in the outer finally
        // returns it even when the delete throws, so later calls can reuse it.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCrossref.acquire();
        // Slot 1 takes escalaId and slot 2 takes the dateTypeId parameter.
        int _argIndex = 1;
        if (escalaId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, escalaId);
        }
        _argIndex = 2;
        if (dateTypeId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, dateTypeId);
        }
        try {
            // The transaction opens only after both arguments are bound.
            __db.beginTransaction();
            try {
                // Every row with this pair is removed, so duplicate pairings are deleted together.
                // A pair with no rows changes nothing and still commits.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteCrossref.release(_stmt);
        }
    }
}
