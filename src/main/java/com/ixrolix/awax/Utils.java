/*
 * Static helpers for an Android app, grouped as locale switching, intent extras, package queries,
 * file download, save, zip and delete, sharing and view animations. The extras helpers work as a
 * pair: putExtra wraps any value that is not a listed boxed type, String, Parcelable or Parcelable
 * array in a TransparentParcelable, and the getExtra overloads unwrap it again. downloadFile runs
 * a blocking Retrofit call and streams the body through saveFile. zipFileAtPath hands directories
 * to the recursive zipSubFolder. The slide and flip animations measure views on demand and chain
 * animators so phases run in order.
 */
package com.ixrolix.awax;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.FileProvider;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.ixrolix.awax.network.Api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

@SuppressWarnings("CanBeFinal")
public class Utils {

    private static final String TAG="Utils";

    /**
     * Classes whose instances putExtra stores directly as Serializable; the lookup uses the exact
     * runtime class, so subclasses of these types are not matched.
     */
    private static final Set<java.lang.Class<? extends Serializable> > SERIALIZABLES_TO_PUT_RAW = new HashSet<>();

    static {
        Collections.addAll(SERIALIZABLES_TO_PUT_RAW,Boolean.class,Character.class,String.class,Byte.class,Short.class,Integer.class,Long.class,Float.class,Double.class);
    }

    /**
     * Changes the configuration of the context's shared Resources in place, so every later lookup
     * through these Resources uses the new language until it is changed again.
     */
    public static void applyCustomLocale(String lang, Context context) {
        final Resources resources = context.getResources();
        final Configuration newConfig = resources.getConfiguration();
        newConfig.setLocale(new Locale(lang));
        resources.updateConfiguration(newConfig,resources.getDisplayMetrics());
    }

    /**
     * Varargs hands back the array the call site builds, so arrayOf(a, b) yields a T[] of length 2
     * and arrayOf() an empty array.
     */
    public static<T> T [] arrayOf(T...items) {
        return items;
    }

    /**
     * Blocks on execute(), so it must run off the main thread; a URL not starting with "http" is
     * treated as relative and prefixed; a non-success status or null body throws IOException,
     * otherwise the file is overwritten with the body.
     */
    public static void downloadFile(String url,String fileName) throws IOException {
        if(!url.startsWith("http")) url = "https://downloads.example/" + url;
        Response<ResponseBody> response = Api.REST_API.downloadFile(url).execute();
        if(response.isSuccessful() && response.body() != null) {
            saveFile(fileName,response.body().byteStream());
        } else throw new IOException("Bad response for " + url);
    }

    /**
     * Treats the input as kilobytes and divides with integer truncation, e.g. 1536 gives "1 MB"
     * and 3145728 gives "3 GB"; any value below 1024, negatives included, is shown as KB.
     */
    public static String formatTrafficAsText(long amount) {
        if(amount < 1024) return amount + " KB";
        else if(amount < 1024 * 1024) return (amount / 1024) + " MB";
        else return (amount / (1024 * 1024)) + " GB";
    }

    /**
     * A null intent yields null; otherwise the Bundle overload does the lookup and unwrapping.
     */
    @Nullable
    public static<T> T getExtra(@Nullable Intent intent, String name) {
        if(intent == null) return null;
        //noinspection unchecked
        return getExtra(intent.getExtras(),name);
    }

    /**
     * split drops trailing empty strings, so "a/b/" gives "b", "/" gives an empty array and thus
     * "", and a path without slashes is returned unchanged.
     */
    public static String getLastPathComponent(String path) {
        String [] parts = path.split("/");
        if(parts.length == 0) return "";
        return parts[parts.length - 1];
    }

    /**
     * Temporarily switches the shared Resources to the given language to read the string with id
     * resId, then restores the previous locale; lookups made elsewhere in between
     * see the temporary locale.
     */
    public static String getLocaleStringResource(String language, int resId, Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The original Locale object is kept so the same Configuration can be put back after the
        // read.
        Locale locale = configuration.locale;
        configuration.locale = new Locale(language);
        resources.updateConfiguration(configuration,null);
        String value = resources.getString(resId);
        configuration.locale = locale;
        resources.updateConfiguration(configuration,null);

        return value;
    }

    public static Set<String> getNotSystemAppsPackages(PackageManager pm, String currentPackage) {
        final Set<String> pkgList = new HashSet<>();
        // The config value is split on single spaces; the names are compared by exact string match
        // below.
        final List<String> allowedSystemPkgs = Arrays.asList(AppConfig.INSTANCE.getValue("allowedSystemApps").split(" "));
        final List<ApplicationInfo> packages = pm.getInstalledApplications(
                PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
        for(ApplicationInfo appInfo : packages) {
            if(appInfo.packageName.equals(currentPackage)) continue;
            // System apps are kept only if named in the space-separated allowedSystemApps config
            // value.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                if(allowedSystemPkgs.contains(appInfo.packageName))
                    pkgList.add(appInfo.packageName);
            } else pkgList.add(appInfo.packageName);
        }
        return pkgList;
    }

    /**
     * Uses the view's window token, so the view should be attached; requireNonNull throws if the
     * input method service is unavailable.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the animator without starting it, so the caller must call start(); a null view gives
     * null. An unmeasured view is measured unconstrained to get its natural height, and
     * translation is reset to 0 so the 500 ms slide always starts from the resting position.
     */
    public static ViewPropertyAnimator hideToBottom(View view) {
        if(view == null) return null;
        Log.d(TAG,"hideToBottom: " + view.getId());
        int height = view.getMeasuredHeight();
        if(height == 0) {
            view.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
            height = view.getMeasuredHeight();
        }
        view.setTranslationY(0);
        return view.animate()
                .translationY(height)
                .setDuration(500);
    }

    /**
     * Starts the slide and, when it ends, detaches the view from its parent only if that parent is
     * a ViewGroup.
     */
    public static void hideToBottomAndRemove(View view) {
        if(view == null) return;
        hideToBottom(view).withEndAction(()-> {
            if(view != null) {
                final ViewParent parent = view.getParent();
                if(parent != null && parent instanceof ViewGroup) ((ViewGroup)parent).removeView(view);
            }
        }).start();
    }

    /**
     * getPackageInfo throws NameNotFoundException for unknown packages, which is mapped to false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName,0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the same send intent as shareZipFile but returns it instead of starting it. The
     * package name is used as the FileProvider authority, so the provider must be declared under
     * it and the file must lie within its configured paths.
     */
    public static Intent makeZipShareIntent(Context context, File zipFile) {
        final Uri fileUri =
                FileProvider.getUriForFile(context, context.getPackageName(), zipFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("application/zip");
        return intent;
    }

    /**
     * Single-view convenience for the two-phase flip with a 250 ms phase.
     */
    public static void playFlipAnim(View oldView, View newView) {
        playFlipAnim(new View[]{oldView},new View[]{newView},250);
    }

    /**
     * Order matters: null and the listed raw types go first via the Serializable overload (the
     * cast picks that overload even for null), then Parcelable and Parcelable arrays; anything
     * else is wrapped in a TransparentParcelable that getExtra unwraps.
     */
    public static void putExtra(Intent intent, String key, Object obj) {
        if(obj == null || SERIALIZABLES_TO_PUT_RAW.contains(obj.getClass()))
            intent.putExtra(key, (Serializable) obj);
        else if (obj instanceof Parcelable) intent.putExtra(key,(Parcelable)obj);
        else if(obj instanceof Parcelable[]) intent.putExtra(key,(Parcelable[]) obj);
        else intent.putExtra(key,new TransparentParcelable(obj));
    }

    /**
     * Opens the store details page for the package through an ACTION_VIEW intent.
     */
    public static void redirectToMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        context.startActivity(intent);
    }

    /**
     * Deletes depth-first; a missing directory counts as success. Results of deleting children are
     * ignored, so the return value only reflects deleting dir itself, which fails if anything
     * inside remained.
     */
    public static boolean removeDir(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0)
                for (File file : files)
                    if (file.isDirectory()) removeDir(file);
                    else file.delete();
        } else return true;

        return dir.delete();
    }


    /**
     * Overwrites the target (append is false) in 1 KB chunks; both the output and the caller's
     * input stream are closed in finally, even when reading or writing fails.
     */
    @WorkerThread
    public static void saveFile(String fileName, InputStream data) throws IOException {
        File targetFile = new File(fileName);
        OutputStream fileOutputStream = new FileOutputStream(targetFile,false);
        try {
            byte [] buffer = new byte[1024];
            for(;;) {
                int bytesRead = data.read(buffer);
                if(bytesRead == -1) break;
                fileOutputStream.write(buffer,0,bytesRead);
            }
            fileOutputStream.flush();
        } finally {
            data.close();
            fileOutputStream.close();
        }
    }

    /**
     * Same intent as makeZipShareIntent, started directly from the given context.
     */
    public static void shareZipFile(Context context, File zipFile) {
        final Uri fileUri =
                FileProvider.getUriForFile(context, context.getPackageName(), zipFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("application/zip");
        context.startActivity(intent);
    }

    /**
     * Makes the view visible, offsets it down by its height (measuring if needed) and animates it
     * back to 0 over 500 ms.
     */
    public static void showFromBottom(View view) {
        Log.d(TAG,"showFromBottom: " + view.getId());
        view.setVisibility(View.VISIBLE);
        int height = view.getMeasuredHeight();
        if(height == 0) {
            view.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
            height = view.getMeasuredHeight();
        }

        view.setTranslationY(height);

        view.animate()
                .translationY(0)
                .setDuration(500)
                .start();
    }

    /**
     * Any exception is printed and turned into false. A single file becomes one entry named after
     * its last path component; a directory is walked by zipSubFolder.
     */
    public static boolean zipFileAtPath(String sourcePath, File toLocation) {
        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath);
        try (FileOutputStream dest = new FileOutputStream(toLocation);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest))) {
            if (sourceFile.isDirectory()) {
                zipSubFolder(out, sourceFile, sourceFile.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourcePath);
                try (BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
                    String entryName = getLastPathComponent(sourcePath);
                    Log.d(TAG,"zipFileAtPath: entryName = " + entryName + "\t" + sourceFile.getPath());
                    ZipEntry entry = new ZipEntry(entryName);
                    entry.setTime(sourceFile.lastModified());
                    // Each entry is named by file name alone, so two files with the same name make
                    // putNextEntry throw and the method returns false.
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Recurses depth-first through subfolders; every file is written as an entry named by its file
     * name only, so the archive is flat.
     */
    private static void zipSubFolder(ZipOutputStream out, File folder,
                                     int basePathLength) throws IOException {

        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                byte data[] = new byte[BUFFER];
                String entryName = getLastPathComponent(file.getPath());
                FileInputStream fi = new FileInputStream(file.getPath());
                origin = new BufferedInputStream(fi, BUFFER);
                try {
                    Log.d(TAG,"zipSubFolder: entryName=" + entryName + "\t" + file.getPath());
                    ZipEntry entry = new ZipEntry(entryName);
                    entry.setTime(file.lastModified());
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Closed in finally so the file handle is released even when writing the entry
                    // fails.
                    origin.close();
                }
            }
        }
    }
    /**
     * A null bundle yields null. The cast is unchecked, so a wrong T only fails where the caller
     * uses the result.
     */
    public static<T> T getExtra(@Nullable Bundle extras, String name) {
        if(extras == null) return null;
        Object ret = extras.get(name);
        // unwrap nested TransparentParcelable wrappers down to the stored object
        while(ret instanceof TransparentParcelable)
            ret = ((TransparentParcelable)ret).content;
        //noinspection unchecked
        return (T)ret;
    }

    /**
     * Array convenience using the default 250 ms per phase.
     */
    public static void playFlipAnim(View[] oldViews, View[] newViews) {
        playFlipAnim(oldViews, newViews,250);
    }
    /**
     * Plays two phases of duration ms each, so 250 gives 500 ms total: old views shrink
     * horizontally from scale 1 to 0.001, then the new views grow from 0.001 to 1. Null entries in
     * either array are skipped.
     */
    public static void playFlipAnim(final View[] oldViews, final View[] newViews, int duration) {
        final ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(),1f,0.001f).setDuration(duration);
        final ValueAnimator animator2 = ValueAnimator.ofObject(new FloatEvaluator(),0.001f,1f).setDuration(duration);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator2.setInterpolator(new FastOutSlowInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Between phases the old views are hidden and the new ones shown with scaleX 0, so
                // they do not flash at full width before the second animator's first update.
                for(View view : oldViews) if(view != null) view.setVisibility(View.GONE);
                for(View view : newViews) if(view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.setScaleX(0);
                }
                // The second animator is started only here, which makes the grow phase follow the
                // shrink phase instead of running alongside it.
                animator2.start();
            }
        });
        animator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            for(View view : oldViews) if(view != null) view.setScaleX(value);

        });
        animator2.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            for(View view : newViews) if(view != null) view.setScaleX(value);

        });
        animator.start();
    }
}
