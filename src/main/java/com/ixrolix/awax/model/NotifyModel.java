/*
 * Notification record with a kind, a text and optional update details. Two records are equal when
 * their type, text and updateText all match.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class NotifyModel {

    public Type type;
    public String text;

    public String updateText;
    public String updateVersionName;
    public String updateDate;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NotifyModel that = (NotifyModel) o;
        return type == that.type &&
                Objects.equals(text, that.text)
                && Objects.equals(updateText, that.updateText);
    }

    @Override
    public int hashCode() {
        // Hashes only type and text. Equal records share those fields, so equal objects still get
        // equal hashes.
        return Objects.hash(type, text);
    }

    @Keep
    public enum Type {
        UPDATE,
        UPDATE_EXT,
        REGULAR,
        LICENSE
    }

}
