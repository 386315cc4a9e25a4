package com.telmeLix.customComponents;

/**
 * One item of a dialog grid: a drawable, a colour, a value (aspect, stroke width...) or an object (a filter).
 */
public class CustomGridInfo {
    public String resourceName;
    public int resource;
    public String value;
    public int color;
    public Object objectValue;
    public int redniBroj;

    public CustomGridInfo(String resourceName, int resource, String value, int color, Object objectValue, int redniBroj) {
        this.resourceName = resourceName;
        this.resource = resource;
        this.value = value;
        this.color = color;
        this.objectValue = objectValue;
        this.redniBroj = redniBroj;
    }
}
