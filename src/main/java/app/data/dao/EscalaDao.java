/*
 * Defines the data-access contract for escala entries. The LiveData-returning methods give
 * observable results, while the List-returning and void methods read or write once and return
 * directly. Entries are filtered by date range, date string, plantao id or escala id, and
 * ScaleEntry objects are the unit of insert and update.
 */
package app.data.dao;

import alarm.model.ScaleEntry;

import androidx.lifecycle.LiveData;

import java.util.Date;
import java.util.List;

public abstract class EscalaDao {

    public abstract LiveData observeCrossRefIdsByEscala(Integer escalaId);

    public abstract LiveData observeAllPlantaos();

    public abstract LiveData observeAllEscalas();

    public abstract LiveData observeEscalasInRange(Date start, Date end);
    public abstract List getEscalasBetween(Date start, Date end);

    public abstract void updateEscala(ScaleEntry escala);

    public abstract LiveData observeEscalasByDate(String dateStr);

    public abstract LiveData observeEscalaRange(Date start, Date end);

    public abstract long insertEscala(ScaleEntry escala);

    public abstract List getAllEscalas();

    public abstract List getEscalasByPlantao(Integer plantaoId);

    public abstract void deleteEscalasByPlantao(Integer plantaoId);

    public abstract void deleteEscalaById(Integer idEscala);

    public abstract LiveData observeEscalasByPlantao(Integer plantaoId);
}
