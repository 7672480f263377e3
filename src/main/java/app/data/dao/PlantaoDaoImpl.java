package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import alarm.model.Schedule;

import c0.h_2;
import c0.i_2;
import c0.q_2;
import c0.y_2;

import g0.k_2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public final class PlantaoDaoImpl extends PlantaoDao {
  private final q_2 database;

  private final i_2<Schedule> insertAdapter;

  private final h_2<Schedule> deleteAdapter;

  private final h_2<Schedule> updateAdapter;

  private final y_2 deleteNonAlternadaStatement;

  private final y_2 deleteAllStatement;

  private final y_2 clearAlternadaStatement;

  private final y_2 deleteEscalaCrossrefStatement;

  public PlantaoDaoImpl(q_2 database) {
    this.database = database;
    this.insertAdapter = new i_2<Schedule>(database) {
      @Override
      protected String e() {
        // An insert whose id already exists is skipped, not replaced. A null id binds NULL.
        return "INSERT OR IGNORE INTO `plantao` (`id`,`escalaAlternada`,`dataInicialStr`,`dataFinalStr`) VALUES (?,?,?,?)";
      }

      @Override
      protected void i(k_2 stmt, Schedule value) {
        if (value.getId() == null) {
          stmt.w(1);
        } else {
          stmt.q(1, value.getId());
        }
        final int _tmp;
        // escalaAlternada is stored as 1 or 0.
        _tmp = value.isAlternating()  ? 1 : 0;
        stmt.q(2, _tmp);
        if (value.getStartDate() == null) {
          stmt.w(3);
        } else {
          stmt.i(3, value.getStartDate());
        }
        if (value.getEndDate() == null) {
          stmt.w(4);
        } else {
          stmt.i(4, value.getEndDate());
        }
      }
    };
    this.deleteAdapter = new h_2<Schedule>(database) {
      @Override
      protected String e() {
        return "DELETE FROM `plantao` WHERE `id` = ?";
      }

      @Override
      protected void i(k_2 stmt, Schedule value) {
        if (value.getId() == null) {
          stmt.w(1);
        } else {
          stmt.q(1, value.getId());
        }
      }
    };
    this.updateAdapter = new h_2<Schedule>(database) {
      @Override
      protected String e() {
        // The id is bound as both the new value and the WHERE key, so the key stays the same.
        return "UPDATE OR ABORT `plantao` SET `id` = ?,`escalaAlternada` = ?,`dataInicialStr` = ?,`dataFinalStr` = ? WHERE `id` = ?";
      }

      @Override
      protected void i(k_2 stmt, Schedule value) {
        if (value.getId() == null) {
          stmt.w(1);
        } else {
          stmt.q(1, value.getId());
        }
        final int _tmp;
        _tmp = value.isAlternating() ? 1 : 0;
        stmt.q(2, _tmp);
        if (value.getStartDate() == null) {
          stmt.w(3);
        } else {
          stmt.i(3, value.getStartDate());
        }
        if (value.getEndDate() == null) {
          stmt.w(4);
        } else {
          stmt.i(4, value.getEndDate());
        }
        if (value.getId() == null) {
          stmt.w(5);
        } else {
          stmt.q(5, value.getId());
        }
      }
    };
    this.deleteNonAlternadaStatement = new y_2(database) {
      @Override
      public String e() {
        // Deletes the row only when escalaAlternada is 0. An alternating plantao is left in place.
        return "DELETE FROM plantao WHERE id = ? AND escalaAlternada = 0;";
      }
    };
    this.deleteAllStatement = new y_2(database) {
      @Override
      public String e() {
        return "DELETE FROM plantao";
      }
    };
    this.clearAlternadaStatement = new y_2(database) {
      @Override
      public String e() {
        // Clears the flag without removing the row.
        return "UPDATE plantao SET escalaAlternada = 0 where id = ?";
      }
    };
    this.deleteEscalaCrossrefStatement = new y_2(database) {
      @Override
      public String e() {
        // Removes the crossref rows of every escala belonging to the plantao. The escala and
        // plantao rows stay.
        return "DELETE FROM datetype_escala_crossref where escalaId IN (SELECT e.id from escala as e where e.plantao_idPlantao = ?)";
      }
    };
  }

  static q_2 getDatabase(PlantaoDaoImpl dao) {
    return dao.database;
  }

  @Override
  public void insertPlantaos(List<Schedule> newPlantaos) {
    this.database.d();
    this.database.e();
    try {
      this.insertAdapter.j(newPlantaos);
      this.database.D();
    } finally {
      this.database.j();
    }
  }

  @Override
  public long insertPlantao(Schedule newPlantao) {
    this.database.d();
    this.database.e();
    try {
      long _result = this.insertAdapter.l(newPlantao);
      this.database.D();
      return _result;
    } finally {
      this.database.j();
    }
  }

  @Override
  public void updatePlantao(Schedule newPlantao) {
    this.database.d();
    this.database.e();
    try {
      this.updateAdapter.j(newPlantao);
      this.database.D();
    } finally {
      this.database.j();
    }
  }

  @Override
  public void deletePlantaoById(Integer plantaoId) {
    this.database.d();
    final k_2 _stmt = this.deleteEscalaCrossrefStatement.b();
    if (plantaoId == null) {
      _stmt.w(1);
    } else {
      _stmt.q(1, plantaoId);
    }
    // The inner finally always calls j() after the write. The outer finally always passes _stmt to
    // h(), even when e() throws.
    try {
      this.database.e();
      try {
        _stmt.C();
        this.database.D();
      } finally {
        this.database.j();
      }
    } finally {
      this.deleteEscalaCrossrefStatement.h(_stmt);
    }
  }

  @Override
  public void clearEscalaAlternada(Integer plantaoId) {
    this.database.d();
    final k_2 _stmt = this.deleteNonAlternadaStatement.b();
    if (plantaoId == null) {
      _stmt.w(1);
    } else {
      _stmt.q(1, plantaoId);
    }
    try {
      this.database.e();
      try {
        _stmt.C();
        this.database.D();
      } finally {
        this.database.j();
      }
    } finally {
      this.deleteNonAlternadaStatement.h(_stmt);
    }
  }

  @Override
  public void setEscalaAlternadaOff(Integer plantaoId) {
    this.database.d();
    final k_2 _stmt = this.clearAlternadaStatement.b();
    if (plantaoId == null) {
      _stmt.w(1);
    } else {
      _stmt.q(1, plantaoId);
    }
    try {
      this.database.e();
      try {
        _stmt.C();
        this.database.D();
      } finally {
        this.database.j();
      }
    } finally {
      this.clearAlternadaStatement.h(_stmt);
    }
  }

  @Override
  public LiveData<Boolean> observePlantaoById(Integer plantaoId) {
    // EXISTS yields 0 or 1, which is mapped to false or true. A null id yields false.
    final String _sql = "SELECT EXISTS(SELECT * FROM plantao WHERE id = ?)";
    final c0.t_2 _statement = c0.t_2.d(_sql, 1);
    int _argIndex = 1;
    if (plantaoId == null) {
      _statement.w(_argIndex);
    } else {
      _statement.q(_argIndex, plantaoId);
    }
    return this.database.m().e(new String[]{"plantao"}, false, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = e0.b_2.b(getDatabase(PlantaoDaoImpl.this), _statement, false, null);
        try {
          final Boolean _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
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

  public static List emptyPlantaoList() {
    return Collections.emptyList();
  }
}
