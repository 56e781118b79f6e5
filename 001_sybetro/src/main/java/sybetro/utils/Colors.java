package sybetro.utils;

import java.awt.Color;

/**
 * <p> Colors used in this project.
 */
public class Colors {
    public static final Color LIB_ROW_COLOR = new Color(255, 255, 204);
}
