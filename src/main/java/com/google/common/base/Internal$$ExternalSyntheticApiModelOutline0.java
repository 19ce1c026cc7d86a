/*
 * Groups stateless static wrappers, each of which either constructs one framework object or passes
 * its arguments unchanged to one method of a Material view. No wrapper checks its arguments, so a
 * null view throws NullPointerException at the forwarded call.
 */
package com.google.common.base;

/**
 * Outlined calls to platform APIs that are only available on newer API levels.
 */
public final class Internal$$ExternalSyntheticApiModelOutline0 {

    public static android.content.res.loader.ResourcesLoader m() {
        return new android.content.res.loader.ResourcesLoader();
    }

    /**
     * Returns the layout's autofill identifier as reported at call time, with nothing cached here.
     */
    public static android.view.autofill.AutofillId m(com.google.android.material.textfield.TextInputLayout x) {
        return x.getAutofillId();
    }

    public static android.view.inspector.InspectionCompanion.UninitializedPropertyMapException m_3() {
        return new android.view.inspector.InspectionCompanion.UninitializedPropertyMapException();
    }

    public static void m_4() {}

    public static void m(com.google.android.material.appbar.AppBarLayout x, boolean y) { x.setKeyboardNavigationCluster(y); }

    public static void m(com.google.android.material.bottomappbar.BottomAppBar x, int y) { x.setOutlineAmbientShadowColor(y); }

    public static void m(com.google.android.material.navigation.NavigationBarItemView x, boolean y) { x.setDefaultFocusHighlightEnabled(y); }

    /**
     * The four offsets are passed through in the same order they arrive.
     */
    public static void m(com.google.android.material.search.SearchBar x, float p1, float p2, float p3, float p4) { x.setHandwritingBoundsOffsets(p1, p2, p3, p4); }

    public static void m(com.google.android.material.search.SearchBar x, Runnable y) { x.setHandwritingDelegatorCallback(y); }

    public static void m(com.google.android.material.textfield.TextInputLayout x, android.view.ViewStructure y, int z) { x.onProvideAutofillStructure(y,z); }

    /**
     * Takes the same arguments as the m overload above but sets the spot shadow colour rather than
     * the ambient one.
     */
    public static void m$1(com.google.android.material.bottomappbar.BottomAppBar x, int y) { x.setOutlineSpotShadowColor(y); }

    /**
     * Differs from the matching m overload only in calling the virtual-structure variant, so
     * swapping the two names changes which structure gets filled.
     */
    public static void m$1(com.google.android.material.textfield.TextInputLayout x, android.view.ViewStructure y, int z) { x.onProvideAutofillVirtualStructure(y,z); }
}
