package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import alarm.model.Reminder;

import c0.h_2;
import c0.i_2;
import c0.q_2;

import g0.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public final class NoteDaoImpl extends NoteDao {
  private final q_2 database;

  private final i_2<Reminder> insertAdapter;

  private final i_2<Reminder> insertOrAbortAdapter;

  private final h_2<Reminder> deleteAdapter;

  private final h_2<Reminder> updateAdapter;

  public NoteDaoImpl(q_2 database) {
    this.database = database;
    // Column id is bound from getStartTime() and dateTypeId from getEndTime().
    // observeNotesByDateType reads them back the same way.
    this.insertAdapter = new i_2<Reminder>(database) {
      @Override
      protected String e() {
        // nullif stores an id of 0 as NULL. REPLACE overwrites an existing row that has the same
        // id.
        return "INSERT OR REPLACE INTO `note` (`id`,`nota`,`dateTypeId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void i(k_2 stmt, Reminder value) {
        stmt.q(1, value.getStartTime());
        if (value.getTitle() == null) {
          stmt.w(2);
        } else {
          stmt.i(2, value.getTitle());
        }
        stmt.q(3, value.getEndTime());
      }
    };
    this.insertOrAbortAdapter = new i_2<Reminder>(database) {
      @Override
      protected String e() {
        // This binds the same way as insertAdapter, but a conflicting id aborts the statement
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `note` (`id`,`nota`,`dateTypeId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void i(k_2 stmt, Reminder value) {
        stmt.q(1, value.getStartTime());
        if (value.getTitle() == null) {
          stmt.w(2);
        } else {
          stmt.i(2, value.getTitle());
        }
        stmt.q(3, value.getEndTime());
      }
    };
    this.deleteAdapter = new h_2<Reminder>(database) {
      @Override
      protected String e() {
        return "DELETE FROM `note` WHERE `id` = ?";
      }

      @Override
      protected void i(k_2 stmt, Reminder value) {
        stmt.q(1, value.getStartTime());
      }
    };
    this.updateAdapter = new h_2<Reminder>(database) {
      @Override
      protected String e() {
        // id is bound twice with the same value, at 1 and 4, so an update never changes a row's
        // key.
        return "UPDATE OR ABORT `note` SET `id` = ?,`nota` = ?,`dateTypeId` = ? WHERE `id` = ?";
      }

      @Override
      protected void i(k_2 stmt, Reminder value) {
        stmt.q(1, value.getStartTime());
        if (value.getTitle() == null) {
          stmt.w(2);
        } else {
          stmt.i(2, value.getTitle());
        }
        stmt.q(3, value.getEndTime());
        stmt.q(4, value.getStartTime());
      }
    };
  }

  static q_2 getDatabase(NoteDaoImpl dao) {
    return dao.database;
  }

  @Override
  public void deleteNote(Reminder note) {
    this.database.d();
    this.database.e();
    try {
      this.deleteAdapter.j(note);
      this.database.D();
    } finally {
      this.database.j();
    }
  }

  @Override
  public LiveData<List<Reminder>> observeNotesByDateType(String dataStr) {
    // A null dataStr binds NULL. Because "= NULL" matches no row, the list is then empty.
    final String _sql = "SELECT n.id, n.nota, n.dateTypeId from note as n inner join date_type as dt on dt.id = n.dateTypeId where dt.dataStr = ?";
    final c0.t_2 _statement = c0.t_2.d(_sql, 1);
    int _argIndex = 1;
    if (dataStr == null) {
      _statement.w(_argIndex);
    } else {
      _statement.i(_argIndex, dataStr);
    }
    // Both tables the join reads are named here.
    return this.database.m().e(new String[]{"note","date_type"}, false, new Callable<List<Reminder>>() {
      @Override
      public List<Reminder> call() throws Exception {
        final Cursor _cursor = e0.b_2.b(getDatabase(NoteDaoImpl.this), _statement, false, null);
        try {
          // Cursor indices 0 to 2 follow the SELECT order id, nota, dateTypeId. Change them
          // together.
          final List<Reminder> _result = new ArrayList<Reminder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Reminder _item;
            _item = new Reminder();
            final long _tmpId;
            _tmpId = _cursor.getLong(0);
            _item.setStartTime(_tmpId);
            final String _tmpNota;
            if (_cursor.isNull(1)) {
              _tmpNota = null;
            } else {
              _tmpNota = _cursor.getString(1);
            }
            _item.setTitle(_tmpNota);
            final long _tmpDateTypeId;
            _tmpDateTypeId = _cursor.getLong(2);
            _item.setEndTime(_tmpDateTypeId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is bound once and reused by every run of call(), so it is released only when
      // this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public long insertNote(Reminder note) {
    this.database.d();
    this.database.e();
    try {
      long _result = this.insertAdapter.l(note);
      this.database.D();
      return _result;
    } finally {
      this.database.j();
    }
  }

  @Override
  public void insertNotes(List<Reminder> notes) {
    this.database.d();
    this.database.e();
    try {
      this.insertOrAbortAdapter.j(notes);
      this.database.D();
    } finally {
      this.database.j();
    }
  }

  @Override
  public void updateNote(Reminder note) {
    this.database.d();
    this.database.e();
    try {
      this.updateAdapter.j(note);
      this.database.D();
    } finally {
      this.database.j();
    }
  }

  public static List emptyList() {
    return Collections.emptyList();
  }
}
