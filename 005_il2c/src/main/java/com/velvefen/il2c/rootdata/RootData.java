package com.velvefen.il2c.rootdata;

import java.util.ResourceBundle;

/**
 * Shared static settings; language must be set before exception messages are looked up.
 */
public class RootData {
    /*
    The language descriptor
     */
    public static ResourceBundle language;

    /*
    The application root directory
     */
    public static String appDir;

    /*
    The Atmel compiler path
     */
    public static String ATMEL_COMPILER_PATH;
}
