/*
 * Declares the deep-link contract: build an IDeepLink from a feature identifier and string
 * parameters, parse one from a Uri, open it, or navigate from a link string with typed parameters
 * and options. A pending deep link can be read and cleared, and the scheme string is exposed.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public interface IDeepLinkComponentAPI extends IComponentAPI {

    IDeepLink createDeepLink(DeepLinkFeatureIdentifier deepLink, HashMap<String, String> parameters);

    /**
     * Returns a boolean, as do openDeepLink and handleLinkString; navigateDeepLinkWithOptions
     * takes the same arguments plus a set of DeepLinkOption values.
     */
    boolean navigateDeepLink(Context context, String deepLink, Map<DeepLinkParam, Object> parameters);

    IDeepLink parseDeepLink(Uri uri);

    boolean openDeepLink(Context context, IDeepLink deepLink);

    boolean navigateDeepLinkWithOptions(Context context,
                                        String deepLink,
                                        Map<DeepLinkParam, Object> parameters,
                                        Set<DeepLinkOption> deepLinkOptions);

    Intent createDeepLinkIntent(String deepLink, Context context);

    void clearPendingDeepLink();

    IDeepLink getPendingDeepLink();

    /**
     * replaceBackStack is a Boolean wrapper, so null can be passed as well as true or false.
     */
    IDeepLink createDeepLinkWithFlag(DeepLinkFeatureIdentifier deepLink,
                                            HashMap<String, String> parameters,
                                            Boolean replaceBackStack);

    String getDeepLinkScheme();

    boolean handleLinkString(Context appContext, String validatedString);
}
