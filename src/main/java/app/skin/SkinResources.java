/*
 * Resolves colors, dimensions and drawables by name from a loaded skin archive, falling back to
 * the app's own resources. installSkin builds a Resources object over the archive through a
 * reflective AssetManager.addAssetPath call. Each getter takes the app resource's entry name and
 * asks the skin Resources for the same name and type in the skin's package. useDefaultSkin drops
 * the skin Resources so every lookup returns app values. The context comes from installSkin or, if
 * still unset, from the application.
 */
package app.skin;

import logging.Logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import cn.zenrevik.kwmusiccar.KwApp;

import java.lang.reflect.Method;

public class SkinResources {

    private static final String logTag = "d";
    /**
     * installSkin is called from a thread-pool job in SkinManager, and volatile makes the new
     * Resources visible to threads that read it afterward.
     */
    private volatile Resources skinResources;
    private Context context;
    private String skinPackageName;

    private Resources getSkinResources() {
        return skinResources;
    }

    private Resources getAppResources() {
        return context.getResources();
    }

    public static boolean isSkinArchiveInvalid(Context context, String archivePath) {
        return context.getPackageManager().getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES) == null;
    }

    /**
     * Example: for text_color_highlight the entry name is looked up as a color in the skin
     * package. If the skin lacks it, getIdentifier returns 0, getColor throws NotFoundException,
     * and the app color read first is returned.
     */
    public int getColor(int colorId) {
        if (context == null) {
            context = KwApp.getInstance().getApplicationContext();
        }
        Resources appResources = getAppResources();
        int color = appResources.getColor(colorId);
        Resources resources = getSkinResources();
        if (resources == null) {
            return color;
        }
        String entryName = appResources.getResourceEntryName(colorId);
        int skinColorId = getSkinResources().getIdentifier(entryName, "color", skinPackageName);
        try {
            return getSkinResources().getColor(skinColorId);
        } catch (Resources.NotFoundException e) {
            return color;
        }
    }

    public int getDimenPixelOffset(int dimenId) {
        if (context == null) {
            context = KwApp.getInstance().getApplicationContext();
        }
        Resources resources = getSkinResources();
        Resources appResources = getAppResources();
        int offset = appResources.getDimensionPixelOffset(dimenId);
        if (resources == null) {
            return offset;
        }
        // Catching NoSuchMethodError as well as Exception means any lookup failure gives the app
        // offset.
        String anim = appResources.getResourceEntryName(dimenId);
        int identifier = resources.getIdentifier(anim, "dimen", skinPackageName);
        try {
            return resources.getDimensionPixelOffset(identifier);
        } catch (NoSuchMethodError | Exception error) {
            return offset;
        }
    }

    public Drawable getDrawable(int drawableId) {
        if (context == null) {
            context = KwApp.getInstance().getApplicationContext();
        }
        Resources skinResources = getSkinResources();
        Resources appResources = getAppResources();
        if (skinResources == null) {
            return appResources.getDrawable(drawableId);
        }
        String entryName = appResources.getResourceEntryName(drawableId);
        int skinId= skinResources.getIdentifier(entryName, "drawable", skinPackageName);
        Drawable skinDrawable;
        try {
            // Below LOLLIPOP_MR1 the single-argument getDrawable is used; otherwise the overload
            // with a null theme.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                skinDrawable =  skinResources.getDrawable(skinId);
            } else {
                skinDrawable =  skinResources.getDrawable(skinId, null);
            }
            if (skinDrawable != null) {
                return skinDrawable;
            }
        } catch (NoSuchMethodError | Exception error) {
        }
        return appResources.getDrawable(drawableId);
    }

    public Resources getResources() {
        Resources resources = skinResources;
        if (resources == null) {
            return getAppResources();
        }
        return resources;
    }

    /**
     * Reads the package name from the archive; a path that is not a parsable package, or a
     * reflection failure, leaves the previous skin Resources in place. The new Resources shares
     * the app's display metrics and configuration, and skinPackageName is set before skinResources
     * is published.
     */
    public void installSkin(Context context, String skinPath) {
        this.context = context;
        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(skinPath, 1);
        if (packageArchiveInfo == null) {
            Logger.log(logTag, "skin info is null,installSkin skin cancel");
            return;
        }
        Logger.log(logTag, "installSkin: " + packageArchiveInfo.packageName);
        try {
            AssetManager assetManager = (AssetManager) AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, skinPath);
            Resources resources = getAppResources();
            Resources newSkinResources = new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
            skinPackageName = packageArchiveInfo.packageName;
            this.skinResources = newSkinResources;
        } catch (Exception e) {
            Logger.log(logTag, "skin install fail");
        }
    }

    public void useDefaultSkin() {
        Logger.log(logTag, "useDefaultSkinl");
        skinResources = null;
    }
}
