/*
 * Value type with no setters for a remote file. The directory gets a trailing '/' unless it is
 * empty or already ends in one, so ("in", "a.csv") gives "in/a.csv" and ("", "a.csv") gives
 * "a.csv".
 */
package com.jalvelio.platform.runtime.connection.ftp;

public class FtpFile {

    private String directory;
    private String name;
    private String filePath;

    public FtpFile(String directory, String name) {

        if (directory.isEmpty() || directory.endsWith("/"))
            this.directory = directory;
        else
            this.directory = directory + "/";
        this.name = name;
        this.filePath = this.directory + this.name;
    }

    public String getName() {

        return name;
    }

    public String getFilePath() {

        return filePath;
    }

    public String getDirectory() {

        return directory;
    }
}
