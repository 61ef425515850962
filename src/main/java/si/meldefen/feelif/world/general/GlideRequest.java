/*
 * Wraps Glide's RequestBuilder so that chained option calls keep returning
 * GlideRequest<TranscodeType> rather than the base builder type, which lets a whole chain stay in
 * this type until it reaches into() or submit(). The overrides hold no option logic of their own:
 * each calls the same method on super and casts the returned builder back to GlideRequest. The two
 * constructors feed the chain. One starts a fresh request for GlideRequests.as(). The other
 * re-types an existing builder, which getDownloadOnlyRequest uses to turn this request into one
 * that yields a File.
 */
package si.meldefen.feelif.world.general;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * Copies the settings of another builder into a new builder with a different transcode class;
   * getDownloadOnlyRequest calls it with File.class and this.
   */
  GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Starts an empty request bound to the given Glide instance, RequestManager and context;
   * GlideRequests.as() calls it for every resource class it is asked for.
   */
  GlideRequest(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Re-types this request to File and then applies the base class's download-only options, so the
   * request produces the cached source file instead of a decoded resource.
   */
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  /**
   * Glide expects a multiplier between 0 and 1 and scales the target size by it; for example, 0.5
   * on a 200x100 target loads a 100x50 image.
   */
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
  }

  /**
   * When true, the load fails instead of fetching from the source if the resource is not already
   * cached.
   */
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    return (GlideRequest<TranscodeType>) super
        .onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(
      DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @Override
  public GlideRequest<TranscodeType> priority(Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  /**
   * The placeholder shows while the load runs, fallback shows when the model is null, and error
   * shows when the load fails; each comes in a Drawable form and a resource-id form.
   */
  @Override
  public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> placeholder(int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> fallback(Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> fallback(int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> error(Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> error(int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
  }

  /**
   * Forces the decoded size in pixels and ignores the size of the target view.
   */
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  /**
   * Same as override(size, size), which gives a square target.
   */
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  /**
   * The signature is mixed into the cache key, so changing it makes the same model miss cached
   * entries made under the old key.
   */
  @Override
  public GlideRequest<TranscodeType> signature(Key signature) {
    return (GlideRequest<TranscodeType>) super.signature(signature);
  }

  @Override
  public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y value) {
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  /**
   * Sets the resource class Glide decodes into before it transcodes the result to TranscodeType.
   */
  @Override
  public GlideRequest<TranscodeType> decode(Class<?> decodeClass) {
    return (GlideRequest<TranscodeType>) super.decode(decodeClass);
  }

  @Override
  public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }

  /**
   * Glide expects a quality from 0 to 100 for encoding bitmaps into the disk cache.
   */
  @Override
  public GlideRequest<TranscodeType> encodeQuality(int quality) {
    return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
  }

  /**
   * Picks the video frame to decode, given as a time in microseconds.
   */
  @Override
  public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
    return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
  }

  @Override
  public GlideRequest<TranscodeType> format(DecodeFormat format) {
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }

  @Override
  public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  /**
   * Timeout in milliseconds for loads that go over HTTP.
   */
  @Override
  public GlideRequest<TranscodeType> timeout(int timeout) {
    return (GlideRequest<TranscodeType>) super.timeout(timeout);
  }

  /**
   * The optional transformation variants skip resource types the transformation cannot handle
   * instead of failing, and the non-optional ones require that the transformation applies.
   */
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  @Override
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  @Override
  public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  /**
   * Applies the transformations in the order given, one after another, on the same resource.
   */
  @Override
  @SuppressWarnings("unchecked")
  public GlideRequest<TranscodeType> transform(
      Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  /**
   * Does the same as the varargs transform above and is kept only for existing callers.
   */
  @SuppressWarnings({"unchecked", "varargs"})
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> transforms(
      Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  @Override
  public GlideRequest<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  /**
   * These overloads register a transformation for one resource class only, such as Bitmap or
   * GifDrawable.
   */
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(Class<Y> resourceClass,
      Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
  }

  @Override
  public <Y> GlideRequest<TranscodeType> transform(Class<Y> resourceClass,
      Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
  }

  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  /**
   * Merges the given options into this builder, and options set in requestOptions override the
   * ones already here.
   */
  @Override
  public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  @Override
  public GlideRequest<TranscodeType> transition(
      TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  /**
   * listener replaces any listeners already set, whereas addListener appends to them, so every
   * added listener is notified.
   */
  @Override
  public GlideRequest<TranscodeType> listener(
      RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @Override
  public GlideRequest<TranscodeType> addListener(
      RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }

  /**
   * Runs errorBuilder as a separate request only if this request fails.
   */
  @Override
  public GlideRequest<TranscodeType> error(
      RequestBuilder<TranscodeType> errorBuilder) {
    return (GlideRequest<TranscodeType>) super.error(errorBuilder);
  }

  @Override
  public GlideRequest<TranscodeType> thumbnail(
      RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
  }

  @SafeVarargs
  @Override
  public final GlideRequest<TranscodeType> thumbnail(
      RequestBuilder<TranscodeType>... thumbnailRequests) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
  }

  /**
   * Loads a copy of this same request at the given size fraction and shows it until the full-size
   * result arrives.
   */
  @Override
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  /**
   * The load overloads only set the model, meaning the source; the typed ones let Glide pick
   * loaders for String, Uri, File, resource id, byte[] and the other model types.
   */
  @Override
  public GlideRequest<TranscodeType> load(Object model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> load(Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @Override
  public GlideRequest<TranscodeType> load(Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> load(String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  public GlideRequest<TranscodeType> load(Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @Override
  public GlideRequest<TranscodeType> load(File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @Override
  public GlideRequest<TranscodeType> load(Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @Deprecated
  @Override
  public GlideRequest<TranscodeType> load(URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @Override
  public GlideRequest<TranscodeType> load(byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  /**
   * Produces an independent builder, so options set later on the copy leave this builder
   * unchanged; it is useful when one base request is reused with different options.
   */
  @Override
  @SuppressWarnings("CheckResult")
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
