/*
 * Checks the parts of the component interfaces that hold code of their own: a login request's
 * flags, value lookups of nested enums, and the results of default methods. defaultsOnly builds a
 * proxy whose every call runs the interface's default body, so those defaults can be tested with
 * no implementation at all. The last check asks the provider for a component and expects none.
 */
package com.brivitra.patientengagement.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * C1: the concrete parts of the component contracts.
 */
public class ComponentContractsTest {
    @SuppressWarnings("unchecked")
    private static <T> T defaultsOnly(Class<T> contract) {
        // Runs the contract's default methods; no component implements the contracts here.
        InvocationHandler handler = (proxy, method, args) -> InvocationHandler.invokeDefault(proxy, method, args);
        // Proxies only work for interfaces; calling a method that has no default body would make
        // invokeDefault throw.
        return (T) Proxy.newProxyInstance(contract.getClassLoader(), new Class<?>[]{contract}, handler);
    }

    @Test
    public void concreteParts() {
        IAuthenticationComponentAPI.LoginRequest request = new IAuthenticationComponentAPI.LoginRequest(
                null, "alice", "secret", IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD, true);
        // The PASSWORD auth type gives a request that is not biometric, and the last constructor
        // argument turns remember-me on.
        assertFalse(request.isBiometric());
        assertTrue(request.isRememberMe());

        // Value 2 maps to PreloginCovidStatus, while 5 matches no constant and gives null.
        assertSame(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                IAuthenticationComponentAPI.RestrictedAccessTokenType.fromValue(2));
        assertNull(IAuthenticationComponentAPI.RestrictedAccessTokenType.fromValue(5));
        assertSame(IHomePageComponentAPI.HomepageOverlayType.ONBOARDING_SCREEN, IHomePageComponentAPI.HomepageOverlayType.fromId(3));
        // An unknown overlay id such as 7 falls back to NONE rather than null, unlike the token
        // type.
        assertSame(IHomePageComponentAPI.HomepageOverlayType.NONE, IHomePageComponentAPI.HomepageOverlayType.fromId(7));
        assertSame(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED,
                IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.getValue());

        IApplicationComponentAPI app = defaultsOnly(IApplicationComponentAPI.class);
        assertFalse(app.isDebugBuild());
        // The default user agent is an empty string, not null.
        assertEquals("", app.getUserAgent());
        assertTrue(app.shouldShowSplash());
        assertEquals("en-US", defaultsOnly(IMyChartRefComponentAPI.class).getDefaultLocaleTag());

        // No component is installed in this program.
        assertNull(ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class));
    }
}
