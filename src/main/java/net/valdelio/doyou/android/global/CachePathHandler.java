/*
 * Computes and caches the directory paths the app stores files under, each ending with "/". The
 * root is a "doyou" folder on external storage when it is mounted, otherwise a "doyou" folder
 * under the application cache directory. Most child paths are built lazily from
 * application.getAppRootPath() and kept in fields. refreshAppRootPath recomputes the root and
 * clears those fields when it changes, so the next getter call rebuilds them. The permanent,
 * loading, scene and ad paths are rebuilt from the config path on every call.
 */
package net.valdelio.doyou.android.global;

import android.os.Environment;

public class CachePathHandler {

    private SharedApplication application;


    public CachePathHandler(SharedApplication application) {
        this.application = application;
    }

    /**
     * Null until the first getAppRootPath or refreshAppRootPath call; null means the root is not
     * yet computed.
     */
    private String appRootPath = null;


    public String getAppRootPath() {
        if (appRootPath == null) {
            refreshAppRootPath();
        }
        return appRootPath;
    }


    /**
     * Chooses external storage only when its state is exactly MEDIA_MOUNTED; read-only or removed
     * media fall back to the cache directory. Children are cleared only when an existing root
     * differs from the new one, e.g. "<external>/doyou/" turning into "<cache>/doyou/" after the
     * card is unmounted; the first computation leaves them untouched.
     */
    public void refreshAppRootPath() {
        String newRootPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            newRootPath = getExternalRootPath();
        } else {
            newRootPath = getCacheDirPath();
        }
        if (appRootPath == null) {
            appRootPath = newRootPath;
        } else {
            if (!appRootPath.equals(newRootPath)) {
                appRootPath = newRootPath;
                refreshAppChildrenPath();
            }
        }
    }


    private String getExternalRootPath() {
         return new StringBuilder(Environment.getExternalStorageDirectory().getPath())
         .append("/").append("doyou").append("/").toString();
    }


    private String getCacheDirPath() {
        return application.getCacheDir() + "/" + "doyou" + "/";
    }


    private String getFilesDirPath() {
        return application.getFilesDir() + "/";
    }


    /**
     * Resets every cached child path to null, including downloadPath, which does not derive from
     * the root but is recomputed from the storage state on its next use.
     */
    private void refreshAppChildrenPath() {
        appIconPath = null;
        appSnapshotPath = null;
        avatarPath = null;
        configPath = null;
        downloadPath = null;
        dataCachePath = null;
        flowmeterPath = null;
        temporaryPath = null;
    }


    private String appIconPath = null;


    /**
     * Builds from application.getAppRootPath() rather than this class's field, e.g. a root of
     * "<root>/doyou/" gives "<root>/doyou/icon/"; the result stays cached until
     * refreshAppChildrenPath clears it.
     */
    public String getAppIconPath() {
        if (appIconPath == null) {
            appIconPath = new StringBuilder(application.getAppRootPath()).append("icon/").toString();
        }
        return appIconPath;
    }


    private String appSnapshotPath;


    public String getAppSnapshotPath() {
        if (appSnapshotPath == null) {
            appSnapshotPath = new StringBuilder(application.getAppRootPath()).append("snapshot/").toString();
        }
        return appSnapshotPath;
    }


    private String avatarPath = null;


    public String getAvatarPath() {
        if (avatarPath == null) {
            avatarPath = new StringBuilder(application.getAppRootPath()).append("avatar/").toString();
        }
        return avatarPath;
    }


    private String configPath = null;


    public String getConfigPath() {
        if (configPath == null) {
            configPath = new StringBuilder(application.getAppRootPath()).append("config/").toString();
        }
        return configPath;
    }


    private String downloadPath = null;


    /**
     * Checks the storage state itself instead of using the root. When mounted, the path is the
     * external "doyou/download/" folder; otherwise it is the files directory itself, with no
     * "doyou" or "download" part, whereas the other paths fall back to the cache directory.
     */
    public String getDownloadPath() {
        if (downloadPath == null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String extPath = getExternalRootPath();
                downloadPath = new StringBuilder(extPath).append("download/").toString();
            } else {
                downloadPath = getFilesDirPath();
            }
        }
        return downloadPath;
    }


    private String dataCachePath = null;


    public String getDataCachePath() {
        if (dataCachePath == null) {
            dataCachePath = new StringBuilder(application.getAppRootPath()).append("data/").toString();
        }
        return dataCachePath;
    }


    private String flowmeterPath = null;


    /**
     * Nests under the config path, e.g. "<root>config/flowmeter/", and is cached separately from
     * it.
     */
    public String getFlowmeterPath() {
        if (flowmeterPath == null) {
            flowmeterPath = new StringBuilder(getConfigPath()).append("flowmeter/").toString();
        }
        return flowmeterPath;
    }


    /**
     * Not cached; each call builds a new string from getConfigPath(), so it follows a refreshed
     * root as soon as the config path does.
     */
    public String getPermanentPath() {
        return new StringBuilder(getConfigPath()).append("permanent/").toString();
    }


    public String getLoadingPath() {
        return new StringBuilder(getConfigPath()).append("loading/").toString();
    }


    public String getScenePath() {
        return new StringBuilder(getConfigPath()).append("scene/").toString();
    }


    public String getAdPath() {
        return new StringBuilder(getConfigPath()).append("ad/").toString();
    }


    private String temporaryPath = null;


    public String getTemporaryPath() {
        if (temporaryPath == null) {
            temporaryPath = new StringBuilder(application.getAppRootPath()).append("temporary/").toString();
        }
        return temporaryPath;
    }
}
