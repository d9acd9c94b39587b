/*
 * One phonebook entry. Gson fills the annotated fields, and the getters derive what screens need
 * from them, such as the host, the login URL and fallback names. The url field drives most
 * behavior: without it the entry is not enabled, cannot log in and has no domain or login URL. The
 * decoded logo is cached in a transient field until refresh drops it. Display name, favorite,
 * selection and token are set by the app rather than read from the entry.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import epic.mychart.android.library.R;

/**
 * An organization's portal server as the phonebook lists it (read with Gson from a phonebook
 * entry), with the URL the app talks to.
 */
public class WebServer implements IAuthenticationComponentAPI.IPhonebookEntry, IPEOrganization {
    @SerializedName("OrgID")
    private String orgId;
    @SerializedName("Code")
    private String code;
    @SerializedName("Name")
    private String name;
    @SerializedName("OrganizationName")
    private String organizationName;
    @SerializedName("BrandName")
    private String brandName;
    @SerializedName("WebsiteName")
    private String websiteName;
    @SerializedName("Description")
    private String description;
    @SerializedName("Address")
    private String address;
    @SerializedName("Location")
    private String location;
    @SerializedName("Url")
    private String url;
    @SerializedName("LoginIdLabel")
    private String loginIdLabel;
    /**
     * The language tag of the portal's texts, such as "en-US".
     */
    @SerializedName("Locale")
    private String locale;
    /**
     * The logo as Base64 of an image file.
     */
    @SerializedName("Logo")
    private String logo;
    @SerializedName("TintColor")
    private String tintColor;
    @SerializedName("BackgroundColor")
    private String backgroundColor;
    @SerializedName("WarningBackgroundColor")
    private String warningBackgroundColor;
    @SerializedName("LinkedOrgIDs")
    private List<String> linkedOrgIds;
    @SerializedName("IsHidden")
    private boolean hidden;
    @SerializedName("IsRestricted")
    private boolean restricted;

    /**
     * When set, this overrides name in getDisplayName and getTitle.
     */
    private String displayName;
    private boolean favorite;
    private boolean selected;
    private String csrfToken;
    /**
     * Because the field is transient, Gson neither reads nor writes the bitmap; it only caches the
     * decoding of logo.
     */
    private transient Bitmap logoBitmap;

    @Override
    public String getKey() {
        return orgId;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getDomain() {
        // Returns only the host of url, without scheme or path, and null when url is null.
        return url == null ? null : Uri.parse(url).getHost();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLoginUrl() {
        // Uri.withAppendedPath adds the segments after the url's own path, so a url ending in
        // "/portal" yields ".../portal/Authentication/Login". A null url gives null.
        return url == null ? null : Uri.withAppendedPath(Uri.parse(url), "Authentication/Login").toString();
    }

    @Override
    public String getMyChartBrandName() {
        return brandName;
    }

    @Override
    public String getOrganizationName() {
        return organizationName != null ? organizationName : name;
    }

    @Override
    public String getWebsiteName() {
        return websiteName;
    }

    @Override
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Bitmap getLogo() {
        // The logo is decoded on first use and then kept. If BitmapFactory cannot read the bytes
        // it returns null, and the next call decodes again. Base64.decode throws
        // IllegalArgumentException for malformed text.
        if (logoBitmap == null && logo != null) {
            byte[] bytes = Base64.decode(logo, Base64.DEFAULT);
            logoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return logoBitmap;
    }

    @Override
    public boolean isMyChartEnabled() {
        // An entry counts as enabled exactly when it has a url, and the login and support checks
        // both depend on this.
        return url != null;
    }

    @Override
    public boolean isLoginEnabled() {
        // A restricted entry is still enabled but reports login as unavailable.
        return isMyChartEnabled() && !restricted;
    }

    @Override
    public boolean isSupported(Context context) {
        // The context is not consulted; support is the same as having a url.
        return isMyChartEnabled();
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public int getTextColor(Context context) {
        // Text and secondary colors are resolved through the context, while getColorResId returns
        // the resource id itself.
        return ContextCompat.getColor(context, R.color.wp_session_text);
    }

    @Override
    public int getColorResId(Context context) {
        return R.color.wp_session_tint;
    }

    @Override
    public int getSecondaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.wp_session_secondary);
    }

    @Override
    public void onSelected(Context context) {
        // Only ever set to true here; nothing in this class clears it.
        selected = true;
    }

    @Override
    public void openLogin(Context context) {
        open(context, getLoginUrl());
    }

    @Override
    public void openDetails(Context context) {
        open(context, url);
    }

    private static void open(Context context, String address) {
        // Uri.parse needs a non-null address, so openLogin and openDetails both require a url.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        // This flag is needed because the context may not be an activity, and starting an activity
        // from outside an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Drops the decoded logo, so the next {@link #getLogo()} decodes it again.
     */
    @Override
    public void refresh() {
        logoBitmap = null;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean isPreferred() {
        return favorite;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public String getTitle() {
        // The title is the display name, so it follows setDisplayName and falls back to name.
        return getDisplayName();
    }

    @Override
    public String getSubtitle() {
        // The subtitle is the same value that getLocation returns.
        return location;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Points the entry at the server the app talks to.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getIconResId(Context context) {
        return R.drawable.wp_session_org_icon;
    }

    @Override
    public Collection<? extends String> getLinkedOrgIds() {
        // A null list from the entry gives a new empty list, so callers never receive null.
        return linkedOrgIds != null ? linkedOrgIds : new ArrayList<>();
    }

    @Override
    public boolean isRestricted() {
        return restricted;
    }

    @Override
    public String getLoginIdLabel() {
        return loginIdLabel;
    }

    public String getLocale() {
        return locale;
    }

    public String getTintColor() {
        return tintColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getWarningBackgroundColor() {
        return warningBackgroundColor;
    }

    public void setCsrfToken(String csrfToken) {
        this.csrfToken = csrfToken;
    }
}
