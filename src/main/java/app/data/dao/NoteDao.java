/*
 * Defines the contract for storing Reminder notes, implemented over Room by NoteDaoImpl, with one
 * observable query for the notes of a date string.
 */
package app.data.dao;

import alarm.model.Reminder;

import androidx.lifecycle.LiveData;

import java.util.List;

public abstract class NoteDao {

    public abstract void insertNotes(List<Reminder> notes);

    public abstract LiveData<List<Reminder>> observeNotesByDateType(String dataStr);

    public abstract void deleteNote(Reminder note);

    public abstract long insertNote(Reminder note);

    public abstract void updateNote(Reminder note);

}
