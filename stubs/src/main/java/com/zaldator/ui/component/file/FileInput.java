package com.zaldator.ui.component.file;

import com.zaldator.ui.config.FileInfo;

import javax.faces.component.UIInput;

import stubs.Store;

/**
 * Stand-in for the platform's FileInput: the upload component, whose submitted value is the id of
 * the uploaded file's stored data.
 */
public class FileInput extends UIInput {

    /** Turns a submitted value into the uploaded file's information. */
    public static class Helper {
        public FileInfo getFileInfo(Object submittedValue) {
            return submittedValue instanceof FileInfo ? (FileInfo) submittedValue : Store.fileInfo(submittedValue);
        }
    }

    public Helper getHelper() {
        return new Helper();
    }
}
