/*
 * Implements PlantaoDao on Room for the plantao table. Entity adapters handle insert, update and
 * delete by object, and pooled SharedSQLiteStatements handle the id-based writes. Each write
 * asserts it is not in a suspending transaction, runs in its own transaction and commits only if
 * the statement returns normally. The id-based methods acquire a compiled statement, bind the id
 * (NULL when null), execute it and always release it, so the next call can reuse it.
 * observePlantaoById exposes an EXISTS check as LiveData that re-runs on every plantao table
 * change.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import alarm.model.Schedule;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public final class PlantaoDaoImpl extends PlantaoDao {
  private final RoomDatabase database;

  // Shared by insertPlantao and insertPlantaos; OR IGNORE skips a row whose key already exists
  // instead of throwing.
  private final EntityInsertionAdapter<Schedule> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<Schedule> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Schedule> updateAdapter;

  private final SharedSQLiteStatement deleteNonAlternadaStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement clearAlternadaStatement;

  private final SharedSQLiteStatement deleteEscalaCrossrefStatement;

  public PlantaoDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Schedule>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `plantao` (`id`,`escalaAlternada`,`dataInicialStr`,`dataFinalStr`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Schedule value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        final int _tmp;
        // The boolean isAlternating is stored in escalaAlternada as 1 or 0; the id-based
        // statements below test or reset this column.
        _tmp = value.isAlternating()  ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getStartDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartDate());
        }
        if (value.getEndDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEndDate());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Schedule>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `plantao` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Schedule value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Schedule>(database) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `plantao` SET `id` = ?,`escalaAlternada` = ?,`dataInicialStr` = ?,`dataFinalStr` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Schedule value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        final int _tmp;
        _tmp = value.isAlternating() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getStartDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartDate());
        }
        if (value.getEndDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEndDate());
        }
        // The id is bound again at position 5 for the WHERE clause, so an update rewrites the row
        // with that id; with a null id, "id = NULL" matches no row.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
      }
    };
    // Removes the plantao row only when its escalaAlternada is 0; used by clearEscalaAlternada.
    // Example: id 5 with escalaAlternada 1 is left in place.
    this.deleteNonAlternadaStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM plantao WHERE id = ? AND escalaAlternada = 0;";
      }
    };
    // Deletes every row in plantao and takes no parameters.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM plantao";
      }
    };
    // Sets escalaAlternada to 0 for one id without removing the row; used by
    // setEscalaAlternadaOff.
    this.clearAlternadaStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE plantao SET escalaAlternada = 0 where id = ?";
      }
    };
    // Removes crossref rows for every escala whose plantao_idPlantao equals the bound id; rows in
    // plantao and escala are not touched. Used by deletePlantaoById.
    this.deleteEscalaCrossrefStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM datetype_escala_crossref where escalaId IN (SELECT e.id from escala as e where e.plantao_idPlantao = ?)";
      }
    };
  }

  // Static accessor for the anonymous Callable in observePlantaoById.
  static RoomDatabase getDatabase(PlantaoDaoImpl dao) {
    return dao.database;
  }

  @Override
  public void insertPlantaos(List<Schedule> newPlantaos) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // All rows go in one transaction; under OR IGNORE, duplicates are skipped while the rest are
      // inserted.
      this.insertAdapter.insert(newPlantaos);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public long insertPlantao(Schedule newPlantao) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row.
      long _result = this.insertAdapter.insertAndReturnId(newPlantao);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updatePlantao(Schedule newPlantao) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // handle() updates by id and affects nothing when no row has that id.
      this.updateAdapter.handle(newPlantao);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deletePlantaoById(Integer plantaoId) {
    this.database.assertNotSuspendingTransaction();
    // Runs the crossref statement: the link rows of every escala in this plantao are deleted, and
    // the plantao row stays.
    final SupportSQLiteStatement _stmt = this.deleteEscalaCrossrefStatement.acquire();
    if (plantaoId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, plantaoId);
    }
    // The inner finally always calls endTransaction() after the write. The outer finally always
    // passes _stmt to release(), even when beginTransaction() throws.
    try {
      this.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.deleteEscalaCrossrefStatement.release(_stmt);
    }
  }

  @Override
  public void clearEscalaAlternada(Integer plantaoId) {
    this.database.assertNotSuspendingTransaction();
    // Runs the conditional delete: the row goes only if escalaAlternada is already 0, otherwise
    // nothing changes; a null id matches no row.
    final SupportSQLiteStatement _stmt = this.deleteNonAlternadaStatement.acquire();
    if (plantaoId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, plantaoId);
    }
    try {
      this.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.deleteNonAlternadaStatement.release(_stmt);
    }
  }

  @Override
  public void setEscalaAlternadaOff(Integer plantaoId) {
    this.database.assertNotSuspendingTransaction();
    // Runs the flag update; the row stays and only escalaAlternada becomes 0.
    final SupportSQLiteStatement _stmt = this.clearAlternadaStatement.acquire();
    if (plantaoId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, plantaoId);
    }
    try {
      this.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.clearAlternadaStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<Boolean> observePlantaoById(Integer plantaoId) {
    // EXISTS yields a single 0 or 1, which call() maps to false or true. Example: for id 7 with a
    // row present it gives 1, so the LiveData emits true; a null id binds NULL, "id = NULL" never
    // matches, and the result is false.
    final String _sql = "SELECT EXISTS(SELECT * FROM plantao WHERE id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (plantaoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, plantaoId);
    }
    // Re-queried on every invalidation of the plantao table; false means no wrapping transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"plantao"}, false, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(getDatabase(PlantaoDaoImpl.this), _statement, false, null);
        try {
          final Boolean _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            // A NULL column, or no cursor row, yields null rather than false.
            _result = _tmp == null ? null : _tmp != 0;
          } else {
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

  // No type converters are needed, since columns are bound as long or String.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }
}
