/*
 * Declares what an image loader needs from a display target: the source to load, the view and its
 * size, and callbacks that apply a bitmap or drawable and report whether it is loaded.
 */
package app.image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.image.loader.core.model.ImageSource;

public interface ImageTarget {
  ImageSource getImageSource();

  View getView();

  int getWidth();

  int getHeight();

  int getDimension();

  boolean applyBitmap(Bitmap b);

  boolean applyDrawable(Drawable d);

  boolean isLoaded();
}
