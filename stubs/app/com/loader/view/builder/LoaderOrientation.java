/*
 * Stand-in for the loader view library's LoaderOrientation (the library is not served).
 */
package com.loader.view.builder;

public enum LoaderOrientation {
    HORIZONTAL(android.R.attr.progressBarStyleHorizontal);

    final int style;

    LoaderOrientation(int style) {
        this.style = style;
    }
}
