/*
 * Reads the PackageManager's installed-package list and turns it into Resource or LocalResource
 * records, with helpers that read an APK archive and fire install, uninstall and settings intents.
 * There are two scan families. The owned scans request signatures, reject system packages,
 * debug-signed packages and a fixed name blacklist, and remember every rejected name in a static
 * set so later owned scans skip it. The installed scans reject only system packages and use no
 * cache. Both narrow by storage location through the APP_FLAG constants, and every list or lookup
 * call rescans the whole package list.
 */
package net.valdelio.doyou.android.utility;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.Resource;

public class AppUtils {
    /**
     * Caps how many recent tasks getRunningPackageList asks the ActivityManager for, and sizes its
     * result list to match.
     */
    private static final int DEFAULT_GET_RUNNING_TASKS_SIZE = 8;

    /**
     * Names rejected by getOwnedPackageInfoList; later owned scans skip them before any flag or
     * signature check. Entries are added whatever appFlag caused the rejection, and nothing in
     * this class removes them. A package rejected once under APP_FLAG_SDCARD therefore stays out
     * of later owned scans under APP_FLAG_ALL as well.
     */
    private static HashSet<String> filteredPackageSet = new HashSet<String>();
    
    /**
     * Storage selectors, also used as the keys of the map built by
     * getInstalledPackageInfoList(Context). They are matched with == rather than bitwise, so
     * APP_FLAG_ALL (3) is a value of its own. Since == on Integer compares references, callers
     * should pass these constants or small autoboxed literals, which the Integer cache maps to the
     * same objects. Any other value selects nothing.
     */
    public static final Integer APP_FLAG_DEVICE = 1;
    public static final Integer APP_FLAG_SDCARD = 2;
    public static final Integer APP_FLAG_ALL = 3;
    
    /** Debug certificate DN. */
    public static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");
    
    /**
     * Wraps each package accepted by the all-locations owned scan in a Resource; calling it also
     * grows the rejection cache.
     */
    public static List<Resource> getOwnedAppResourceList(Context context, boolean loadIcon) {
        List<PackageInfo> packageInfoList = getOwnedPackageInfoList(context, 
                APP_FLAG_ALL);
        List<Resource> appResourceList = new ArrayList<Resource>();
        PackageManager packageManager = context.getPackageManager();
        for (PackageInfo packageInfo : packageInfoList) {
            appResourceList.add(createAppResource(packageManager, packageInfo, loadIcon));
        }
        return appResourceList;
    }

    /**
     * Returns non-system, non-debug-signed, non-blacklisted packages for the given location, in
     * PackageManager order. Every rejected name is cached, so a rejected package pays for its
     * flag, signature and prefix checks only on the first scan.
     */
    public static List<PackageInfo> getOwnedPackageInfoList(Context context, Integer appFlag) {
        PackageManager packageManager = context.getPackageManager();
        // GET_SIGNATURES is required: without it PackageInfo.signatures is null, isDebuggable
        // reports false for every package, and debug-signed apps would pass.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
        List<PackageInfo> newPackageInfoList = new ArrayList<PackageInfo>();
        for (PackageInfo packageInfo : packageInfoList) {
            if(isFilteredPackage(packageInfo.packageName)) {
                continue;
            }
            if(isOwnedPackageAvailable(context, packageInfo, appFlag)) {
                // A package can pass the flag and signature tests yet still be dropped here, e.g.
                // a non-system package named com.android.example. It is cached just like one that
                // failed the availability check.
                if(!filterPackage(packageInfo.packageName)) {
                    newPackageInfoList.add(packageInfo);
                } else {
                    addFilterPackage(packageInfo.packageName);
                }
            } else {
                addFilterPackage(packageInfo.packageName);
            }
        }
        return newPackageInfoList;
    }
    
    /**
     * Adds a name to the rejection cache, first recreating the set if the field has been nulled.
     */
    private static void addFilterPackage(String packageName) {
        if(null != filteredPackageSet) {
            if(!filteredPackageSet.contains(packageName)) {
                filteredPackageSet.add(packageName);
            }
        } else {
            filteredPackageSet = new HashSet<String>();
            filteredPackageSet.add(packageName);
        }
    }
    
    /**
     * A null cache counts as empty, so nothing is skipped.
     */
    private static boolean isFilteredPackage(String packageName) {
        return filteredPackageSet!=null ? filteredPackageSet.contains(packageName) : false;
    }
    
    /**
     * Accepts only packages without FLAG_SYSTEM whose signatures are not the debug certificate,
     * then narrows by appFlag. APP_FLAG_ALL accepts, APP_FLAG_SDCARD needs FLAG_EXTERNAL_STORAGE
     * set, and APP_FLAG_DEVICE needs it clear. For example, a user app moved to external storage
     * and checked with APP_FLAG_DEVICE has the flag set and yields false. An unknown appFlag falls
     * through to false.
     */
    private static boolean isOwnedPackageAvailable(Context context, PackageInfo packageInfo, Integer appFlag) {
        if ((packageInfo.applicationInfo.flags &
                ApplicationInfo.FLAG_SYSTEM) == 0) {// FLAG_SYSTEM 表示系统程序
            // Debug-signed packages, including those reporting an empty signature array, are
            // logged and rejected whatever appFlag is.
            if(!isDebuggable(context, packageInfo)) {
                if(appFlag == APP_FLAG_ALL) {
                    return true;
                } else {
                    if(appFlag == APP_FLAG_SDCARD) {
                        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
                    } else if(appFlag == APP_FLAG_DEVICE) {
                        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
                    } 
                }
            } else {
                L.d("find debug application ", packageInfo.packageName);
            }
        }
        return false;
    }
    
    /**
     * Copies the label, package name and versions into a new Resource and takes size from the
     * length of the installed APK at sourceDir. The icon is loaded only when loadIcon is true and
     * is left unset otherwise.
     */
    public static Resource createAppResource(PackageManager packageManager, PackageInfo packageInfo, boolean loadIcon) {
        Resource appResource = new Resource();
        if(loadIcon) {
            appResource.icon = packageInfo.applicationInfo.loadIcon(packageManager);
        }
        // Trimming keeps leading or trailing whitespace in an app's label out of the record.
        String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        if(appName != null) {
            appName = appName.trim();
        }
        appResource.name = appName;
        appResource.packageName = packageInfo.packageName;
        appResource.versionCode = packageInfo.versionCode;
        appResource.versionName = packageInfo.versionName;
        try {
            String filePath = packageInfo.applicationInfo.sourceDir;
            // A null sourceDir leaves size at its default, and a missing file gives 0, as
            // File.length does. Any exception here goes to SystemUtil.handleException, and the
            // record is still returned.
            if(filePath != null) {
                File file = new File(filePath);
                appResource.size = file.length();
            }
        } catch (Exception e) {
            SystemUtil.handleException(e);
        }
        
        return appResource;
    }
    
    /**
     * Builds a record holding only the package name, as resourceKey, and the version code;
     * getInstalledAppResourceMap uses these as its values.
     */
    public static LocalResource createSimpleAppResource(PackageManager packageManager, PackageInfo packageInfo) {
        LocalResource appResource = new LocalResource();
        appResource.resourceKey = packageInfo.packageName;
        appResource.versionCode = packageInfo.versionCode;
        return appResource;
    }

    /**
     * Finds one package by exact name within the owned scan and returns its Resource. It returns
     * null if the package is absent or was rejected as system, debug-signed, blacklisted or
     * cached. packageName must be non-null, since equals is called on it.
     */
    public static Resource getOwnedAppResource(Context context, String packageName, boolean loadIcon) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = getOwnedPackageInfoList(context, 
                APP_FLAG_ALL);
        Resource resource;
        for (PackageInfo packageInfo : packageInfoList) {
            if(packageName.equals(packageInfo.packageName)) {
                resource = createAppResource(packageManager, packageInfo, loadIcon);
                return resource;
            }
        }
        
        resource = null;
        
        return resource;
    }

    /**
     * Lists the package of the top activity in each of up to DEFAULT_GET_RUNNING_TASKS_SIZE recent
     * tasks, skipping blacklisted names, in getRunningTasks order. A package appears once per
     * task, so duplicates are possible. A null or empty task list gives an empty list.
     */
    public static List<String> getRunningPackageList(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(DEFAULT_GET_RUNNING_TASKS_SIZE);
        List<String> packageList = new ArrayList<String>(DEFAULT_GET_RUNNING_TASKS_SIZE);
        if (null != runningTaskInfoList && runningTaskInfoList.size() > 0) {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
                String packageName = runningTaskInfo.topActivity.getPackageName();
                if(!filterPackage(packageName)) {
                    packageList.add(packageName);
                }
            }
            return packageList;
        } else {
            return packageList;
        }
    }
 
    /**
     * Blacklist test: true for names beginning with android, com.android or one further fixed
     * prefix, or equal to system or one fixed app package. Matching is by raw prefix, so
     * androidx.core matches too, while com.example.app does not.
     */
    public static boolean filterPackage(String packageName) {
        return packageName.startsWith("android")
                || packageName.startsWith("com.android")
                || packageName.equals("system")
                || packageName.equals("com.talrerio.doyou")
               || packageName.startsWith("com.google");

    }
    
    /**
     * Returns false when signatures is null, as happens when the package was fetched without
     * GET_SIGNATURES, and prints a hint to stderr. Returns true for an empty signature array, so
     * such a package counts as debuggable and the owned scans exclude it. Otherwise it checks the
     * certificates.
     */
    public static boolean isDebuggable(Context context, PackageInfo packageInfo) {
        boolean debuggable = false;

        Signature signatures[] = packageInfo.signatures;
        if(signatures == null) {
            System.err.println("You should using PackageManager.GET_SIGNATURES to get packages.");
            return debuggable;
        }
        
        if(signatures.length == 0) {
            return true;
        }
        debuggable = isDebuggable(signatures);

        return debuggable;
    }
    
    /**
     * Parses each signature as an X.509 certificate and returns true as soon as one carries the
     * debug certificate's subject DN. The try surrounds the whole loop, so a CertificateException
     * on the first of two signatures ends the scan with false without looking at the second.
     */
    public static boolean isDebuggable(Signature[] signatures) {
        try {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");

            for (int i = 0; i < signatures.length; i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(
                        signatures[i].toByteArray());

                X509Certificate cert = (X509Certificate) certFactory
                        .generateCertificate(stream);

                if (DEBUG_DN.equals(cert.getSubjectX500Principal())) {
                    return true;
                }
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return false;

    }
    
    public static PendingIntent installApk(Context context, File file) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK allows the installer to start from a non-Activity context such as
        // an application or service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = FileUtils.getFileMimeType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        // With request code 0 and no flags, PendingIntent returns the existing token for an equal
        // intent. Equality includes data and type, so each file path gets its own PendingIntent,
        // and a repeat call for the same file reuses the earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        return pendingIntent;
    }
    
    /**
     * Starts the same view intent as installApk right away instead of wrapping it.
     */
    public static void installApkFromFile(Context context, File file) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = FileUtils.getFileMimeType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
    }
    
    /**
     * Reads an APK archive that need not be installed and returns its label, package name, file
     * size, versions and, optionally, icon. It returns null if the archive can't be parsed, has no
     * ApplicationInfo, or has neither a label nor a label resource id. It returns an empty
     * Resource when the label resource exists but can't be resolved. Any other exception goes to
     * SystemUtil.handleException, and whatever was built so far, possibly null, is returned.
     */
    public static Resource getAppResourceFromApk(Context context, File apkFile, boolean loadIcon) {
        Resource apkResource = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
            if(packageInfo == null) {
                return null;
            }
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (appInfo == null) {
                return null;
            }
            // Pointing sourceDir and publicSourceDir at the archive makes PackageManager read the
            // label and icon from this file.
            appInfo.sourceDir = apkFile.getAbsolutePath();
            appInfo.publicSourceDir = apkFile.getAbsolutePath();
            CharSequence csName = packageManager.getApplicationLabel(appInfo);
            if(csName == null) {
                // Reached only when PackageManager gave no label. A labelRes of 0 means the
                // manifest names no label resource, and the method then ends returning null.
                if(packageInfo.applicationInfo.labelRes != 0) {
                    // load the label from the archive's own resources
                    Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");

                    // AssetManager's no-argument constructor and addAssetPath are reached through
                    // reflection; adding the APK path makes the archive's resources readable.
                    Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[])null);
                    Object assetMag = assetMagCt.newInstance((Object[])null);
                    Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",
                            new Class[] { String.class });
                    assetMag_addAssetPathMtd.invoke(assetMag, new Object[] { apkFile.getAbsolutePath() });

                    Class<?> resCls = Class.forName("android.content.res.Resources");
                    // The Resources constructor is looked up by the runtime classes of the current
                    // DisplayMetrics and Configuration. The new instance reuses those objects, so
                    // the label resolves for the current screen and locale.
                    Constructor<?> resCt = resCls.getConstructor(new Class[] { assetMag.getClass(),
                            context.getResources().getDisplayMetrics().getClass(),
                            context.getResources().getConfiguration().getClass() });
                    Resources res = context.getResources();
                    res = (Resources) resCt.newInstance(new Object[] { assetMag, res.getDisplayMetrics(),
                            res.getConfiguration() });
                    // The record exists before the lookup, so if the text is null or
                    // NotFoundException is thrown, it is still returned at the end, empty.
                    apkResource = new Resource();
                    CharSequence appName = null;
                    try {
                        appName = res.getText(packageInfo.applicationInfo.labelRes);
                        if(appName != null) {
                            apkResource.name = appName.toString();
                            apkResource.packageName = packageInfo.packageName;
                            apkResource.size = apkFile.length();
                            apkResource.versionCode = packageInfo.versionCode;
                            apkResource.versionName = packageInfo.versionName;
                            if(loadIcon) {
                                apkResource.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                            }
                            return apkResource;
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                apkResource = new Resource();
                apkResource.name = csName.toString();
                apkResource.packageName = appInfo.packageName;
                apkResource.size = apkFile.length();
                apkResource.versionCode = packageInfo.versionCode;
                apkResource.versionName = packageInfo.versionName;
                // With loadIcon set, getApplicationIcon reads the icon through the redirected
                // ApplicationInfo, i.e. from the archive.
                if(loadIcon) {
                    if (apkFile != null) {
                        appInfo.sourceDir = apkFile.getAbsolutePath();
                        appInfo.publicSourceDir = apkFile.getAbsolutePath();
                    }
                    apkResource.icon = packageManager.getApplicationIcon(appInfo);
                }
                
               
            }
        } catch (Exception e) {
            SystemUtil.handleException(e);
        }

        return apkResource;
    }
    
    /**
     * Overload that wraps the path in a File.
     */
    public static Resource getAppResourceFromApk(Context context, String filePath, boolean loadIcon) {
        return getAppResourceFromApk(context, new File(filePath), loadIcon);
    }
    
    /**
     * Sorts every non-system package into device and external-storage lists in one pass and also
     * collects them all, keyed by APP_FLAG_DEVICE, APP_FLAG_SDCARD and APP_FLAG_ALL. Each package
     * lands in the ALL list and in exactly one of the other two. No signature, blacklist or cache
     * filtering applies here.
     */
    public static Map<Integer, List<PackageInfo>> getInstalledPackageInfoList(Context context) {
        Map<Integer, List<PackageInfo>> appDataMap = new HashMap<Integer, List<PackageInfo>>(3);
        // GET_UNINSTALLED_PACKAGES also returns packages removed with their data kept, so the
        // lists can include such apps.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<PackageInfo> phonePackageInfoList = new ArrayList<PackageInfo>();
        List<PackageInfo> sdPackageInfoList = new ArrayList<PackageInfo>();
        List<PackageInfo> allPackageInfoList = new ArrayList<PackageInfo>();
        for (PackageInfo packageInfo : packageInfoList) {
            
            if ((packageInfo.applicationInfo.flags &ApplicationInfo.FLAG_SYSTEM) == 0) {// FLAG_SYSTEM 表示系统程序
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    sdPackageInfoList.add(packageInfo);
                } else {
                    phonePackageInfoList.add(packageInfo);
                }
                
                allPackageInfoList.add(packageInfo);
            }
           
        }
        
        appDataMap.put(APP_FLAG_DEVICE, phonePackageInfoList);
        appDataMap.put(APP_FLAG_SDCARD, sdPackageInfoList);
        appDataMap.put(APP_FLAG_ALL, allPackageInfoList);
        return appDataMap;
    }

    /**
     * Installed-family scan for one location: the same system and storage tests as the owned scan,
     * but with no debug-signature check, blacklist or cache.
     */
    public static List<PackageInfo> getInstalledPackageInfoList(Context context, Integer appFlag) {
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<PackageInfo> newPackageInfoList = new ArrayList<PackageInfo>();
        for (PackageInfo packageInfo : packageInfoList) {
            if(isInstalledPackageAvailable(context, packageInfo, appFlag)) {
                newPackageInfoList.add(packageInfo);
            } 
        }
        return newPackageInfoList;
    }
    
    /**
     * Mirrors isOwnedPackageAvailable without the debug-signature test; an unrecognised appFlag
     * gives false.
     */
    private static boolean isInstalledPackageAvailable(Context context, PackageInfo packageInfo, Integer appFlag) {
        if ((packageInfo.applicationInfo.flags &ApplicationInfo.FLAG_SYSTEM) == 0) {// FLAG_SYSTEM 表示系统程序
            if(appFlag == APP_FLAG_ALL) {
                return true;
            } else {
                if(appFlag == APP_FLAG_SDCARD) {
                    return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
                } else if(appFlag == APP_FLAG_DEVICE) {
                    return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
                } 
            }
        }
        return false;
    }

    
    /**
     * Resources for non-system packages on external storage; the device and all-location variants
     * below differ only in the flag they pass.
     */
    public static List<Resource> getInstalledAppResourceInSDList(Context context, boolean loadIcon) {
        List<PackageInfo> packageInfoList = getInstalledPackageInfoList(context,
                APP_FLAG_SDCARD);
        List<Resource> appResourceList = new ArrayList<Resource>();
        PackageManager packageManager = context.getPackageManager();
        for (PackageInfo packageInfo : packageInfoList) {
            appResourceList.add(createAppResource(packageManager, packageInfo, loadIcon));
        }
        return appResourceList;
    }
    
    public static List<Resource> getInstalledAppResourceInDeviceList(Context context, boolean loadIcon) {
        List<PackageInfo> packageInfoList = getInstalledPackageInfoList(context,
                APP_FLAG_DEVICE);
        List<Resource> appResourceList = new ArrayList<Resource>();
        PackageManager packageManager = context.getPackageManager();
        for (PackageInfo packageInfo : packageInfoList) {
            appResourceList.add(createAppResource(packageManager, packageInfo, loadIcon));
        }
        return appResourceList;
    }
    
    public static List<Resource> getInstalledAppResourceList(Context context, boolean loadIcon) {
        List<PackageInfo> packageInfoList = getInstalledPackageInfoList(context,
                APP_FLAG_ALL);
        List<Resource> appResourceList = new ArrayList<Resource>();
        PackageManager packageManager = context.getPackageManager();
        for (PackageInfo packageInfo : packageInfoList) {
            appResourceList.add(createAppResource(packageManager, packageInfo, loadIcon));
        }
        return appResourceList;
    }
    
    /**
     * Package names of all non-system packages; the set is presized to the list length.
     */
    public static HashSet<String> getInstalledAppResourceSet(Context context) {
        List<PackageInfo> packageInfoList = getInstalledPackageInfoList(context,
                APP_FLAG_ALL);
        HashSet<String> appSet = new HashSet<String>(packageInfoList.size());
        for (PackageInfo packageInfo : packageInfoList) {
            appSet.add(packageInfo.packageName);
        }
        return appSet;
    }

    /**
     * Maps each non-system package name to its LocalResource of name and version code.
     */
    public static HashMap<String, LocalResource> getInstalledAppResourceMap(Context context) {
        List<PackageInfo> packageInfoList = getInstalledPackageInfoList(context,
                APP_FLAG_ALL);
        HashMap<String, LocalResource> appMap = new HashMap<String, LocalResource>(packageInfoList.size());
        PackageManager packageManager = context.getPackageManager();
        for (PackageInfo packageInfo : packageInfoList) {
            appMap.put(packageInfo.packageName, createSimpleAppResource(packageManager, packageInfo));
        }
        return appMap;
    }
    
    /**
     * Same lookup as getOwnedAppResource but over the installed family, so debug-signed and
     * blacklisted packages are found too. It returns null when the package is absent, and
     * packageName must be non-null.
     */
    public static Resource getInstalledAppResource(Context context, String packageName, boolean loadIcon) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = getInstalledPackageInfoList(context,
                APP_FLAG_ALL);
        Resource resource;
        for (PackageInfo packageInfo : packageInfoList) {
            if(packageName.equals(packageInfo.packageName)) {
                resource = createAppResource(packageManager, packageInfo, loadIcon);
                return resource;
            }
        }
        resource = null;
        return resource;
    }
    
   /**
    * Requests uninstalling a package through ACTION_DELETE on a package: URI, which shows the
    * system confirmation screen. No FLAG_ACTIVITY_NEW_TASK is set, so context must be an Activity.
    */
   public static void UninstallApk(final Context context, final String packageName) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallItentIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(uninstallItentIntent);
    }
   
   
   /**
    * 打开系统的应用详情页面
     * @param context 语境参数
     * @param packageName 包名
     */
   public static void openAppDetail(Context context, String packageName) {
       // From SDK 9 on, the public APPLICATION_DETAILS_SETTINGS action with a package: URI is
       // used. On older versions the Settings InstalledAppDetails activity is started by class
       // name, with the package passed in an extra whose key depends on the version.
       int sdkVersion = DeviceUtils.getOSSdkVersion();
       if(sdkVersion >= 9) {
           Intent intent = new Intent();  
           intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");  
           Uri uri = Uri.fromParts("package", packageName, null);  
           intent.setData(uri);  
           context.startActivity(intent); 
       } else {
           // For example, SDK 8 uses the key pkg, while SDK 7 or lower uses
           // com.android.settings.ApplicationPkgName.
           final String appPkgName = (sdkVersion == 8 ? "pkg"
                   : "com.android.settings.ApplicationPkgName");
           
           Intent intent = new Intent();  
           intent.setAction(Intent.ACTION_VIEW);  
           intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");  
           intent.putExtra(appPkgName, packageName);  
           context.startActivity(intent); 
       }
   }
  
}
