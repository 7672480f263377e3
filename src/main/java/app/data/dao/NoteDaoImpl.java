/*
 * Implements NoteDao on a Room database. Each write goes through one of four prepared adapters for
 * the note table and runs in its own transaction. The read builds a LiveData that re-queries
 * whenever the note or date_type table changes. Every write asserts it is not inside a suspending
 * transaction, begins a transaction, marks it successful only after the adapter call returns, and
 * ends it in finally, so an exception leaves nothing committed.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import alarm.model.Reminder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public final class NoteDaoImpl extends NoteDao {
  private final RoomDatabase database;

  // Used by insertNote; OR REPLACE makes an existing row with the same id be replaced rather than
  // rejected.
  private final EntityInsertionAdapter<Reminder> insertAdapter;

  // Used by insertNotes; OR ABORT makes a conflicting row fail the statement, and because
  // insertNotes wraps the batch in one transaction, the whole batch is rolled back.
  private final EntityInsertionAdapter<Reminder> insertOrAbortAdapter;

  // Matches rows by id alone; the other Reminder fields are not consulted.
  private final EntityDeletionOrUpdateAdapter<Reminder> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Reminder> updateAdapter;

  public NoteDaoImpl(RoomDatabase database) {
    this.database = database;
    // Column id is bound from getId() and dateTypeId from getDateTypeId().
    // observeNotesByDateType reads them back the same way.
    this.insertAdapter = new EntityInsertionAdapter<Reminder>(database) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so 0 acts as "no id yet" instead of being
        // written as a literal key.
        return "INSERT OR REPLACE INTO `note` (`id`,`nota`,`dateTypeId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Reminder value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getDateTypeId());
      }
    };
    this.insertOrAbortAdapter = new EntityInsertionAdapter<Reminder>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `note` (`id`,`nota`,`dateTypeId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Reminder value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getDateTypeId());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Reminder>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `note` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Reminder value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Reminder>(database) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `note` SET `id` = ?,`nota` = ?,`dateTypeId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Reminder value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getDateTypeId());
        // The id is bound twice: position 1 sets the column and position 4 selects the row by the
        // same value, so an update never changes a note's id.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  // Static accessor so the anonymous Callable in observeNotesByDateType can reach the database
  // field.
  static RoomDatabase getDatabase(NoteDaoImpl dao) {
    return dao.database;
  }

  @Override
  public void deleteNote(Reminder note) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // handle() deletes by id and returns a count, so a note whose id matches no row changes
      // nothing.
      this.deleteAdapter.handle(note);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<Reminder>> observeNotesByDateType(String dataStr) {
    final String _sql = "SELECT n.id, n.nota, n.dateTypeId from note as n inner join date_type as dt on dt.id = n.dateTypeId where dt.dataStr = ?";
    // The query is acquired once with one argument slot and reused for every re-run of the
    // LiveData; finalize releases it back to Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null dataStr is bound as NULL, and because "= NULL" never holds in SQL, the result is then
    // an empty list.
    if (dataStr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataStr);
    }
    // The LiveData re-runs call() whenever the note or date_type table is invalidated; false means
    // the query is not wrapped in a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"note","date_type"}, false, new Callable<List<Reminder>>() {
      @Override
      public List<Reminder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(getDatabase(NoteDaoImpl.this), _statement, false, null);
        try {
          final List<Reminder> _result = new ArrayList<Reminder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Reminder _item;
            _item = new Reminder();
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            _item.setId(_tmpId);
            final String _tmpNota;
            // Only nota is null-checked; id and dateTypeId are read with getLong directly.
            if (_cursor.isNull(1)) {
              _tmpNota = null;
            } else {
              _tmpNota = _cursor.getString(1);
            }
            _item.setTitle(_tmpNota);
            final long _tmpDateTypeId;
            _tmpDateTypeId = _cursor.getLong(2);
            _item.setDateTypeId(_tmpDateTypeId);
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

  @Override
  public long insertNote(Reminder note) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns the row id reported by the insert.
      long _result = this.insertAdapter.insertAndReturnId(note);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertNotes(List<Reminder> notes) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertOrAbortAdapter.insert(notes);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updateNote(Reminder note) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // UPDATE OR ABORT: a change that breaks a constraint throws, which skips
      // setTransactionSuccessful, so endTransaction rolls it back.
      this.updateAdapter.handle(note);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // No type converters are needed, since every bound column is a long or a String.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }
}
