/*
 * Holds per-escala figures for a place: its name, a color, a total, daily and hourly totals, a
 * paid flag and a selected flag. There is no logic beyond plain accessors, getters that turn a
 * null paid or selected into false and keep it, and a toggle for selected.
 */
package alarm.model;

/**
 * The no-argument constructor only sets selected. Every other field starts null.
 */
public class AlarmSettings {

    private Integer escalaId;
    private Integer plantaoId;
    private String nomeLocal;
    private Integer color;
    private Float total;
    private Boolean pago;
    /**
     * totalDiarias and totalHoras are set only through their setters; neither constructor touches
     * them.
     */
    private Float totalDiarias;
    private Float totalHoras;
    private Boolean selected;

    public AlarmSettings() {
        this.selected = false;
    }

    public Integer getColor() {

        return color;
    }

    public Integer getEscalaId() {
        return escalaId;
    }

    public String getNomeLocal() {
        return nomeLocal;
    }

    public Float getTotal() {
        return total;
    }

    public Float getTotalDiarias() { return totalDiarias; }

    public Float getTotalHoras() { return totalHoras; }

    /**
     * A null pago, as the no-argument constructor leaves it, reads as false and is stored.
     */
    public Boolean getPago() {
        if (pago == null) {
            pago = false;
        }
        return pago;
    }

    /**
     * Restores false when selected is null, for example after setSelected(null).
     */
    public Boolean getSelected() {
        if (selected == null) {
            selected = false;
        }

        return selected;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setEscalaId(Integer escalaId) {
        this.escalaId = escalaId;
    }

    public void setNomeLocal(String nomeLocal) {
        this.nomeLocal = nomeLocal;
    }

    public void setPago(Boolean pago) {
        this.pago = pago;
    }

    public void setPlantaoId(Integer plantaoId) {
        this.plantaoId = plantaoId;
    }

    /**
     * A null passed here leaves toggleSelected unusable until getSelected stores false again.
     */
    public void setSelected(Boolean selected) { this.selected = selected; }

    public void setTotalDiarias(Float totalDiarias) { this.totalDiarias = totalDiarias; }

    public void setTotalHoras(Float totalHoras) { this.totalHoras = totalHoras; }

    /**
     * Reads the field, not getSelected, so selected must be non-null here.
     */
    public void toggleSelected() {
        selected =! selected;
    }

    /**
     * This constructor is the only way to set total. plantaoId can be written but is never read
     * back in this class.
     */
    public AlarmSettings(Integer escalaId, Integer plantaoId, String nomeLocal, Integer color, Float total, Boolean pago) {
        this.escalaId = escalaId;
        this.plantaoId = plantaoId;
        this.nomeLocal = nomeLocal;
        this.color = color;
        this.total = total;
        this.pago = pago;
        this.selected = false;
    }
}
