/*
 * Pairs a title with its text, both set once by the only constructor.
 */
package com.ixrolix.awax.model;

import androidx.annotation.Keep;

@Keep
public class QAmodel {

    public String title;
    public String text;

    public QAmodel(String title, String text) {
        this.title = title;
        this.text = text;
    }

}
