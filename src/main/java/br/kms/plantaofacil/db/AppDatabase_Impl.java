package br.kms.plantaofacil.db;

import app.data.dao.DateTypeDao;
import app.data.dao.DateTypeDao2;
import app.data.dao.EscalaDao;
import app.data.dao.EscalaDao2;
import app.data.dao.NoteDao;
import app.data.dao.NoteDaoImpl;
import app.data.dao.PlantaoDao;
import app.data.dao.PlantaoDaoImpl;

import c0.q_2;
import c0.s_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The DDL in a, the expected definitions in g, the table list in h and the deletes in f must all
 * name the same five tables and columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile PlantaoDao _plantaoDao;

  private volatile EscalaDao _escalaDao;

  private volatile DateTypeDao _dateTypeDao;

  private volatile NoteDao _dateTypeEscalaCrossRefDao;

  @Override
  protected g0.h_2 i(final c0.f_2 config) {
    final c0.s_2 _openCallback = new c0.s_2(config, new c0.s_2.b_2(1) {
      @Override
      public void a(final g0.g_2 db) {
        // note is created before date_type even though it references it. SQLite resolves foreign
        // key targets only when rows are written, so creation order is free.
        db.A("CREATE TABLE IF NOT EXISTS `plantao` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `escalaAlternada` INTEGER NOT NULL, `dataInicialStr` TEXT, `dataFinalStr` TEXT)");
        db.A("CREATE TABLE IF NOT EXISTS `escala` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nomeLocal` TEXT, `escalaTrab` INTEGER, `escalaFolg` INTEGER, `horaInicio` INTEGER, `color` INTEGER, `plantao_idPlantao` INTEGER, `valorDiaria` REAL, `alarmActive` INTEGER, `minutoInicio` INTEGER, `pago` INTEGER, FOREIGN KEY(`plantao_idPlantao`) REFERENCES `plantao`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.A("CREATE INDEX IF NOT EXISTS `index_escala_plantao_idPlantao` ON `escala` (`plantao_idPlantao`)");
        db.A("CREATE TABLE IF NOT EXISTS `note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nota` TEXT, `dateTypeId` INTEGER NOT NULL, FOREIGN KEY(`dateTypeId`) REFERENCES `date_type`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.A("CREATE INDEX IF NOT EXISTS `index_note_dateTypeId` ON `note` (`dateTypeId`)");
        db.A("CREATE TABLE IF NOT EXISTS `date_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` INTEGER, `dataStr` TEXT)");
        db.A("CREATE UNIQUE INDEX IF NOT EXISTS `index_date_type_dataStr` ON `date_type` (`dataStr`)");
        db.A("CREATE TABLE IF NOT EXISTS `datetype_escala_crossref` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dateTypeId` INTEGER NOT NULL, `escalaId` INTEGER NOT NULL, `pago` INTEGER, FOREIGN KEY(`dateTypeId`) REFERENCES `date_type`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`escalaId`) REFERENCES `escala`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.A("CREATE UNIQUE INDEX IF NOT EXISTS `index_datetype_escala_crossref_dateTypeId_escalaId` ON `datetype_escala_crossref` (`dateTypeId`, `escalaId`)");
        db.A("CREATE INDEX IF NOT EXISTS `index_datetype_escala_crossref_escalaId` ON `datetype_escala_crossref` (`escalaId`)");
        // The hash written here is the same string passed as the first hash when this callback is
        // built below. A schema change must update both together.
        db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a2d231048e43d943bf29dee66cffab58')");
      }

      @Override
      public void b(final g0.g_2 db) {
        // Drops all five tables, then passes db to each registered callback's b.
        db.A("DROP TABLE IF EXISTS `plantao`");
        db.A("DROP TABLE IF EXISTS `escala`");
        db.A("DROP TABLE IF EXISTS `note`");
        db.A("DROP TABLE IF EXISTS `date_type`");
        db.A("DROP TABLE IF EXISTS `datetype_escala_crossref`");
        final List<? extends q_2.b_2> _callbacks = AppDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).b(db);
          }
        }
      }

      @Override
      public void c(final g0.g_2 db) {
        // Runs each registered callback's a. The callback added in AppDatabase.buildDatabase uses
        // that method to queue seedOnCreate.
        final List<? extends q_2.b_2> _callbacks = AppDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(final g0.g_2 db) {
        AppDatabase_Impl.this.a = db;
        db.A("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.w(db);
        final List<? extends q_2.b_2> _callbacks = AppDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).c(db);
          }
        }
      }

      @Override
      public void f(final g0.g_2 db) {
        e0.b_2.a(db);
      }

      @Override
      public void e(final g0.g_2 db) {
      }

      @Override
      public s_2.c_2 g(final g0.g_2 db) {
        // These expected definitions mirror the DDL in a. In each column entry, the third argument
        // is true exactly where the DDL says NOT NULL, and the fourth is 1 only for the id primary
        // key. For example, escalaAlternada is (true, 0), and plantao.id is (false, 1) because
        // that id was declared without NOT NULL. The map capacities match the column counts: 4,
        // 11, 3, 3, 4.
        final HashMap<String, e0.f_2.a_2> _columnsPlantao = new HashMap<String, e0.f_2.a_2>(4);
        _columnsPlantao.put("id", new e0.f_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsPlantao.put("escalaAlternada", new e0.f_2.a_2("escalaAlternada", "INTEGER", true, 0, null, 1));
        _columnsPlantao.put("dataInicialStr", new e0.f_2.a_2("dataInicialStr", "TEXT", false, 0, null, 1));
        _columnsPlantao.put("dataFinalStr", new e0.f_2.a_2("dataFinalStr", "TEXT", false, 0, null, 1));
        final HashSet<e0.f_2.c_2> _foreignKeysPlantao = new HashSet<e0.f_2.c_2>(0);
        final HashSet<e0.f_2.e_2> _indicesPlantao = new HashSet<e0.f_2.e_2>(0);
        final e0.f_2 _infoPlantao = new e0.f_2("plantao", _columnsPlantao, _foreignKeysPlantao, _indicesPlantao);
        final e0.f_2 _existingPlantao = e0.f_2.a(db, "plantao");
        // The first table that differs ends validation with a message holding both the expected
        // and the found definition; tables after it are not checked.
        if (!_infoPlantao.equals(_existingPlantao)) {
          return new s_2.c_2(false, "plantao(br.kms.plantaofacil.model.Plantao).\n"
                  + " Expected:\n" + _infoPlantao + "\n"
                  + " Found:\n" + _existingPlantao);
        }
        final HashMap<String, e0.f_2.a_2> _columnsEscala = new HashMap<String, e0.f_2.a_2>(11);
        _columnsEscala.put("id", new e0.f_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsEscala.put("nomeLocal", new e0.f_2.a_2("nomeLocal", "TEXT", false, 0, null, 1));
        _columnsEscala.put("escalaTrab", new e0.f_2.a_2("escalaTrab", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("escalaFolg", new e0.f_2.a_2("escalaFolg", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("horaInicio", new e0.f_2.a_2("horaInicio", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("color", new e0.f_2.a_2("color", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("plantao_idPlantao", new e0.f_2.a_2("plantao_idPlantao", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("valorDiaria", new e0.f_2.a_2("valorDiaria", "REAL", false, 0, null, 1));
        _columnsEscala.put("alarmActive", new e0.f_2.a_2("alarmActive", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("minutoInicio", new e0.f_2.a_2("minutoInicio", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("pago", new e0.f_2.a_2("pago", "INTEGER", false, 0, null, 1));
        final HashSet<e0.f_2.c_2> _foreignKeysEscala = new HashSet<e0.f_2.c_2>(1);
        // Foreign key entries list ON DELETE and then ON UPDATE, matching CASCADE and NO ACTION in
        // the DDL.
        _foreignKeysEscala.add(new e0.f_2.c_2("plantao", "CASCADE", "NO ACTION", Arrays.asList("plantao_idPlantao"), Arrays.asList("id")));
        final HashSet<e0.f_2.e_2> _indicesEscala = new HashSet<e0.f_2.e_2>(1);
        _indicesEscala.add(new e0.f_2.e_2("index_escala_plantao_idPlantao", false, Arrays.asList("plantao_idPlantao"), Arrays.asList("ASC")));
        final e0.f_2 _infoEscala = new e0.f_2("escala", _columnsEscala, _foreignKeysEscala, _indicesEscala);
        final e0.f_2 _existingEscala = e0.f_2.a(db, "escala");
        if (!_infoEscala.equals(_existingEscala)) {
          return new s_2.c_2(false, "escala(br.kms.plantaofacil.model.Escala).\n"
                  + " Expected:\n" + _infoEscala + "\n"
                  + " Found:\n" + _existingEscala);
        }
        final HashMap<String, e0.f_2.a_2> _columnsNote = new HashMap<String, e0.f_2.a_2>(3);
        _columnsNote.put("id", new e0.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsNote.put("nota", new e0.f_2.a_2("nota", "TEXT", false, 0, null, 1));
        _columnsNote.put("dateTypeId", new e0.f_2.a_2("dateTypeId", "INTEGER", true, 0, null, 1));
        final HashSet<e0.f_2.c_2> _foreignKeysNote = new HashSet<e0.f_2.c_2>(1);
        _foreignKeysNote.add(new e0.f_2.c_2("date_type", "CASCADE", "NO ACTION", Arrays.asList("dateTypeId"), Arrays.asList("id")));
        final HashSet<e0.f_2.e_2> _indicesNote = new HashSet<e0.f_2.e_2>(1);
        _indicesNote.add(new e0.f_2.e_2("index_note_dateTypeId", false, Arrays.asList("dateTypeId"), Arrays.asList("ASC")));
        final e0.f_2 _infoNote = new e0.f_2("note", _columnsNote, _foreignKeysNote, _indicesNote);
        final e0.f_2 _existingNote = e0.f_2.a(db, "note");
        if (!_infoNote.equals(_existingNote)) {
          return new s_2.c_2(false, "note(br.kms.plantaofacil.model.Note).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        final HashMap<String, e0.f_2.a_2> _columnsDateType = new HashMap<String, e0.f_2.a_2>(3);
        _columnsDateType.put("id", new e0.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsDateType.put("data", new e0.f_2.a_2("data", "INTEGER", false, 0, null, 1));
        _columnsDateType.put("dataStr", new e0.f_2.a_2("dataStr", "TEXT", false, 0, null, 1));
        final HashSet<e0.f_2.c_2> _foreignKeysDateType = new HashSet<e0.f_2.c_2>(0);
        final HashSet<e0.f_2.e_2> _indicesDateType = new HashSet<e0.f_2.e_2>(1);
        // true marks the unique index, so no two date_type rows can share a dataStr.
        _indicesDateType.add(new e0.f_2.e_2("index_date_type_dataStr", true, Arrays.asList("dataStr"), Arrays.asList("ASC")));
        final e0.f_2 _infoDateType = new e0.f_2("date_type", _columnsDateType, _foreignKeysDateType, _indicesDateType);
        final e0.f_2 _existingDateType = e0.f_2.a(db, "date_type");
        if (!_infoDateType.equals(_existingDateType)) {
          return new s_2.c_2(false, "date_type(br.kms.plantaofacil.model.DateType).\n"
                  + " Expected:\n" + _infoDateType + "\n"
                  + " Found:\n" + _existingDateType);
        }
        final HashMap<String, e0.f_2.a_2> _columnsDatetypeEscalaCrossref = new HashMap<String, e0.f_2.a_2>(4);
        _columnsDatetypeEscalaCrossref.put("id", new e0.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsDatetypeEscalaCrossref.put("dateTypeId", new e0.f_2.a_2("dateTypeId", "INTEGER", true, 0, null, 1));
        _columnsDatetypeEscalaCrossref.put("escalaId", new e0.f_2.a_2("escalaId", "INTEGER", true, 0, null, 1));
        _columnsDatetypeEscalaCrossref.put("pago", new e0.f_2.a_2("pago", "INTEGER", false, 0, null, 1));
        final HashSet<e0.f_2.c_2> _foreignKeysDatetypeEscalaCrossref = new HashSet<e0.f_2.c_2>(2);
        _foreignKeysDatetypeEscalaCrossref.add(new e0.f_2.c_2("date_type", "CASCADE", "NO ACTION", Arrays.asList("dateTypeId"), Arrays.asList("id")));
        _foreignKeysDatetypeEscalaCrossref.add(new e0.f_2.c_2("escala", "CASCADE", "NO ACTION", Arrays.asList("escalaId"), Arrays.asList("id")));
        final HashSet<e0.f_2.e_2> _indicesDatetypeEscalaCrossref = new HashSet<e0.f_2.e_2>(2);
        // The unique pair allows at most one crossref row per date and scale.
        _indicesDatetypeEscalaCrossref.add(new e0.f_2.e_2("index_datetype_escala_crossref_dateTypeId_escalaId", true, Arrays.asList("dateTypeId", "escalaId"), Arrays.asList("ASC", "ASC")));
        _indicesDatetypeEscalaCrossref.add(new e0.f_2.e_2("index_datetype_escala_crossref_escalaId", false, Arrays.asList("escalaId"), Arrays.asList("ASC")));
        final e0.f_2 _infoDatetypeEscalaCrossref = new e0.f_2("datetype_escala_crossref", _columnsDatetypeEscalaCrossref, _foreignKeysDatetypeEscalaCrossref, _indicesDatetypeEscalaCrossref);
        final e0.f_2 _existingDatetypeEscalaCrossref = e0.f_2.a(db, "datetype_escala_crossref");
        if (!_infoDatetypeEscalaCrossref.equals(_existingDatetypeEscalaCrossref)) {
          return new s_2.c_2(false, "datetype_escala_crossref(br.kms.plantaofacil.model.DateTypeEscalaCrossRef).\n"
                  + " Expected:\n" + _infoDatetypeEscalaCrossref + "\n"
                  + " Found:\n" + _existingDatetypeEscalaCrossref);
        }
        // This is reached only when all five tables match their expected definitions.
        return new s_2.c_2(true, null);
      }
    }, "a2d231048e43d943bf29dee66cffab58", "2caaf9c8d78cfe729a4380003da3031e");
    final g0.h_2.b_2 _sqliteConfig = g0.h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final g0.h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.InvalidationTracker h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every table must be listed here to take part in change tracking. No shadow tables or views
    // are declared.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "plantao","escala","note","date_type","datetype_escala_crossref");
  }

  @Override
  public void f() {
    super.c();
    final g0.g_2 _db = super.n().P();
    try {
      super.e();
      // Foreign key checks are deferred to commit, so the delete order does not matter as long as
      // every table is empty at the end.
      _db.A("PRAGMA defer_foreign_keys = TRUE");
      _db.A("DELETE FROM `plantao`");
      _db.A("DELETE FROM `escala`");
      _db.A("DELETE FROM `note`");
      _db.A("DELETE FROM `date_type`");
      _db.A("DELETE FROM `datetype_escala_crossref`");
      super.D();
    } finally {
      super.j();
      // This runs after the transaction block. The FULL checkpoint flushes the write-ahead log
      // into the main file, and VACUUM cannot run inside an open transaction, so it sits behind
      // the check on _db.
      _db.Q("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.a0()) {
        _db.A("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PlantaoDao.class, PlantaoDaoImpl.emptyPlantaoList());
    _typeConvertersMap.put(DateTypeDao.class, DateTypeDao2.emptyList());
    _typeConvertersMap.put(NoteDao.class, NoteDaoImpl.emptyNoteList());
    _typeConvertersMap.put(EscalaDao.class, EscalaDao2.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set p() {
    // No auto-migration specs are declared; a new empty set is returned on every call.
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List k(final Map autoMigrationSpecs) {
    // Always returns a new empty list, whatever map is passed.
    final List _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  @Override
  public DateTypeDao getDateTypeDao() {
    // Lazy creation under double-checked locking. The volatile field lets other threads see a
    // fully built DAO without taking the lock, and each DAO is built at most once per database
    // object.
    if (_dateTypeDao != null) {
      return _dateTypeDao;
    } else {
      synchronized(this) {
        if(_dateTypeDao == null) {
          _dateTypeDao = new DateTypeDao2(this);
        }
        return _dateTypeDao;
      }
    }
  }

  @Override
  public PlantaoDao getPlantaoDao() {
    // Same lazy, once-only pattern as getDateTypeDao.
    if (_plantaoDao != null) {
      return _plantaoDao;
    } else {
      synchronized(this) {
        if(_plantaoDao == null) {
          _plantaoDao = new PlantaoDaoImpl(this);
        }
        return _plantaoDao;
      }
    }
  }

  @Override
  public NoteDao getDateTypeEscalaCrossRefDao() {
    // Same lazy, once-only pattern as getDateTypeDao.
    if (_dateTypeEscalaCrossRefDao != null) {
      return _dateTypeEscalaCrossRefDao;
    } else {
      synchronized(this) {
        if(_dateTypeEscalaCrossRefDao == null) {
          _dateTypeEscalaCrossRefDao = new NoteDaoImpl(this);
        }
        return _dateTypeEscalaCrossRefDao;
      }
    }
  }

  @Override
  public EscalaDao getEscalaDao() {
    // Same lazy, once-only pattern as getDateTypeDao.
    if (_escalaDao != null) {
      return _escalaDao;
    } else {
      synchronized(this) {
        if(_escalaDao == null) {
          _escalaDao = new EscalaDao2(this);
        }
        return _escalaDao;
      }
    }
  }
}
