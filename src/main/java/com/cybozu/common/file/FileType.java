package com.cybozu.common.file;

/**
 * A file type, held as its MIME type (lower case, without parameters).
 * Two file types are equal when their MIME types are equal.
 *
 * @see FileUtil#getFileTypeByMimeType(String)
 */
public final class FileType {

    /**
     * Text types.
     */
    public static final class Text {

        /**
         * Holds constants only and cannot be instantiated.
         */
        private Text() {
        }

        /** text/plain. */
        public static final FileType PLAIN = new FileType("text/plain");

        /** text/html. */
        public static final FileType HTML = new FileType("text/html");

        /** text/xml (application/xml is read as this type). */
        public static final FileType XML = new FileType("text/xml");
    }

    /**
     * Application types.
     */
    public static final class Application {

        /**
         * Holds constants only and cannot be instantiated.
         */
        private Application() {
        }

        /** Word 97-2003. */
        public static final FileType DOC = new FileType("application/msword");

        /** Word. */
        public static final FileType DOCX = new FileType(
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");

        /** Word, macro-enabled. */
        public static final FileType DOCM = new FileType("application/vnd.ms-word.document.macroenabled.12");

        /** Excel 97-2003. */
        public static final FileType XLS = new FileType("application/vnd.ms-excel");

        /** Excel. */
        public static final FileType XLSX = new FileType(
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

        /** Excel, macro-enabled. */
        public static final FileType XLSM = new FileType("application/vnd.ms-excel.sheet.macroenabled.12");

        /** PowerPoint 97-2003. */
        public static final FileType PPT = new FileType("application/vnd.ms-powerpoint");

        /** PowerPoint. */
        public static final FileType PPTX = new FileType(
                "application/vnd.openxmlformats-officedocument.presentationml.presentation");

        /** PowerPoint, macro-enabled. */
        public static final FileType PPTM = new FileType(
                "application/vnd.ms-powerpoint.presentation.macroenabled.12");

        /** PDF. */
        public static final FileType PDF = new FileType("application/pdf");

        /** An OLE2 office document of no more precise type (application/x-tika-msoffice is read as this type). */
        public static final FileType MS_OFFICE = new FileType("application/vnd.ms-office");

        /** An Office Open XML document of no more precise type. */
        public static final FileType OFFICE_OPEN_XML = new FileType("application/x-tika-ooxml");
    }

    private final String mimeType;

    /**
     * @param mimeType MIME type, already normalized by {@link FileUtil}
     */
    FileType(String mimeType) {
        // Package-private, so only this package builds instances. Pass normalized text only:
        // equals compares exactly, and "Text/Plain" would not equal PLAIN.
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false. Because the class is final,
        // no subclass can make equals asymmetric.
        if (!(obj instanceof FileType)) {
            return false;
        }
        // Exact, case-sensitive comparison. Folding case and aliases is FileUtil's job, not this
        // method's.
        return mimeType.equals(((FileType) obj).mimeType);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so instances work as map keys and set members.
        return mimeType.hashCode();
    }

    /**
     * @return the MIME type
     */
    @Override
    public String toString() {
        return mimeType;
    }
}
