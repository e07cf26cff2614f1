package com.zaldator.ui.event;

import com.zaldator.ui.config.FileInfo;

/**
 * Stand-in for the platform's FileUploadEvent: the files of one upload.
 */
public class FileUploadEvent {
    private final FileInfo[] files;

    public FileUploadEvent(FileInfo[] files) {
        this.files = files;
    }

    public FileInfo[] getFiles() {
        return files;
    }
}
