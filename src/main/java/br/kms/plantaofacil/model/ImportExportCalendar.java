/*
 * Bundles a ScheduleStore with three integer sequence counters so Gson can write and read them
 * together under the one-letter keys a to d. readSequences loads the counters from Prefs, and
 * commitSequences writes them back under the same three keys, so a JSON round trip carries the
 * counters along with the calendar.
 */
package br.kms.plantaofacil.model;

import alarm.model.ScheduleStore;

import app.core.Prefs;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class ImportExportCalendar {

    /**
     * The short serialized names decouple the JSON keys from the Java field names; changing one
     * stops older JSON with the previous key from filling that field.
     */
    @SerializedName("a")
    private ScheduleStore calendario;
    @SerializedName("b")
    private Integer sequence_plantao;
    @SerializedName("c")
    private Integer sequence_escala;
    @SerializedName("d")
    private Integer sequence_alarme;

    public ScheduleStore getCalendario() {
        return calendario;
    }

    public void setCalendario(ScheduleStore calendario) {
        this.calendario = calendario;
    }

    /**
     * A counter missing from the parsed JSON stays null; these getters replace null with 0, so
     * commitSequences never hands null to Prefs.putInt.
     */
    private Integer getSequence_alarme() {
        if (sequence_alarme == null)
            sequence_alarme = 0;
        return sequence_alarme;
    }

    private Integer getSequence_escala() {
        if (sequence_escala == null)
            sequence_escala = 0;
        return sequence_escala;
    }

    private Integer getSequence_plantao() {
        if (sequence_plantao == null)
            sequence_plantao = 0;
        return sequence_plantao;
    }

    public void commitSequences(Context context) {
        Prefs.putInt(context, "sequence_plantao", getSequence_plantao());
        Prefs.putInt(context, "sequence_escala", getSequence_escala());
        Prefs.putInt(context, "sequence_alarme", getSequence_alarme());
    }

    public void readSequences(Context context) {
        sequence_plantao = Prefs.getInt(context, "sequence_plantao", 0);
        sequence_escala = Prefs.getInt(context, "sequence_escala", 0);
        sequence_alarme = Prefs.getInt(context, "sequence_alarme", 0);
    }
}
