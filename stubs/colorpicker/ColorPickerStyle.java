package colorpicker;

/**
 * Part of the stand-in for the colour-picker dialog library (not served): the style the callers
 * name. The swatch grid draws every preset the same way.
 */
public class ColorPickerStyle {

    public enum Preset {
        FLOWER
    }
}
