/*
 * Describes one filter list by id, version, source url, local file path, type and on/off flag.
 * getFileName builds a file name from the id, and compareTo orders filters by type first, then by
 * id.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

@Keep
public class FilterModel implements Comparable<FilterModel> {

    public String id;
    public int version = 1;
    public String name = "";
    public String url = "";
    public String pathToFile;
    public String description = "EMPTY";
    public Type type = Type.SIMPLE;
    public boolean enabled = true;

    public FilterModel(String id, String pathToFile) {
        this.id = id;
        this.pathToFile = pathToFile;
    }

    public FilterModel() {
    }

    public String getFileName() {
        return "filter_" + id + ".txt";
    }

    @Override
    public String toString() {
        return "FilterModel{" +
                "id='" + id + '\'' +
                ", version=" + version +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", enabled=" + enabled +
                ", pathToFile='" + pathToFile + '\'' +
                '}';
    }

    @Override
    public int compareTo(FilterModel o) {
        // Within one type the id strings decide the order. When the types differ, the enum order
        // is reversed, so EXT sorts before SIMPLE: an EXT filter with id "b" comes before a SIMPLE
        // filter with id "a".
        int compareId = id.compareTo(o.id);
        if (type == o.type) {
            return compareId;
        }
        return type.compareTo(o.type) * -1;
    }

    @Keep
    public enum Type {
        SIMPLE,
        EXT
    }
}
