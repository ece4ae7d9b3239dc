/*
 * Stand-in for the loader view library's LoaderBuilder (the library is not served).
 * build() puts an indeterminate progress bar of the given orientation into the container.
 */
package com.loader.view.builder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoaderBuilder {
    private final Context context;
    private LoaderOrientation orientation = LoaderOrientation.HORIZONTAL;
    private ViewGroup container;

    public LoaderBuilder(Context context) {
        this.context = context;
    }

    public LoaderBuilder setOrientation(LoaderOrientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public LoaderBuilder setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public ProgressBar build() {
        ProgressBar loader = new ProgressBar(context, null, orientation.style);
        loader.setIndeterminate(true);
        container.addView(loader, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return loader;
    }
}
