package app.image.loader.core.model;

/**
 * Where an image comes from: the source that an ImageTarget names.
 */
public interface ImageSource {
}
