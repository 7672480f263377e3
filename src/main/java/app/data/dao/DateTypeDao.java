/*
 * Defines the data-access contract for date types and their links to escala entries, plus two
 * concrete methods built on the abstract lookups and inserts. resolveDateTypeId finds or creates a
 * date-type row by its text. insertEscalaGroups uses it to turn a map of day text to entries into
 * link rows through insertEscalaDateType. Most queries come as observable LiveData, with some also
 * offered as plain Map or List results.
 */
package app.data.dao;

import alarm.model.DayDate;
import alarm.model.ScaleEntry;
import alarm.model.TimeSlot;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class DateTypeDao {

  /**
   * Find-or-create: looks the id up by dayDate.getText() and, only when that lookup returns null,
   * inserts the DayDate and boxes the new row id.
   */
  public Long resolveDateTypeId(DayDate dayDate) {
    Long dateTypeId = this.findDateTypeIdByName(dayDate.getText());
    return dateTypeId == null ? Long.valueOf(this.insertDateType(dayDate)) : dateTypeId;
  }

  public void insertEscalaGroups(Map<String, List<ScaleEntry>> groupsMap) {
      // Iterates a copy of the key set. A null list is skipped, while an empty list still resolves
      // (and may create) its date type but adds no links. Example: a key mapped to entries with
      // ids 3 and 7 yields one date-type id and two TimeSlot rows pairing it with 3 and 7.
      for (String key : new ArrayList<String>(groupsMap.keySet())) {
          List value = (List) groupsMap.get(key);
          if (value == null) {
              continue;
          }
          long dateId = resolveDateTypeId(new DayDate(key));
          for (ScaleEntry entry : (List<ScaleEntry>) value) {
              insertEscalaDateType(new TimeSlot(dateId, entry.getId()));
          }
      }
  }

  public abstract void deleteDateTypes(List<Date> dates);

  public abstract long insertEscalaDateType(TimeSlot timeSlot);

  public abstract void deleteEscalaDateType(Integer escalaId, Long dateTypeId);

  public abstract Map getEscalasByDay();

  public abstract long insertDateType(DayDate dayDate);

  public abstract LiveData observeAllCrossRefIds();

  public abstract Long findDateTypeIdByName(String nameId);

  public abstract LiveData observeNotesByDay();

  public abstract Map getEscalasByDayForPlantao(Integer id);

  public abstract LiveData observeCrossRefIdsByPlantao(Integer plantaoId);

  public abstract LiveData observeCrossRefIdsByDates(List<Date> dates);

  public abstract LiveData observeEscalasInRange(Date start, Date end);
  public abstract List getEscalasInRange(Date start, Date end);

  public abstract void updateEscalasInRange(Date rangeStart, Date rangeEnd, Boolean pago,
                                  List<Integer> escalaIds);

  public abstract LiveData observeEscalasByDay();
  public abstract LiveData observeCrossRefIdByEscalaAndDate(Integer escalaId, Date date);

  public abstract Map getNotesByDay();

}
