/*
 * Holds the local path of one file and the form part name it is uploaded under; both are set once
 * in the constructor and only read afterwards.
 */
package com.renmenix.easyringv3.net;

/**
 * One file part of a MultipartUploader request: the local file and the form part name it is sent
 * under.
 */
public class UploadFile {
    private final String filePath;
    private final String partName;

    public UploadFile(String filePath, String partName) {
        this.filePath = filePath;
        this.partName = partName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPartName() {
        return partName;
    }
}
