/*
 * Holds the views of the settings layout, each stored once by the constructor and never
 * reassigned. The screen reaches every row through these fields: the account and quota texts, the
 * auto-upload and ignore switches, the cache, folder, theme and logout actions, the three link
 * texts and the version text. Two included bars share the ToolbarBinding type.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

/** View binding of activity_settings. */
public final class SettingsBinding {
    public final RelativeLayout root;
    public final TextView accountName;
    public final SwitchMaterial autoUploadSwitch;
    public final TextView cacheSizeText;
    public final ImageView clearCacheAction;
    public final TextView destinationFolderPath;
    public final ImageView folderIcon;
    public final SwitchMaterial ignoreDefaultTskSwitch;
    public final TextView linkFeedback;
    public final TextView linkPrivacyPolicy;
    public final TextView linkUserAgreement;
    public final ImageView logoutIcon;
    public final TextView quotaBytes;
    public final TextView quotaFiles;
    public final ImageView themeIcon;
    public final TextView themeValue;
    /**
     * Both included bars have the same type, so toolbarInclude and updateBanner can be told apart
     * only by field, not by type.
     */
    public final ToolbarBinding toolbarInclude;
    public final ToolbarBinding updateBanner;
    public final TextView versionText;

    /**
     * Stores each view exactly as given. Many parameters share a type, such as the TextViews, so
     * arguments passed out of order would compile and silently land in the wrong field.
     */
    public SettingsBinding(RelativeLayout root, TextView accountName, SwitchMaterial autoUploadSwitch, TextView cacheSizeText,
            ImageView clearCacheAction, TextView destinationFolderPath, ImageView folderIcon,
            SwitchMaterial ignoreDefaultTskSwitch, TextView linkFeedback, TextView linkPrivacyPolicy,
            TextView linkUserAgreement, ImageView logoutIcon, TextView quotaBytes, TextView quotaFiles, ImageView themeIcon,
            TextView themeValue, ToolbarBinding toolbarInclude, ToolbarBinding updateBanner, TextView versionText) {
        this.root = root;
        this.accountName = accountName;
        this.autoUploadSwitch = autoUploadSwitch;
        this.cacheSizeText = cacheSizeText;
        this.clearCacheAction = clearCacheAction;
        this.destinationFolderPath = destinationFolderPath;
        this.folderIcon = folderIcon;
        this.ignoreDefaultTskSwitch = ignoreDefaultTskSwitch;
        this.linkFeedback = linkFeedback;
        this.linkPrivacyPolicy = linkPrivacyPolicy;
        this.linkUserAgreement = linkUserAgreement;
        this.logoutIcon = logoutIcon;
        this.quotaBytes = quotaBytes;
        this.quotaFiles = quotaFiles;
        this.themeIcon = themeIcon;
        this.themeValue = themeValue;
        this.toolbarInclude = toolbarInclude;
        this.updateBanner = updateBanner;
        this.versionText = versionText;
    }
}
