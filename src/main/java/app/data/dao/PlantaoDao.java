/*
 * Defines the contract for Schedule (plantao) records, implemented by PlantaoDaoImpl: batch and
 * single inserts, update, id-based deletes and flag clearing, and a LiveData existence check by
 * id.
 */
package app.data.dao;

import alarm.model.Schedule;

import androidx.lifecycle.LiveData;

import java.util.List;

public abstract class PlantaoDao {

    public abstract void insertPlantaos(List<Schedule> newPlantaos);

    public abstract long insertPlantao(Schedule newPlantao);

    public abstract void updatePlantao(Schedule newPlantao);

    public abstract void deletePlantaoById(Integer plantaoId);

    public abstract void clearEscalaAlternada(Integer plantaoId);

    public abstract void setEscalaAlternadaOff(Integer plantaoId);

    public abstract LiveData<Boolean> observePlantaoById(Integer plantaoId);

}
