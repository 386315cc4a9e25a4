package com.telmeLix.models;

/**
 * A font of the text editor: "normal", "bold", "italic" (platform typefaces) or a file in assets/fonts.
 */
public class Font {
    private String file;

    public Font(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
