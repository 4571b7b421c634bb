/*
 * Holds the intent extra keys used by the selector's caller and its result, and the five file
 * types with their extensions. extensionsOf maps a type key to its list. FileUtils uses these
 * lists both to decide whether a path is a document and to filter paths by type.
 */
package com.prirarix.fileselector.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Intent extras of the file selector and the file types it lists, by extension.
 */
public final class SelectorConstants {
    /**
     * ArrayList&lt;String&gt; of paths already chosen; required when the selector starts.
     */
    public static final String EXTRA_INITIAL_PATHS = "extra_initial_paths";
    /**
     * Class name of the screen that the result intent is addressed to.
     */
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * ArrayList&lt;String&gt; of the chosen paths, in the result.
     */
    public static final String EXTRA_SELECTED_PATHS = "extra_selected_paths";

    /**
     * These are the type keys passed to extensionsOf and TypeListFragment. They are compared with
     * equals, so case matters.
     */
    public static final String TYPE_WORD = "word";
    public static final String TYPE_EXCEL = "excel";
    public static final String TYPE_PPT = "ppt";
    public static final String TYPE_PDF = "pdf";
    public static final String TYPE_ZIP = "zip";

    /**
     * Extensions are lower-case and have no dot, to match what FileUtils.getSuffix returns.
     * Arrays.asList makes fixed-size lists, so add or remove throws.
     */
    public static final List<String> WORD_EXTENSIONS = Arrays.asList("doc", "docx", "wps");
    public static final List<String> EXCEL_EXTENSIONS = Arrays.asList("xls", "xlsx", "et");
    public static final List<String> PPT_EXTENSIONS = Arrays.asList("ppt", "pptx", "dps");
    public static final List<String> PDF_EXTENSIONS = Arrays.asList("pdf");
    public static final List<String> ZIP_EXTENSIONS = Arrays.asList("zip", "rar", "7z");

    private SelectorConstants() {
    }

    /**
     * The extensions of a file type (TYPE_*); empty for an unknown type.
     */
    public static List<String> extensionsOf(String fileType) {
        // A null fileType fails every equals test and gets the empty list.
        if (TYPE_WORD.equals(fileType)) {
            return WORD_EXTENSIONS;
        } else if (TYPE_EXCEL.equals(fileType)) {
            return EXCEL_EXTENSIONS;
        } else if (TYPE_PPT.equals(fileType)) {
            return PPT_EXTENSIONS;
        } else if (TYPE_PDF.equals(fileType)) {
            return PDF_EXTENSIONS;
        } else if (TYPE_ZIP.equals(fileType)) {
            return ZIP_EXTENSIONS;
        }
        return Collections.emptyList();
    }
}
