package com.talratra.ionut.bizzy.utils.plan;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The file a PDF export goes to, with the stream already opened on it. The PDF writer closes the
 * stream when the document is closed.
 */
public class ExportOutputDetails {

    private File file;

    private FileOutputStream outputStream;

    public ExportOutputDetails(File file, FileOutputStream outputStream) {
        this.file = file;
        this.outputStream = outputStream;
    }

    public File getFile() {
        return file;
    }

    public FileOutputStream getOutputStream() {
        return outputStream;
    }
}
