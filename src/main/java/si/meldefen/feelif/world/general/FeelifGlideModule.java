/*
 * Marks the app's Glide module so Glide's annotation processor generates the app-level API.
 */
package si.meldefen.feelif.world.general;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class FeelifGlideModule extends AppGlideModule {
}
