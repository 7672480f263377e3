/*
 * Room implementation of AppDatabase: builds the schema at version 1, checks an existing file
 * against the expected schema on open, tells Room which tables observed queries depend on, wipes
 * all rows, and creates each DAO lazily. createOpenHelper wraps a RoomOpenHelper delegate whose
 * callbacks run when the file is created, opened or migrated. onCreate and onOpen forward to the
 * callbacks registered on the builder, which is how AppDatabase's seeding gets started. The DAO
 * getters hand out one DAO object per database instance.
 */
package br.kms.plantaofacil.db;

import app.data.dao.DateTypeDao;
import app.data.dao.DateTypeDaoImpl;
import app.data.dao.EscalaDao;
import app.data.dao.EscalaDaoImpl;
import app.data.dao.NoteDao;
import app.data.dao.NoteDaoImpl;
import app.data.dao.PlantaoDao;
import app.data.dao.PlantaoDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The DDL in createAllTables, the expected definitions in onValidateSchema, the table list in
 * createInvalidationTracker and the deletes in clearAllTables must all name the same five tables
 * and columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked first read in each getter sees a fully built DAO published by
  // another thread.
  private volatile PlantaoDao _plantaoDao;

  private volatile EscalaDao _escalaDao;

  private volatile DateTypeDao _dateTypeDao;

  // Holds the NoteDao returned by getNoteDao.
  private volatile NoteDao _dateTypeEscalaCrossRefDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Delegate(1) sets schema version 1. The first of the two strings passed after the delegate
    // must equal the identity hash that createAllTables writes into room_master_table;
    // RoomOpenHelper compares the stored value with it when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // The plantao.id column is declared without NOT NULL. As an INTEGER PRIMARY KEY it still
        // aliases the rowid, so AUTOINCREMENT assigns it. onValidateSchema expects exactly this
        // nullability.
        db.execSQL("CREATE TABLE IF NOT EXISTS `plantao` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `escalaAlternada` INTEGER NOT NULL, `dataInicialStr` TEXT, `dataFinalStr` TEXT)");
        // ON DELETE CASCADE removes a schedule's escala rows when its plantao row is deleted, but
        // only while foreign keys are enabled, which onOpen does on every connection.
        db.execSQL("CREATE TABLE IF NOT EXISTS `escala` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nomeLocal` TEXT, `escalaTrab` INTEGER, `escalaFolg` INTEGER, `horaInicio` INTEGER, `color` INTEGER, `plantao_idPlantao` INTEGER, `valorDiaria` REAL, `alarmActive` INTEGER, `minutoInicio` INTEGER, `pago` INTEGER, FOREIGN KEY(`plantao_idPlantao`) REFERENCES `plantao`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_escala_plantao_idPlantao` ON `escala` (`plantao_idPlantao`)");
        // The reference to date_type comes before that table is created; SQLite accepts this
        // because foreign keys are resolved when rows are written, not when tables are created.
        db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nota` TEXT, `dateTypeId` INTEGER NOT NULL, FOREIGN KEY(`dateTypeId`) REFERENCES `date_type`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_note_dateTypeId` ON `note` (`dateTypeId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `date_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` INTEGER, `dataStr` TEXT)");
        // A unique index on dataStr allows at most one date_type row per date string. SQLite
        // treats NULLs as distinct, so several rows with a null dataStr can still exist.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_date_type_dataStr` ON `date_type` (`dataStr`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `datetype_escala_crossref` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dateTypeId` INTEGER NOT NULL, `escalaId` INTEGER NOT NULL, `pago` INTEGER, FOREIGN KEY(`dateTypeId`) REFERENCES `date_type`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`escalaId`) REFERENCES `escala`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The unique pair allows each scale to be linked to a given day only once; a second insert
        // of the same pair fails under the default conflict handling.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_datetype_escala_crossref_dateTypeId_escalaId` ON `datetype_escala_crossref` (`dateTypeId`, `escalaId`)");
        // The composite index leads with dateTypeId, so lookups by escalaId alone, such as the
        // cascade from a deleted escala row, need this separate index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_datetype_escala_crossref_escalaId` ON `datetype_escala_crossref` (`escalaId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed id 42 with INSERT OR REPLACE keeps a single row in room_master_table, however many
        // times this runs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a2d231048e43d943bf29dee66cffab58')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Drops all five tables, then passes db to each registered callback's onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `plantao`");
        db.execSQL("DROP TABLE IF EXISTS `escala`");
        db.execSQL("DROP TABLE IF EXISTS `note`");
        db.execSQL("DROP TABLE IF EXISTS `date_type`");
        db.execSQL("DROP TABLE IF EXISTS `datetype_escala_crossref`");
        // mCallbacks holds the callbacks added with addCallback on the builder, such as the one in
        // AppDatabase.buildDatabase.
        final List<? extends RoomDatabase.Callback> _callbacks = AppDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Runs each registered callback's onCreate. The callback added in AppDatabase.buildDatabase uses
        // that method to queue seedOnCreate.
        final List<? extends RoomDatabase.Callback> _callbacks = AppDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set before the callbacks run, so any callback that uses the database gets
        // this connection.
        AppDatabase_Impl.this.mDatabase = db;
        // SQLite starts each connection with foreign keys off, so the cascades and references in
        // the schema take effect only if this runs on every open.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker on this connection, which is what lets observed queries
        // learn about writes to the tables named in createInvalidationTracker.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = AppDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Runs before any migration step and removes FTS sync triggers so they cannot interfere
        // with migration statements.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // These expected definitions mirror the DDL in createAllTables. In each column entry, the third argument
        // is true exactly where the DDL says NOT NULL, and the fourth is 1 only for the id primary
        // key. For example, escalaAlternada is (true, 0), and plantao.id is (false, 1) because
        // that id was declared without NOT NULL. The map capacities match the column counts: 4,
        // 11, 3, 3, 4.
        final HashMap<String, TableInfo.Column> _columnsPlantao = new HashMap<String, TableInfo.Column>(4);
        _columnsPlantao.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsPlantao.put("escalaAlternada", new TableInfo.Column("escalaAlternada", "INTEGER", true, 0, null, 1));
        _columnsPlantao.put("dataInicialStr", new TableInfo.Column("dataInicialStr", "TEXT", false, 0, null, 1));
        _columnsPlantao.put("dataFinalStr", new TableInfo.Column("dataFinalStr", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlantao = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlantao = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlantao = new TableInfo("plantao", _columnsPlantao, _foreignKeysPlantao, _indicesPlantao);
        // TableInfo.read reads the file's actual columns, foreign keys and indices. equals
        // compares all three, so a changed nullability, a missing index or a changed cascade
        // action counts as a mismatch.
        final TableInfo _existingPlantao = TableInfo.read(db, "plantao");
        if (!_infoPlantao.equals(_existingPlantao)) {
          // Returns at the first table that differs, carrying expected and found descriptions;
          // RoomOpenHelper fails the open with this message.
          return new RoomOpenHelper.ValidationResult(false, "plantao(br.kms.plantaofacil.model.Plantao).\n"
                  + " Expected:\n" + _infoPlantao + "\n"
                  + " Found:\n" + _existingPlantao);
        }
        final HashMap<String, TableInfo.Column> _columnsEscala = new HashMap<String, TableInfo.Column>(11);
        _columnsEscala.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsEscala.put("nomeLocal", new TableInfo.Column("nomeLocal", "TEXT", false, 0, null, 1));
        _columnsEscala.put("escalaTrab", new TableInfo.Column("escalaTrab", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("escalaFolg", new TableInfo.Column("escalaFolg", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("horaInicio", new TableInfo.Column("horaInicio", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("color", new TableInfo.Column("color", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("plantao_idPlantao", new TableInfo.Column("plantao_idPlantao", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("valorDiaria", new TableInfo.Column("valorDiaria", "REAL", false, 0, null, 1));
        _columnsEscala.put("alarmActive", new TableInfo.Column("alarmActive", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("minutoInicio", new TableInfo.Column("minutoInicio", "INTEGER", false, 0, null, 1));
        _columnsEscala.put("pago", new TableInfo.Column("pago", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEscala = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey takes the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns, so "CASCADE", "NO ACTION" matches ON DELETE
        // CASCADE ON UPDATE NO ACTION in the DDL.
        _foreignKeysEscala.add(new TableInfo.ForeignKey("plantao", "CASCADE", "NO ACTION", Arrays.asList("plantao_idPlantao"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesEscala = new HashSet<TableInfo.Index>(1);
        // Index takes a name, a uniqueness flag, columns and sort orders; false here because the
        // DDL uses CREATE INDEX, not CREATE UNIQUE INDEX.
        _indicesEscala.add(new TableInfo.Index("index_escala_plantao_idPlantao", false, Arrays.asList("plantao_idPlantao"), Arrays.asList("ASC")));
        final TableInfo _infoEscala = new TableInfo("escala", _columnsEscala, _foreignKeysEscala, _indicesEscala);
        final TableInfo _existingEscala = TableInfo.read(db, "escala");
        if (!_infoEscala.equals(_existingEscala)) {
          return new RoomOpenHelper.ValidationResult(false, "escala(br.kms.plantaofacil.model.Escala).\n"
                  + " Expected:\n" + _infoEscala + "\n"
                  + " Found:\n" + _existingEscala);
        }
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(3);
        _columnsNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsNote.put("nota", new TableInfo.Column("nota", "TEXT", false, 0, null, 1));
        _columnsNote.put("dateTypeId", new TableInfo.Column("dateTypeId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysNote.add(new TableInfo.ForeignKey("date_type", "CASCADE", "NO ACTION", Arrays.asList("dateTypeId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesNote = new HashSet<TableInfo.Index>(1);
        _indicesNote.add(new TableInfo.Index("index_note_dateTypeId", false, Arrays.asList("dateTypeId"), Arrays.asList("ASC")));
        final TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
        final TableInfo _existingNote = TableInfo.read(db, "note");
        if (!_infoNote.equals(_existingNote)) {
          return new RoomOpenHelper.ValidationResult(false, "note(br.kms.plantaofacil.model.Note).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        final HashMap<String, TableInfo.Column> _columnsDateType = new HashMap<String, TableInfo.Column>(3);
        _columnsDateType.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDateType.put("data", new TableInfo.Column("data", "INTEGER", false, 0, null, 1));
        _columnsDateType.put("dataStr", new TableInfo.Column("dataStr", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDateType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDateType = new HashSet<TableInfo.Index>(1);
        // true matches CREATE UNIQUE INDEX on dataStr; a non-unique index of that name in the file
        // would fail validation.
        _indicesDateType.add(new TableInfo.Index("index_date_type_dataStr", true, Arrays.asList("dataStr"), Arrays.asList("ASC")));
        final TableInfo _infoDateType = new TableInfo("date_type", _columnsDateType, _foreignKeysDateType, _indicesDateType);
        final TableInfo _existingDateType = TableInfo.read(db, "date_type");
        if (!_infoDateType.equals(_existingDateType)) {
          return new RoomOpenHelper.ValidationResult(false, "date_type(br.kms.plantaofacil.model.DateType).\n"
                  + " Expected:\n" + _infoDateType + "\n"
                  + " Found:\n" + _existingDateType);
        }
        final HashMap<String, TableInfo.Column> _columnsDatetypeEscalaCrossref = new HashMap<String, TableInfo.Column>(4);
        _columnsDatetypeEscalaCrossref.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDatetypeEscalaCrossref.put("dateTypeId", new TableInfo.Column("dateTypeId", "INTEGER", true, 0, null, 1));
        _columnsDatetypeEscalaCrossref.put("escalaId", new TableInfo.Column("escalaId", "INTEGER", true, 0, null, 1));
        _columnsDatetypeEscalaCrossref.put("pago", new TableInfo.Column("pago", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDatetypeEscalaCrossref = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysDatetypeEscalaCrossref.add(new TableInfo.ForeignKey("date_type", "CASCADE", "NO ACTION", Arrays.asList("dateTypeId"), Arrays.asList("id")));
        _foreignKeysDatetypeEscalaCrossref.add(new TableInfo.ForeignKey("escala", "CASCADE", "NO ACTION", Arrays.asList("escalaId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDatetypeEscalaCrossref = new HashSet<TableInfo.Index>(2);
        // The column order dateTypeId, escalaId must match the DDL, since an index on the same two
        // columns in the other order compares unequal.
        _indicesDatetypeEscalaCrossref.add(new TableInfo.Index("index_datetype_escala_crossref_dateTypeId_escalaId", true, Arrays.asList("dateTypeId", "escalaId"), Arrays.asList("ASC", "ASC")));
        _indicesDatetypeEscalaCrossref.add(new TableInfo.Index("index_datetype_escala_crossref_escalaId", false, Arrays.asList("escalaId"), Arrays.asList("ASC")));
        final TableInfo _infoDatetypeEscalaCrossref = new TableInfo("datetype_escala_crossref", _columnsDatetypeEscalaCrossref, _foreignKeysDatetypeEscalaCrossref, _indicesDatetypeEscalaCrossref);
        final TableInfo _existingDatetypeEscalaCrossref = TableInfo.read(db, "datetype_escala_crossref");
        if (!_infoDatetypeEscalaCrossref.equals(_existingDatetypeEscalaCrossref)) {
          return new RoomOpenHelper.ValidationResult(false, "datetype_escala_crossref(br.kms.plantaofacil.model.DateTypeEscalaCrossRef).\n"
                  + " Expected:\n" + _infoDatetypeEscalaCrossref + "\n"
                  + " Found:\n" + _existingDatetypeEscalaCrossref);
        }
        // Reached only when all five tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a2d231048e43d943bf29dee66cffab58", "2caaf9c8d78cfe729a4380003da3031e");
    // config.name comes from the builder, so this helper opens the "plantaofacil-db" file used by
    // AppDatabase.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema declares no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to these tables notify queries observed through Room. A table left out here would not
    // refresh observers when its rows change.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "plantao","escala","note","date_type","datetype_escala_crossref");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread; AppDatabase calls this from databaseExecutor.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deferring foreign key checks to commit means the delete order does not matter; by the time
      // the transaction commits, all five tables are empty and no reference is left dangling.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `plantao`");
      _db.execSQL("DELETE FROM `escala`");
      _db.execSQL("DELETE FROM `note`");
      _db.execSQL("DELETE FROM `date_type`");
      _db.execSQL("DELETE FROM `datetype_escala_crossref`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, even after a failed delete. The FULL checkpoint writes the write-ahead
      // log back into the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when this connection is no
      // longer inside an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its implementation needs, so Room can check
    // that the builder supplied them.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PlantaoDao.class, PlantaoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DateTypeDao.class, DateTypeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NoteDao.class, NoteDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EscalaDao.class, EscalaDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // No auto migration specs are declared.
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecs) {
    // No auto migrations; the schema has only version 1.
    final List _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  @Override
  public DateTypeDao getDateTypeDao() {
    // Same double-checked pattern as the other getters: the unlocked read returns an existing DAO,
    // and the check inside the lock makes sure only one DateTypeDaoImpl is created for this
    // database.
    if (_dateTypeDao != null) {
      return _dateTypeDao;
    } else {
      synchronized(this) {
        if(_dateTypeDao == null) {
          _dateTypeDao = new DateTypeDaoImpl(this);
        }
        return _dateTypeDao;
      }
    }
  }

  @Override
  public PlantaoDao getPlantaoDao() {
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
  public NoteDao getNoteDao() {
    // The same pattern, producing a single NoteDaoImpl for this database instance.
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
    if (_escalaDao != null) {
      return _escalaDao;
    } else {
      synchronized(this) {
        if(_escalaDao == null) {
          _escalaDao = new EscalaDaoImpl(this);
        }
        return _escalaDao;
      }
    }
  }
}
